// Stand-in for the FirebaseInitProvider that the Firebase SDK adds to an app's manifest, so that it
// runs as the app's process starts. Here it does the SDK's host part of the old firebase-iid: once
// the app has started, it hands the device's first token to the app's INSTANCE_ID_EVENT service.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInitProvider extends ContentProvider {

    /** The token event is posted, so it comes after the Application's onCreate, as the SDK's does. */
    @Override
    public boolean onCreate() {
        // The SDK's provider sets up the default FirebaseApp here, while this one only schedules
        // the token hand-off, and an app service that cannot be made throws on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseInstanceIdService.deliverToken(getContext());
            }
        });
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
