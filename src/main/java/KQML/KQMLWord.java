/*
 * Interns KQML symbols: a static Hashtable maps each lowercased string to a single KQMLWord, and
 * getWord, backed by a private constructor, is the only way to obtain one. Because each string has
 * one instance, code such as KQMLPerformative compares words with == instead of equals. The
 * predefined keyword and performative constants are created through the same table during class
 * initialization, so getWord with the same text later returns the constant itself.
 */
package KQML;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Symbols inside KQMLExpressions.
 */
public class KQMLWord extends KQMLExpression {
    /**
     * Table that maps words to KQMLWord instances.
     * This table looks like:
     *
     * word -> KQMLWord instance of given word
     */
    private static Hashtable words = new Hashtable();
    /**
     * These initializers run in declaration order after the words table above them is created; if
     * the table were declared below them, getWord would see a null table during class
     * initialization and fail. Keyword constants keep the leading colon as part of their text.
     */
    public final static KQMLWord KEY_CONTENT           = KQMLWord.getWord(":content");
    public final static KQMLWord KEY_FORCE             = KQMLWord.getWord(":force");
    public final static KQMLWord KEY_HANDLR             = KQMLWord.getWord(":handlr");
    public final static KQMLWord KEY_IN_REPLY_TO       = KQMLWord.getWord(":in-reply-to");
    public final static KQMLWord KEY_LANGUAGE          = KQMLWord.getWord(":language");
    public final static KQMLWord KEY_ONTOLOGY          = KQMLWord.getWord(":ontology");
    public final static KQMLWord KEY_RECEIVER          = KQMLWord.getWord(":receiver");
    public final static KQMLWord KEY_REPLY_WITH        = KQMLWord.getWord(":reply-with");
    public final static KQMLWord KEY_SENDER            = KQMLWord.getWord(":sender");
    public final static KQMLWord KEY_STATE			   = KQMLWord.getWord(":state");
    public final static KQMLWord KEY_TEXT               = KQMLWord.getWord(":text");
    public final static KQMLWord KEY_WITHGESTURE       = KQMLWord.getWord(":withgesture");
    public final static KQMLWord KEY_USER_SPEECH		= KQMLWord.getWord(":user_speech");
    public final static KQMLWord KEY_REA_SPEECH        = KQMLWord.getWord(":rea_speech");
    public final static KQMLWord KEY_USER_SPEECHACT    = KQMLWord.getWord(":user_speechact");
    public final static KQMLWord KEY_REA_SPEECHACT     = KQMLWord.getWord(":rea_speechact");
    public final static KQMLWord KEY_REA_GESTURE       = KQMLWord.getWord(":rea_gesture");
    /**
     * Performative type words carry no colon; they are ordinary table entries, so getWord("TELL")
     * returns this same TELL instance.
     */
    public final static KQMLWord ACHIEVE               = KQMLWord.getWord("achieve");
    public final static KQMLWord ADVERTISE             = KQMLWord.getWord("advertise");
    public final static KQMLWord ASK_ABOUT             = KQMLWord.getWord("ask-about");
    public final static KQMLWord ASK_ALL               = KQMLWord.getWord("ask-all");
    public final static KQMLWord ASK_IF                = KQMLWord.getWord("ask-if");
    public final static KQMLWord ASK_ONE               = KQMLWord.getWord("ask-one");
    public final static KQMLWord BREAK                 = KQMLWord.getWord("break");
    public final static KQMLWord BROADCAST             = KQMLWord.getWord("broadcast");
    public final static KQMLWord BROKER_ALL            = KQMLWord.getWord("broker-all");
    public final static KQMLWord BROKER_ONE            = KQMLWord.getWord("broker-one");
    public final static KQMLWord DENY                  = KQMLWord.getWord("deny");
    public final static KQMLWord DELETE                = KQMLWord.getWord("delete");
    public final static KQMLWord DELETE_ALL            = KQMLWord.getWord("delete-all");
    public final static KQMLWord DELETE_ONE            = KQMLWord.getWord("delete-one");
    public final static KQMLWord DISCARD		   = KQMLWord.getWord("discard");
    public final static KQMLWord EOS                   = KQMLWord.getWord("eos");
    public final static KQMLWord ERROR                 = KQMLWord.getWord("error");
    public final static KQMLWord EVALUATE              = KQMLWord.getWord("evaluate");
    public final static KQMLWord FORWARD               = KQMLWord.getWord("forward");
    public final static KQMLWord GENERATOR             = KQMLWord.getWord("generator");
    public final static KQMLWord INSERT                = KQMLWord.getWord("insert");
    public final static KQMLWord MONITOR               = KQMLWord.getWord("monitor");
    public final static KQMLWord NEXT                  = KQMLWord.getWord("next");
    public final static KQMLWord PIPE                  = KQMLWord.getWord("pipe");
    public final static KQMLWord READY		       		= KQMLWord.getWord("ready");
    public final static KQMLWord RECOMMEND_ALL         = KQMLWord.getWord("recommend-all");
    public final static KQMLWord RECOMMEND_ONE         = KQMLWord.getWord("recommend-one");
    public final static KQMLWord RECRUIT_ALL           = KQMLWord.getWord("recruit-all");
    public final static KQMLWord RECRUIT_ONE           = KQMLWord.getWord("recruit-one");
    public final static KQMLWord REGISTER              = KQMLWord.getWord("register");
    public final static KQMLWord REPLY                 = KQMLWord.getWord("reply");
    public final static KQMLWord REST                  = KQMLWord.getWord("rest");
    public final static KQMLWord SORRY                 = KQMLWord.getWord("sorry");
    public final static KQMLWord STANDBY               = KQMLWord.getWord("standby");
    public final static KQMLWord STREAM_ABOUT          = KQMLWord.getWord("stream-about");
    public final static KQMLWord STREAM_ALL            = KQMLWord.getWord("stream-all");
    public final static KQMLWord SUBSCRIBE             = KQMLWord.getWord("subscribe");
    public final static KQMLWord TELL                  = KQMLWord.getWord("tell");
    public final static KQMLWord TRANSPORT_ADDRESS     = KQMLWord.getWord("transport-address");
    public final static KQMLWord UNREGISTER            = KQMLWord.getWord("unregister");
    public final static KQMLWord UNTELL                = KQMLWord.getWord("untell");
    /**
     * string value of this KQMLWord
     */
    private String st = null;

    /**
     * Constructs a new KQMLWord.  Called by getWord( ).  This
     * method cannot be called directly to create a new KQMLWord. 
     *
     * @param    st    the string value of the KQMLWord.
     */
    private KQMLWord(final String st) {
        // Private, so no instance can bypass the table; st arrives already lowercased from
        // getWord.
        this.st = st;
    }

    /**
     * Factory method to get the KQMLWord instance of a given string.  The
     * string is automatically translated to lowercase.
     *
     * This is the only method from which a KQMLWord instance
     * can be obtained.  KQMLWord instances are unique, therefore
     * you can compare KQMLWords with the == operator.  Also,
     * creating KQMLWords this way saves memory.
     *
     * @param    st    the string value of the KQMLWord.
     * @return   the KQMLWord instance corresponding to the input string.
     */
    public static KQMLWord getWord(String st) {
        // Lowercasing before lookup maps ":Sender" and ":sender" to one key and one instance, and
        // the original case is lost from the stored and printed text. A null st throws
        // NullPointerException here.
        st = st.toLowerCase();
        KQMLWord rv = (KQMLWord) KQMLWord.words.get(st);
        // On a miss the new instance is stored and returned, and later calls get this same object.
        // Entries are never removed, so every distinct string passed in stays in the table.
        if(rv == null) {
            rv = new KQMLWord(st);
            KQMLWord.words.put(st, rv);
        }
        return rv;
    }

    /**
     * Writes the lowercased text with no quoting or escaping.
     */
    public void print(PrintStream out) {
        out.print(this.st);
    }

    /**
     * Copies the default-charset bytes of the text starting at idx and returns the index just past
     * them; for example, ":sender" at idx 1 returns 8. The caller must size message in bytes, not
     * characters.
     */
    public int printToBuffer(byte[] message, int idx) {
        byte[] st_bytes = this.st.getBytes();
        System.arraycopy(st_bytes, 0, message, idx, st_bytes.length);
        return idx + st_bytes.length;
    }

    /**
     * Returns the same lowercased text that print writes.
     */
    public String toString() {
        return this.st;
    }
}
// end of Class KQMLWord
