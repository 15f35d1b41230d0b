package ue.core.exception;

public class AlreadyExistsException extends CoreRuntimeException {

    private String existence;

    /**
     * Constructs a new {@code AlreadyExistsException} that include an identifier of
     * already existence. The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     *
     * @param existence the identifier of already existence
     */
    public AlreadyExistsException(String existence) {
        super();

        this.existence = existence;
    }

    /**
     * Constructs a new {@code AlreadyExistsException} that include an identifier of
     * already existence and specified detail message. The cause is not initialized,
     * and may subsequently be initialized by a call to {@link #initCause}.
     *
     * @param existence the identifier of already existence
     * @param detailMessage   the detail message. The detail message is saved for later
     *                        retrieval by the {@link #getMessage()} method.
     */
    public AlreadyExistsException(String existence, String detailMessage) {
        super(detailMessage);

        this.existence = existence;
    }

    /**
     * Constructs a new {@code AlreadyExistsException} that includes an identifier of
     * already existence with the specified detail message and cause.
     *
     * @param existence the identifier of already existence
     * @param detailMessage   the detail message. The detail message is saved for later
     *                        retrieval by the {@link #getMessage()} method.
     * @param cause           the cause. A {@code null} value is permitted.
     */
    public AlreadyExistsException(String existence, String detailMessage, Throwable cause) {
        super(detailMessage, cause);

        this.existence = existence;
    }

    /**
     * Constructs a new {@code AlreadyExistsException} that include an identifier of
     * already existence and specified cause. The detail message is
     * {@code (cause==null ? null : cause.toString())} (which typically contains the
     * class and detail message of {@code cause}).
     *
     * @param existence the identifier of already existence
     * @param cause           the cause. A {@code null} value is permitted.
     */
    public AlreadyExistsException(String existence, Throwable cause) {
        super(cause);

        this.existence = existence;
    }

    /**
     * Get the already existence information.
     *
     * @return the already existence information. May be {@code null}.
     */
    public String getExistence() {
        return existence;
    }

}
