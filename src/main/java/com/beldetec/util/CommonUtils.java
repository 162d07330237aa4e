/*
 * Static helpers with no shared state, used across screens. Date helpers parse fixed English
 * patterns and write display or request forms; picked dates go in as picker fields and come out
 * split into a date and a time. Map helpers chain: makeURL builds a Directions request,
 * showpolyline fetches it with downloadUrl in the background, and decodePoly turns the reply's
 * encoded route into the points drawn on the map.
 */
package com.beldetec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.beldetec.MainApplication;
import com.beldetec.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Shared helpers: the fixed values sent with sign-up and login, date and time formats, Google web
 * service URLs and downloads, route drawing on a map, and app state checks.
 * Dates from the server are read as SERVER_DATE_FORMAT; dates picked in the calendar travel as
 * PICKED_DATE_FORMAT between getFormattedDateString and the two readers that split it.
 */
public class CommonUtils {

    /**
     * 24-hour server form; it is parsed with an English locale everywhere it is read.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 12-hour form with an AM/PM marker, written by getFormattedDateString and read back by
     * reformatPicked; the English locale keeps the marker as "AM"/"PM" on any device.
     */
    public static final String PICKED_DATE_FORMAT = "dd/MM/yyyy hh:mm:ss a";

    /**
     * The role this app signs up and logs in with.
     */
    public static String getUserRole() {
        return "customer";
    }

    public static String getDeviceType() {
        return "android";
    }

    /**
     * Push certificate type sent with the device: 0 for a debuggable (development) build, 1 for a
     * release (production) build.
     */
    public static int getCertificationtype() {
        // FLAG_DEBUGGABLE is set for debuggable builds, so testing it picks the certificate type
        // at run time.
        boolean debuggable = (MainApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? 0 : 1;
    }

    /**
     * The device's time zone id, e.g. "Asia/Riyadh".
     */
    public static String gettimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The body as text: the normal body for a successful reply, the error body otherwise. An
     * unreadable body gives "".
     */
    public static String getResponseBody(Response<ResponseBody> response) {
        // Retrofit leaves body() null for a failed reply and puts the text in errorBody, so the
        // branch picks whichever carries it.
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) {
            return "";
        }
        try {
            // string() reads the whole body and closes it, so each response can be read this way
            // only once.
            return body.string();
        } catch (IOException e) {
            ExceptionHandler.printStackTrace(e);
            return "";
        }
    }

    /**
     * Renders simple HTML, such as font colours, for a TextView.
     */
    public static Spanned fromHtml(String html) {
        // The flag argument exists from API 24; legacy mode keeps the rendering of the older
        // one-argument call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Upper-cases the first letter of every word; the other letters stay as they are.
     */
    public static String uppercaseFirstLetters(String text) {
        StringBuilder builder = new StringBuilder();
        boolean wordStart = true;
        // A null text throws here; empty text gives "". Any whitespace starts a new word, so "aBC
        // def" becomes "ABC  Def" with both spaces kept.
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                builder.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Joins the calendar picker's values into PICKED_DATE_FORMAT, e.g. "25/12/2019 03:45:00 PM".
     * month is 0-based (as in Calendar), hour is on the 12-hour clock and amPm is "AM" or "PM".
     */
    public static String getFormattedDateString(int year, int month, int day, int hour, int minute, int second, String amPm) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's fields, milliseconds included, so only the given values
        // count.
        calendar.clear();
        // The hour of day is set to 0 only to fill the call; HOUR and AM_PM are set next, and
        // Calendar takes the hour from the most recently set fields.
        calendar.set(year, month, day, 0, minute, second);
        // hour % 12 maps the picker's 12 to 0, so 12 with "PM" is noon and 12 with "AM" is
        // midnight; hour 3, minute 45, second 0 with "PM" prints as "03:45:00 PM".
        calendar.set(Calendar.HOUR, hour % 12);
        // Anything other than "PM" in any case, null included, counts as AM.
        calendar.set(Calendar.AM_PM, "PM".equalsIgnoreCase(amPm) ? Calendar.PM : Calendar.AM);
        return new SimpleDateFormat(PICKED_DATE_FORMAT, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * The time of a PICKED_DATE_FORMAT string as "HH:mm:ss"; "" if it does not parse.
     */
    public static String get24hourTimeFormat(String pickedDate) {
        return reformatPicked(pickedDate, "HH:mm:ss");
    }

    /**
     * The date of a PICKED_DATE_FORMAT string as "dd-MM-yyyy", the form the order screens send and
     * read back with their time as "dd-MM-yyyy HH:mm:ss"; "" if it does not parse.
     */
    public static String getOrderDateFormat(String pickedDate) {
        return reformatPicked(pickedDate, "dd-MM-yyyy");
    }

    private static String reformatPicked(String pickedDate, String outFormat) {
        try {
            // Only ParseException is caught; a null string throws to the caller. A time part of
            // "05:30:15 PM" comes out of get24hourTimeFormat as "17:30:15".
            Date date = new SimpleDateFormat(PICKED_DATE_FORMAT, Locale.ENGLISH).parse(pickedDate);
            return new SimpleDateFormat(outFormat, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            ExceptionHandler.printStackTrace(e);
            return "";
        }
    }

    /**
     * Reads value in inFormat and writes it in outFormat. The output is in English when english is
     * true (text sent to the server), otherwise in the device's language.
     */
    public static String getDateInFormat(String inFormat, String outFormat, boolean english, String value) throws ParseException {
        // Parsing always uses English so month and AM/PM names parse on any device; only the
        // output locale changes. Both formats use the default time zone, so the clock time is
        // carried over without conversion.
        Date date = new SimpleDateFormat(inFormat, Locale.ENGLISH).parse(value);
        return new SimpleDateFormat(outFormat, english ? Locale.ENGLISH : Locale.getDefault()).format(date);
    }

    /**
     * A server date as "dd MMM yyyy, hh:mm a" in English.
     */
    public static String getDateFormate(String serverDate) throws ParseException {
        return getDateInFormat(SERVER_DATE_FORMAT, "dd MMM yyyy, hh:mm a", true, serverDate);
    }

    /**
     * A server date as "dd MMM yyyy, hh:mm a" in the app's chosen language.
     */
    public static String getDateFormateWithLan(String serverDate) throws ParseException {
        Date date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(serverDate);
        // Unlike getDateInFormat, the output locale comes from the code
        // MainApplication.getLanguage() returns, not from the device.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", new Locale(MainApplication.getLanguage())).format(date);
    }

    /**
     * The date part of a server date, e.g. "25 Dec 2019".
     */
    public static String getDateShortFormate(String serverDate) throws ParseException {
        return getDateInFormat(SERVER_DATE_FORMAT, "dd MMM yyyy", true, serverDate);
    }

    /**
     * The time part of a server date, e.g. "03:45 PM".
     */
    public static String getTimeShortFormate(String serverDate) throws ParseException {
        return getDateInFormat(SERVER_DATE_FORMAT, "hh:mm a", true, serverDate);
    }

    /**
     * True when this app's process is the one the user is looking at.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The process list can come back null; that is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name counts, so separately named
            // processes of the app never match.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the app: killSafely exits the VM normally, otherwise the process is killed.
     */
    public static void killApp(boolean killSafely) {
        if (killSafely) {
            // System.exit runs shutdown hooks and exits with status 0; killProcess ends the
            // process at once.
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * GETs url (read through ServerAddress) and returns the whole reply body.
     */
    public static String downloadUrl(String url) throws IOException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            // No timeouts are set, so the HttpURLConnection defaults apply; an error status makes
            // getInputStream throw IOException to the caller.
            connection = (HttpURLConnection) new URL(ServerAddress.of(url)).openConnection();
            connection.connect();
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined without separators; JSON
                // ignores them between tokens.
                builder.append(line);
            }
            return builder.toString();
        } finally {
            // Closing in finally releases the stream and connection on success and failure alike.
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Google Directions URL for a driving route from the source to the destination.
     */
    public static String makeURL(double sourceLat, double sourceLng, double destLat, double destLng) {
        StringBuilder urlString = new StringBuilder("https://maps.googleapis.com/maps/api/directions/json?");
        // Coordinates are appended in Double's own text form, e.g. 24.7136 becomes "24.7136".
        urlString.append("origin=").append(sourceLat).append(",").append(sourceLng);
        urlString.append("&destination=").append(destLat).append(",").append(destLng);
        urlString.append("&sensor=false&mode=driving");
        // The key comes from a string resource through ResourceUtils; the finished URL then goes
        // through ServerAddress.of like the other URLs.
        urlString.append("&key=").append(ResourceUtils.getString(R.string.googleApiKey));
        return ServerAddress.of(urlString.toString());
    }

    /**
     * Google Places nearby search URL: places of the given type (may be empty) matching input,
     * within Constant.PROXIMITY_RADIUS metres of the given position.
     */
    public static String getBusinessLocationSearchUrl(double latitude, double longitude, String type, String input) {
        StringBuilder urlString = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        urlString.append("location=").append(latitude).append(",").append(longitude);
        urlString.append("&radius=").append(Constant.PROXIMITY_RADIUS);
        // type is appended without encoding, so it must already be URL-safe; an empty type leaves
        // "&type=" in the URL.
        urlString.append("&type=").append(type);
        try {
            // Spaces become "+", so "car wash" is sent as "car+wash". If encoding failed, the
            // keyword would stay empty; a null input throws instead.
            urlString.append("&keyword=").append(URLEncoder.encode(input, "utf8"));
        } catch (UnsupportedEncodingException e) {
            ExceptionHandler.printStackTrace(e);
        }
        urlString.append("&key=").append(ResourceUtils.getString(R.string.googleApiKey));
        return ServerAddress.of(urlString.toString());
    }

    /**
     * Downloads the Directions reply at url in the background, then draws its overview route on
     * the map. A failed download or a reply without a route draws nothing.
     */
    public static void showpolyline(final GoogleMap googleMap, String url) {
        // doInBackground does the network read off the main thread; onPostExecute runs on the main
        // thread, where the map may be changed.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                try {
                    return downloadUrl(urls[0]);
                } catch (IOException e) {
                    ExceptionHandler.printStackTrace(e);
                    // An empty result makes the JSON parse below fail, so a failed download ends
                    // in that catch without drawing.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Only the first route is used; an empty routes array throws JSONException and
                    // nothing is drawn.
                    JSONObject route = new JSONObject(result).getJSONArray("routes").getJSONObject(0);
                    String points = route.getJSONObject("overview_polyline").getString("points");
                    PolylineOptions lineOptions = new PolylineOptions();
                    for (LatLng latLng : decodePoly(points)) {
                        lineOptions.add(latLng);
                    }
                    // Width is in pixels; geodesic bends long segments along the earth's curve.
                    lineOptions.width(5f).color(ResourceUtils.getColor(R.color.colorPrimary)).geodesic(true);
                    googleMap.addPolyline(lineOptions);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        }.execute(url);
    }

    /**
     * Decodes a Google encoded polyline (5-decimal precision) into its points.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        // Each point is two signed deltas, latitude then longitude, added to running totals in
        // units of 1e-5 degrees.
        while (index < length) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 gives 5 data bits, with 0x20 flagging that another chunk
                // follows; chunks come least significant first. A string ending mid-value throws
                // StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit marks a negative value stored inverted: result 2 gives +1 and result
            // 1 gives ~0 = -1, so "A@" decodes to one point at (0.00001, -0.00001).
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            // Dividing the totals by 1E5 restores degrees; ±180° is ±18,000,000 units, well inside
            // int range.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /**
     * The smallest bounds holding both points.
     */
    public static LatLngBounds getBounds(double latitude1, double longitude1, double latitude2, double longitude2) {
        // The builder needs at least one point; both are always included and their order does not
        // matter.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(latitude1, longitude1));
        builder.include(new LatLng(latitude2, longitude2));
        return builder.build();
    }

    /**
     * Draws the drawable at its own size into a bitmap usable as a marker icon.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, which createBitmap rejects with
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable's default bounds are empty and it
        // would paint nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Great-circle distance between two points in kilometres.
     */
    public static double distance(LatLng start, LatLng end) {
        double earthRadiusKm = 6371;
        double dLat = Math.toRadians(end.latitude - start.latitude);
        double dLng = Math.toRadians(end.longitude - start.longitude);
        // Haversine formula on a sphere of radius 6371 km: points one degree of latitude apart
        // give a = sin²(0.00873) ≈ 7.6e-5 and a distance of about 111.19 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(start.latitude)) * Math.cos(Math.toRadians(end.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return earthRadiusKm * 2 * Math.asin(Math.sqrt(a));
    }
}
