/*
 * Application subclass that keeps a static reference to itself, restores and applies the saved app
 * language at startup and after configuration changes, and starts the location tracker. It also
 * holds one GPS-enable prompt dialog that all activities share, guarded by isDialogopen. It also
 * holds a socket.io connection for order tracking: publicSocket opens it and registers handlers,
 * updateLocation sends positions over it, and disconnect detaches the handlers and closes it.
 * Language state lives in the LanguagePrefs preferences under the Language key, and myLocale holds
 * the locale last applied.
 */
package com.beldetec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.beldetec.services.location.LocationTracker;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.ServerAddress;
import com.beldetec.util.Validation;

import io.fabric.sdk.android.Fabric;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class MainApplication extends Application {
    /**
     * Assigned in onCreate through init; until then getInstance returns null, and the helpers that
     * call it drop into their catch blocks.
     */
    private static MainApplication instance;
    public static boolean isAppRunning;

    /**
     * Shared prompt dialog, owned by whichever activity was last passed to
     * displayPromptForEnablingGPSSecond; hideGpsEnablDialog dismisses it from anywhere.
     */
    public Dialog locationDialog;
    /**
     * True while the prompt is showing; it blocks a second prompt and is cleared by either button
     * or by hideGpsEnablDialog.
     */
    public boolean isDialogopen;
    /**
     * Locale last applied by changeLang; it stays null until then, which makes
     * onConfigurationChanged leave incoming configurations untouched.
     */
    private Locale myLocale;
    /**
     * Socket from the latest publicSocket call; updateLocation and disconnect act only on this
     * one, and it stays null until publicSocket succeeds.
     */
    public Socket mSocket;

    private void init(Application app) {
        instance = this;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // The instance must be stored before loadLocale, because loadLocale and changeLang reach
        // preferences and resources through getInstance().
        init(this);
        initLocation();
        loadLocale();
    }

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    /**
     * connects the location tracker
     */
    public void initLocation() {
        LocationTracker locationTracker = LocationTracker.getInstance(this);
        locationTracker.connectToLocation();
    }

    /**
     * load locale if app open
     */
    public void loadLocale() {
        try {
            SharedPreferences languagePrefs = getInstance().getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE);
            // Falls back to en when nothing is stored, so a first launch or a cleared preference
            // file applies English.
            String language = languagePrefs.getString("Language", "en");
            changeLang(language);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * get current language preference
     */
    public static String getLanguage() {
        try {
            SharedPreferences languagePrefs = getInstance().getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE);
            return languagePrefs.getString("Language", "en");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Any failure, including a call made before onCreate stored the instance, also yields en.
        return "en";
    }

    /**
     * save locale in sharedpreferences
     */
    public void saveLocale(String lang) {
        try {
            SharedPreferences languagePrefs = getInstance().getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = languagePrefs.edit();
            editor.putString("Language", lang);
            // commit writes synchronously, so the value is persisted before changeLang goes on to
            // update the resources.
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * changes the app language
     */
    public void changeLang(String lang) {
        try {
            // An empty code returns before anything is saved or applied; a null code throws here
            // and the catch swallows it, with the same result.
            if (lang.equalsIgnoreCase("")) {
                return;
            }
            // Example: lang fr builds Locale fr, stores fr, then pushes that locale into the base
            // context's resources and the JVM default, so later string lookups and isRTL() follow
            // it.
            myLocale = new Locale(lang);
            saveLocale(lang);
            Configuration config = new Configuration();
            // setLocale exists only from API 17; older releases assign the public locale field
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(myLocale);
            } else {
                config.locale = myLocale;
            }
            getInstance().getBaseContext().getResources().updateConfiguration(config, getInstance().getBaseContext().getResources().getDisplayMetrics());
            Locale.setDefault(myLocale);
            Logger.i("locale test == ", "" + myLocale);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * to open another app
     */
    public void startsApp() {
        final String ENARABIC_PACKAGE_NAME = "com.fasla";
        PackageManager pm = getApplicationContext().getPackageManager();
        // Returns null when no installed package with this name has a launcher activity, which the
        // null check below turns into a silent return.
        Intent launchIntent = pm.getLaunchIntentForPackage(ENARABIC_PACKAGE_NAME);

        String className = null;
        if (launchIntent != null && launchIntent.getComponent() != null) {
            className = launchIntent.getComponent().getClassName();
        }
        // The other app is not installed, so there is nothing to open.
        if (className == null) {
            return;
        }

        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");
        i.setComponent(new ComponentName(ENARABIC_PACKAGE_NAME, className));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
    }

    /**
     * clear all the shared preference for language
     */
    public void clearLanguage() {
        try {
            SharedPreferences languagePrefs = getInstance().getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = languagePrefs.edit();
            // Removes every key in LanguagePrefs, so getLanguage falls back to en; the locale
            // already applied and myLocale stay as they are until changeLang runs again.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /*To prompt confirmation dialog for user for enabling GPS and location services*/
    public void displayPromptForEnablingGPSSecond(final Activity con) {
        // Prevents a second copy of the prompt from stacking on one that is already open.
        if (isDialogopen)
            return;
        try {
            locationDialog = new Dialog(con);
            locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            locationDialog.setContentView(R.layout.dialog_confirm_type1);
            // Back press and outside taps cannot close it, so the user must choose one of the two
            // buttons.
            locationDialog.setCancelable(false);
            locationDialog.setCanceledOnTouchOutside(false);

            int deviceWidth = con.getWindowManager().getDefaultDisplay().getWidth();
            int totalSpaceSide = 80;
            // Leaves 80 pixels of margin in total: on a 1080-pixel-wide display the dialog becomes
            // 1000 pixels wide and as tall as its content.
            int width = deviceWidth - totalSpaceSide;
            locationDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView tv_message = (TextView) locationDialog.findViewById(R.id.tv_message);
            tv_message.setText(""+ResourceUtils.getString(R.string.gps_enable_message));

            TextView tv_ok = (TextView) locationDialog.findViewById(R.id.tv_ok);
            TextView tv_cancel = (TextView) locationDialog.findViewById(R.id.tv_cancel);

            tv_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDialogopen = false;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The result reaches the calling activity's onActivityResult with request code
                    // 11 when the user comes back from location settings.
                    con.startActivityForResult(intent, 11);
                    locationDialog.dismiss();
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDialogopen = false;
                    locationDialog.dismiss();
                    // Declining closes the prompt and calls CommonUtils.killApp(false), so the
                    // user cannot continue without location.
                    CommonUtils.killApp(false);
                }
            });

            locationDialog.show();
            // Set only after show() returns; if building or showing the dialog throws, the flag
            // stays false and a later call can try again.
            isDialogopen = true;

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /*To dismiss the gps enabling dialog if its open*/

    public void hideGpsEnablDialog() {
        try {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            // Reset even when the dialog was null or already closed, so a later prompt is not
            // blocked by a stale flag.
            isDialogopen = false;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);

        // A system configuration change, such as the device language changing, would otherwise
        // replace the app's chosen locale, so the stored myLocale is written into the incoming
        // configuration before it is applied; nothing happens until changeLang has set myLocale.
        if ((null != cfg && null != myLocale)) {
            try {
                if (cfg != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                        cfg.setLocale(myLocale);
                    } else {
                        cfg.locale = myLocale;
                    }
                    getInstance().getBaseContext().getResources().updateConfiguration(cfg, getInstance().getBaseContext().getResources().getDisplayMetrics());
                    Locale.setDefault(myLocale);
                }

            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }
    }
    /**
     * to check if the langauge left to right or right to left
     */
    public static boolean isRTL() {
        // Uses the JVM default locale, which changeLang and onConfigurationChanged keep in step
        // with the app language.
        return isRTL(Locale.getDefault());
    }
    /**
     * checks whether the locale's display name starts with a right-to-left character
     */
    public static boolean isRTL(Locale locale) {
        // The display name is rendered in the default locale's language, so for isRTL() an Arabic
        // default gives an Arabic-script name and true, while an English default gives English
        // text and false.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    /**
     * socket get connected
     * */
    public void publicSocket(final String order_id, final TrackLocationListener listener){
        try{
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the TLS context use the
            // platform defaults; it becomes the library-wide default before the socket is built.
            sslContext.init(null, null, null);
            IO.Options opts = new IO.Options();

            IO.setDefaultSSLContext(sslContext);
            // forceNew false lets the library reuse an existing manager for the same address, and
            // reconnection true makes it retry after the link drops.
            opts.forceNew = false;
            opts.secure = true;
            opts.reconnection = true;

            mSocket = IO.socket(ServerAddress.of("https://socket.tracking-service.example/"), opts);
            mSocket.connect();
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try{
                        Log.d("socket_logcat", "socket connected "+order_id+"  port = ");
                        JSONObject trackingRequest = new JSONObject();
                        trackingRequest.put("orderId", order_id);
                        // Runs on every connect event, so the server is sent the order id again
                        // whenever the connection is re-established.
                        mSocket.emit("start_tracking", trackingRequest);

                        listener.onConnected();
                    }
                    catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try{
                        Log.d("socket_logcat", "socket disconnected");
                    }
                    catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }

                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try{
                        Log.d("socket_logcat", "socket error");
                    }
                    catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    try{
                        Log.d("socket_logcat", "socket connect time out error");
                    }
                    catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            }).on("new_location", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try{
                        Log.d("socket_logcat", "socket update location " + args.toString());
                        // The first argument is reparsed from its string form, so it is accepted
                        // whether it arrives as a JSONObject or as a JSON string.
                        JSONObject json = new JSONObject(args[0].toString());
                        Log.d("socket_logcat", "socket update location " + json.toString());
                        String orderId = json.optString("orderId");
                        // Events for other orders, or events with no orderId, are ignored.
                        if(!Validation.isStringNullOrBlank(orderId) && orderId.equalsIgnoreCase(order_id)){
                            // A missing or non-numeric coordinate makes optString return text that
                            // parseDouble rejects; the catch then drops that update without
                            // notifying the listener.
                            double latitude = Double.parseDouble(json.optString("latitude"));
                            double logitude = Double.parseDouble(json.optString("longitude"));
                            String status = json.optString("status");
                            listener.onLocationGet(latitude, logitude, status);
                        }
                    }
                    catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            });
        }
        catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * update location on socket */
    public void updateLocation(Location location, String id, String status){
        try{
            // Updates are dropped, not queued, while there is no socket or it is not connected.
            if(mSocket != null && mSocket.connected()) {
                JSONObject locationUpdate = new JSONObject();
                locationUpdate.put("orderId", id);
                locationUpdate.put("latitude", location.getLatitude());
                locationUpdate.put("longitude", location.getLongitude());
                locationUpdate.put("status", status);
                mSocket.emit("update_location", locationUpdate);
            }
        }
        catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void disconnect() {
        if(mSocket != null){
            try{
                // off() removes every handler first, so no callback, including the disconnect log,
                // runs for this socket after the call.
                mSocket.off();
                mSocket.disconnect();
            }
            catch (Exception e){
                ExceptionHandler.printStackTrace(e);
            }
        }
    }

    /**
     * Callback contract for publicSocket: onConnected fires after start_tracking is emitted, and
     * onLocationGet fires for each matching new_location event with its coordinates and status.
     */
    public interface TrackLocationListener{
        public void onLocationGet(double latitude, double longitude, String status);

        public void onConnected();
    }

}
