// Stand-in for Token of the Stripe Android SDK: the served stripe-android versions either do not fit
// this code or pull another support library.
package com.stripe.android.model;

/**
 * A card token made by Stripe.createToken.
 */
public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
