/*
 * Every expression keeps two printing contracts, and a recursive-descent parser turns scanner
 * tokens into expressions. The public parse builds one KQMLScanner over the whole input, and the
 * private parse, sharing that scanner, reads one token at a time. Words, numbers and strings
 * become leaves. An opening bracket makes the parser loop over its elements: it peeks the next
 * token, pushes it back and recurses, until the matching closer appears. Any failure at any depth
 * returns null all the way up. A parenthesised group shaped like a word followed by keyword pairs
 * becomes a KQMLPerformative, and anything else becomes a KQMLList.
 */
package KQML;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The base of every KQML expression: words, strings, numbers, lists and performatives.
 */
public abstract class KQMLExpression {
    /**
     * Writes the expression to the stream, without a trailing newline.
     */
    public abstract void print(PrintStream stream);

    /**
     * Writes the same bytes as print into message, starting at idx, and returns the index just
     * past them.
     */
    public abstract int printToBuffer(byte[] message, int idx);

    /**
     * Reads one expression from the bytes with a KQMLScanner.
     *
     * @param    input    the bytes to parse
     * @return   the expression, or null when the input holds no whole expression
     */
    public static KQMLExpression parse(byte[] input) {
        // Only the first expression is read: bytes left after it are never examined.
        return parse(input, new KQMLScanner(input, 0, input.length));
    }

    private static KQMLExpression parse(byte[] input, KQMLScanner scanner) {
        // token[0] is the token type, and token[1] and token[2] are its start and end offsets in
        // input.
        int[] token = scanner.next();
        // An empty token is a byte the scanner rejects (it never moves past it); an end past the
        // input is a string left open.
        if (token == null || token[2] == token[1] || token[2] > input.length) {
            return null;
        }
        switch (token[0]) {
            case KQMLScanner.WORD:
                return KQMLWord.getWord(new String(input, token[1], token[2] - token[1]));
            case KQMLScanner.INTEGER:
            case KQMLScanner.FLOAT:
                // Integers and floats both become doubles, so "-2" prints back as "-2.0".
                return new KQMLDouble(Double.parseDouble(new String(input, token[1], token[2] - token[1])));
            case KQMLScanner.STRING:
                // The text between the quotes is kept as it stands, escapes included.
                return new KQMLString(new String(input, token[1] + 1, token[2] - token[1] - 2));
            case KQMLScanner.OPAREN:
            case KQMLScanner.OBRACKET:
                // A mismatched closer is not close, so it is pushed back and parsed as an element.
                // It falls to default and gives null, as "(a ]" does.
                int close = (token[0] == KQMLScanner.OPAREN) ? KQMLScanner.CPAREN : KQMLScanner.CBRACKET;
                ArrayList<KQMLExpression> elements = new ArrayList<KQMLExpression>();
                // At the end of the input the pushed-back token is null, so the element parse
                // below gives null too.
                while ((token = scanner.next()) == null || token[0] != close) {
                    scanner.pushBack();
                    KQMLExpression element = parse(input, scanner);
                    if (element == null) {
                        return null;
                    }
                    elements.add(element);
                }
                KQMLExpression[] argv = elements.toArray(new KQMLExpression[0]);
                // Square brackets always give a KQMLList, even when their contents have the shape
                // of a performative.
                if (close == KQMLScanner.CPAREN && isPerformative(argv)) {
                    return new KQMLPerformative(argv, argv.length);
                }
                return new KQMLList(argv);
            default:
                return null;
        }
    }

    /**
     * True when argv is a word followed by pairs whose keys are words starting with ':'.
     */
    private static boolean isPerformative(KQMLExpression[] argv) {
        // The length must be odd: one head plus whole pairs. "(tell :sender um)" has 3 elements,
        // while "(a :b)" has 2 and stays a list.
        if (argv.length % 2 == 0 || !(argv[0] instanceof KQMLWord)) {
            return false;
        }
        for (int X = 1; X < argv.length; X += 2) {
            if (!(argv[X] instanceof KQMLWord) || !argv[X].toString().startsWith(":")) {
                return false;
            }
        }
        return true;
    }
}
// end of Class KQMLExpression
