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
     * The brand Stripe reads from the number's first digits, as the real Card names it.
     */
    public String getBrand() {
        String n = number == null ? "" : number;
        if (n.startsWith("34") || n.startsWith("37")) {
            return "American Express";
        } else if (n.startsWith("60") || n.startsWith("64") || n.startsWith("65")) {
            return "Discover";
        } else if (n.startsWith("35")) {
            return "JCB";
        } else if (n.startsWith("30") || n.startsWith("36") || n.startsWith("38") || n.startsWith("39")) {
            return "Diners Club";
        } else if (n.startsWith("4")) {
            return "Visa";
        } else if (n.matches("(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        }
        return "Unknown";
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    /**
     * 13 to 19 digits passing the Luhn check.
     */
    public boolean validateNumber() {
        // Spaces or dashes make the number fail here, while the SDK's Card strips them before its
        // checks.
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
        // Any brand may have 3 or 4 digits here, while the SDK's Card allows 4 only for American
        // Express or an unknown brand and 3 for the others.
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
