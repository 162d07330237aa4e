/*
 * Plain holder for one place's identifiers, name, address and position; only name, address,
 * locality, zipcode and the coordinates have getters.
 */
package com.beldetec.bean;

/**
 * One place found by a Google search or geocode: its name, address and position.
 */
public class Place {

    String id;
    String placeId;
    String reference;
    String name;
    String formattendAddress;
    String locality;
    /**
     * locality and zipcode stay null until set, so callers that display them need to handle null.
     */
    String zipcode;
    String iconUrl;
    /**
     * Coordinates are doubles that default to 0.0, so a place whose position was never set reads
     * as 0,0 instead of failing.
     */
    double lat;
    double longe;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormattendAddress() {
        return formattendAddress;
    }

    public void setFormattendAddress(String formattendAddress) {
        this.formattendAddress = formattendAddress;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLonge() {
        return longe;
    }

    public void setLonge(double longe) {
        this.longe = longe;
    }
}
