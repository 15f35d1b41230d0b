/*
 * Final unchecked exception under CoreRuntimeException that cannot be subclassed; its four
 * constructors pass message and cause straight to the superclass.
 */
package ue.core.exception;

public final class SyncException extends CoreRuntimeException {

    public SyncException() {
        super();
    }

    public SyncException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public SyncException(String detailMessage) {
        super(detailMessage);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }

}
