/*
 * Maps the server's response status names to their numeric HTTP-style codes.
 */
package com.mivalio.appdata;

/**
 * Status codes that the server answers with.
 */
public class Codes {

    public enum StatusCode {
        ACTION_COMPLETE(200),
        SHOW_ERROR_MESSAGE(201),
        BAD_REQUEST(400),
        UNAUTHORIZED_ACCESS(401);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
