package ue.core.exception;

/**
 * CoreException provides an exception base class for checked exceptions. It indicates an
 * error that application can catch and deal with it.
 */
public class CoreException extends Exception {

    public CoreException() {
        super();
    }

    public CoreException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public CoreException(String detailMessage) {
        super(detailMessage);
    }

    public CoreException(Throwable cause) {
        super(cause);
    }

}
