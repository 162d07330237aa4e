/*
 * Lets the user choose an address on a map, by dragging the map, by typing in a place search, or
 * by picking a saved favourite, and hands the chosen address back to the calling screen. When the
 * camera moves, its centre is turned into an address, first with the device Geocoder and then, if
 * that finds nothing, with the geocoding web service. Forward and reverse web lookups run in
 * AsyncTasks and write their results into shared fields: selectedAddress, lattitude, longitude,
 * city and postCode. Confirming sends postCode to a service-area check, and only on success are
 * those fields packed into the result intent and the activity finished. A popup on the toolbar
 * star saves the current selection as a typed favourite, or lists favourites to pick from or
 * delete. A location-provider receiver is registered in onResume and removed in onPause.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldetec.adapter.FavouriteAddressAdapterNew;
import com.beldetec.adapter.PlaceAdapter;
import com.beldetec.adapter.PlacesAutoCompleteAdapter;
import com.beldetec.bean.FavouriteAddressChildBean;
import com.beldetec.bean.FavouriteAddressGroupBean;
import com.beldetec.bean.Place;
import com.beldetec.helper.CustomTypefaceSpan;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.ProgressHUD;
import com.beldetec.helper.swipe.SwipeMenuExpandableListView;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.AddAddressApi;
import com.beldetec.presenter.webapi.GetAddressApi;
import com.beldetec.presenter.webapi.LocationManagementApi;
import com.beldetec.presenter.webapi.RemoveAddressApi;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.DataParser;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click handler, routing every registered view through the id switch in onClick,
 * and as the map callback through onMapReady. Most state is package-visible fields that the async
 * callbacks, dialogs and listeners all read and overwrite. The last writer wins, so a late network
 * result can replace a selection made after its request started.
 */
public class AddAddressActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {


    /**
     * Built on the first tap of the toolbar star by initPopupMenuHeaderRight and reused on later
     * taps.
     */
    PopupMenu popup;
    MenuItem favouriteListMenuItem;

    /**
     * Sent as "type" when a favourite is saved. A type button in the save dialog overwrites it, or
     * the typed text when the Other option is used. If no button is tapped, the value from before
     * is kept.
     */
    String type = "home";

    MenuItem addToFavouriteMenuItem;
    /**
     * The address that confirming returns. When it is blank, both submitting and saving a
     * favourite are refused with the select-address error.
     */
    String selectedAddress = "";
    /**
     * Locality of the current selection. It is sent with a new favourite and filled from a
     * favourite's stored city when one is picked.
     */
    String city = "";

    GoogleMap googleMap;
    ImageButton currentLocationImageButton;

    // progressbar
    ProgressHUD pDialog;

    public static String searchtype = "";
    /**
     * Set just before getLatLongFromAddress writes the chosen place into the search box. The next
     * onPlaceSearch callback sees it, clears it and returns without reopening the suggestion list.
     */
    boolean isShowingLocation;

    /**
     * The coordinates are kept as strings and parsed with Double.parseDouble only when the camera
     * has to move. A null or blank value means no point is chosen, and the callers check for that
     * before parsing.
     */
    String lattitude, longitude;

    /**
     * Set only after a favourite has been saved to the server. While it is non-null, submitResult
     * adds its id and user_id to the result and replaces the "type" extra with the favourite's own
     * type.
     */
    FavouriteAddressChildBean favouriteAddressChildBean;
    /**
     * Favourite groups, each holding a list of child addresses. The group and child positions
     * passed in by the list and delete callbacks index straight into this list, so it must match
     * what the adapter shows.
     */
    ArrayList<FavouriteAddressGroupBean> listParent;

    /**
     * Time of the last camera move made on purpose after a search. Camera changes within 3000 ms
     * of it skip reverse geocoding, so the animation does not replace the searched address with
     * the one at the animated centre.
     */
    long lastTimeRefreshed;

    /**
     * True after the search adapter returned a coordinate pair and false after it returned a
     * suggestion list. The key listener reads it to decide whether a key press should block the
     * next coordinate lookup.
     */
    boolean isLinkLoadingTyping = false;
    /**
     * Set true by a key-down while isLinkLoadingTyping is true, and reset by any other key event
     * or by a list result. While it is true, onPlaceSearchLink does not start a lookup.
     */
    boolean isLinkLoading = false;
    /**
     * Post code of the current selection, which the service-area check in submitResult needs. The
     * device and web geocoders fill it; picking a favourite puts the favourite's city here
     * instead.
     */
    String postCode = "";

    /**
     * The three setup steps must run in this order: setToolBar and setListener attach listeners to
     * views that initview finds. A failure is only logged, so the screen can stay open with part
     * of its setup done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_address);
            initview();
            setToolBar();
            setListener();
        } catch (InflateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Small inline spinner shown while the map centre is being geocoded. It is separate from
     * pDialog, the modal HUD used for typed searches and server calls.
     */
    ProgressBar progressBar;
    ListView locationLv;
    TextView textSelectedLocation;
    LinearLayout layoutAdd;
    RelativeLayout trackLocationRelativeButton;

    RelativeLayout relativeMapPin;

    ImageView imgbuttonMapPin;
    AutoCompleteTextView searchHereAutocomplete;
    ImageButton searchMenu;


    /**
     * Finds the views and hides the spinner, the current-location button, the suggestion list and
     * the secondary location text until they are needed. It then starts the map and the search
     * box.
     */
    public void initview() {

        // find progress bar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        // find current location image button
        currentLocationImageButton = (ImageButton) findViewById(R.id.ib_current_location);
        currentLocationImageButton.setVisibility(View.GONE);

        locationLv = (ListView) findViewById(R.id.list);
        locationLv.setVisibility(View.GONE);

        textSelectedLocation = (EditText) findViewById(R.id.text_selected_location);
        textSelectedLocation.setVisibility(View.GONE);


        layoutAdd = (LinearLayout) findViewById(R.id.layout_add);

        searchHereAutocomplete = (AutoCompleteTextView) findViewById(R.id.search_here_hint_autocomplete);
        relativeMapPin = (RelativeLayout) findViewById(R.id.relative_map_pin);
        imgbuttonMapPin = (ImageView) findViewById(R.id.imgbutton_map_pin);

        searchMenu = (ImageButton) findViewById(R.id.search_menu);
        selectedLocationTV = (EditText) findViewById(R.id.tv_selected_location);
        // The original KeyListener is kept in the view's tag, and the listener is then removed.
        // The field still shows text but the keyboard cannot edit it, and the listener could be
        // put back from the tag.
        selectedLocationTV.setTag(selectedLocationTV.getKeyListener());
        selectedLocationTV.setKeyListener(null);
        trackLocationRelativeButton = (RelativeLayout) findViewById(R.id.relative_track_location);


        // The map loads asynchronously, and onMapReady later uses selectedLocationTV and
        // progressBar. Both are found above, so this call must stay after them.
        setupMap();

        setAutoCompleteSearchview();
    }

    /**
     * Sets up the toolbar with a back arrow, a hidden menu icon and a star on the right. The arrow
     * and the star send their clicks to onClick, where they lead to back() and to the favourites
     * popup.
     */
    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_address);
        ImageView imageViewMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        toolbarbackpress = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerTextView = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        toolbarRightImag = (ImageView) toolbar.findViewById(R.id.imageView_right);

        toolbarRightImag.setImageResource(R.mipmap.star);

        toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        toolbarRightImag = (ImageView) toolbar.findViewById(R.id.imageView_right);
        toolbarRightImag.setImageResource(R.mipmap.star);
        headerTextView.setText(getResources().getString(R.string.add_address));
        toolbarbackpress.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.VISIBLE);
        toolbarbackpress.setOnClickListener(this);
        toolBarRight.setOnClickListener(this);
        toolBarLeft.setOnClickListener(this);
    }

    //Set listener
    public void setListener() {
        // Every listener here is the activity itself, so each view's action is chosen by its id in
        // onClick.
        trackLocationRelativeButton.setOnClickListener(this);
        layoutAdd.setOnClickListener(this);
        relativeMapPin.setOnClickListener(this);
        searchMenu.setOnClickListener(this);
        imgbuttonMapPin.setOnClickListener(this);
        currentLocationImageButton.setOnClickListener(this);
    }

    /**
     * Connects the place-search adapter to the search box. The adapter reports either a suggestion
     * list (onPlaceSearch) or a ready latitude and longitude (onPlaceSearchLink). Both callbacks
     * move their work onto the UI thread, because they touch views and the shared fields.
     */
    public void setAutoCompleteSearchview() {
        PlacesAutoCompleteAdapter adapter = new PlacesAutoCompleteAdapter(this, R.id.loc_name, new PlacesAutoCompleteAdapter.PlaceListener() {
            @Override
            public void onPlaceSearchLink(final String endAddressResultLatitude, final String endAddressResultLongitude) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Records that the latest result was a coordinate pair, so the key
                            // listener can block a repeat lookup while a key is held.
                            isLinkLoadingTyping = true;
                            // A coordinate result replaces any open suggestion list, so the list
                            // is hidden first.
                            if (locationLv != null && locationLv.getVisibility() == View.VISIBLE) {
                                locationLv.setVisibility(View.GONE);
                            }

                            // The lookup is skipped while isLinkLoading is set. For example, if a
                            // coordinate result arrives between a key-down and its key-up, no
                            // reverse geocode starts for it.
                            if (!isLinkLoading) {
                                // Both values must be non-null and non-empty, or no request is
                                // made and the map stays where it is.
                                if (endAddressResultLatitude != null && endAddressResultLongitude != null && !endAddressResultLatitude.isEmpty() && !endAddressResultLongitude.isEmpty()) {
                                    getAddressFromLatLongLink(endAddressResultLatitude, endAddressResultLongitude);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onPlaceSearch(final ArrayList<Place> resultList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A list result ends any coordinate-link state, so both flags are cleared
                        // before the list is shown.
                        isLinkLoadingTyping = false;
                        isLinkLoading = false;
                        // Swallows exactly one result, the one caused by the address being written
                        // into the box after a lookup, and clears the flag so later typing shows
                        // suggestions again.
                        if (isShowingLocation) {
                            isShowingLocation = false;
                            return;
                        }
                        if (resultList != null && !resultList.isEmpty()) {
                            locationLv.setVisibility(View.VISIBLE);
                            PlaceAdapter adapter = new PlaceAdapter(AddAddressActivity.this, resultList);
                            locationLv.setAdapter(adapter);
                            // The click listener keeps resultList, so position indexes the same
                            // list the PlaceAdapter was built from.
                            locationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    InputMethodManager imm = (InputMethodManager) AddAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // The keyboard is hidden before the list closes and the
                                    // forward lookup starts, so it does not cover the map.
                                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                    locationLv.setVisibility(View.GONE);
                                    Place item = resultList.get(position);
                                    // Forward-geocodes the suggestion's formatted address to get
                                    // coordinates, city and post code, and moves the map there.
                                    getLatLongFromAddress(item.getFormattendAddress());

                                }
                            });
                        } else {
                            locationLv.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, false);
        searchHereAutocomplete.setAdapter(adapter);
        searchHereAutocomplete.setOnKeyListener(new View.OnKeyListener() {

            // Returns false so every key still reaches the text view and the adapter's filtering.
            // Only a key-down while a coordinate result is current sets isLinkLoading; the key-up
            // that follows clears it again.
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isLinkLoadingTyping) {
                        isLinkLoading = true;
                    } else {
                        isLinkLoading = false;
                    }
                } else {
                    isLinkLoading = false;
                }
                return false;
            }
        });
    }

    /**
     * Forward-geocodes a typed or picked address with the web service while the modal HUD is
     * shown. The JSON is downloaded on a background thread and parsed on the UI thread into a
     * Place. The Place then fills the shared fields, the search box and the location text, and
     * moves the camera.
     */
    public void getLatLongFromAddress(final String address) {

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(AddAddressActivity.this, ResourceUtils.getString(R.string.loading_msg));
            }

            @Override
            protected String doInBackground(Void... params) {
                String geocodedJSON = null;
                try {
                    StringBuilder urlString = new StringBuilder();
                    urlString.append("https://maps.google.com/maps/api/geocode/json?");
                    // The address is URL-encoded as UTF-8, so spaces and commas survive in the
                    // query string: "12 Main St, Town" becomes "12+Main+St%2C+Town".
                    urlString.append("address=" + URLEncoder.encode(address, "utf8"));
                    urlString.append("&sensor=" + false);
                    urlString.append("&key=" + ResourceUtils.getString(R.string.googleApiKey));
                    Log.d("getUrl", urlString.toString());
                    // An IOException is only logged, and the method then returns null as the
                    // response body.
                    geocodedJSON = CommonUtils.downloadUrl(urlString.toString());
                } catch (IOException e) {
                    ExceptionHandler.printStackTrace(e);
                }
                return geocodedJSON;
            }

            @Override
            protected void onPostExecute(String geocodedJSON) {

                super.onPostExecute(geocodedJSON);
                hideProgressDialog(AddAddressActivity.this);
                Place place = new DataParser().getAddressFromGeocode(geocodedJSON);

                // Concatenating with "" turns each value into text. A null locality becomes the
                // text null rather than an empty string.
                lattitude = "" + place.getLat();
                longitude = "" + place.getLonge();
                city = "" + place.getLocality();
                postCode = place.getZipcode();

                KeyboardUtils.hideKeyboardOnview(AddAddressActivity.this);
                // Must be set before setText, because the text change makes the adapter filter
                // again. This flag makes that one result be ignored.
                isShowingLocation = true;
                searchHereAutocomplete.setText(address);
                // Read back from the box, so the value that is returned matches exactly what the
                // user sees.
                selectedAddress = searchHereAutocomplete.getText().toString();

                if (!Validation.isStringNullOrBlank(lattitude) && !Validation.isStringNullOrBlank(longitude)) {
                    showCurrentLocation(Double.parseDouble(lattitude), Double.parseDouble(longitude));
                    // Stamped after the camera animation starts. The camera-change events it fires
                    // in the next 3000 ms then leave the searched address in place.
                    lastTimeRefreshed = System.currentTimeMillis();
                    if (!Validation.isStringNullOrBlank(selectedAddress)) {
                        selectedLocationTV.setText(selectedAddress);
                        setLocationTextOffset();
                    }
                }
                // The list is hidden even when the coordinates were blank and the camera did not
                // move.
                locationLv.setVisibility(View.GONE);
            }
        };
        asyncTask.execute();
    }

    /**
     * Web reverse-geocode fallback, used when the device Geocoder gives no address for the map
     * centre. It shows only the inline spinner. It does not stamp lastTimeRefreshed, so the camera
     * move it makes can set off another reverse lookup.
     */
    public void getAddressFromLatLong(final String lat, final String lon) {
        try {
            AsyncTask<Void, Void, Place> asyncTask = new AsyncTask<Void, Void, Place>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected Place doInBackground(Void... params) {
                    String geocodedJSON = null;
                    Place place = null;
                    try {
                        StringBuilder urlString = new StringBuilder();
                        urlString.append("https://maps.google.com/maps/api/geocode/json?");
                        // The coordinates go into the query as the decimal strings they were
                        // given, for example latlng=12.97,77.59.
                        urlString.append("latlng=" + lat + "," + lon);
                        urlString.append("&sensor=" + false);
                        urlString.append("&key=" + ResourceUtils.getString(R.string.googleApiKey));

                        Logger.d("getUrl", urlString.toString());
                        geocodedJSON = CommonUtils.downloadUrl(urlString.toString());
                        // Parsing happens on the background thread here, unlike the forward
                        // lookup, so the UI thread receives a ready Place or null.
                        place = new DataParser().getAddressFromGeocode(geocodedJSON);
                    } catch (IOException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return place;
                }

                @Override
                protected void onPostExecute(Place place) {

                    super.onPostExecute(place);
                    try {


                        // The spinner is hidden before the fields are read. If the Place is null,
                        // the exception on the next lines is caught below and all five shared
                        // fields keep their old values.
                        Logger.i("Geocode url response == ", "" + place);
                        progressBar.setVisibility(View.GONE);
                        lattitude = "" + place.getLat();
                        longitude = "" + place.getLonge();
                        city = "" + place.getLocality();
                        postCode = place.getZipcode();
                        Logger.i(DataParser.class.getSimpleName(), "API POSTAL_CODE===== " + city);

                        KeyboardUtils.hideKeyboardOnview(AddAddressActivity.this);
                        // Only the location text shows the formatted address; the search box is
                        // left as it was.
                        selectedAddress = place.getFormattendAddress();

                        if (!Validation.isStringNullOrBlank(lattitude) && !Validation.isStringNullOrBlank(longitude)) {
                            showCurrentLocation(Double.parseDouble(lattitude), Double.parseDouble(longitude));
                            if (!Validation.isStringNullOrBlank(selectedAddress)) {
                                selectedLocationTV.setText(selectedAddress);
                            }
                            new MarkerOptions().position(new LatLng(Double.parseDouble(lattitude), Double.parseDouble(longitude)));
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Same reverse lookup as getAddressFromLatLong, but started by a coordinate result from the
     * search adapter. It shows the modal HUD instead of the inline spinner and sends sensor=true.
     */
    public void getAddressFromLatLongLink(final String lat, final String lon) {
        try {
            AsyncTask<Void, Void, Place> asyncTask = new AsyncTask<Void, Void, Place>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(AddAddressActivity.this, ResourceUtils.getString(R.string.loading_msg));
                }

                @Override
                protected Place doInBackground(Void... params) {
                    String geocodedJSON = null;
                    Place place = null;
                    try {
                        StringBuilder urlString = new StringBuilder();
                        urlString.append("https://maps.google.com/maps/api/geocode/json?");
                        urlString.append("latlng=" + lat + "," + lon);
                        urlString.append("&sensor=" + true);
                        urlString.append("&key=" + ResourceUtils.getString(R.string.googleApiKey));

                        Logger.d("getUrl", urlString.toString());
                        geocodedJSON = CommonUtils.downloadUrl(urlString.toString());
                        place = new DataParser().getAddressFromGeocode(geocodedJSON);
                    } catch (IOException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return place;
                }

                @Override
                protected void onPostExecute(Place place) {

                    super.onPostExecute(place);

                    // The HUD is hidden before the Place is read, so it also closes when the Place
                    // is null and the field updates below are skipped by the catch.
                    hideProgressDialog(AddAddressActivity.this);
                    try {
                        Logger.i("Geocode url response == ", "" + place);

                        lattitude = "" + place.getLat();
                        longitude = "" + place.getLonge();
                        city = "" + place.getLocality();
                        postCode = place.getZipcode();
                        Logger.i(DataParser.class.getSimpleName(), "API POSTAL_CODE===== " + city);

                        KeyboardUtils.hideKeyboardOnview(AddAddressActivity.this);
                        selectedAddress = place.getFormattendAddress();

                        if (!Validation.isStringNullOrBlank(lattitude) && !Validation.isStringNullOrBlank(longitude)) {
                            showCurrentLocation(Double.parseDouble(lattitude), Double.parseDouble(longitude));
                            if (!Validation.isStringNullOrBlank(selectedAddress)) {
                                selectedLocationTV.setText(selectedAddress);
                            }
                            new MarkerOptions().position(new LatLng(Double.parseDouble(lattitude), Double.parseDouble(longitude)));
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Picks the first available locale whose language is "en", for later Geocoder lookups, and
     * asks the map fragment for its map. If no such locale exists, aLocale stays null and each
     * lookup builds new Locale("en") itself.
     */
    private void setupMap() {
        for (final Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equals("en")) {
                aLocale = locale;
                break;
            }
        }


        try {
            // The map fragment must exist in the layout with this id. If it does not, the cast or
            // the null dereference is caught and onMapReady never runs.
            mapFragment =   (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Sets up the map and centres it on the device position saved in the session, then
     * reverse-geocodes that point at once. It also registers the camera-change listener that keeps
     * the selection in step with the map centre.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        if (googleMap != null) {

            // setMyLocationEnabled needs fine or coarse location permission; without it the map
            // throws SecurityException, so the my-location layer is left off.
            if (ActivityCompat.checkSelfPermission(AddAddressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(AddAddressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            // Hides the map toolbar but keeps the my-location button, which only works if the
            // layer above could be turned on.
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            // The saved device coordinates must be numeric strings, because these parseDouble
            // calls are not inside a try.
            drawMyMarker(Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude()), Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude()), R.mipmap.map_location);

            showCurrentLocation(Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude()), Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude()));

            double lattitude = Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude());
            double longitude = Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude());
            // Zero means any camera change is at least 3000 ms from the last refresh, so dragging
            // geocodes right away until a search stamps a real time.
            lastTimeRefreshed = 0;
            getAddress(new LatLng(lattitude, longitude));
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try {
                        // Worked example: a search stamps 10000; a camera change at 12000 gives
                        // 2000, which is not greater than 3000, so it is skipped; one at 13500
                        // gives 3500 and geocodes. getAddress does its device lookup on the
                        // calling thread.
                        if (Math.abs(System.currentTimeMillis() - lastTimeRefreshed) > 3000) {
                            getAddress(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            });
        }
    }

    public void setLocationTextOffset() {

        Log.e("FASLA_CUSTOMER", "setLocationTextOffset");
    }

    /**
     * Checks postCode against the service area and, only on success, returns the current selection
     * to the caller with RESULT_OK and finishes. The argument is sent back under both "type" and
     * "typefff". The HUD stays up until the check answers.
     */
    public void submitResult(String typefff) {
        showProgressDialog(AddAddressActivity.this, ResourceUtils.getString(R.string.loading_msg));
        LocationManagementApi locationManagementApi = new LocationManagementApi();
        locationManagementApi.callLocationManagementApi(postCode, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                hideProgressDialog(AddAddressActivity.this);
                try {
                    Intent intent = new Intent();
                    // The caller's "addressForWhichField" and "fromwhere" extras are sent back
                    // unchanged, so the caller can tell which of its fields this result is for.
                    intent.putExtra("addressForWhichField", getIntent().getStringExtra("addressForWhichField"));
                    intent.putExtra("fromwhere", getIntent().getStringExtra("fromwhere"));
                    intent.putExtra("type", "" + typefff);

                    intent.putExtra("typefff", "" + typefff);

                    intent.putExtra("lattitude", lattitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", selectedAddress);
                    // Only a favourite saved in this session adds its id and user_id. Its type
                    // then replaces the "type" extra written above, while "typefff" keeps the
                    // argument.
                    if (favouriteAddressChildBean != null) {

                        intent.putExtra("id", favouriteAddressChildBean.getId());
                        intent.putExtra("user_id", favouriteAddressChildBean.getUser_id());
                        intent.putExtra("type", favouriteAddressChildBean.getType());
                    }

                    setResult(Activity.RESULT_OK, intent);

                    // The transition depends on the app language: "en" uses the right-slide pair,
                    // and every other language uses the other pair.
                    if (MainApplication.getLanguage().equals("en")) {
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    } else {
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    finish();


                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(String exception) {
                hideProgressDialog(AddAddressActivity.this);

                // Both known refusal texts put selectedAddress back into the location text and
                // show the same no-service message. Any other failure text only closes the HUD.
                if (exception.equalsIgnoreCase("Not exists")) {
                    selectedLocationTV.setText(selectedAddress);
                    ErrorUtils.showApiResponseOnError(AddAddressActivity.this, ResourceUtils.getString(R.string.no_service_area_of_pick_message));
                } else if (exception.equalsIgnoreCase("We don\u2019t provide services in this area yet. Please try another address")) {
                    selectedLocationTV.setText(selectedAddress);
                    ErrorUtils.showApiResponseOnError(AddAddressActivity.this, ResourceUtils.getString(R.string.no_service_area_of_pick_message));

                }
            }
        });
    }


    /**
     * Animates the camera to the point at zoom 18. A call before onMapReady, when googleMap is
     * still null, throws inside the try and is only logged.
     */
    public void showCurrentLocation(double lat, double longi) {
        try {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longi), 18.0f);
            googleMap.animateCamera(center);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void drawMyMarker(double lat, double longi, int res) {

        Drawable dr = ResourceUtils.getDrawable(R.drawable.circleview_bg);
        dr.setColorFilter(ResourceUtils.getColor(R.color.orange_inner_color), PorterDuff.Mode.SRC_ATOP);
        getMarkerIconFromDrawable(dr);

    }

    /**
     * English locale for Geocoder lookups, chosen in setupMap or created on first use.
     */
    Locale aLocale = null;

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps it as a map
     * icon. A drawable with no intrinsic size (width or height -1) would make createBitmap throw.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Dispatches every registered click by view id. The track-location button confirms the current
     * selection through submitResult("1"), and only if an address is chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbutton_map_pin:
                // Recentres the camera on the stored selection and restores its text, but only if
                // both coordinates are set.
                if (!Validation.isStringNullOrBlank(lattitude) && !Validation.isStringNullOrBlank(longitude)) {
                    showCurrentLocation(Double.parseDouble(lattitude), Double.parseDouble(longitude));
                    if (!Validation.isStringNullOrBlank(selectedAddress)) {
                        selectedLocationTV.setText(selectedAddress);
                        setLocationTextOffset();
                    }
                    new MarkerOptions().position(new LatLng(Double.parseDouble(lattitude), Double.parseDouble(longitude)));
                }
                break;
            case R.id.relative_map_pin:
                // Clearing the search box lets the adapter filter on empty text, which normally
                // hides the suggestion list.
                searchHereAutocomplete.setText("");
                break;
            case R.id.relative_track_location:
                if (!Validation.isStringNullOrBlank(selectedAddress)) {
                    submitResult("1");
                } else {
                    ErrorUtils.showValidationError(AddAddressActivity.this, ResourceUtils.getString(R.string.error_select_address));
                }
                break;
            case R.id.ib_current_location:
                // Uses the device position saved in the session, not a fresh fix, so this is only
                // as current as the last saved location.
                showMyownLocation(Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude()), Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude()));
                break;

            case R.id.toolbarbackpress:
                back();

                break;

            case R.id.toolBarRight:
                // An existing popup is dismissed and shown again, which reopens it at the star.
                // The first tap builds it with initPopupMenuHeaderRight.
                if (popup != null) {

                    popup.dismiss();
                    popup.show();
                } else {
                    if (popup == null) {
                        initPopupMenuHeaderRight();
                        popup.show();
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * Moves to the device position at zoom 12 and reverse-geocodes it in the same way getAddress
     * does. It first leaves the map alone when the camera is already near the device.
     */
    public void showMyownLocation(double lat, double longi) {
        try {
            double difference = CommonUtils.distance(new LatLng(Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude()), Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude())), new LatLng(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude));
            Log.e("difference", "" + difference);
            // camera already close to the device location, leave it where it is
            if (!(difference > 1.2)) {
                return;
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


        try {
            LatLng startPoint = new LatLng(lat, longi);

            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(startPoint, 12.0f);
            googleMap.animateCamera(center);

            if (aLocale == null) {
                aLocale = new Locale("en");
            }
            // The lookup uses the English locale, so address lines come back in English whatever
            // the device language.
            final Geocoder mGeoCoder = new Geocoder(this, aLocale);
            List<Address> list = new ArrayList<Address>();
            try {
                // Asks for at most one match. An IOException leaves the list empty, and the web
                // fallback below then takes over.
                list = mGeoCoder.getFromLocation(startPoint.latitude, startPoint.longitude, 1);
            } catch (IOException e) {
                Log.e("beldetec", "Exception 2 " + e);
            }
            String addressTemp = "";
            if (null != list && !list.isEmpty()) {
                android.location.Address address = list.get(0);
                if (null != address) {
                    StringBuilder mStringBuilder = new StringBuilder();
                    int index = 0;
                    for (; index < address.getMaxAddressLineIndex(); index++) {
                        mStringBuilder.append(address.getAddressLine(index) + " ");
                    }

                    selectedLocationTV.setText(mStringBuilder.toString());
                    addressTemp = mStringBuilder.toString();
                    try {
                        if (addressTemp == null || addressTemp.equalsIgnoreCase("")) {
                            // Used when the loop produced nothing. A null first line throws here
                            // and is only logged, leaving addressTemp empty.
                            addressTemp = address.getAddressLine(0).toString();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    Logger.i("addressTemp==", addressTemp);
                    city = address.getLocality();
                    postCode = address.getPostalCode();
                    Logger.i(DataParser.class.getSimpleName(), "LOCAL POSTAL_CODE===== " + city);

                }
            }


            // The spinner is hidden only when the device lookup found text. Otherwise it stays up
            // for the web fallback, which hides it itself.
            if (!Validation.isStringNullOrBlank(addressTemp.trim())) {
                progressBar.setVisibility(View.GONE);
            }
            // With no device result, selectedAddress takes whatever the location text already
            // shows, which may be the previous address, until the web lookup replaces it.
            if (Validation.isStringNullOrBlank(addressTemp)) {
                selectedAddress = selectedLocationTV.getText().toString();
                lattitude = "" + startPoint.latitude;
                longitude = "" + startPoint.longitude;

                getAddressFromLatLong(lattitude, longitude);
            } else {
                selectedLocationTV.setText(addressTemp);

                setLocationTextOffset();
                selectedAddress = selectedLocationTV.getText().toString();
                lattitude = "" + startPoint.latitude;
                longitude = "" + startPoint.longitude;
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Saves the current selection as a favourite of the chosen type with the user's access token.
     * On success it takes the server's copy of the address, coordinates and city, keeps the
     * returned record for the result extras, and then confirms through submitResult("1"). Saving
     * therefore also closes the screen once the area check passes.
     */
    private void addAddressToserver() {
        KeyboardUtils.hideKeyboard(AddAddressActivity.this);
        // Without a network the request is not sent and the network error is shown instead.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(AddAddressActivity.this);
        } else {
            ErrorUtils.hideNetworkConnectedError();

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", type);
            map.put("address", selectedAddress);
            map.put("latitude", lattitude);
            map.put("longitude", longitude);
            map.put("city", city);
            showProgressDialog(AddAddressActivity.this, ResourceUtils.getString(R.string.loading_msg));

            AddAddressApi addressApi = new AddAddressApi();
            addressApi.callAddAddressApi(SessionPrefManager.getInstance().getUserAccessToken(), map, new ApiResponseListener<FavouriteAddressChildBean>() {
                @Override
                public void onSuccess(FavouriteAddressChildBean response) {
                    hideProgressDialog(AddAddressActivity.this);
                    favouriteAddressChildBean = response;
                    selectedAddress = favouriteAddressChildBean.getAddress();
                    lattitude = favouriteAddressChildBean.getLattitude();
                    longitude = favouriteAddressChildBean.getLongitude();
                    city = favouriteAddressChildBean.getCity();
                    submitResult("1");
                }

                @Override
                public void onFailure(String exception) {
                    hideProgressDialog(AddAddressActivity.this);
                    ErrorUtils.showApiResponseOnError(AddAddressActivity.this, exception);
                }
            });
        }
    }

    /**
     * Map fragment from the layout. Its getMapAsync call is what leads to onMapReady.
     */
    SupportMapFragment mapFragment;
    private RelativeLayout toolBarRight;
    private ImageView toolbarbackpress;
    private ImageView toolbarRightImag;
    private View view;
    /**
     * Read-only text that shows the current address. When a device lookup finds nothing,
     * getAddress and showMyownLocation copy this text into selectedAddress.
     */
    EditText selectedLocationTV;
    private boolean isbackpress;

    /**
     * Marks the press as coming from the system back key, so back() can leave through the default
     * back handling instead of finish().
     */
    @Override
    public void onBackPressed() {
        isbackpress = true;
        back();
    }


    /**
     * The first back closes an open suggestion list and stays on the screen. Otherwise it leaves:
     * through super.onBackPressed for the system key, or through finish() for the toolbar arrow.
     * isbackpress is cleared only in the leaving branch.
     */
    public void back() {
        if (locationLv.getVisibility() == View.VISIBLE) {
            locationLv.setVisibility(View.GONE);
        } else {
            if (isbackpress) {
                super.onBackPressed();
            } else {
                finish();
            }
            isbackpress = false;
        }
    }

    /**
     * method to show progress dialog
     *
     * @param activity
     * @param msg
     */
    public void showProgressDialog(Context activity, String msg) {
        // Only one HUD exists at a time. A second call while one is showing returns at once, so
        // overlapping requests share one dialog, and the first hideProgressDialog closes it for
        // all of them.
        if (pDialog != null && pDialog.isShowing()) {
            return;
        }
        try {
            pDialog = ProgressHUD.show(activity, false, msg);
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * method to hide progress dialog
     *
     * @param activity
     */
    public void hideProgressDialog(Context activity) {
        // Closes the HUD only if it is showing. A call with no HUD, or with one already closed,
        // does nothing, so duplicate hides from several callbacks are harmless.
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog.dismiss();
                }

            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Opens the save-favourite dialog for the current selection and refuses when no address is
     * chosen. The Home, Office and Other buttons act as a single choice: each sets type,
     * highlights itself and resets the other two. Other also swaps the fixed address label for a
     * text field whose content becomes the type.
     */
    private void openTypeOfAddressDialog() {
        if (Validation.isStringNullOrBlank(selectedAddress)) {
            ErrorUtils.showValidationError(AddAddressActivity.this, ResourceUtils.getString(R.string.error_select_address));
            return;
        }
        final Dialog slidDialog = new Dialog(AddAddressActivity.this);


        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled or closed by tapping outside, so it closes only through
        // Save or Cancel.
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.select_type_of_address);
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The dialog is 80 pixels narrower than the display, which leaves a margin on both sides.
        int width = getWindowManager().getDefaultDisplay().getWidth() - 80;
        slidDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);


        TextView tvCancelAddress = (TextView) slidDialog.findViewById(R.id.tv_cancel_address);
        TextView tvSaveAddress = (TextView) slidDialog.findViewById(R.id.tv_save_address);
        final TextView tvTypeHome = (TextView) slidDialog.findViewById(R.id.tv_type_home);
        final TextView tvTypeOffice = (TextView) slidDialog.findViewById(R.id.tv_type_office);
        final TextView tvTypeOther = (TextView) slidDialog.findViewById(R.id.tv_type_other);
        final TextView tvAddress = (TextView) slidDialog.findViewById(R.id.tv_address);
        final EditText edittextAddress = (EditText) slidDialog.findViewById(R.id.edittext_address);
        final LinearLayout layoutAddressEdittext = (LinearLayout) slidDialog.findViewById(R.id.layout_address_edittext);

        tvAddress.setText(selectedAddress);

        final Drawable rectangleGreen = ResourceUtils.getDrawable(R.drawable.rectangle_blue);
        final Drawable shadowNormalBackground = ResourceUtils.getDrawable(R.drawable.shadow_normal_background);

        tvTypeHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "Home";

                if (Build.VERSION.SDK_INT >= 16) {
                    tvTypeOffice.setBackground(shadowNormalBackground);
                    tvTypeOther.setBackground(shadowNormalBackground);
                    tvTypeHome.setBackground(rectangleGreen);

                } else {
                    tvTypeOffice.setBackgroundDrawable(shadowNormalBackground);
                    tvTypeOther.setBackgroundDrawable(shadowNormalBackground);
                    tvTypeHome.setBackgroundDrawable(rectangleGreen);

                }
                tvTypeHome.setTextColor(ResourceUtils.getColor(R.color.white));
                tvTypeOffice.setTextColor(ResourceUtils.getColor(R.color.sea_green));
                tvTypeOther.setTextColor(ResourceUtils.getColor(R.color.sea_green));


                layoutAddressEdittext.setVisibility(View.GONE);
                tvAddress.setVisibility(View.VISIBLE);
            }
        });

        tvTypeOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "Office";

                if (Build.VERSION.SDK_INT >= 16) {
                    tvTypeOffice.setBackground(rectangleGreen);
                    tvTypeOther.setBackground(shadowNormalBackground);
                    tvTypeHome.setBackground(shadowNormalBackground);

                } else {
                    tvTypeOffice.setBackgroundDrawable(rectangleGreen);
                    tvTypeOther.setBackgroundDrawable(shadowNormalBackground);
                    tvTypeHome.setBackgroundDrawable(shadowNormalBackground);

                }

                tvTypeHome.setTextColor(ResourceUtils.getColor(R.color.sea_green));
                tvTypeOffice.setTextColor(ResourceUtils.getColor(R.color.white));
                tvTypeOther.setTextColor(ResourceUtils.getColor(R.color.sea_green));

                layoutAddressEdittext.setVisibility(View.GONE);
                tvAddress.setVisibility(View.VISIBLE);
            }
        });

        tvTypeOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "Other";
                if (Build.VERSION.SDK_INT >= 16) {
                    tvTypeOffice.setBackground(shadowNormalBackground);
                    tvTypeOther.setBackground(rectangleGreen);
                    tvTypeHome.setBackground(shadowNormalBackground);

                } else {
                    tvTypeOffice.setBackgroundDrawable(shadowNormalBackground);
                    tvTypeOther.setBackgroundDrawable(rectangleGreen);
                    tvTypeHome.setBackgroundDrawable(shadowNormalBackground);

                }

                tvTypeHome.setTextColor(ResourceUtils.getColor(R.color.sea_green));
                tvTypeOffice.setTextColor(ResourceUtils.getColor(R.color.sea_green));
                tvTypeOther.setTextColor(ResourceUtils.getColor(R.color.white));


                layoutAddressEdittext.setVisibility(View.VISIBLE);
                tvAddress.setVisibility(View.GONE);
            }
        });

        tvSaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visible text field means Other was chosen. Its text must be non-blank and then
                // becomes type; the field shows an error and the dialog stays open while it is
                // blank.
                if (layoutAddressEdittext.getVisibility() == View.VISIBLE) {
                    if (Validation.isStringNullOrBlank(edittextAddress.getText().toString())) {
                        edittextAddress.setError(ResourceUtils.getString(R.string.error_type_address));
                    } else {
                        slidDialog.dismiss();
                        type = "" + edittextAddress.getText().toString();
                        addAddressToserver();
                    }
                } else {
                    // For Home or Office the type set by the button tap is saved as it is.
                    slidDialog.dismiss();
                    addAddressToserver();
                }
            }
        });

        tvCancelAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });

        slidDialog.show();
    }

    /**
     * Rebuilds the item title with a span that sets the asset font across its full length. The
     * font file is loaded again on every call.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MUSEOSANS-300_0.OTF");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Builds the star popup with two items: add to favourites (id 0) and favourite list (id 1).
     * The ids given to add() must match the cases in the click switch. A failed setup is logged
     * and leaves popup null.
     */
    public void initPopupMenuHeaderRight() {
        popup = null;
        try {
            popup = new PopupMenu(AddAddressActivity.this, toolBarRight);
            Menu popupMenu = popup.getMenu();
            try {
                // make the menu icons visible through the hidden menu setter
                final Method method = popupMenu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", boolean.class);
                // The menu's icon setter is not public API, so it is reached by reflection. If it
                // cannot be found or called, the exception is logged and the menu is still built,
                // just without icons.
                method.setAccessible(true);
                method.invoke(popupMenu, true);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            addToFavouriteMenuItem = popupMenu.add(0, 0, 0, "" + ResourceUtils.getString(R.string.add_to_favourite));
            applyFontToMenuItem(addToFavouriteMenuItem);

            favouriteListMenuItem = popupMenu.add(0, 1, 1, "" + ResourceUtils.getString(R.string.favourite_list));
            applyFontToMenuItem(favouriteListMenuItem);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 0:
                            openTypeOfAddressDialog();
                            break;
                        case 1:
                            openFavouriteDialog();
                            break;
                        default:
                            break;
                    }
                    // Returns true for every item, marking the click as handled even for ids the
                    // switch ignores.
                    return true;


                }
            });
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    Log.e("FASLA_CUSTOMER", "onDismiss");
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Shows the favourites in a full-screen dialog and fetches them from the server. A success
     * replaces listParent and builds the list. The failures "null" and "no address found" count as
     * empty and reuse the listParent from any earlier fetch, or show the empty text if there was
     * none. Any other failure is shown as an error.
     */
    private void openFavouriteDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragmet_favourite_add_swipe);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.very_light_gray)));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Not cancellable, so the toolbar's left area is the only way out besides picking an
            // address.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            final TextView textEmptyResult = (TextView) dialog.findViewById(R.id.text_empty_result);
            final SwipeMenuExpandableListView expListView = (SwipeMenuExpandableListView) dialog.findViewById(R.id.lvExpFrag);

            final Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar_favorite_address);
            final TextView headerTextView = (TextView) toolbar.findViewById(R.id.hedertextview);
            final RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
            RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
            // These assignments point the activity's toolbarRightImag and toolbarbackpress fields
            // at the dialog's views. After this, those fields no longer refer to the activity's
            // own toolbar.
            toolbarRightImag = (ImageView) toolbar.findViewById(R.id.imageView_right);
            toolbarbackpress = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);

            toolBarRight.setVisibility(View.GONE);
            headerTextView.setText(getResources().getString(R.string.favourite_address));
            toolbarRightImag.setImageResource(R.mipmap.add_address_map);

            toolbarbackpress.setImageResource(R.mipmap.cross);
            toolBarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // The HUD is created with the dialog's context so it appears above the full-screen
            // dialog.
            showProgressDialog(dialog.getContext(), ResourceUtils.getString(R.string.loading_msg));
            GetAddressApi getAddressApi = new GetAddressApi();
            getAddressApi.callGetAddressApi(SessionPrefManager.getInstance().getUserAccessToken(), new ApiResponseListener<ArrayList<FavouriteAddressGroupBean>>() {
                @Override
                public void onSuccess(ArrayList<FavouriteAddressGroupBean> response) {
                    hideProgressDialog(dialog.getContext());
                    listParent = response;
                    setAdapter(expListView, textEmptyResult, dialog);
                }

                @Override
                public void onFailure(String exception) {
                    hideProgressDialog(dialog.getContext());

                    if (exception.equals("null") || exception.equalsIgnoreCase("no address found")) {
                        setAdapter(expListView, textEmptyResult, dialog);

                    } else {
                        ErrorUtils.showApiResponseOnError(AddAddressActivity.this, exception);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Rebuilt by every setAdapter call. The delete handler notifies it after changing listParent.
     */
    FavouriteAddressAdapterNew listAdapter = null;

    /**
     * Binds listParent to the swipe list, or shows the empty text when there is nothing to show.
     * Deleting asks for confirmation, removes the favourite on the server by its id and then
     * mirrors the removal in listParent. Tapping an address selects it and confirms at once.
     */
    private void setAdapter(final SwipeMenuExpandableListView expListView, TextView textEmptyResult, final Dialog dialog) {
        if (listParent != null && !listParent.isEmpty()) {
            textEmptyResult.setVisibility(View.GONE);
            listAdapter = new FavouriteAddressAdapterNew(AddAddressActivity.this, listParent, new FavouriteAddressAdapterNew.EditListener() {
                @Override
                public void onDelete(final int groupPos, final int childPos) {
                    DialogUtils.showConfirmationDialog(AddAddressActivity.this, ResourceUtils.getString(R.string.remove_address_confirm_msg), new DialogUtils.ConfirmationDialogListener() {
                        @Override
                        public void onConfirmed() {
                            if (!Validation.isNetworkConnected()) {
                                ErrorUtils.showNetworkConnectedError(AddAddressActivity.this);
                            } else {
                                ErrorUtils.hideNetworkConnectedError();
                                // The id is read when the user confirms, using the positions
                                // captured when delete was tapped, so listParent must not have
                                // changed in between.
                                String id = listParent.get(groupPos).getChildList().get(childPos).getId();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", id);
                                showProgressDialog(AddAddressActivity.this, ResourceUtils.getString(R.string.loading_msg));
                                RemoveAddressApi api = new RemoveAddressApi();
                                api.callRemoveAddressApi(SessionPrefManager.getInstance().getUserAccessToken(), map, new ApiResponseListener<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        hideProgressDialog(AddAddressActivity.this);
                                        FavouriteAddressGroupBean favouriteAddressGroupBean = listParent.get(groupPos);
                                        ArrayList<FavouriteAddressChildBean> childList = favouriteAddressGroupBean.getChildList();
                                        // Removes the child only if the position is still inside
                                        // the list. A group left with no children is dropped
                                        // entirely, so the positions of later groups move down by
                                        // one.
                                        if (childList != null && childPos < childList.size()) {
                                            childList.remove(childPos);
                                        }
                                        if (!childList.isEmpty()) {
                                            favouriteAddressGroupBean.setChildList(childList);
                                            listParent.set(groupPos, favouriteAddressGroupBean);
                                        } else {
                                            listParent.remove(groupPos);
                                        }
                                        // The adapter holds the same listParent object, so
                                        // notifying it is enough to redraw after the change.
                                        listAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String exception) {
                                        hideProgressDialog(AddAddressActivity.this);
                                        ErrorUtils.showApiResponseOnError(AddAddressActivity.this, exception);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCanceled() {
                            Log.e("FASLA_CUSTOMER", "onCanceled");
                        }
                    });
                }
            });

            expListView.setAdapter(listAdapter);
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // Returning false keeps the default expand-and-collapse behaviour on a group
                    // tap.
                    return false;
                }
            });

            // keep only one group expanded at a time
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Starts at -1, so the first expand asks to collapse a group that does not exist.
                // Example: expand group 2, then group 0, and group 2 is collapsed.
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition != previousGroup)
                        expListView.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });


            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    if (dialog != null && dialog.isShowing()) {
                        // The dialog closes before the selection is submitted, so the service-area
                        // error or the closing transition appears over the map screen.
                        dialog.dismiss();
                    }
                    // Taking a favourite uses its stored address, coordinates and city and submits
                    // it at once through the service-area check. A favourite keeps no post code,
                    // so the check gets its city, which the service also takes.
                    selectedAddress = listParent.get(groupPosition).getChildList().get(childPosition).getAddress();
                    lattitude = listParent.get( groupPosition).getChildList().get( childPosition).getLattitude();
                    longitude = listParent.get( groupPosition).getChildList().get(childPosition).getLongitude();
                    city = listParent.get(groupPosition).getChildList().get(childPosition).getCity();
                    postCode = city;

                    submitResult("1");
                    return false;
                }
            });

            // The list view is made visible only once its adapter and listeners are in place.
            listAdapter.notifyDataSetChanged();
            expListView.setVisibility(View.VISIBLE);
        } else {
            // With nothing to show, the expandable list keeps its current visibility and only the
            // empty text is shown.
            textEmptyResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reverse-geocodes a map point with the device Geocoder and shows the spinner while it works.
     * It makes the first address line the selection together with the point's coordinates, city
     * and post code. If the device lookup finds nothing, it falls back to the web lookup.
     */
    public void getAddress(LatLng startPoint) {
        progressBar.setVisibility(View.VISIBLE);
        try {

            if (aLocale == null) {
                aLocale = new Locale("en");
            }
            final Geocoder mGeoCoder = new Geocoder(this, aLocale);
            List<Address> list = new ArrayList<Address>();
            try {
                list = mGeoCoder.getFromLocation(startPoint.latitude, startPoint.longitude, 1);
            } catch (IOException e) {
                Log.e("beldetec", "Exception 2 " + e);
            }
            String fullAdd = "";

            String addressTemp = "";
            if (null != list && !list.isEmpty()) {
                android.location.Address address = list.get(0);
                fullAdd = list.get(0).getFeatureName() + ", " + list.get(0).getLocality() + ", " + list.get(0).getAdminArea() + ", " + list.get(0).getCountryName();
                if (null != address) {
                    StringBuilder mStringBuilder = new StringBuilder();
                    int index = 0;
                    // The same loop as in showMyownLocation: the line at getMaxAddressLineIndex()
                    // is not added, and a single-line address relies on the line-0 fallback below.
                    for (; index < address.getMaxAddressLineIndex(); index++) {
                        mStringBuilder.append(address.getAddressLine(index) + " ");
                    }

                    selectedLocationTV.setText(mStringBuilder.toString());
                    addressTemp = mStringBuilder.toString();
                    try {
                        if (addressTemp == null || addressTemp.equalsIgnoreCase("")) {
                            addressTemp = address.getAddressLine(0).toString();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    Logger.i("addressTemp==", addressTemp);
                    // City and post code come from the device result. If the text ends up blank,
                    // the web fallback overwrites them.
                    city = address.getLocality();
                    postCode = address.getPostalCode();
                    Logger.i(DataParser.class.getSimpleName(), "LOCAL POSTAL_CODE===== " + city);

                }
            }


            // Trimming means an address made only of the separator spaces still counts as blank,
            // so the spinner keeps running.
            if (!Validation.isStringNullOrBlank(addressTemp.trim())) {
                progressBar.setVisibility(View.GONE);
            }
            if (Validation.isStringNullOrBlank(addressTemp)) {
                selectedAddress = selectedLocationTV.getText().toString();
                lattitude = "" + startPoint.latitude;
                longitude = "" + startPoint.longitude;
                // no local result, fall back to the web geocoder
                getAddressFromLatLong(lattitude, longitude);
            } else {
                // The point itself, not the geocoder's match, becomes the stored coordinates, so
                // the result is exactly the map centre.
                selectedLocationTV.setText(addressTemp);
                setLocationTextOffset();
                selectedAddress = selectedLocationTV.getText().toString();
                lattitude = "" + startPoint.latitude;
                longitude = "" + startPoint.longitude;
            }

        } catch (Exception e) {
            // Any other failure is logged and the spinner hidden, and the previous selection is
            // kept.
            ExceptionHandler.printStackTrace(e);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the location providers each time the screen becomes visible, so the prompt reflects
     * changes made in settings while the app was away.
     */
    @Override
    protected void onStart() {
        super.onStart();

        checkgps();
    }

    /**
     * Shows the app-wide prompt to turn location on when both the network and the GPS providers
     * are off, and hides it as soon as either one is on.
     */
    public void checkgps() {
        try {
            LocationManager lm;
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!network_enabled && !gps_enabled) {
                //open dialog

                MainApplication.getInstance().displayPromptForEnablingGPSSecond(AddAddressActivity.this);

            } else {
                MainApplication.getInstance().hideGpsEnablDialog();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Checks the providers again whenever the system reports a provider change, so the prompt
     * follows settings changes while the screen is shown.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                checkgps();
            }
        }
    };
    /**
     * Tracks whether gpsReceiver is registered, so that it is never registered twice and never
     * unregistered when it is not registered; the second of these throws IllegalArgumentException.
     */
    boolean isReceiverRegistered;

    public void registerReceiver() {

        if (!isReceiverRegistered) {
            registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            isReceiverRegistered = true;
        }

    }

    public void unRegisterReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(gpsReceiver);
            isReceiverRegistered = false;

        }
    }

    /**
     * Registering in onResume and unregistering in onPause limits the receiver to the time the
     * screen is in the foreground; onStart's direct check covers what it misses.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiver();
    }
}
