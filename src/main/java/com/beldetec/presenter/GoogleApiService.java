/*
 * Holds Google Maps and Places URL prefixes for building search, geocode and map links. It also
 * declares one Retrofit GET that looks up an address by coordinates. Query-style constants end in
 * "?", "=" or "loc:", so parameters are appended straight after them.
 */
package com.beldetec.presenter;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleApiService {

    String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    String GEOCODE_API = "https://maps.google.com/maps/api/geocode/json?";
    String AUTOCOMPLETE_SEARCH = PLACES_API_BASE + "/autocomplete/json?";//search with given query
    String NEAR_BY_SEARCH = PLACES_API_BASE + "/nearbysearch/json?";//search nearby places
    String MAPS_PLACE_LINK = "https://www.google.co.in/maps/place/";
    String MAPS_SEARCH_LINK = "https://www.google.co.in/maps/search/";
    String MAPS_QUERY_LINK = "https://maps.google.com/?q=";
    String MAPS_LOCATION_LINK = "https://maps.google.com/maps?q=loc:";
    String MAPS_LINK = "https://maps.google.com/maps?";


    @GET("json")
    String getGeocodeApi(@Query("latlng") String latlng, @Query("sensor") String sensor);


}
