/*
 * Exception that carries a byte code and an optional cause, and folds the cause into its own
 * message and stack trace.
 */
package unnamed;

public class ChainedException extends Exception {
  private final byte code;
  private final Throwable cause;

  public ChainedException(byte code) {
    this(code, null, null);
  }

  public ChainedException(byte code, String message, Throwable cause) {
    super(message);
    this.code = code;
    this.cause = cause;
  }

  public String getMessage() {
    if (super.getMessage() == null) {
      return this.cause != null ? this.cause.getMessage() : null;
    } else {
      // With both messages present the result is "message, cause = causeMessage". With no message
      // of its own, the cause's message is returned alone.
      return this.cause != null ? new StringBuffer().append(super.getMessage()).append(", cause = ").append(this.cause.getMessage()).toString() : super.getMessage();
    }
  }

  public void printStackTrace() {
    super.printStackTrace();
    if (this.cause != null) {
      this.cause.printStackTrace();
    }

  }
}
