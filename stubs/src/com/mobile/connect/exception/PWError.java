// Stand-in for the PWConnect payment SDK's PWError: the SDK has no Maven coordinate, so nothing is
// served.
package com.mobile.connect.exception;

/**
 * Why a transaction failed, handed to the transaction listener.
 */
public class PWError {
    private final String errorMessage;

    public PWError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
