/*
 * Holds one double and writes it in the text Double.toString gives, so a whole number gains ".0"
 * (-2 becomes -2.0), both to a stream and into a byte buffer.
 */
package KQML;

import java.io.PrintStream;

/**
 * A number, printed as Java writes a double.
 */
public class KQMLDouble extends KQMLExpression {
    private double value;

    /**
     * Creates a new KQMLDouble with the specified value.
     * @param    value    the value of the KQMLDouble
     */
    public KQMLDouble(double value) {
        this.value = value;
    }

    public void print(PrintStream stream) {
        stream.print(this.value);
    }

    public int printToBuffer(byte[] message, int idx) {
        byte[] st_bytes = Double.toString(this.value).getBytes();
        // Nothing checks the size of message: it must have room for every byte from idx on, or
        // arraycopy throws.
        System.arraycopy(st_bytes, 0, message, idx, st_bytes.length);
        return idx + st_bytes.length;
    }
}
// end of Class KQMLDouble
