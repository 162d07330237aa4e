/*
 * Holds the app's shared constants: log tags, request codes for camera, gallery and crop results,
 * place-type keywords with a search radius, runtime permission groups with their denial messages,
 * API yes/no flag values, and two nested sets of codes for screen states and order tracking
 * labels.
 */
package com.beldetec.util;

public class Constant {
    public static final String LOG_CAT = "FASLA_CUSTOMER";

    public static final String LOG_SOCKET = "socket_logcat";




    /**
     * For camera and Gallery
     */
    public static final int PIC_CROP = 33;
    /**
     * Request codes for camera and gallery results; they differ from each other and from PIC_CROP,
     * so a single result handler can tell the three apart.
     */
    public static final int ACTION_REQUEST_CAMERA = 222;
    public static final int ACTION_REQUEST_GALLERY = 223;


    public static final int PROXIMITY_RADIUS = 10000;
    /**
     * The value of each keyword, not its field name, is what gets used: productive holds
     * home_goods_store.
     */
    public static final String laundry = "laundry";
    public static final String productive = "home_goods_store";
    public static final String restaurant= "restaurant";
    public static final String pharmacy = "pharmacy";





    public static final String PROFILETOKEN = "YOUR_PROFILE_TOKEN";
    public static final String APPLICATIONIDENTIFIER = "YOUR_APPLICATION_IDENTIFIER";
    /**
     * Permissions asked for together when taking or picking a photo;
     * DENIED_MEDIA_PERMISSION_MESSAGE holds one message per entry in the same order, write, read,
     * then camera.
     */
    public static final String[] MEDIA_PERMISSION = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };
    public static final String[] CONTACT_READ =new String[]{
            android.Manifest.permission.READ_CONTACTS
    };


    public static final String[] DENIED_MEDIA_PERMISSION_MESSAGE = new String[]{"Permission Denied to write on external storage", "Permission Denied to read from external storage", "Permission Denied to open camera"};

    public static final String LOAD_HTML_FOR = "LOAD_HTML_FOR";

    public static final String[] LOCATION_PERMISSION = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String[] DENIED_LOCATION_PERMISSION_MESSAGE = new String[]{"Permission Denied to find location", "Permission Denied to find location", "Permission Denied to open camera"};

    /**
     * Lowercase yes/no values for API flag fields.
     */
    public static final String API_YES="yes";
    public static final String API_NO="no";


    /**
     * Screen state codes stored as bytes; NONE is -1 and the rest run from 1 to 23 with no gaps or
     * repeats, so a new state should take 24 to stay unique.
     */
    public interface State {
        byte NONE = (byte) -1;
        byte HOME = (byte) 1;
        byte ADD_CREDIT = (byte) 2;
        byte CALENDAR_SETTING = (byte) 3;
        byte CART = (byte) 4;
        byte CATEGORY_LIST = (byte) 5;
        byte CHECKOUT = (byte) 6;
        byte DELIVER_ANYTHING = (byte) 7;
        byte FAVOURITE_ADDRESS = (byte) 8;
        byte MANNUAL_ORDER = (byte) 9;
        byte MY_CARDS = (byte) 10;
        byte MY_ORDER = (byte) 11;
        byte MY_ORDER_DETAIL = (byte) 12;
        byte ORDER_CONFIRMATION = (byte) 13;
        byte PRODUCT_DETAIL = (byte) 14;
        byte PROFILE = (byte) 15;
        byte RATING = (byte) 16;
        byte SETTING = (byte) 17;
        byte TRACK_LOCATION = (byte) 18;
        byte TRANSACTION_HISTORY = (byte) 19;
        byte VENDOR_BY_CATEGORY = (byte) 20;
        byte NOTIFICATION = (byte) 21;
        byte FAVOURITE_VENDOR = (byte) 22;
        byte SELECT_CARD = (byte) 23;

    }


    /**
     * Order tracking stage labels held as full phrases, so code that matches a stage must compare
     * the whole string exactly.
     */
    public interface TrackingState{
        String REQUESTFORDRIVER="Request for Driver";
        String ORDERCONFIRMBYCLIENT="Confirmed by customer";
        String PENDINGCONFIRMATION="Sending Confirmation to Customer";
        String ACCEPTEDBYVENDOR="Accepted By Vendor";
        String ONTHEWAYPICKUP="On the way to pick up";
        String ONTHEWAYDELIVER="On the way to delivery";
        String ORDERDELIVER="Completed";

    }


}
