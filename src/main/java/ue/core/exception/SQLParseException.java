/*
 * Checked DbException subtype, so handlers written for DbException also receive it; the
 * constructors forward their arguments unchanged.
 */
package ue.core.exception;

public class SQLParseException extends DbException {

    public SQLParseException() {
        super();
    }

    public SQLParseException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public SQLParseException(String detailMessage) {
        super(detailMessage);
    }

    public SQLParseException(Throwable cause) {
        super(cause);
    }

}
