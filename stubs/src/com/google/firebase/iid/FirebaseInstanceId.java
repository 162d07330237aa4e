// Stand-in for FirebaseInstanceId of firebase-iid: the served versions bring AndroidX next to the
// support library this app uses, and there is no Firebase project. The token is made on the device
// once (a random UUID) and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the device's instance id token. The application context is taken from
 * ActivityThread.currentApplication(), so no setup call is needed.
 */
public class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns the kept token, making and storing one on first use. Returns null when there is no
     * application yet.
     */
    public synchronized String getToken() {
        Application application = currentApplication();
        if (application == null) {
            return null;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The token is made at once on the calling thread as 32 hex digits, while the
            // firebase-iid getToken can return null as it fetches a token from its server in the
            // background.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
