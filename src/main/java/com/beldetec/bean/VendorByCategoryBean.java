/*
 * Holds one row of a shop list: the shop's details as text, taken as received, plus two list-only
 * fields, emptyResultMessage and footerview. These let the same type also stand for a placeholder
 * row. Code that shows the list can tell a real shop from the load-more row through
 * isFooterview(), and an empty result from a filled one through the message.
 */
package com.beldetec.bean;

import java.io.Serializable;

/**
 * One shop in a list. footerview marks the extra row that loads more; emptyResultMessage
 * is the text shown when a list comes back empty.
 */
public class VendorByCategoryBean implements Serializable {

    String id;
    String business_name;
    /**
     * owner_name and categoryName, like latitude and longitude, have setters only, so outside the
     * package they are written but not read back.
     */
    String owner_name;
    String categoryName;
    String image;
    String address;
    /**
     * The coordinates are kept apart from distance. Nothing here computes distance from them, so
     * the two can disagree if only one is updated.
     */
    String latitude;
    String longitude;
    /**
     * distance and time are stored as given text; this class neither computes nor formats them.
     */
    String distance;
    String time;
    /**
     * opening_time, closing_time and is_open are stored separately and never checked against each
     * other. is_open does not follow from the two times here.
     */
    String opening_time;
    String closing_time;
    /**
     * The yes/no values, namely is_open, is_free_delivery, isFavorite and location_hide, are
     * strings, not booleans. Whatever text means true is decided where they are read.
     */
    String is_open;
    String is_free_delivery;
    String isFavorite;
    /**
     * fav_count and average_rating are text too, so sorting or arithmetic on them needs parsing
     * first.
     */
    String fav_count;
    String average_rating;
    String restaurant_detail;
    String location_hide;
    String emptyResultMessage;
    /**
     * footerview defaults to false, so rows filled from shop data are ordinary rows unless set. A
     * row with it true carries no shop data unless some is set, and its getters then return null.
     */
    boolean footerview;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public String getClosing_time() {
        return closing_time;
    }

    public void setClosing_time(String closing_time) {
        this.closing_time = closing_time;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getIs_free_delivery() {
        return is_free_delivery;
    }

    public void setIs_free_delivery(String is_free_delivery) {
        this.is_free_delivery = is_free_delivery;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getFav_count() {
        return fav_count;
    }

    public void setFav_count(String fav_count) {
        this.fav_count = fav_count;
    }

    public String getAverage_rating() {
        return average_rating;
    }

    public void setAverage_rating(String average_rating) {
        this.average_rating = average_rating;
    }

    public String getRestaurant_detail() {
        return restaurant_detail;
    }

    public void setRestaurant_detail(String restaurant_detail) {
        this.restaurant_detail = restaurant_detail;
    }

    public String getLocation_hide() {
        return location_hide;
    }

    public void setLocation_hide(String location_hide) {
        this.location_hide = location_hide;
    }

    public String getEmptyResultMessage() {
        return emptyResultMessage;
    }

    public void setEmptyResultMessage(String emptyResultMessage) {
        this.emptyResultMessage = emptyResultMessage;
    }

    public boolean isFooterview() {
        return footerview;
    }

    public void setFooterview(boolean footerview) {
        this.footerview = footerview;
    }
}
