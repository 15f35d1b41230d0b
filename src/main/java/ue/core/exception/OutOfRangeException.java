/*
 * Checked exception under DbException, so a catch of DbException or CoreException also catches it;
 * the constructors only forward message and cause.
 */
package ue.core.exception;

public class OutOfRangeException extends DbException {

    public OutOfRangeException() {
        super();
    }

    public OutOfRangeException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public OutOfRangeException(String detailMessage) {
        super(detailMessage);
    }

    public OutOfRangeException(Throwable cause) {
        super(cause);
    }

}
