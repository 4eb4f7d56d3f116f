/*
 * Checked exception for malformed input, carrying only a message.
 */
package common.media;

public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
