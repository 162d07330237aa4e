// Stand-in for the PWConnect payment SDK's PWException: the SDK has no Maven coordinate, so nothing
// is served.
package com.mobile.connect.exception;

/**
 * Thrown by the provider binder when a call cannot be made.
 */
public class PWException extends Exception {

    public PWException(String message) {
        super(message);
    }
}
