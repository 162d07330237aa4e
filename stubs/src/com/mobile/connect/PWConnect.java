// Stand-in for the PWConnect (mobile.connect) payment SDK: it has no Maven coordinate, so nothing is
// served. Only the members this app uses exist, and no payment is ever made.
package com.mobile.connect;

/**
 * Holder of the provider modes.
 */
public class PWConnect {

    private PWConnect() {
    }

    /**
     * Test or live payment gateway.
     */
    public enum PWProviderMode {
        TEST, LIVE
    }
}
