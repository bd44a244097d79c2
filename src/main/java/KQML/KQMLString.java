package KQML;

import java.io.PrintStream;

/**
 * A string constant. Double quoted strings with embeded quotes can be
 * read by the parser as long as they are escaped with a backslash (\).
 */
public class KQMLString extends KQMLExpression {
    private String st = null;

    /**
     * Creates a new KQMLString with the specified String as the value.
     * @param    st    the value of the KQMLString
     */
    public KQMLString(final String st) {
        this.st = st;
    }

    /**
     * The text is written between quotes as it stands; embedded quotes are not escaped again.
     */
    public void print(PrintStream stream) {
        stream.print("\"" + st + "\"");
    }

    public int printToBuffer(byte[] message, int idx) {
        // Uses the platform default charset, so the byte count can exceed the character count; the
        // caller's buffer must allow for length + 2 bytes.
        byte[] st_bytes = this.st.getBytes();
        System.arraycopy(st_bytes, 0, message, idx + 1, st_bytes.length);
        message[idx] = (byte) '\"';
        message[idx + st_bytes.length + 1] = (byte) '\"';
        return idx + st_bytes.length + 2;
    }

    public String toString() {
        return this.st;
    }
}
// end of Class KQMLString
