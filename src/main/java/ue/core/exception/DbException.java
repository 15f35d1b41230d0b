/*
 * Checked exception for database failures, under CoreException; each constructor passes its
 * message and cause up unchanged.
 */
package ue.core.exception;

public class DbException extends CoreException {

    public DbException() {
        super();
    }

    public DbException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

}
