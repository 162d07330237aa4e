// Stand-in for the PWConnect payment SDK's PWProviderBinder: the SDK has no Maven coordinate, so
// nothing is served. No payment gateway is reached: a debit fails like a declined payment unless a
// test approved the next one.
package com.mobile.connect.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.provider.PWTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder PWConnectService returns. Transaction results go to every added listener on the main
 * looper, never before the call that caused them returns.
 */
public class PWProviderBinder extends Binder {
    private static boolean approveNextTransaction;
    private final List<PWTransactionListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PWConnect.PWProviderMode providerMode;

    /**
     * For tests only: the next debitTransaction succeeds.
     */
    public static synchronized void approveNextTransactionForTest() {
        approveNextTransaction = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = approveNextTransaction;
        approveNextTransaction = false;
        return approved;
    }

    public void initializeProvider(PWConnect.PWProviderMode mode, String applicationId, String accessKey) throws PWException {
        providerMode = mode;
    }

    public void addTransactionListener(PWTransactionListener listener) throws PWException {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void debitTransaction(final PWTransaction transaction) throws PWException {
        if (providerMode == null) {
            throw new PWException("The provider is not initialized.");
        }
        final boolean approved = takeApproval();
        transaction.setState(approved ? PWTransaction.State.SUCCESSFUL : PWTransaction.State.FAILED);
        final List<PWTransactionListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PWTransactionListener listener : targets) {
                    if (approved) {
                        listener.transactionSucceeded(transaction);
                    } else {
                        listener.transactionFailed(transaction, new PWError("The payment was declined."));
                    }
                }
            }
        });
    }
}
