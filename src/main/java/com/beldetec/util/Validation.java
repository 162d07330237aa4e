/*
 * Static input checks for email, phone and mobile numbers, passwords, card fields, codes and
 * amounts, plus null helpers, a toast helper and a connectivity check. Most string checks call
 * isStringNullOrBlank first, so null, empty and the literal "null" fail before any rule runs;
 * after that they test only length, not which characters appear.
 */
package com.beldetec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.beldetec.MainApplication;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {


    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    public static final String PASSWORD_PATTERN = "((?!\\s)\\A)(\\s|(?<!\\s)\\S){4,20}\\Z";
    public static final String IMAGE_PATTERN = "([^\\s]+(\\.(?i)(jpg|png|gif|bmp|jpeg))$)";

    /**
     * Compiles the pattern on every call and uses matches(), so the whole string must fit; a null
     * argument makes Pattern.matcher throw, which isValidEmail guards against.
     */
    public static boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public final static boolean isValidEmail(String target) {
        if (target == null)
            return false;
        else
            return emailValidator(target);
    }


    /**
     * Returns true for null, "" and "null" in any letter case; a whitespace-only string such as "
     * " is not blank and returns false.
     */
    public static boolean isStringNullOrBlank(String value) {
        if (value == null) {
            return true;
        }
        try {
            if (value.equals("null") || value.equals("") || (value != null && value.isEmpty()) || (value != null && value.length() <= 0) || value.equalsIgnoreCase("null")) {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return false;
    }
    /**
     * Case-insensitive equality where a null on either side returns false, so "Abc" and "aBC" give
     * true.
     */
    public static boolean  isStringEqual(String source, String target) {
        boolean flag=false;
        if (source == null) {
            return flag;
        }
        if(target==null) {
            return flag;
        }
        try {
            if(source.equalsIgnoreCase(target)) {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return flag;
    }

    /**
     * A blank value on either side counts as a mismatch, otherwise the comparison is
     * case-sensitive; two blanks give true here and false from isStringMatch.
     */
    public static boolean isStringMismatch(String part1, String part2) {
        if (Validation.isStringNullOrBlank(part1) || Validation.isStringNullOrBlank(part2)) {
            return true;
        }
        return !part1.equals(part2);
    }


    public static boolean isValidPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    public static final void showToast(Context ctx, String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // on.
        Toast.makeText(ctx, "" + message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isStringMatch(String part1, String part2) {
        if (Validation.isStringNullOrBlank(part1) || Validation.isStringNullOrBlank(part2)) {
            return false;
        }
        return part1.equals(part2);
    }

    /**
     * Accepts lengths 9 or 10 only; characters are not checked, so "12345678a" passes.
     */
    public static boolean isValidMobileNumber(String mobileNumber) {
        if (isStringNullOrBlank(mobileNumber))
            return false;
        else
            return mobileNumber.length() >= 9 && mobileNumber.length() <= 10 ? true : false;
    }
    public static boolean isValid10digitMobileNumber(String mobile) {
        // Accepts any length from 4 to 15 inclusive.
        return isStringNullOrBlank(mobile) ? false : mobile.length() >= 4 && mobile.length() <= 15 ? true : false;
    }

    public static boolean isValidPassword(String password) {
        // Only a minimum of six characters is enforced; there is no upper bound.
        return isStringNullOrBlank(password) ? false : password.length() >= 6 ? true : false;
    }

    public static boolean isValidCardNumber(String cardNumber) {
        return isStringNullOrBlank(cardNumber) ? false : cardNumber.length() >= 15 && cardNumber.length() <= 16 ? true : false;
    }

    public static boolean isValidCardCVV(String cVV) {
        return isStringNullOrBlank(cVV) ? false : cVV.length() >= 3 && cVV.length() <= 4 ? true : false;
    }

    public static boolean isValidCardExpirydate(String expiryDate) {
        // Needs a slash somewhere and a length of 6 or 7, so a five-character value with two
        // characters on each side of the slash fails.
        return isStringNullOrBlank(expiryDate)
                ? false
                : expiryDate.contains("/")
                && expiryDate.length() >= 6 && expiryDate.length() <= 7 ? true : false;
    }

    public static boolean isValidVerificationCode(String code) {
        return isStringNullOrBlank(code) ? false : code.length() >= 4 ? true : false;
    }

    public static boolean isArrayListNullOrEmpty(List arrayList) {
        return arrayList == null || arrayList.isEmpty() ? true : false;
    }

    public static boolean isObjectNull(Object object) {
        return object == null ? true : false;

    }

    public static boolean isValidCardAmount(double amount) {
        // True only for amounts above zero; zero and negatives give false.
        return (0 != amount && 0 != amount && !(amount < 0)) ? true : false;
    }

    /**
     * Checks Wi-Fi, mobile, Bluetooth and WiMAX in that order through the application-wide context
     * and returns true at the first connected one; if none of the four types is reported it
     * returns false at once.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo bluetoothInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (wifiInfo == null && mobileInfo == null && bluetoothInfo == null && wimaxInfo == null) {
            return false;
        }
        if (wifiInfo != null && wifiInfo.isConnected())
            return true;

        if (mobileInfo != null && mobileInfo.isConnected())
            return true;

        if (bluetoothInfo != null && bluetoothInfo.isConnected())
            return true;

        if (wimaxInfo != null && wimaxInfo.isConnected())
            return true;

        return false;
    }
}
