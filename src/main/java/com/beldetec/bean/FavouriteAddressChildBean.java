/*
 * Plain holder for one saved address with getters and setters and no validation; every field is a
 * String and stays null until set.
 */
package com.beldetec.bean;

/**
 * One saved address of the user, shown under its type (home, office...).
 */
public class FavouriteAddressChildBean {

    String id;
    String user_id;
    String address;
    String type;
    /**
     * Coordinates are kept as text, so any map or distance use must parse them, and a blank or
     * non-numeric value fails there rather than here.
     */
    String lattitude;
    String longitude;
    String city;
    /**
     * created_at and updated_at can be set but have no getters in this class.
     */
    String created_at;
    String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLattitude() {
        return lattitude;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
