// Stand-in for Card of the Stripe Android SDK: the served stripe-android versions either do not fit
// this code (no public validateExpYear()) or pull another support library.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * Card details with their checks. The number must be digits only.
 */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /**
     * 13 to 19 digits passing the Luhn check.
     */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * 3 or 4 digits.
     */
    public boolean validateCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    /**
     * The four-digit year is this year or later.
     */
    public boolean validateExpYear() {
        return expYear != null && expYear >= Calendar.getInstance().get(Calendar.YEAR);
    }
}
