// Stand-in for FirebaseInstanceIdService of the old firebase-iid: no served firebase-iid has this
// class. Starting the service is this stand-in's token refresh event: it calls onTokenRefresh.
// deliverToken is the SDK's first event when the app starts (see FirebaseInitProvider).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

/**
 * Service told when the instance id token changes. Subclasses override onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start of the service counts as a token refresh here, whatever its intent, while
        // the firebase-iid service calls onTokenRefresh from its own token events.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }

    /**
     * Makes each of the app's services for com.google.firebase.INSTANCE_ID_EVENT with the app as its
     * context, and tells it onTokenRefresh.
     */
    public static void deliverToken(Context context) {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo found : context.getPackageManager().queryIntentServices(event, 0)) {
            try {
                FirebaseInstanceIdService service = (FirebaseInstanceIdService) Class.forName(found.serviceInfo.name).newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                service.onTokenRefresh();
                service.onDestroy();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start " + found.serviceInfo.name, e);
            }
        }
    }
}
