/*
 * Turns JSON text from place search and geocoding responses into Place beans or single address
 * fields. parse walks the results array through getPlaces and getPlace, building one Place per
 * element, while the geocode methods read only the first result. Parse errors are logged and
 * turned into an empty list, a partly filled Place or an empty string rather than thrown, so
 * callers must check for missing values instead of relying on exceptions. The class keeps no state
 * between calls.
 */
package com.beldetec.util;

import android.util.Log;

import com.beldetec.bean.Place;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    public DataParser() {
    }

    /**
     * Returns an empty list, never null, when the response is blank, is not JSON, or has no
     * results array; for example the text {"results":[]} has length 0 and so gives an empty list.
     */
    public List<Place> parse(String response) {
        if (Validation.isStringNullOrBlank(response)) {
            return new ArrayList<>();
        }
        JSONArray array = null;
        try {
            Log.d("Places", "parse = " + response);
            JSONObject jsonobject = new JSONObject(response);
            array = jsonobject.getJSONArray("results");
        } catch (JSONException e) {
            Log.d("Places", "parse error");
            e.printStackTrace();
        }

        if (array != null && array.length() > 0) {
            return getPlaces(array);
        } else {
            return new ArrayList<>();
        }

    }



    /**
     * Builds one Place per array element, in order; if reading an element throws JSONException it
     * is logged and skipped, so the list can be shorter than the array.
     */
    private List<Place> getPlaces(JSONArray jsonArray) {
        List<Place> placesList = new ArrayList<>();
        if (jsonArray == null) {
            return placesList;
        }

        int placesCount = jsonArray.length();
        Place place = null;
        Log.d("Places", "getPlaces");

        for (int i = 0; i < placesCount; i++) {
            try {
                place = getPlace((JSONObject) jsonArray.get(i));
                placesList.add(place);
                Log.d("Places", "Adding places");

            } catch (JSONException e) {
                Log.d("Places", "Error in Adding places");
                e.printStackTrace();
            }
        }
        return placesList;


    }


    /**
     * Reads name, address, coordinates and reference first and sets them only after all of these
     * succeed. A missing geometry, location or reference jumps to the catch and returns a Place
     * with none of them set, while a missing name falls back to -NA-.
     */
    private Place getPlace(JSONObject jobj) {
        Place place = new Place();
        Log.d("getPlace", "Entered");
        try {
            String placeName = "-NA-";
            String address;
            double latitude;
            double longitude;
            String reference;

            if (!jobj.isNull("name")) {
                placeName = jobj.getString("name");
            }
            // Prefers vicinity; when that is null or absent, optString returns formatted_address,
            // or an empty string if that is absent too.
            address = jobj.isNull("vicinity") ? jobj.optString("formatted_address") : jobj.getString("vicinity");

            latitude = jobj.getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");
            longitude = jobj.getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");
            reference = jobj.getString("reference");

            place.setName(placeName);
            place.setLat(latitude);
            place.setLonge(longitude);
            place.setReference(reference);
            place.setFormattendAddress(address);


            // Icon and id sit in their own try, so lacking either keeps the fields already set; if
            // icon fails, id is not read.
            try {
                place.setIconUrl(jobj.getString("icon"));
                place.setId(jobj.getString("id"));
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
            Log.d("getPlace", "Putting Places");

        } catch (JSONException e) {
            Log.d("getPlace", "Error");
            e.printStackTrace();
        }
        return place;
    }

    /**
     * Returns a Place holding only the latitude and longitude of the first result. If the results
     * array is empty or lacks geometry, the JSONException is caught and the Place comes back
     * without coordinates. The response must not be null, since only JSONException is handled
     * here.
     */
    public Place getDataFromGeocode(String response) {
        Place place = new Place();
        JSONObject resobj = new JSONObject();
        try {

            String responseUTF = response;
            try {
                // Encodes to UTF-8 bytes and decodes them with the platform default charset; on an
                // encoding error the error is logged and the original text is kept.
                responseUTF = new String(responseUTF.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);
            }

            resobj = new JSONObject(responseUTF.trim());
            double longitude = ((JSONArray) resobj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double latitude = ((JSONArray) resobj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            Log.d("latitude", "" + latitude);
            Log.d("longitude", "" + longitude);

            place.setLat(latitude);
            place.setLonge(longitude);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }

    /**
     * Fills coordinates, address, postal code and locality from the first result. If the
     * coordinates cannot be read, nothing is set. If only the address part fails, the coordinates
     * are still kept, because that part has its own catch.
     */
    public Place getAddressFromGeocode(String response) {
        Place place = new Place();
        JSONObject resobj = new JSONObject();
        try {

            String responseUTF = response;
            try {
                responseUTF = new String(responseUTF.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);

            }

            resobj = new JSONObject(responseUTF.trim());
            double longitude = ((JSONArray) resobj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double latitude = ((JSONArray) resobj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

            try {
                JSONObject jsonObj = ((JSONArray) resobj.get("results")).getJSONObject(0);
                if (jsonObj != null) {
                    if (!jsonObj.isNull("vicinity")) {
                        place.setFormattendAddress(jsonObj.getString("vicinity"));
                    } else {
                        place.setFormattendAddress(jsonObj.optString("formatted_address"));
                    }
                }


                if (jsonObj != null) {
                    // Each component can carry several types. A component whose types include
                    // postal_code sets the zip code, one whose types include locality sets the
                    // locality, and a later match overwrites an earlier one. For example,
                    // components {long_name 10115, types [postal_code]} and {long_name Berlin,
                    // types [locality, political]} give zip code 10115 and locality Berlin.
                    JSONArray addressComponents = jsonObj.getJSONArray("address_components");
                    //Traverse the address components for the postal code and the locality
                    for (int i = 0; i < addressComponents.length(); i++) {
                        JSONArray innertypes = addressComponents.getJSONObject(i)
                                .getJSONArray("types");
                        for (int j = 0; j < innertypes.length(); j++) {
                            if (innertypes.get(j).toString()
                                    .equalsIgnoreCase("postal_code")) {
                                place.setZipcode(addressComponents.getJSONObject(i).getString("long_name"));
                            }if (innertypes.get(j).toString()
                                    .equalsIgnoreCase("locality")) {
                                place.setLocality(addressComponents.getJSONObject(i).getString("long_name"));
                            }

                        }
                    }

                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }


            Log.d("latitude", "" + latitude);
            Log.d("longitude", "" + longitude);

            place.setLat(latitude);
            place.setLonge(longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }

    /**
     * Returns the long_name of the last component typed postal_code in the first result. It
     * returns an empty string when no component matches or when any step fails, including a null
     * response.
     */
    public String getZipCode(String response) {
        String zipCode = "";
        try {
            String responseUTF = response;
            try {
                responseUTF = new String(responseUTF.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);
            }

            JSONObject resobj = new JSONObject(responseUTF.trim());

            JSONObject jsonObj = ((JSONArray) resobj.get("results")).getJSONObject(0);

            try {
                if (jsonObj != null) {
                    JSONArray addressComponents = jsonObj.getJSONArray("address_components");
                    //Traverse the address components for the postal code
                    for (int i = 0; i < addressComponents.length(); i++) {
                        JSONArray innertypes = addressComponents.getJSONObject(i)
                                .getJSONArray("types");
                        for (int j = 0; j < innertypes.length(); j++) {
                            if (innertypes.get(j).toString()
                                    .equalsIgnoreCase("postal_code")) {
                                zipCode = addressComponents.getJSONObject(i).getString("long_name");
                            }

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
        return zipCode;
    }

    /**
     * Does the same walk as getZipCode but matches the locality type; it returns an empty string
     * on any failure or when no component matches.
     */
    public String getLocality(String response) {
        String localityName = "";
        try {

            String responseUTF = response;
            try {
                responseUTF = new String(responseUTF.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);
            }

            JSONObject resobj = new JSONObject(responseUTF.trim());

            JSONObject jsonObj = ((JSONArray) resobj.get("results")).getJSONObject(0);

            try {
                if (jsonObj != null) {
                    JSONArray addressComponents = jsonObj.getJSONArray("address_components");
                    //Traverse the address components for the locality
                    for (int i = 0; i < addressComponents.length(); i++) {
                        JSONArray innertypes = addressComponents.getJSONObject(i)
                                .getJSONArray("types");
                        for (int j = 0; j < innertypes.length(); j++) {
                            if (innertypes.get(j).toString()
                                    .equalsIgnoreCase("locality")) {
                                localityName = addressComponents.getJSONObject(i).getString("long_name");
                            }

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
        return localityName;

    }

}
