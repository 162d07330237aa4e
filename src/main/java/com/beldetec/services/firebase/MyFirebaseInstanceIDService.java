/*
 * Keeps the device's Firebase registration token in the private "gcm_token" preferences file:
 * onTokenRefresh fetches the new token and stores it through saveToken, and getCustomToken reads
 * it back for other code.
 */
package com.beldetec.services.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.beldetec.MainApplication;
import com.beldetec.util.ExceptionHandler;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFCMIIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        saveToken(refreshedToken);
        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    /**
     * commit writes synchronously, so the token is on disk when this returns; a null token removes
     * the key, after which getCustomToken returns "".
     */
    public static void saveToken(String token) {
        try {
            SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences("gcm_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("token", token);
            edit.commit();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Returns "" both when nothing was saved and when reading fails.
     */
    public static String getCustomToken() {
        try {
            SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences("gcm_token",
                    Context.MODE_PRIVATE);
            return prefs.getString("token", "");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            return "";
        }
    }
}
