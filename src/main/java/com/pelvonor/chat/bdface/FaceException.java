package com.pelvonor.chat.bdface;

/**
 * A failed face API call: the service's error_code (or one of the local codes for network and
 * parse failures) and its message.
 */
public class FaceException extends Exception {

    /**
     * The request did not reach the service or its answer could not be read.
     */
    public static final int NETWORK_REQUEST_ERROR = 10000;
    public static final int JSON_PARSE_ERROR = 11000;
    public static final int ACCESS_TOKEN_PARSE_ERROR = 110;

    private final int errorCode;
    private final String errorMessage;

    public FaceException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public FaceException(int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
