package common.media;

/**
 * Thrown when a stream's data does not follow its format.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
