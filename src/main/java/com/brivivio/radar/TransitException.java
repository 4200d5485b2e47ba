package com.brivivio.radar;

/**
 * Codes set here are 1, -1 and -10001 to -10004. Service errors carry whatever code TransLink
 * sent.
 */
public class TransitException extends Exception {
    private int code;
    /**
     * super() gets no message, so only the overridden getMessage returns the description.
     */
    private String message;

    /**
     * Creates an error with an arbitrary error code.
     * @param code An error code.
     * @param description A description of the error.
     */
    public TransitException(int code, String description) {
        this.code = code;
        this.message = description;
    }

    /**
     * Error for an incomplete response.
     * @param description What was missing.
     */
    public static TransitException incompleteResponseError(String description) {
        return new TransitException(1, description);
    }

    /**
     * Generic error.
     * @param description What went wrong.
     */
    public static TransitException genericError(String description) {
        return new TransitException(-1, description);
    }

    /**
     * Error when a response cannot be parsed.
     * @param description What data triggered unexpected behaviour.
     */
    public static TransitException parseError(String description) {
        return new TransitException(-10001, description);
    }

    /**
     * Error in network communication.
     * @param description What went wrong.
     */
    public static TransitException networkError(String description) {
        return new TransitException(-10002, description);
    }

    /**
     * Error for data that cannot be understood.
     * @param description What data triggered unexpected behaviour.
    */
    public static TransitException dataError(String description) {
        return new TransitException(-10003, description);
    }

    /**
     * Error reported by the service.
     * @param description The error code and related message.
     */
    public static TransitException serviceError(String description) {
        return new TransitException(-10004, description);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
