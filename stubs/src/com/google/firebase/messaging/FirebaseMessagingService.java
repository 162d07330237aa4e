// Stand-in for FirebaseMessagingService of firebase-messaging: the served versions (20.x) bring
// AndroidX next to the support library this app uses. No messages arrive from outside; a caller
// (such as a test) hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that receives push messages. Subclasses override onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
