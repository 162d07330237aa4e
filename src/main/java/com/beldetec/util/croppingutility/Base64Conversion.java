/*
 * Converts a Bitmap to Base64 text via lossless PNG bytes and decodes such text back into a
 * Bitmap.
 */
package com.beldetec.util.croppingutility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class Base64Conversion {

    /*** Convert Bitmap to base64 string***/
    public static String bitmapToBase64String(Bitmap bitmap){
        Log.e(Base64Conversion.class.getSimpleName(),"---Coming Bitmap---"+bitmap);
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] byteArray;
        String encoded;
        byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byteArray = byteArrayOutputStream .toByteArray();
        // DEFAULT inserts line breaks into long output; decoding with DEFAULT accepts them.
        encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encoded;
    }

    /**
     * Convert base64 string to Bitmap**
     */
    public static Bitmap base64StringToBitmap(String base64String){
        byte[] decodedBytes = Base64.decode(base64String.getBytes(),Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not an image it can read.
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return decodedBitmap;
    }
}
