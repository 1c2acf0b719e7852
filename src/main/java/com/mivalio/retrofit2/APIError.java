package com.mivalio.retrofit2;

/**
 * A failed call: the server's status and message, or 900 when no answer came.
 */
public class APIError {

    /**
     * The server's own status when its body parsed; otherwise the HTTP code, or 900.
     */
    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
