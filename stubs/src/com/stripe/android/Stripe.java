// Stand-in for the Stripe Android SDK's Stripe class: the served stripe-android versions either do
// not fit this code or pull another support library, and no card is ever charged from this app
// build. createToken answers like a declined card unless a test approved the next token.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Locale;
import java.util.UUID;

/**
 * Turns a card into a token. Nothing is sent anywhere: a card that fails its checks gets the
 * matching error, a card that passes is declined, and only after approveNextTokenForTest does the
 * next passing card get a token.
 */
public class Stripe {
    private static boolean approveNextToken;

    public Stripe(Context context) {
    }

    /**
     * For tests only: the next createToken of a card that passes its checks succeeds.
     */
    public static synchronized void approveNextTokenForTest() {
        approveNextToken = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = approveNextToken;
        approveNextToken = false;
        return approved;
    }

    /**
     * Answers through the callback on the main looper, never before this method returns.
     */
    public void createToken(Card card, String publishableKey, final TokenCallback callback) {
        // publishableKey is ignored here, while the SDK sends it with the card to Stripe's API,
        // which makes the token.
        final Exception error;
        final Token token;
        if (!card.validateNumber()) {
            error = new Exception("Your card's number is invalid.");
            token = null;
        } else if (!card.validateCVC()) {
            error = new Exception("Your card's security code is invalid.");
            token = null;
        } else if (!card.validateExpMonth()) {
            error = new Exception("Your card's expiration month is invalid.");
            token = null;
        } else if (!card.validateExpYear()) {
            error = new Exception("Your card's expiration year is invalid.");
            token = null;
        } else if (takeApproval()) {
            error = null;
            // The id names the card as tok_<BRAND>_<last4>_<MM>_<YYYY>_<random>, which the
            // replacement server reads as Stripe's card object.
            token = new Token("tok_" + card.getBrand().replace(" ", "") + "_" + card.getLast4() + "_"
                    + String.format(Locale.US, "%02d", card.getExpMonth()) + "_" + card.getExpYear() + "_"
                    + UUID.randomUUID().toString().replace("-", ""));
        } else {
            error = new Exception("Your card was declined.");
            token = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
