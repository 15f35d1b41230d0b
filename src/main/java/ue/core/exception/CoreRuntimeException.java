package ue.core.exception;

/**
 * CoreRuntimeException provides an exception base class for runtime exceptions. It
 * indicates an error that application is not required to catch.
 */
public class CoreRuntimeException extends RuntimeException {

    public CoreRuntimeException() {
        super();
    }

    public CoreRuntimeException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public CoreRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public CoreRuntimeException(Throwable cause) {
        super(cause);
    }

}
