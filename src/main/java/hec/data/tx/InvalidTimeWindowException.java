package hec.data.tx;

/**
 * Thrown when a time window's start lies after its end.
 */
public class InvalidTimeWindowException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidTimeWindowException(String message) {
        super(message);
    }
}
