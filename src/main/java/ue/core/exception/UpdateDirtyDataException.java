/*
 * Unchecked exception under CoreRuntimeException, so it can be thrown from methods without a
 * throws clause; the constructors forward message and cause to the superclass unchanged.
 */
package ue.core.exception;

public class UpdateDirtyDataException extends CoreRuntimeException {

    public UpdateDirtyDataException() {
        super();
    }

    public UpdateDirtyDataException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public UpdateDirtyDataException(String detailMessage) {
        super(detailMessage);
    }

    public UpdateDirtyDataException(Throwable cause) {
        super(cause);
    }

}
