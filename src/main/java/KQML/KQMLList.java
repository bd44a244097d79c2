/*
 * Holds an array of expressions and writes it in parentheses, with one space between elements, the
 * same text through print and printToBuffer; bracketed input therefore comes back out with
 * parentheses.
 */
package KQML;

import java.io.PrintStream;

/**
 * A list of expressions, printed between parentheses and separated by one space.
 */
public class KQMLList extends KQMLExpression {
    private KQMLExpression[] elements = null;

    /**
     * Creates a new KQMLList holding the specified elements.
     * @param    elements    the elements of the KQMLList
     */
    public KQMLList(KQMLExpression[] elements) {
        // The array is stored as given, not copied, so later changes by the caller show in the
        // list.
        this.elements = elements;
    }

    public void print(PrintStream stream) {
        stream.print("(");
        for (int X = 0; X < elements.length; X++) {
            if (X > 0) {
                stream.print(" ");
            }
            elements[X].print(stream);
        }
        stream.print(")");
    }

    public int printToBuffer(byte[] message, int idx) {
        // The buffer has no bounds check. An empty list writes "()" and returns idx + 2.
        message[idx++] = (byte) '(';
        for (int X = 0; X < elements.length; X++) {
            if (X > 0) {
                message[idx++] = (byte) ' ';
            }
            idx = elements[X].printToBuffer(message, idx);
        }
        message[idx++] = (byte) ')';
        return idx;
    }
}
// end of Class KQMLList
