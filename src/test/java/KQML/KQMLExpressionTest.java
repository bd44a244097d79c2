/*
 * Checks the parser on nested performatives, bare symbols and malformed input, and checks that
 * print and printToBuffer write the same text. Printed text is captured through a PrintStream over
 * a byte array.
 */
package KQML;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class KQMLExpressionTest {
    private static String print(KQMLExpression e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.print(new PrintStream(out, true));
        return out.toString();
    }

    @Test
    public void parsesNestedPerformativesListsStringsAndNumbers() {
        String input = "(tell :sender UM :start-time 4534.6 :count -2 :content (CommAct :speech \"I'm \\\"Dana\\\"\" :prop (name User dana) :intr [looking_at_me gesturing]))";
        KQMLExpression e = KQMLExpression.parse(input.getBytes());
        assertTrue(e instanceof KQMLPerformative);
        KQMLPerformative tell = (KQMLPerformative) e;
        assertSame(KQMLWord.TELL, tell.getType());
        assertTrue(tell.getProperty(KQMLWord.getWord(":start-time")) instanceof KQMLDouble);
        KQMLExpression content = tell.getProperty(KQMLWord.KEY_CONTENT);
        assertTrue(content instanceof KQMLPerformative);
        assertTrue(((KQMLPerformative) content).getProperty(KQMLWord.getWord(":prop")) instanceof KQMLList);
        // Words are expected back lower-cased, -2 as -2.0, and the square brackets as parentheses.
        assertEquals("(tell :sender um :start-time 4534.6 :count -2.0 :content (commact :speech \"I'm \\\"Dana\\\"\" :prop (name user dana) :intr (looking_at_me gesturing)))", print(e));
    }

    @Test
    public void parseClassesBareSignsAndBadPairsApart() {
        // A bare sign and a dotted number like 1.2.3 are expected to parse as words, not numbers.
        assertSame(KQMLWord.getWord("-"), KQMLExpression.parse("-".getBytes()));
        assertSame(KQMLWord.getWord("1.2.3"), KQMLExpression.parse("1.2.3".getBytes()));
        // a key without ':' or a dangling key makes a list, which keeps every element
        assertTrue(KQMLExpression.parse("(a b c)".getBytes()) instanceof KQMLList);
        // Two elements make an even count, so this is a list, and it prints both.
        assertEquals("(a :b)", print(KQMLExpression.parse("(a :b)".getBytes())));
    }

    @Test
    public void malformedInputGivesNull() {
        // These fail in different ways. Empty or blank input gives no usable token, and "(tell
        // :sender" runs out of input. ")" has no leaf case and "#" is rejected by the scanner. "(a
        // ]" closes the wrong bracket, and the last two leave a string open.
        String[] inputs = {"", "   ", "(tell :sender", ")", "(a ]", "(a #)", "#", "\"open", "(a \"b\\"};
        for (String input : inputs) {
            assertNull(input, KQMLExpression.parse(input.getBytes()));
        }
    }

    @Test
    public void printAndPrintToBufferWriteTheSameText() {
        KQMLExpression[] al = {KQMLWord.getWord("name"), new KQMLString("Dana"), new KQMLDouble(1.5)};
        KQMLPerformative inner = new KQMLPerformative(KQMLWord.getWord("decl"), KQMLWord.getWord(":prop"), new KQMLList(al));
        KQMLPerformative outer = new KQMLPerformative(KQMLWord.TELL, KQMLWord.KEY_CONTENT, inner, KQMLWord.KEY_SENDER, KQMLWord.getWord("um"));
        byte[] buffer = new byte[200];
        // Starting at offset 3 checks that idx is honoured and that the returned end index is
        // absolute, which is why the length is end - 3.
        int end = outer.printToBuffer(buffer, 3);
        String printed = print(outer);
        assertEquals("(tell :content (decl :prop (name \"Dana\" 1.5)) :sender um)", printed);
        assertEquals(printed, new String(buffer, 3, end - 3));
    }
}
