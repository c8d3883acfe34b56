/*
 * Unchecked exception that carries another throwable and reports that throwable's message as its
 * own.
 */
package unnamed;

public class WrappedException extends RuntimeException {

    private Throwable cause;

    public WrappedException(Throwable cause) {
        this.cause = cause;
    }

    public String getMessage() {
        return cause.getMessage();
    }
}
