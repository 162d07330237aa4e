// Stand-in for TokenCallback of the Stripe Android SDK: the served stripe-android versions either do
// not fit this code or pull another support library; billing is not done from this app build.
package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Answer to Stripe.createToken, delivered on the main thread.
 */
public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
