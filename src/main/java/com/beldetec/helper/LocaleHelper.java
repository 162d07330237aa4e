/*
 * A static lookup that needs only a Context. The file name and key must match those used when the
 * language is saved.
 */
package com.beldetec.helper;

import android.content.Context;

/**
 * Reads the language code that MainApplication saves, from the same "LanguagePrefs" preferences.
 */
public class LocaleHelper {

    /**
     * Returns the saved code, or "en" when none was saved, as MainApplication.getLanguage does.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE).getString("Language", "en");
    }
}
