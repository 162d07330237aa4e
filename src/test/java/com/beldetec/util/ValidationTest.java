/*
 * Checks Validation's static rules at their boundaries: phone numbers of four to fifteen
 * characters, four-character codes, the shape of an email address, card numbers of fifteen or
 * sixteen digits, CVVs of three or four digits, and expiry dates written as month, slash and
 * four-digit year.
 */
package com.beldetec.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the sign-up, verification, profile and card forms check before they send.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    @Test
    public void phoneNeedsFourToFifteenCharacters() {
        assertFalse(Validation.isValid10digitMobileNumber("12"));
        assertFalse(Validation.isValid10digitMobileNumber(""));
        // The text "null" has four characters yet fails, so more than the length is checked.
        assertFalse(Validation.isValid10digitMobileNumber("null"));
        assertTrue(Validation.isValid10digitMobileNumber("1234"));
        // Nine digits pass, so the rule is a range of lengths rather than exactly ten.
        assertTrue(Validation.isValid10digitMobileNumber("500000000"));
        assertFalse(Validation.isValid10digitMobileNumber("1234567890123456"));
    }

    @Test
    public void verificationCodeNeedsFourCharacters() {
        assertFalse(Validation.isValidVerificationCode("12"));
        assertTrue(Validation.isValidVerificationCode("1234"));
    }

    @Test
    public void emailNeedsNameDomainAndSuffix() {
        assertTrue(Validation.emailValidator("sara.ali@mail.example.com"));
        assertFalse(Validation.emailValidator("sara@mail"));
        assertFalse(Validation.emailValidator("sara mail.com"));
        // A null address gives false rather than throwing.
        assertFalse(Validation.isValidEmail(null));
        assertTrue(Validation.isValidEmail("a_b@c.io"));
        // Plus signs and hyphens are only tested through isValidEmail, not through emailValidator.
        assertTrue(Validation.isValidEmail("sara+orders@my-mail.com"));
    }

    @Test
    public void cardNumberCvvAndExpiry() {
        assertFalse(Validation.isValidCardNumber("42424242424242"));
        assertTrue(Validation.isValidCardNumber("4242424242424242"));
        assertTrue(Validation.isValidCardNumber("378282246310005"));
        assertFalse(Validation.isValidCardNumber("42424242424242420"));
        assertFalse(Validation.isValidCardCVV("12"));
        assertTrue(Validation.isValidCardCVV("123"));
        assertTrue(Validation.isValidCardCVV("1234"));
        assertFalse(Validation.isValidCardCVV("12345"));
        assertTrue(Validation.isValidCardExpirydate("12/2030"));
        // A one-digit month passes, while a two-digit year or a missing slash fails.
        assertTrue(Validation.isValidCardExpirydate("1/2030"));
        assertFalse(Validation.isValidCardExpirydate("12/30"));
        assertFalse(Validation.isValidCardExpirydate("122030"));
    }
}
