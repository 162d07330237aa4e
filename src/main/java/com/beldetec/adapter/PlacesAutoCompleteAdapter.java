/*
 * Backs a place search box. As the user types, the Filter built in getFilter either pulls
 * coordinates out of a pasted map link or queries the Places autocomplete web service. Matching
 * places are shown in rows that reuse PlaceAdapter's layout and holder. performFiltering runs on
 * the Filter's worker thread and reports straight to the PlaceListener: onPlaceSearch for text
 * searches and onPlaceSearchLink for recognised links. publishResults then runs on the UI thread
 * and stores the new list in resultList, which getCount, getItem and getView read.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.bean.Place;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.util.Constant;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.ServerAddress;
import com.beldetec.util.Validation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<Place> implements Filterable {

    private static final String LOG_TAG = "" + PlacesAutoCompleteAdapter.class.getSimpleName();

    /**
     * Null until the first filter run or setResultList call. getCount treats null as empty, while
     * getItem would throw on it.
     */
    private ArrayList<Place> resultList;
    private Context mContext;
    ViewHolder mHolder;
    /**
     * Its callbacks are made from performFiltering, so they arrive on the filter's worker thread,
     * not the UI thread.
     */
    private PlaceListener placeListener;
    private boolean isListAutocomplete;



    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId,PlaceListener placeListener,boolean isListAutocomplete) {
        // The ArrayAdapter's own item store stays empty, because getCount, getItem and getView are
        // overridden to read resultList instead.
        super(context, textViewResourceId);
        this.mContext = context;
        LayoutInflater.from(context);
        this.placeListener=placeListener;
        this.isListAutocomplete= isListAutocomplete;
    }

    /**
     * Clears the current list object in place rather than replacing it, and sends no change
     * notification. The object is the same one performFiltering passed to onPlaceSearch, so any
     * reference kept from that call also sees an empty list.
     */
    public void emptyList(){

        if(resultList!=null && !resultList.isEmpty()){
            resultList.clear();
        }

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        PlaceAdapter.ViewHolderItem viewHolder;
      // Uses the same recycling as PlaceAdapter.getView: a new row is inflated and its holder
      // cached in the tag only when no convert view is given.
      if (view == null) {
            viewHolder = new PlaceAdapter.ViewHolderItem();

            LayoutInflater inflater = (LayoutInflater) (mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(R.layout.location_item_xml, viewGroup, false);

            viewHolder.loc_name = (TextView) view.findViewById(R.id.loc_name);
            viewHolder.loc_address =(TextView) view.findViewById(R.id.loc_address);

            view.setTag(viewHolder);

        }else{
            viewHolder = (PlaceAdapter.ViewHolderItem) view.getTag();
        }

        // Guards against a row being requested after resultList was cleared or set to null. In
        // that case the exception is logged and the row is returned without new text.
        try{
            String name = resultList.get(i).getName();
            String address = resultList.get(i).getFormattendAddress();

            if(!Validation.isStringNullOrBlank(name)){
                name = name.trim();
            }
            if(!Validation.isStringNullOrBlank(address)){
                address = address.trim();
            }

            viewHolder.loc_name.setText(name);
            viewHolder.loc_address.setText(address);


        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }

        return view;
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public Place  getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Built here and handed to the field in publishResults, so getCount and getView on
                // the UI thread never see it change under them.
                ArrayList<Place> resultList = null;
                FilterResults filterResults = new FilterResults();
                // Retrieve the autocomplete results.
                try {
                    // A null constraint skips every lookup. The listener gets onPlaceSearch(null),
                    // and the empty FilterResults leave values null and count zero.
                    if (constraint != null) {

                        // Link formats are tried in this order and the first match wins. Each link
                        // branch leaves the list null, so values stays null and count zero, and
                        // the coordinates reach the caller only through onPlaceSearchLink.
                        if(constraint.toString().contains("https://www.google.co.in/maps/place/")){
                            resultList=null;
                            String url = constraint.toString();
                            String deeplinkStr = "https://www.google.co.in/maps/place/";
                            int linkIndex = url.indexOf(deeplinkStr);
                            // Worked example: if the text after the prefix is
                            // Foo/@12.5,77.6,15z/data, then atIndex is 3 and afterAt is
                            // 12.5,77.6,15z/data. slash is 14, latLngText is 12.5,77.6,15z/, and
                            // the split passes lat 12.5 and lng 77.6, ignoring the zoom part.
                            int valueIndex = linkIndex + deeplinkStr.length();
                            // Requires some text after the prefix, so a bare prefix makes no
                            // callback.
                            if (valueIndex < url.length()) {
                                try {
                                    String urlMain = url.substring(valueIndex);
                                    int atIndex = urlMain.indexOf("/@");
                                    if(atIndex < urlMain.length()) {
                                        String beforeAt = urlMain.substring(0, atIndex);
                                        String afterAt = urlMain.substring(atIndex + 2);
                                        int slash = afterAt.indexOf("/") + 1;
                                        String latLngText = afterAt.substring(0, slash);
                                        String latLng[] = latLngText.split(",");

                                        try {

                                            placeListener.onPlaceSearchLink(latLng[0], latLng[1]);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }else if(constraint.toString().contains("https://www.google.co.in/maps/search/")){
                            resultList=null;
                            String url = constraint.toString();
                            String deeplinkStr = "https://www.google.co.in/maps/search/";
                            int linkIndex = url.indexOf(deeplinkStr);
                            // Parsed the same way as the place link above, taking the first two
                            // comma parts after /@.
                            int valueIndex = linkIndex + deeplinkStr.length();
                            if (valueIndex < url.length()) {
                                try {
                                    String urlMain = url.substring(valueIndex);
                                    int atIndex = urlMain.indexOf("/@");
                                    if(atIndex < urlMain.length()) {
                                        String beforeAt = urlMain.substring(0, atIndex);
                                        String afterAt = urlMain.substring(atIndex + 2);
                                        int slash = afterAt.indexOf("/") + 1;
                                        String latLngText = afterAt.substring(0, slash);
                                        String latLng[] = latLngText.split(",");

                                        try {

                                            placeListener.onPlaceSearchLink(latLng[0], latLng[1]);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }else if(constraint.toString().contains("https://maps.google.com/?q=")){
                            resultList=null;
                            String url = constraint.toString();
                            String deeplinkStr = "https://maps.google.com/?q=";
                            // In query links the coordinates follow the prefix directly, so
                            // getAddress splits the rest of the text on a comma; the loc: form
                            // below is handled the same way.
                            getAddress(url, deeplinkStr,",");
                        }else if(constraint.toString().contains("https://maps.google.com/maps?q=loc:")){
                            resultList=null;
                            String url = constraint.toString();
                            String deeplinkStr = "https://maps.google.com/maps?q=loc:";
                            getAddress(url, deeplinkStr,",");

                        }else if(constraint.toString().contains("https://maps.google.com/maps?")
                                && constraint.toString().contains("&q=")){

                            // Handles links whose location sits in a later q parameter, such as
                            // maps?ll=…&q=12.9+77.6&z=15. Here locString is everything after &q=,
                            // which is 12.9+77.6&z=15.
                            try {
                                resultList=null;
                                String url = constraint.toString();
                                String deeplinkStr ="&q=";
                                int linkIndex = url.indexOf(deeplinkStr);
                                int valueIndex = linkIndex + deeplinkStr.length();
                                String locString = null;
                                if (valueIndex > 0 && valueIndex < url.length()) {

                                    locString = url.substring(valueIndex);

                                    // For &q=12.9,77.6 this split gives 12.9 and 77.6, which the
                                    // second branch below passes straight to the listener.
                                    String[] mLocSplitArray = locString.split(",");
                                    try {
                                        // Handles the plus-separated form. The first comma part is
                                        // cut at the first & to drop later parameters, each +
                                        // becomes a #@ marker, and splitting on #@ turns
                                        // 12.9+77.6&z=15 into 12.9 and 77.6.
                                        if(mLocSplitArray!=null && mLocSplitArray.length>0
                                                && mLocSplitArray[0].contains("+")){
                                            String mNewLocString="";
                                            String[] mAmpSplitArray = mLocSplitArray[0].split("&");
                                            if(mAmpSplitArray!=null && mAmpSplitArray.length>0
                                                    && mAmpSplitArray[0].contains("+")){
                                                mNewLocString = mAmpSplitArray[0].replace("+", "#@");
                                            }else {
                                                mNewLocString = mLocSplitArray[0].replace("+", "#@");
                                            }
                                            String[] coordinates = mNewLocString.split("#@");
                                            placeListener.onPlaceSearchLink(coordinates[0], coordinates[1]);
                                        }

                                        else if(mLocSplitArray!=null && mLocSplitArray.length>0) {

                                            try{
                                                // Needs at least two comma parts. With only one, the
                                                // index error is caught and no callback is made.
                                                placeListener.onPlaceSearchLink(mLocSplitArray[0], mLocSplitArray[1]);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        else if(mLocSplitArray!=null && mLocSplitArray.length>0){

                                        }else {
                                            String mNewLocString = locString.replace("+", "#@");
                                            String[] locSplitArray = mNewLocString.split("#@");
                                            if(locSplitArray!=null && locSplitArray.length>1) {
                                                try {
                                                    placeListener.onPlaceSearchLink(locSplitArray[0], locSplitArray[1]);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{

                            // For plain text, the web service is queried, and the result, which is
                            // null if the request fails, is reported to the listener before it is
                            // published.
                            resultList = autocomplete(constraint.toString());
                            if(placeListener!=null){

                                placeListener.onPlaceSearch(resultList);
                            }
                        }

                        filterResults.values = resultList;
                        // count is set only for list autocomplete. Otherwise it keeps the
                        // FilterResults default of zero, so publishResults calls
                        // notifyDataSetInvalidated even when values holds places.
                        if(isListAutocomplete){

                            if(resultList!=null) {
                                filterResults.count = resultList.size();
                            }else{
                                filterResults.count = 0;
                            }
                        }
                    }else {

                        if(placeListener!=null){
                            placeListener.onPlaceSearch(null);
                        }
                    }
                }catch (Exception e){
                    // Any other exception, including one thrown by a listener callback or by
                    // coordinate parsing inside autocomplete, is logged here, and the
                    // FilterResults filled so far is still returned.
                    e.printStackTrace();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is stored whatever the count. Only the notification differs: changed
                // when count is positive, invalidated otherwise.
                resultList = results != null ? (ArrayList<Place>) results.values : null;
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    public class ViewHolder {
        public TextView name;
        public ImageView image;
    }

    public interface PlaceListener{
        public void onPlaceSearch(ArrayList<Place> searchPlaceList);

        public void onPlaceSearchLink(String lat, String lng);

    }

    /**
     * Takes the text after the first occurrence of deeplinkStr, trims it, and passes the first two
     * latlngSplitter-separated parts to onPlaceSearchLink as latitude and longitude. For a
     * remainder of 12.97,77.59 with a comma splitter, the callback gets 12.97 and 77.59. With
     * fewer than two parts, the index error is caught and logged and no callback is made. Callers
     * check that the prefix is present before calling.
     */
    public void getAddress(String url,String deeplinkStr,String latlngSplitter){
        try {

            int linkIndex = url.indexOf(deeplinkStr);
            int valueIndex = linkIndex + deeplinkStr.length();
            if (linkIndex < url.length()) {
                try {
                    String urlMain = url.substring(valueIndex);
                    urlMain = urlMain.trim();
                    String[] locCoordinates;
                    locCoordinates = urlMain.split(latlngSplitter);

                    try {

                        placeListener.onPlaceSearchLink(locCoordinates[0], locCoordinates[1]);

                    } catch (Exception e) {
                        try {
                            ExceptionHandler.printStackTrace(e);
                        }catch (Exception ex){
                            ExceptionHandler.printStackTrace(ex);
                        }
                    }
                } catch (Exception e) {
                    try {
                        ExceptionHandler.printStackTrace(e);
                    }catch (Exception ex){
                        ExceptionHandler.printStackTrace(ex);
                    }
                }
            }
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }

    }

    public ArrayList<Place> getResultList() {
        return resultList;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for rows
     * to refresh.
     */
    public void setResultList(ArrayList<Place> resultList) {
        this.resultList = resultList;
    }

    /**
     * Requests predictions biased to the device location saved in session preferences, within
     * Constant.PROXIMITY_RADIUS, and reads the whole response body. Each prediction becomes a
     * Place holding its description as the formatted address, plus its place id. Returns null when
     * the URL is malformed or the connection fails.
     */
    private ArrayList<Place> autocomplete(String input) {
        ArrayList<Place> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            // The stored coordinates must parse as numbers. A NumberFormatException is not among
            // the catches below, so it propagates up to performFiltering's catch-all.
            double latitude =Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude());
            double longitude =Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude());
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?");
            sb.append("key=" + ResourceUtils.getString(R.string.googleApiKey));
            // Encodes the typed text as UTF-8 so spaces and symbols survive in the query string.
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            sb.append("&location="+latitude+"," + longitude);
            sb.append("&radius=" + Constant.PROXIMITY_RADIUS);

            URL url = new URL(ServerAddress.of(sb.toString()));

            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];

            // Reads 1024-character chunks until end of stream, appending only the characters
            // actually read each time.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);

            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<Place>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {

                Place place = new Place();
                place.setFormattendAddress(predsJsonArray.getJSONObject(i).getString("description"));
                place.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                resultList.add(place);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

}
