/*
 * Keeps the signed-in user's profile, device and server coordinates, two saved cards, the cart, a
 * calendar choice, an order badge count and a language flag in one private SharedPreferences file,
 * reached through a lazily created singleton. Typed accessors all go through save, get, has and
 * delete, and each write ends in a synchronous commit. Values are read back through getAll, so
 * each is returned with the type it was stored as. Cards and the cart are stored as Gson JSON
 * strings. Login state is taken from a stored user id plus a non-blank access token, and
 * clearUserInfo wipes every key together.
 */
package com.beldetec.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.beldetec.MainApplication;
import com.beldetec.bean.MyCards;
import com.beldetec.bean.MyCartData;
import com.beldetec.bean.UserInfo;
import com.beldetec.services.firebase.MyFirebaseInstanceIDService;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.Validation;

public class SessionPrefManager {
    public static final String TAG = SessionPrefManager.class.getSimpleName();

    /**
     * Every key below lives in this one file, so clearing the file removes profile, cards, cart,
     * calendar, badge and language values together.
     */
    private static final String CURRENT_USER_INFO_PREFS = "current_user_info";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "name";
    public static final String USER_ROLE = "user_role";
    public static final String USER_EMAIL = "email";
    public static final String USER_PHONE_NUMBER = "phone_number";
    public static final String USER_ADDRESS = "address";
    public static final String USER_PASSWORD_HASH = "password_hash";
    /**
     * This text is the key used on disk; changing it would make access tokens written by existing
     * installs unreadable and log those users out.
     */
    public static final String USER_ACCESS_TOKEN = "acceess_token";
    public static final String USER_TEMP_PASSWORD = "temp_password";
    public static final String USER_IMAGE = "image";
    public static final String USER_LOGIN_CODE = "login_code";
    public static final String USER_STATUS = "status";
    public static final String USER_LANGUAGE = "language";
    public static final String USER_AUTH_KEY = "auth_key";
    public static final String USER_PASSWORD = "password";
    public static final String USER_LASTNAME = "last_name";
    public static final String USER_CREATED_AT = "created_at";
    public static final String USER_UPDATED_AT = "updated_at";
    public static final String USER_PASSWORD_RESET_TOKEN = "password_reset_token";
    public static final String USER_SCREEN_STATE = "screen_state";

    public static final String USER_DEVICE_LATTITUDE = "devicelatitude";
    public static final String USER_DEVICE_LONGITUDE = "devicelongitude";
    public static final String USER_SERVER_LATTITUDE = "serverlatitude";
    public static final String USER_SERVER_LONGITUDE = "serverlongitude";
    /**
     * Holds either GEORGIAN_CALENDAR or HIRJI_CALENDAR as written by setCalendarSetting, and falls
     * back to the Georgian value when unset.
     */
    public static final String DEFAULT_CALENDAR = "default_calendar";
    public static final String GEORGIAN_CALENDAR = "georgian";
    public static final String HIRJI_CALENDAR = "hirji";
    public static final String MYORDER_BADGE_COUNT = "my_order_badge_count";
    public static final String SAVE_CARD = "save_card";
    public static final String SAVE_CARD_ANOTHER = "save_card_another";

    public static final String ADMIN_APPROVED = "admin_approved";
    public static final String ADMIN_NUMBER = "admin_number";

    /**
     * Stays null when no application instance existed at construction; isAnyUserLoggedIn checks
     * for that, while the other methods use it directly.
     */
    private SharedPreferences sharedPreferences;
    private static SessionPrefManager instance;

    /**
     * Synchronized so that two threads making the first call still share one instance. The first
     * call must come after MainApplication exists, because the cached instance is never rebuilt.
     */
    public static synchronized SessionPrefManager getInstance() {
        if (instance == null) {
            instance = new SessionPrefManager();
        }
        return instance;
    }

    private SessionPrefManager() {
        instance = this;
        if (MainApplication.getInstance() != null) {
            sharedPreferences = MainApplication.getInstance().getSharedPreferences(CURRENT_USER_INFO_PREFS, Context.MODE_PRIVATE);
            showUserInfo();
        }
    }

    /**
     * getCurrentUserInfo never returns null, so this logs whenever preferences are available, even
     * if every value is still empty.
     */
    public void showUserInfo() {
        UserInfo userInfo = getCurrentUserInfo();
        if (userInfo != null) {
            Logger.i(TAG, "User id == " + userInfo.getUserId());
            Logger.i(TAG, "User role == " + userInfo.getUser_role());
            Logger.i(TAG, "User Device id == " + MyFirebaseInstanceIDService.getCustomToken());
        }
    }

    /**
     * Each save commits on its own, so one call makes about twenty disk writes. A null field is
     * skipped by save, so it leaves any older stored value in place. Password, password hash and
     * temp password are removed rather than stored. The account's coordinates go to the server
     * keys, not the device keys.
     */
    public void setCurrentUserInfo(UserInfo userInfo) {
        save(USER_ID, userInfo.getUserId());
        save(USER_EMAIL, userInfo.getEmail());
        save(USER_ROLE, userInfo.getUser_role());
        save(USER_NAME, userInfo.getName());
        save(USER_PHONE_NUMBER, userInfo.getPhone_number());
        save(USER_ADDRESS, userInfo.getAddress());
        save(USER_AUTH_KEY, userInfo.getAuth_key());
        delete(USER_PASSWORD);
        delete(USER_PASSWORD_HASH);
        save(USER_ACCESS_TOKEN, userInfo.getAccess_token());
        delete(USER_TEMP_PASSWORD);
        save(USER_IMAGE, userInfo.getImage());
        save(USER_LOGIN_CODE, userInfo.getLogin_code());
        save(ADMIN_APPROVED, userInfo.getAdmin_approved());
        save(USER_SERVER_LATTITUDE, userInfo.getLatitude());
        save(USER_SERVER_LONGITUDE, userInfo.getLongitude());
        save(USER_STATUS, userInfo.getStatus());
        save(USER_CREATED_AT, userInfo.getCreated_at());
        save(USER_UPDATED_AT, userInfo.getUpdated_at());
        save(USER_SCREEN_STATE, userInfo.getScreen_state());
        save(USER_PASSWORD_RESET_TOKEN, userInfo.getPassword_reset_token());
        save(USER_LANGUAGE, userInfo.getLanguage());
        save(USER_LASTNAME, userInfo.getLast_name());
    }

    /**
     * Builds a new UserInfo filled with empty strings for missing keys, so the result is never
     * null. Screen state falls back to "-1" to match getUserScreenState. Every key read here must
     * hold a String, because get casts without checking the type.
     */
    public UserInfo getCurrentUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(get(USER_ID, ""));
        userInfo.setUser_role(get(USER_ROLE, ""));
        userInfo.setName(get(USER_NAME, ""));
        userInfo.setPhone_number(get(USER_PHONE_NUMBER, ""));
        userInfo.setEmail(get(USER_EMAIL, ""));
        userInfo.setAddress(get(USER_ADDRESS, ""));
        userInfo.setAuth_key(get(USER_AUTH_KEY, ""));
        userInfo.setPassword_hash(get(USER_PASSWORD_HASH, ""));
        userInfo.setAccess_token(get(USER_ACCESS_TOKEN, ""));
        userInfo.setPassword(get(USER_PASSWORD, ""));
        userInfo.setLast_name(get(USER_LASTNAME, ""));
        userInfo.setTemp_password(get(USER_TEMP_PASSWORD, ""));
        userInfo.setImage(get(USER_IMAGE, ""));
        userInfo.setAdmin_approved(get(ADMIN_APPROVED, ""));
        userInfo.setLogin_code(get(USER_LOGIN_CODE, ""));
        userInfo.setLatitude(get(USER_SERVER_LATTITUDE, ""));
        userInfo.setLongitude(get(USER_SERVER_LONGITUDE, ""));
        userInfo.setStatus(get(USER_STATUS, ""));
        userInfo.setScreen_state(get(USER_SCREEN_STATE, "-1"));
        userInfo.setPassword_reset_token(get(USER_PASSWORD_RESET_TOKEN, ""));
        userInfo.setLanguage(get(USER_LANGUAGE, ""));
        return userInfo;
    }

    /**
     * Replaces any earlier card under SAVE_CARD. Any exception is caught and ignored, which leaves
     * the previous value untouched.
     */
    public void saveCard(MyCards card) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(card);
            SharedPreferences.Editor editor = getEditor();
            editor.putString(SAVE_CARD, json);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when nothing was saved, because Gson gives null for the empty default string.
     * It also returns null when parsing throws.
     */
    public MyCards getCard() {
        MyCards myCards = null;
        try {
            String json = sharedPreferences.getString(SAVE_CARD, "");
            Gson gson = new Gson();
            myCards = gson.fromJson(json, MyCards.class);
        } catch (Exception e) {
              ExceptionHandler.printStackTrace(e);
        }
        return myCards;
    }

    /**
     * Mirrors saveCard under a second key, so two cards can be kept side by side.
     */
    public void saveCardAnother(MyCards card) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(card);
            SharedPreferences.Editor editor = getEditor();
            editor.putString(SAVE_CARD_ANOTHER, json);
            editor.commit();
        } catch (Exception e) {
              ExceptionHandler.printStackTrace(e);
        }
    }

    public MyCards getCardAnother() {
        MyCards myCards = null;
        try {
            String json = sharedPreferences.getString(SAVE_CARD_ANOTHER, "");
            Gson gson = new Gson();
            myCards = gson.fromJson(json, MyCards.class);
        } catch (Exception e) {
              ExceptionHandler.printStackTrace(e);
        }
        return myCards;
    }

    /**
     * Coordinates are turned into strings because save has no branch for Double. For example, lat
     * 24.7136 is stored as "24.7136".
     */
    public void updateUserDeviceLatLong(double lat, double lng) {
        save(USER_DEVICE_LATTITUDE, "" + lat);
        save(USER_DEVICE_LONGITUDE, "" + lng);
    }

    /**
     * Returns "0.0" until updateUserDeviceLatLong has run once.
     */
    public String getUserDeviceLattitude() {
        return get(USER_DEVICE_LATTITUDE, "0.0");
    }

    public String getUserDeviceLongitude() {
        return get(USER_DEVICE_LONGITUDE, "0.0");
    }

    /**
     * Both a stored user id and a non-blank token are needed. A profile saved with an empty token,
     * or one cleared by clearUserInfo, counts as logged out.
     */
    public boolean isAnyUserLoggedIn() {
        return sharedPreferences != null && has(USER_ID) && !Validation.isStringNullOrBlank(get(USER_ACCESS_TOKEN, ""));
    }

    public String getUserId() {
        return get(USER_ID, "");
    }

    public String getUserRole() {
        return get(USER_ROLE, "");
    }

    public String getUserEmail() {
        return get(USER_EMAIL, "");
    }

    public String getUserName() {
        return get(USER_NAME, "");
    }

    public String getUserPhoneNumber() {
        return get(USER_PHONE_NUMBER, "");
    }

    public String getUserAddress() {
        return get(USER_ADDRESS, "");
    }

    public String getUserImage() {
        return get(USER_IMAGE, "");
    }

    public String getUserLoginCode() {
        return get(USER_LOGIN_CODE, "");
    }

    /**
     * Falls back to "0.0" here, while getCurrentUserInfo fills the same key with an empty string.
     */
    public String getUserServerLattitude() {
        return get(USER_SERVER_LATTITUDE, "0.0");
    }

    public String getUserServerLongitude() {
        return get(USER_SERVER_LONGITUDE, "0.0");
    }

    /**
     * "-1" means no screen state has been stored yet.
     */
    public String getUserScreenState() {
        return get(USER_SCREEN_STATE, "-1");
    }

    public String getUserStatus() {
        return get(USER_STATUS, "");
    }

    public String getUserAccessToken() {
        return get(USER_ACCESS_TOKEN, "");
    }

    /**
     * Picks the typed put from the runtime type of data. Autoboxed primitives such as an int count
     * reach the Integer branch.
     */
    public void save(String key, Object data) {
        SharedPreferences.Editor editor = getEditor();
        if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Enum<?>) {
            // Enums are kept as their toString text, so reading them back gives a String, not the
            // enum.
            editor.putString(key, data.toString());
        } else if (data != null) {
            // A Double or any other type throws. A null value puts nothing, so the commit below
            // leaves the key unchanged rather than removing it.
            throw new RuntimeException("Attempting to save non-supported preference");
        }
        // commit writes to disk before returning, so the value is on disk as soon as save returns.
        editor.commit();
    }

    /**
     * The cast is unchecked. The default must have the same type as the value stored under the
     * key, or the caller's assignment throws ClassCastException. For example,
     * get(MYORDER_BADGE_COUNT, 0) works only because save stored an Integer there.
     */
    public <T> T get(String key, T defValue) {
        Object value = sharedPreferences.getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    public boolean has(String key) {
        return sharedPreferences.contains(key);
    }

    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    /**
     * Wipes every key in the file, including cards, cart, calendar, badge count and the language
     * flag, not just the profile.
     */
    public void clearUserInfo() {
        try {
            SharedPreferences.Editor editor = getEditor();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
                 ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * The contains check avoids opening an editor and committing when the key is already absent.
     */
    public void delete(String key) {
        if (sharedPreferences.contains(key)) {
            SharedPreferences.Editor editor = getEditor();
            editor.remove(key).commit();
        }
    }

    public void setCalendarSetting(String calendar) {
        save(DEFAULT_CALENDAR, calendar);
    }

    public String getCalendarSetting() {
        // Returns the Georgian value until a calendar is chosen.
        return get(DEFAULT_CALENDAR, GEORGIAN_CALENDAR);
    }

    public void updateMyOrderBadges(int count) {
        save(MYORDER_BADGE_COUNT, count);
    }

    /**
     * Relies on updateMyOrderBadges having stored an Integer, and gives 0 before the first update.
     */
    public int getMyOrderBadgesCount() {
        return get(MYORDER_BADGE_COUNT, 0);
    }

    public void setAdminNumber(String number) {
        save(ADMIN_NUMBER, number);
    }

    public String getAdminNumber() {
        // Returns this fixed fallback until setAdminNumber stores a number.
        return get(ADMIN_NUMBER, "92 00000 000");
    }

    /**
     * Uses the literal key "MyCartData", which has no constant. It still lives in the same file,
     * so clearUserInfo removes it too.
     */
    public void saveCartItem(MyCartData cartData) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(cartData);
            SharedPreferences.Editor editor = getEditor();
            editor.putString("MyCartData", json);
            editor.commit();
            Logger.i(TAG, json);
        } catch (Exception e) {
              ExceptionHandler.printStackTrace(e);
        }
    }
    /**
     * Returns null when no cart was stored or when parsing or the size log throws.
     */
    public MyCartData getCartItem() {
        MyCartData  cartData = null;
        try {
            String json = sharedPreferences.getString("MyCartData", "");
            Gson gson = new Gson();
            cartData = gson.fromJson(json, MyCartData.class);
            if (cartData!=null) {
                Logger.i(TAG, cartData + " "+cartData.getProductTypeList()+"  "+cartData.getProductTypeList().size());
            }
        } catch (Exception e) {
              ExceptionHandler.printStackTrace(e);
        }
        return cartData;
    }

    /**
     * Stored as a Boolean via save under the key "firttimelanguage", so getArabicLanguageStatus
     * reads false until this is called.
     */
    public void setArabicLanguageStatus(boolean status) {
        save("firttimelanguage", status);
    }

    public  boolean getArabicLanguageStatus() {
        return  get("firttimelanguage", false);
    }
}
