/*
 * Receives Firebase data messages and decides how each reaches the user. onMessageReceived turns
 * the data map into a JSONObject, getNotificationIntent copies the fields for its
 * notification_type into Intent extras plus a "flag" extra, and parseNotificationstring either
 * broadcasts that Intent to the running app (ACTION, or ACTION_STATE_UPDATE for live tracking
 * updates) or hands it to sendNotification, which posts a system notification that opens
 * MenuScreen. The static badgeNotificationCount is shared with clearNotificationAll, which resets
 * it. TrackLocationFragment.isTracklocationOpen and MainApplication.isAppRunning are read at the
 * moment each message arrives.
 */
package com.beldetec.services.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.fragment.TrackLocationFragment;
import com.beldetec.menu.MenuScreen;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Broadcast action used while the app is in the foreground, for every typed message except
     * tracking updates still in progress; receivers get the same extras a notification would
     * carry.
     */
    public static final String ACTION = "NotifyServiceActionqwikdrop";
    /**
     * Broadcast action for tracking updates whose state is not Completed, sent only while the
     * tracking screen is open.
     */
    public static final String ACTION_STATE_UPDATE = "NotifyStateUpdateqwikdrop";

    /**
     * Channel id for Android O and later; once a channel exists the system fixes its sound, lights
     * and vibration, so changing them in sendNotification reaches only installs that have not yet
     * created it.
     */
    public static final String CHANNEL_ONE_ID = "com.notificationchanneloreo";
    public static final String CHANNEL_ONE_NAME = "Channel One";
    /**
     * Launcher badge count, raised in sendNotification for invoice confirmations and new-time
     * acceptances and set back to 0 by clearNotificationAll; as a static field it also restarts at
     * 0 whenever the process is recreated.
     */
    public static int badgeNotificationCount=0;

    /**
     * Values of the payload's notification_type field; those with a case in getNotificationIntent
     * are also copied into the "flag" extra.
     */
    public static final String TYPE_ORDER_CANCEL = "order_cancel";
    public static final String TYPE_ACCEPTED_NEW_TIME = "vendor_accepted_order_new_time";
    public static final String TYPE_VENDOR_REJECTED = "vendor_rejected";
    public static final String TYPE_VENDOR_ACCEPTED = "vendor_accepted";
    public static final String TYPE_TRACKING_STATE_CHANGED = "tracking_state_changed";
    /**
     * Never sent as a notification_type: it replaces the flag of a tracking update that is not
     * Completed when that update is shown as a notification instead of a live screen update.
     */
    public static final String TYPE_TRACKING_STATE_CHANGED_OFF = "tracking_state_changed_off";
    public static final String TYPE_DRIVER_ACCEPTED = "driver_accepted";
    public static final String TYPE_INVOICE_GENERATE = "order_invoice";

    /**
     * Flag for messages that have no recognised type or whose parsing threw.
     */
    public static final String TYPE_DEFAULT = "type_default";
    public static final String TYPE_INVOICE_CONFIRMATION = "invoice_confirm";

    /**
     * Only the data payload decides what happens; the notification payload is just logged.
     * Wrapping the map in a JSONObject lets the parsing code use has and optString, so a missing
     * key reads as "" rather than null.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }
        try {
            Map<String, String> dataMap = remoteMessage.getData();

            JSONObject jsonObject = new JSONObject(dataMap);
            Log.e("JSON_OBJECT", jsonObject.toString());
            parseNotificationstring(jsonObject);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Chooses between an in-app broadcast and a system notification. A message with no
     * notification_type is always posted as a notification with flag type_default, even while the
     * app is in the foreground.
     */
    public void parseNotificationstring(JSONObject jObjData) {
        try {
            if(!jObjData.has("notification_type")) {
                Intent intent = new Intent();
                intent.putExtra("flag","type_default");
                intent.putExtra("message", jObjData.optString("message"));

                intent.setClass(this, MenuScreen.class);
                sendNotification(this, getResources().getString(R.string.app_name), intent.getStringExtra
                        ("message"), intent);
                return;
            }
            Intent intent = getNotificationIntent(jObjData);
            // The operators group as (tracking update AND state Completed) OR type is not a
            // tracking update, so this branch takes every type except tracking updates still in
            // progress. Example: notification_type tracking_state_changed with tracking_state
            // "Started", or with no tracking_state (which optString turns into ""), fails both
            // halves and goes to the else-if.
            if (intent.hasExtra("notification_type") && intent.getStringExtra("notification_type").equals("tracking_state_changed") &&
                    intent.getStringExtra("tracking_state").equals("Completed") || !intent.getStringExtra("notification_type").equals("tracking_state_changed")) {

                // In the foreground the data goes out by broadcast and no notification is posted;
                // in the background the user gets a notification that opens MenuScreen with the
                // same extras.
                if (CommonUtils.isAppOnForeground(getApplicationContext())) {
                    intent.setAction(ACTION);
                    sendBroadcast(intent);
                }else{
                    intent.setClass(this, MenuScreen.class);
                    sendNotification(this, getResources().getString(R.string.app_name), intent.getStringExtra
                            ("message"), intent);
                }
            } else if (intent.hasExtra("notification_type") && intent.getStringExtra("notification_type").equals("tracking_state_changed") &&
                    !intent.getStringExtra("tracking_state").equals("Completed")) {
                if (CommonUtils.isAppOnForeground(getApplicationContext())) {
                     // A live update is broadcast only while the tracking screen is showing;
                     // otherwise the update becomes a notification and its flag is replaced with
                     // TYPE_TRACKING_STATE_CHANGED_OFF.
                     if(TrackLocationFragment.isTracklocationOpen){
                         intent.setAction(ACTION_STATE_UPDATE);
                         sendBroadcast(intent);
                     }else {
                         intent.setClass(this, MenuScreen.class);
                         intent.putExtra("flag", TYPE_TRACKING_STATE_CHANGED_OFF);
                         sendNotification(this, getResources().getString(R.string.app_name), intent.getStringExtra
                                 ("message"), intent);
                     }
                } else {
                    intent.setClass(this, MenuScreen.class);
                    intent.putExtra("flag", TYPE_TRACKING_STATE_CHANGED_OFF);
                    sendNotification(this, getResources().getString(R.string.app_name), intent.getStringExtra
                            ("message"), intent);
                }

            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Builds an Intent whose extras mirror the payload fields for the given type; every value is
     * read with optString, so an absent field becomes "" and never null. The isTracklocationOpen
     * and isAppRunning extras are snapshots taken now, not live values.
     */
    public Intent getNotificationIntent(JSONObject jObjData) {
        Intent intent = new Intent();
        try {
            String notificationType = jObjData.optString("notification_type");
            switch (notificationType) {
                case TYPE_ACCEPTED_NEW_TIME:

                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("flag", TYPE_ACCEPTED_NEW_TIME);
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("order_type", jObjData.optString("order_type"));

                    // The order number comes from reference_id when that key exists, else from
                    // reference_no; with neither it is "".
                    if (jObjData.has("reference_id")) {
                        intent.putExtra("order_number", jObjData.optString("reference_id"));
                    } else {
                        intent.putExtra("order_number", jObjData.optString("reference_no"));
                    }
                    intent.putExtra("vendor_accepted_time", jObjData.optString("vendor_accepted_time"));
                    intent.putExtra("vendor_id", jObjData.optString("vendor_id"));
                    intent.putExtra("vendor_image", jObjData.optString("vendor_image"));
                    intent.putExtra("vendor_number", jObjData.optString("vendor_number"));
                    intent.putExtra("vendor_name", jObjData.optString("vendor_name"));

                    // total_amount wins over total_price when both are present, and either ends up
                    // under the total_price extra.
                    if (jObjData.has("total_amount")) {
                        intent.putExtra("total_price", jObjData.optString("total_amount"));
                    } else {
                        intent.putExtra("total_price", jObjData.optString("total_price"));
                    }


                    intent.putExtra("isTracklocationOpen", TrackLocationFragment.isTracklocationOpen);
                    intent.putExtra("isAppRunning", MainApplication.isAppRunning);
                    break;

                case TYPE_INVOICE_GENERATE:

                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("flag", TYPE_INVOICE_GENERATE);
                    break;

                case TYPE_INVOICE_CONFIRMATION:

                    Log.e("OkHttp","Notification Type ==>  "+jObjData.optString("notification_type"));
                    Log.e("OkHttp","Notification Data ==> "+jObjData.toString());
                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("flag", TYPE_INVOICE_CONFIRMATION);
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("order_number", jObjData.optString("reference_no"));
                    intent.putExtra("detail", jObjData.optString("detail"));
                    intent.putExtra("driver_id", jObjData.optString("driver_id"));
                    intent.putExtra("driver_name", jObjData.optString("driver_name"));
                    intent.putExtra("driver_number", jObjData.optString("driver_number"));
                    intent.putExtra("driver_image", jObjData.optString("driver_image"));
                    intent.putExtra("expected_arrival_time", jObjData.optString("expected_arrival_time"));
                    intent.putExtra("distance", jObjData.optString("distance"));
                    intent.putExtra("delivery_charges", jObjData.optString("delivery_charges"));
                    intent.putExtra("item_price", jObjData.optString("item_price"));
                    intent.putExtra("total_price", jObjData.optString("total_price"));
                    // Fallbacks: a missing driver_entered_amount or surcharge takes item_price,
                    // and a missing shopping_fees becomes ""; for example item_price "12" with no
                    // surcharge key gives surcharge "12".
                    if (jObjData.has("driver_entered_amount")) {
                        intent.putExtra("driver_entered_amount", jObjData.optString("driver_entered_amount"));
                    } else {
                        intent.putExtra("driver_entered_amount", jObjData.optString("item_price"));
                    }
                    if (jObjData.has("shopping_fees")) {
                        intent.putExtra("shopping_fees", jObjData.optString("shopping_fees"));
                    } else {
                        intent.putExtra("shopping_fees", "");
                    }
                    if (jObjData.has("surcharge")) {
                        intent.putExtra("surcharge", jObjData.optString("surcharge"));
                    } else {
                        intent.putExtra("surcharge", jObjData.optString("item_price"));
                    }
                    intent.putExtra("total_price", jObjData.optString("total_price"));

                    intent.putExtra("isTracklocationOpen", TrackLocationFragment.isTracklocationOpen);
                    intent.putExtra("isAppRunning", MainApplication.isAppRunning);
                    break;

                case TYPE_VENDOR_REJECTED:
                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("flag", TYPE_VENDOR_REJECTED);
                    intent.putExtra("isTracklocationOpen", TrackLocationFragment.isTracklocationOpen);
                    intent.putExtra("isAppRunning", MainApplication.isAppRunning);
                    break;

                case TYPE_VENDOR_ACCEPTED:
                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("flag", TYPE_VENDOR_ACCEPTED);
                    intent.putExtra("isTracklocationOpen", TrackLocationFragment.isTracklocationOpen);
                    intent.putExtra("isAppRunning", MainApplication.isAppRunning);
                    break;

                case TYPE_TRACKING_STATE_CHANGED:
                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("flag", TYPE_TRACKING_STATE_CHANGED);
                    intent.putExtra("tracking_state", jObjData.optString("tracking_state"));
                    // The key is read exactly as spelled here, so it must match the payload key
                    // character for character.
                    intent.putExtra("driver_contanct_no", jObjData.optString("driver_contanct_no"));
                    intent.putExtra("order_type", jObjData.optString("order_type"));
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("vendor_name", jObjData.optString("vendor_name"));
                    intent.putExtra("driver_image", jObjData.optString("driver_image"));
                    intent.putExtra("driver_name", jObjData.optString("driver_name"));
                    intent.putExtra("vendor_image", jObjData.optString("vendor_image"));
                    intent.putExtra("order_ref_id", jObjData.optString("order_ref_id"));
                    intent.putExtra("isTracklocationOpen", TrackLocationFragment.isTracklocationOpen);
                    intent.putExtra("isAppRunning", MainApplication.isAppRunning);
                    break;

                case TYPE_DRIVER_ACCEPTED:

                    intent.putExtra("notification_type", jObjData.optString("notification_type"));
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("flag", TYPE_DRIVER_ACCEPTED);
                    intent.putExtra("order_id", jObjData.optString("order_id"));
                    intent.putExtra("driver_id", jObjData.optString("driver_id"));
                    intent.putExtra("driver_name", jObjData.optString("driver_name"));
                    intent.putExtra("driver_number", jObjData.optString("driver_number"));
                    intent.putExtra("isTracklocationOpen", TrackLocationFragment.isTracklocationOpen);
                    intent.putExtra("isAppRunning", MainApplication.isAppRunning);
                    break;
                // An unrecognised type, such as order_cancel, keeps its type and message and is
                // shown as a plain message.
                default:
                    intent.putExtra("notification_type", notificationType);
                    intent.putExtra("message", jObjData.optString("message"));
                    intent.putExtra("flag", TYPE_DEFAULT);
                    break;
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            intent.putExtra("flag", TYPE_DEFAULT);
        }
        return intent;
    }

    /**
     * Posts one notification whose text is messageBody under the app name; tapping it starts the
     * class the caller set on the intent, with the intent's extras.
     */
    private void sendNotification(Context c, String title, String messageBody, Intent intent) {
        try {
            // Only invoice confirmations and accepted-with-new-time messages raise the badge; the
            // flag check ignores case and a missing flag counts as neither.
            if(intent.getStringExtra("flag") !=null &&  intent.getStringExtra("flag").equalsIgnoreCase
                    (TYPE_INVOICE_CONFIRMATION) || intent.getStringExtra("flag") !=null &&  intent.getStringExtra("flag").equalsIgnoreCase
                    (TYPE_ACCEPTED_NEW_TIME)) {

                MyFirebaseMessagingService.badgeNotificationCount++;
                ShortcutBadger.applyCount(getBaseContext(),MyFirebaseMessagingService.badgeNotificationCount);
            }
            // Masking keeps the low 28 bits of the clock, so the id is a non-negative int of at
            // most 268435455; two notifications posted in the same millisecond share an id and the
            // second replaces the first.
            int mNotificationId = (int) (System.currentTimeMillis() & 0xfffffff);
            // The id travels in the intent under this key, so the opened activity can pass it to
            // clearNotification; CLEAR_TOP closes activities above an existing instance of the
            // target in the task instead of stacking a new copy.
            intent.putExtra("notitification_id", mNotificationId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and opens with its own payload. From target SDK 31 a PendingIntent
            // must say whether it is mutable, or getActivity throws.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, mNotificationId/* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Android O and later need a channel; creating one with an existing id changes nothing
            // but its name, so the settings below take effect only the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .build();
                notificationChannel.setSound(soundUri, audioAttributes);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


                notificationManager.createNotificationChannel(notificationChannel);

                // setChannelId further down replaces the channel passed here, so the notification
                // is posted to CHANNEL_ONE_ID, the channel just created.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ONE_NAME);

                mBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setSmallIcon(R.mipmap.ic_launcher_trans)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody)
                                .setBigContentTitle(getString(R.string.app_name)))
                        .setAutoCancel(true)
                        .setChannelId(CHANNEL_ONE_ID)
                        .setDefaults(Notification.DEFAULT_ALL);
                NotificationManager notificationManager1 =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager1.notify(mNotificationId, mBuilder.build());
            } else {
                // Before Android O there are no channels, so the sound is set on the builder
                // itself.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher_trans)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody).setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(mNotificationId, notificationBuilder.build());
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }

    /**
     * Removes a single notification by the id produced in sendNotification; the badge count is
     * left unchanged.
     */
    public static void clearNotification(Context context, int notificationId) {
        try {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(notificationId);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Removes every notification of the app and sets the badge counter back to 0, so the next
     * badged message counts from 1; the launcher badge itself is not redrawn here.
     */
    public static void clearNotificationAll(Context context) {
        try {
            MyFirebaseMessagingService.badgeNotificationCount=0;

            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancelAll();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

}
