// Stand-in for the PWConnect payment SDK's PWConnectService: the SDK has no Maven coordinate, so
// nothing is served.
package com.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service whose binder is the payment provider.
 */
public class PWConnectService extends Service {
    private final PWProviderBinder binder = new PWProviderBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
