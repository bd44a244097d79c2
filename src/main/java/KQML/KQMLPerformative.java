/*
 * Represents a KQML message as a type word followed by attribute and value pairs, kept in two
 * parallel arrays where values[i] belongs to attributes[i]. Constructors fill the pairs at
 * creation, and setProperty, setProperties, removeProperty and clearProperties later grow,
 * overwrite or shrink them by replacing both arrays together. Lookups compare attributes with ==,
 * so keys must be the shared instances that KQMLWord.getWord hands out. print and printToBuffer
 * render the same "(type attr value ...)" text, one to a stream and one into a byte array.
 */
package KQML;

import java.io.PrintStream;

/**
 * KQMLExpression with a KQMLWord in the first position
 */
public class KQMLPerformative extends KQMLExpression {
    /**
     * The first word of the printed form; every constructor sets it through the one-argument
     * constructor, and print dereferences it without a null check.
     */
    private KQMLWord type = null;
    /**
     * Null means there are no pairs, the state every method checks for; otherwise it has the same
     * length as values. The argv constructor can also leave a zero-length array, which the loops
     * treat like null.
     */
    private KQMLWord[] attributes = null;
    /**
     * Holds the value for the attribute at the same index; every method that replaces this array
     * replaces attributes with it.
     */
    private KQMLExpression[] values;

    /**
     * Creates a new KQMLPerformative of the specified type.  Attribute
     * and value pairs can be added by calling setProperty or setProperties.
     * @param    type    the type of the KQMLPerformative
     */
    public KQMLPerformative(KQMLWord type) {
        // Leaves both arrays null, so the first setProperty or setProperties call creates them.
        this.type = type;
    }

    /**
     * Creates a new KQMLPerformative of the specified type with the attribute
     * and value as its first attribute-value pair.
     * @param   type   the type of the KQMLPerformative
     */
    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value) {
        // The fixed-arity constructors store pairs in argument order with no duplicate check, so
        // passing the same attribute twice keeps both entries and getProperty finds only the
        // first.
        this(type);
        this.attributes = new KQMLWord[1];
        this.values = new KQMLExpression[1];
        this.attributes[0] = attribute;
        this.values[0] = value;
    }

    /**
     * Same pattern as the one-pair form; the constructors below extend it up to nine pairs, each
     * sizing the arrays to exactly its pair count.
     */
    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1) {
        this(type);
        this.attributes = new KQMLWord[2];
        this.values = new KQMLExpression[2];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2) {
        this(type);
        this.attributes = new KQMLWord[3];
        this.values = new KQMLExpression[3];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2, KQMLWord attribute3, KQMLExpression value3) {
        this(type);
        this.attributes = new KQMLWord[4];
        this.values = new KQMLExpression[4];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
        this.attributes[3] = attribute3;
        this.values[3] = value3;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2, KQMLWord attribute3, KQMLExpression value3, KQMLWord attribute4, KQMLExpression value4) {
        this(type);
        this.attributes = new KQMLWord[5];
        this.values = new KQMLExpression[5];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
        this.attributes[3] = attribute3;
        this.values[3] = value3;
        this.attributes[4] = attribute4;
        this.values[4] = value4;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2, KQMLWord attribute3, KQMLExpression value3, KQMLWord attribute4, KQMLExpression value4, KQMLWord attribute5, KQMLExpression value5) {
        this(type);
        this.attributes = new KQMLWord[6];
        this.values = new KQMLExpression[6];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
        this.attributes[3] = attribute3;
        this.values[3] = value3;
        this.attributes[4] = attribute4;
        this.values[4] = value4;
        this.attributes[5] = attribute5;
        this.values[5] = value5;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2, KQMLWord attribute3, KQMLExpression value3, KQMLWord attribute4, KQMLExpression value4, KQMLWord attribute5, KQMLExpression value5, KQMLWord attribute6, KQMLExpression value6) {
        this(type);
        this.attributes = new KQMLWord[7];
        this.values = new KQMLExpression[7];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
        this.attributes[3] = attribute3;
        this.values[3] = value3;
        this.attributes[4] = attribute4;
        this.values[4] = value4;
        this.attributes[5] = attribute5;
        this.values[5] = value5;
        this.attributes[6] = attribute6;
        this.values[6] = value6;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2, KQMLWord attribute3, KQMLExpression value3, KQMLWord attribute4, KQMLExpression value4, KQMLWord attribute5, KQMLExpression value5, KQMLWord attribute6, KQMLExpression value6, KQMLWord attribute7, KQMLExpression value7) {
        this(type);
        this.attributes = new KQMLWord[8];
        this.values = new KQMLExpression[8];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
        this.attributes[3] = attribute3;
        this.values[3] = value3;
        this.attributes[4] = attribute4;
        this.values[4] = value4;
        this.attributes[5] = attribute5;
        this.values[5] = value5;
        this.attributes[6] = attribute6;
        this.values[6] = value6;
        this.attributes[7] = attribute7;
        this.values[7] = value7;
    }

    public KQMLPerformative(KQMLWord type, KQMLWord attribute, KQMLExpression value, KQMLWord attribute1, KQMLExpression value1, KQMLWord attribute2, KQMLExpression value2, KQMLWord attribute3, KQMLExpression value3, KQMLWord attribute4, KQMLExpression value4, KQMLWord attribute5, KQMLExpression value5, KQMLWord attribute6, KQMLExpression value6, KQMLWord attribute7, KQMLExpression value7, KQMLWord attribute8, KQMLExpression value8) {
        this(type);
        this.attributes = new KQMLWord[9];
        this.values = new KQMLExpression[9];
        this.attributes[0] = attribute;
        this.values[0] = value;
        this.attributes[1] = attribute1;
        this.values[1] = value1;
        this.attributes[2] = attribute2;
        this.values[2] = value2;
        this.attributes[3] = attribute3;
        this.values[3] = value3;
        this.attributes[4] = attribute4;
        this.values[4] = value4;
        this.attributes[5] = attribute5;
        this.values[5] = value5;
        this.attributes[6] = attribute6;
        this.values[6] = value6;
        this.attributes[7] = attribute7;
        this.values[7] = value7;
        this.attributes[8] = attribute8;
        this.values[8] = value8;
    }

    /**
     * Creates a new KQMLPerformative with the given attributes
     * and values.
     * @param    attributes    the attributes of the KQMLPerformative
     * @param    values    the values of the KQMLPerformative
     */
    public KQMLPerformative(KQMLWord type, KQMLWord[] attributes, KQMLExpression[] values) throws Exception {
        // Delegates to setProperties on empty state, so mismatched lengths throw and the given
        // arrays are copied into new ones rather than kept.
        this(type);
        this.setProperties(attributes, values);
    }

    /**
     * argv[0] is the type and the pairs follow as argv[1] and argv[2], argv[3] and argv[4], and so
     * on. With number_of_args 5 that gives (5-1)/2 = 2 pairs; with an even count such as 4 it
     * gives 1 pair and argv[3] is ignored. A non-word in the type or an attribute slot throws
     * ClassCastException at the cast.
     */
    public KQMLPerformative(KQMLExpression[] argv, int number_of_args) {
        this((KQMLWord) argv[0]);
        attributes = new KQMLWord[(number_of_args - 1) / 2];
        values = new KQMLExpression[(number_of_args - 1) / 2];
        for (int X = 0; X < attributes.length; X++) {
            attributes[X] = (KQMLWord) argv[2 * X + 1];
            values[X] = argv[2 * X + 2];
        }
    }

    /**
     * returns all of the attributes.
     */
    public KQMLWord[] allAttributes() {
        // Returns the internal array itself, so writes through it change this performative. It is
        // null when there are no pairs, and a later setProperty or removeProperty replaces the
        // field, leaving an earlier result stale.
        return this.attributes;
    }

    /**
     * Returns to the state of a newly typed performative, so print then writes just "(type)".
     */
    public void clearProperties() {
        attributes = null;
        values = null;
    }

    /**
     * returns value of the speficied keyword
     */
    public KQMLExpression getProperty(KQMLWord keyword) {
        // A missing key and a key stored with a null value both give null here.
        return this.getProperty(keyword, null);
    }

    /**
     * returns value of the specified keyword, or default_value if it is not set
     */
    public KQMLExpression getProperty(KQMLWord keyword, KQMLExpression default_value) {
        if (attributes == null) {
            return default_value;
        }
        for (int X = 0; X < attributes.length; X++) {
            // Identity works because getWord returns one instance per lowercased string, so
            // getWord(":Sender") matches KEY_SENDER; the first match wins.
            if (attributes[X] == keyword) {
                return values[X];
            }
        }
        return default_value;
    }

    /**
     * Returns the type of this performative.  The type is the first element of the
     * performative.
     *
     * @return the type of this performative.
     */
    public KQMLWord getType() {
        return this.type;
    }

    /**
     * Builds a decl performative, wraps it as the :prop of a commact, puts that under the :content
     * of a tell and prints it, then parses a text form of a similar message and prints the result.
     */
    public static void main(String[] args) throws Exception {
        KQMLExpression[] al = new KQMLExpression[3];
        al[0] = KQMLWord.getWord("name");
        al[1] = KQMLWord.getWord("user");
        al[2] = KQMLWord.getWord("dana");
        // Values may be any KQMLExpression: here a list, a string and, below, another performative
        // and doubles.
        KQMLPerformative perf = new KQMLPerformative(KQMLWord.getWord("decl"), KQMLWord.KEY_SENDER, KQMLWord.getWord("user"), KQMLWord.KEY_RECEIVER, KQMLWord.getWord("kumo"), KQMLWord.getWord(":speech"), new KQMLString("I'm Dana."), KQMLWord.getWord(":prop"), new KQMLList(al));
        KQMLExpression[] al2 = new KQMLExpression[2];
        al2[0] = KQMLWord.getWord("looking_at_me");
        al2[1] = KQMLWord.getWord("gesturing");
        KQMLPerformative commact = new KQMLPerformative(KQMLWord.getWord("commact"), KQMLWord.getWord(":prop"), perf, KQMLWord.getWord(":intr"), new KQMLList(al2));
        KQMLPerformative notify = new KQMLPerformative(KQMLWord.TELL, KQMLWord.KEY_SENDER, KQMLWord.getWord("um"), KQMLWord.KEY_RECEIVER, KQMLWord.getWord("rm"), KQMLWord.getWord(":start-time"), new KQMLDouble(4534.6), KQMLWord.getWord(":end-time"), new KQMLDouble(4535.2), KQMLWord.KEY_CONTENT, commact);
        // print stops at the closing parenthesis without a newline, hence the println.
        notify.print(System.out);
        System.out.println("");
        // The text mixes line breaks, uneven spacing and a backslash-escaped quote inside the
        // :speech string.
        String exp = "(tell\n    :sender   UM\n:receipient  RM :start-time 4534.6 :end-time 4535.2 :content (CommAct  :prop (decl :sender  USER :receiver  KUMO :speech \"I'm \\\"Dana\\\"\" :prop (name User dana))  :intr (looking_at_me gesturing)))";
        KQMLExpression r = parse(exp.getBytes());
        r.print(System.out);
        System.out.println("");
    }

    /**
     * Writes "(type attr value ...)", the same text as printToBuffer, with no trailing newline.
     */
    public void print(PrintStream stream) {
        // Each pair adds a space before the attribute and another before its value. Every value
        // must be non-null, since its print is called directly.
        stream.print("(");
        this.type.print(stream);
        if (attributes != null) {
            for (int X = 0; X < attributes.length; X++) {
                stream.print(" ");
                attributes[X].print(stream);
                stream.print(" ");
                this.values[X].print(stream);
            }
        }
        stream.print(")");
    }

    /**
     * Writes the same form as print, starting at idx and returning
     * the index just past the closing parenthesis. The caller must size message for the whole
     * expression; no bounds check is made beyond the array's own.
     */
    public int printToBuffer(byte[] message, int idx) {
        // Example for type tell and one pair :a x at idx 0: '(' at 0, tell fills 1 to 4 so X is 5,
        // a space at 5, :a fills 6 and 7 so Y is 8, a space at 8, x at 9 so X is 10, ')' at 10,
        // and 11 is returned, the length of "(tell :a x)".
        message[idx++] = (byte) '(';
        int X = type.printToBuffer(message, idx);
        if (attributes != null) {
            // From here X carries the write position, so idx is reused as the pair index.
            for (idx = 0; idx < attributes.length; idx++) {
                message[X++] = (byte) ' ';
                int Y = attributes[idx].printToBuffer(message, X);
                message[Y++] = (byte) ' ';
                X = values[idx].printToBuffer(message, Y);
            }
        }
        message[X++] = (byte) ')';
        return X;
    }

    /**
     * removes the specified attribute and its value.
     */
    public void removeProperty(KQMLWord keyword) {
        // Removes only the first pair whose attribute is identical to keyword; a later duplicate
        // stays, and a missing key leaves the arrays untouched.
        if (attributes == null) {
            return;
        }
        for (int X = 0; X < attributes.length; X++) {
            if (attributes[X] == keyword) {
                // Removing the only pair returns to null rather than to an empty array, the same
                // state clearProperties leaves.
                if (attributes.length == 1) {
                    attributes = null;
                    values = null;
                    return;
                }
                // Copies the part before X and then the part after it. For [a, b, c] with X = 1,
                // the first copy gives [a] and the second moves c to index 1, giving [a, c].
                KQMLWord[] new_attributes = new KQMLWord[attributes.length - 1];
                KQMLExpression[] new_values = new KQMLExpression[values.length - 1];
                if (X > 0) {
                    System.arraycopy(attributes, 0, new_attributes, 0, X);
                    System.arraycopy(values, 0, new_values, 0, X);
                }
                if (X < (attributes.length - 1)) {
                    System.arraycopy(attributes, X + 1, new_attributes, X, attributes.length - X - 1);
                    System.arraycopy(values, X + 1, new_values, X, values.length - X - 1);
                }
                attributes = new_attributes;
                values = new_values;
                return;
            }
        }
    }

    /**
     * sets the specified attributes and values into this KQMLPerformative
     * @param    a    specified attributes
     * @param    v    specified values
     */
    public void setProperties(KQMLWord[] a, KQMLExpression[] v) throws Exception {
        // The check comes before any change, so a mismatch leaves this performative as it was.
        if (a.length != v.length) {
            throw new Exception("attributes and values have different lengths");
        }
        // On empty state the inputs are copied as given, duplicates included, so getProperty
        // returns the first of a repeated key; on the merge path below, the later value wins
        // instead.
        if (attributes == null) {
            attributes = new KQMLWord[a.length];
            values = new KQMLExpression[v.length];
            System.arraycopy(a, 0, this.attributes, 0, a.length);
            System.arraycopy(v, 0, this.values, 0, v.length);
            return;
        }
        // First pass counts the keys not already present to size the grown arrays exactly; a key
        // repeated in a but new is counted once, at its first place in a.
        int len = attributes.length;
        for (int s = 0; s < a.length; s++) {
            boolean f = false;
            for (int X = 0; X < attributes.length; X++) {
                if (attributes[X] == a[s]) {
                    f = true;
                    break;
                }
            }
            for (int X = 0; X < s; X++) {
                if (a[X] == a[s]) {
                    f = true;
                    break;
                }
            }
            if (!f) {
                len++;
            }
        }
        KQMLWord[] new_attributes = new KQMLWord[len];
        KQMLExpression[] new_values = new KQMLExpression[len];
        // s starts at the old length, the first empty slot. Example: with existing [:a], a = [:b,
        // :a, :b] and v = [1, 2, 3], the first pass gives len 2; :b is appended at 1, :a
        // overwrites index 0 with 2, and the second :b finds index 1 and sets 3, giving [:a 2, :b
        // 3].
        int s = attributes.length;
        System.arraycopy(attributes, 0, new_attributes, 0, s);
        System.arraycopy(values, 0, new_values, 0, s);
        attributes = new_attributes;
        values = new_values;
        for (int X = 0; X < a.length; X++) {
            boolean f = false;
            // This search covers the grown array, including keys appended earlier in this loop, so
            // a later duplicate in a overwrites the earlier value, as the first pass counted it.
            for (int Y = 0; Y < attributes.length; Y++) {
                if (attributes[Y] == a[X]) {
                    values[Y] = v[X];
                    f = true;
                    break;
                }
            }
            if (!f) {
                attributes[s] = a[X];
                values[s++] = v[X];
            }
        }
    }

    /**
     * sets the property
     */
    public void setProperty(KQMLWord keyword, KQMLExpression value) {
        // An existing key has its value overwritten in place; a new key is appended by copying
        // both arrays into ones a slot longer, so insertion order is kept and new keys print last.
        if (attributes != null) {
            int index = -1;
            for (int X = 0; X < attributes.length; X++) {
                if (attributes[X] == keyword) {
                    index = X;
                    break;
                }
            }
            if (index == -1) {
                KQMLWord[] new_attributes = new KQMLWord[attributes.length + 1];
                KQMLExpression[] new_values = new KQMLExpression[values.length + 1];
                System.arraycopy(attributes, 0, new_attributes, 0, attributes.length);
                System.arraycopy(values, 0, new_values, 0, values.length);
                new_attributes[attributes.length] = keyword;
                new_values[values.length] = value;
                attributes = new_attributes;
                values = new_values;
            } else {
                values[index] = value;
            }
        } else {
            attributes = new KQMLWord[1];
            values = new KQMLExpression[1];
            attributes[0] = keyword;
            values[0] = value;
        }
    }
}
// end of Class KQMLPerformative
