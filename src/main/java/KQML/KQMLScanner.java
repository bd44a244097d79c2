package KQML;

/**
 * The KQMLScanner is used to break a String into KQMLTokens. This
 * class is used inside the parse routine of KQMLExpression and
 * shouldn't be used directly unless you're into wierd-ass stuff.
 */
public class KQMLScanner {
    // Token types
    public final static int WORD     = 1;
    public final static int INTEGER  = 2;
    public final static int FLOAT    = 3;
    public final static int STRING   = 4;
    public final static int LSTRING  = 5;
    public final static int OPAREN   = 6;
    public final static int CPAREN   = 7;
    public final static int OBRACKET = 8;
    public final static int CBRACKET = 9;
    /**
     * The scanner reads a byte range in place and returns positions into it rather than copying
     * text.
     */
    private byte[] input = null;
    private int input_length = 0;
    private int input_pos = 0;
    private int[] last_token = null;
    private int[] pushed_token = null;

    /**
     * Constructs a KQMLScanner that can scan an array of bytes.
     *
     * @param    input    the byte array to scan
     * @param    pos    the initial position within the input array of the scanner
     * @param    length    the number of bytes to scan, starting at pos
     */
    public KQMLScanner(final byte[] input, final int pos, final int length) {
        this.input = input;
        // input_length is an end index, not a count: pos 10 and length 5 scan up to index 15.
        this.input_length = length + pos;
        this.input_pos = pos;
    }

    /**
     * Return the next token from the input array.
     *
     * @return    an array containing the token type and the start and end position of the token
     */
    public int[] next() {
        int[] token = null;
        // A pushed-back token is returned once before scanning resumes.
        if(pushed_token != null) {
            token = pushed_token;
            pushed_token = null;
        } else {
            while((input_pos < input_length) && Character.isWhitespace((char) input[input_pos])) {
                input_pos++;
            }
            if (input_pos < input_length) {
                token = new int[3];
                token[1] = input_pos;
                switch (input[input_pos]) {
                    case (byte) '(':
                        token[0] = OPAREN;
                        token[2] = ++input_pos;
                        break;
                    case (byte) ')':
                        token[0] = CPAREN;
                        token[2] = ++input_pos;
                        break;
                    case (byte) '[':
                        token[0] = OBRACKET;
                        token[2] = ++input_pos;
                        break;
                    case (byte) ']':
                        token[0] = CBRACKET;
                        token[2] = ++input_pos;
                        break;
                    case (byte) '"':
                        // The string token covers both quotes; escape sequences are left in the
                        // bytes for the parser to handle. An unterminated string runs to the end
                        // and its end index goes one past input_length.
                        input_pos++;
                        while(input_pos < input_length) {
                            if(input[input_pos] == (byte) '\\') {
                                //ignore the next character because   it could be a \" inside the string
                                input_pos++;
                            } else if(input[input_pos] == (byte) '"') {
                                //this is the end of the string
                                break;
                            }
                            input_pos++;
                        }
                        token[0] = STRING;
                        token[2] = ++input_pos;
                        break;
                    default:
                        while ((input_pos < input_length) &&
                                (   (input[input_pos] == (byte) '<') ||
                                        (input[input_pos] == (byte) '>') ||
                                        (input[input_pos] == (byte) '=') ||
                                        (input[input_pos] == (byte) '+') ||
                                        (input[input_pos] == (byte) '-') ||
                                        (input[input_pos] == (byte) '*') ||
                                        (input[input_pos] == (byte) '/') ||
                                        (input[input_pos] == (byte) '&') ||
                                        (input[input_pos] == (byte) '^') ||
                                        (input[input_pos] == (byte) '~') ||
                                        (input[input_pos] == (byte) '_') ||
                                        (input[input_pos] == (byte) '@') ||
                                        (input[input_pos] == (byte) '$') ||
                                        (input[input_pos] == (byte) '%') ||
                                        (input[input_pos] == (byte) ':') ||
                                        (input[input_pos] == (byte) '.') ||
                                        (input[input_pos] == (byte) '!') ||
                                        (input[input_pos] == (byte) '?') ||
                                        (Character.isLetterOrDigit((char) input[input_pos])))) {
                            input_pos++;
                        }
                        // A byte outside the allowed word set gives a zero-length WORD token and
                        // no advance, so a caller that keeps asking gets the same empty token
                        // again.
                        if(input_pos == token[1]) {
                            System.out.println("error at " + input_pos + ": " + new String(input,input_pos,input_length - input_pos));
                        }
                        token[2] = input_pos;

                        // Classifies the word: an optional sign, then digits with at most one dot
                        // and at least one digit. "-12" is INTEGER, "3.5" is FLOAT, "1.2.3" and "+"
                        // are WORDs.
                        boolean maybe_integer = true;
                        boolean maybe_float = false;
                        boolean has_digit = false;
                        int X = token[1];
                        if ((input[X] == '+') ||
                                (input[X] == '-')) {
                            X++;
                        }
                        for (; X < input_pos; X++) {
                            if (input[X] == '.') {
                                if (maybe_float) {
                                    maybe_integer = false;
                                    break;
                                }
                                maybe_float = true;
                            } else if (!Character.isDigit((char) input[X])) {
                                maybe_integer = false;
                                break;
                            } else {
                                has_digit = true;
                            }
                        }
                        if (maybe_integer && has_digit) {
                            if (maybe_float) {
                                token[0] = FLOAT;
                            } else {
                                token[0] = INTEGER;
                            }
                        } else {
                            token[0] = WORD;
                        }
                }
            }
        }
        last_token = token;
        return token;
    }

    /**
     * Put the token back in the front of the input stream so it can
     * be scanned again
     */
    public void pushBack() {
        pushed_token = last_token;
    }
}
// end of Class KQMLScanner
