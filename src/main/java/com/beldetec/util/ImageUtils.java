/*
 * Helpers for images chosen by the user: one writes a bitmap to a JPEG file in the cache folder
 * for upload, the other looks up a gallery Uri's file path in the media store.
 */
package com.beldetec.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.beldetec.MainApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Turns picked or cropped images into files that can be uploaded.
 */
public class ImageUtils {

    /**
     * Writes the bitmap as "<name>.jpg" in the app's cache folder and returns that file, or null if
     * it could not be written.
     */
    public static File getFileImages(Bitmap bitmap, String name) {
        // Calls with the same name write to the same file and replace the earlier image.
        File file = new File(MainApplication.getInstance().getCacheDir(), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 of 100; any transparency in the bitmap is lost, since JPEG has no alpha.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }
    }

    /**
     * The file path behind a gallery content Uri. A Uri the media store does not know (such as a
     * file Uri) gives its own path.
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is queried; a null cursor falls back to the Uri's path.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // Throws IllegalArgumentException if the provider has no DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && cursor.getString(columnIndex) != null) {
                return cursor.getString(columnIndex);
            }
            return uri.getPath();
        } finally {
            // The cursor is closed on every return, the fallback included.
            cursor.close();
        }
    }
}
