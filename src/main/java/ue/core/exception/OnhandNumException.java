/*
 * Unchecked exception under CoreRuntimeException, so callers need not declare or catch it; the
 * constructors forward message and cause unchanged.
 */
package ue.core.exception;

public class OnhandNumException extends CoreRuntimeException {

    public OnhandNumException() {
        super();
    }

    public OnhandNumException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public OnhandNumException(String detailMessage) {
        super(detailMessage);
    }

    public OnhandNumException(Throwable cause) {
        super(cause);
    }

}
