/*
 * Callback contract delivering either a typed result or an error message.
 */
package com.beldetec.presenter;

public interface ApiResponseListener<T> {
    void onSuccess(T object);

    void onFailure(String errorMessage);
}
