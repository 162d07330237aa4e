// Stand-in for the PWConnect payment SDK's PWTransactionListener: the SDK has no Maven coordinate,
// so nothing is served.
package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;

/**
 * Told how creating and processing a transaction went. Calls arrive on the main thread.
 */
public interface PWTransactionListener {
    void creationAndRegistrationFailed(PWTransaction transaction, PWError error);

    void creationAndRegistrationSucceeded(PWTransaction transaction);

    void transactionFailed(PWTransaction transaction, PWError error);

    void transactionSucceeded(PWTransaction transaction);
}
