package ue.core.exception;

public class DeleteReferencedDataException extends CoreRuntimeException {

    private String id;

    /**
     * Constructs a new {@code DeleteReferencedDataException} that include an identifier of
     * referenced data. The cause is not initialized, and may subsequently be initialized
     * by a call to {@link #initCause}.
     *
     * @param id the identifier of referenced data
     */
    public DeleteReferencedDataException(String id) {
        super();

        this.id = id;
    }

    /**
     * Constructs a new {@code DeleteReferencedDataException} that include an identifier of
     * referenced data and specified detail message. The cause is not initialized, and may
     * subsequently be initialized by a call to {@link #initCause}.
     *
     * @param id            the identifier of referenced data
     * @param detailMessage the detail message. The detail message is saved for later
     *                      retrieval by the {@link #getMessage()} method.
     */
    public DeleteReferencedDataException(String id, String detailMessage) {
        super(detailMessage);

        this.id = id;
    }

    /**
     * Constructs a new {@code DeleteReferencedDataException} that includes an identifier of
     * referenced data with the specified detail message and cause.
     *
     * @param id            the identifier of referenced data
     * @param detailMessage the detail message. The detail message is saved for later
     *                      retrieval by the {@link #getMessage()} method.
     * @param cause         the cause. A {@code null} value is permitted.
     */
    public DeleteReferencedDataException(String id, String detailMessage, Throwable cause) {
        super(detailMessage, cause);

        this.id = id;
    }

    /**
     * Constructs a new {@code DeleteReferencedDataException} that include an identifier of
     * referenced data and specified cause. The detail message is
     * {@code (cause==null ? null : cause.toString())} (which typically contains the class
     * and detail message of {@code cause}).
     *
     * @param id    the identifier of referenced data
     * @param cause the cause. A {@code null} value is permitted.
     */
    public DeleteReferencedDataException(String id, Throwable cause) {
        super(cause);

        this.id = id;
    }

    /**
     * Get the referenced data identifier.
     *
     * @return the referenced data identifier.
     */
    public String getId() {
        return id;
    }

}
