/*
 * Flat holder for one notification: each field is a String with a matching getter and setter, and
 * nothing is parsed, checked or derived here, so a missing value stays null and callers decide how
 * to show it.
 */
package com.beldetec.bean;

/**
 * One notification in the list, with the order, driver and vendor values its detail
 * screens need.
 */
public class NotificationBean {

    /**
     * notification_type is a String, so callers compare it by text with equals rather than by
     * reference.
     */
    String order_id;
    String notification_type;
    String message;
    String order_type;
    String reference_no;
    String detail;
    /**
     * Date and time are kept as separate Strings and never combined or parsed here, so their
     * format is whatever was set.
     */
    String order_date;
    String order_time;
    /**
     * The driver fields are independent: setting one never fills the others, so a partly filled
     * driver record is possible.
     */
    String driver_id;
    String driver_name;
    String driver_number;
    String driver_image;
    /**
     * Arrival time and distance stay as the text they were given; nothing here converts units or
     * checks that they are numbers.
     */
    String expected_arrival_time;
    String distance;
    /**
     * Money values are Strings, so no rounding happens here, and total_amount is not computed from
     * delivery_charges, item_price, shopping_fee and surcharge, so it can disagree with them if
     * set that way.
     */
    String delivery_charges;
    String item_price;
    String shopping_fee;
    String surcharge;
    String total_amount;
    /**
     * driver_entered_amount is stored beside total_amount with no link between the two.
     */
    String driver_entered_amount;
    /**
     * The vendor fields are set one by one like the driver fields, with no check that they belong
     * together.
     */
    String vendor_id;
    String vendor_name;
    String vendor_image;
    String vendor_number;
    String vendor_accepted_time;

    /**
     * Getters return the stored reference as it is, null included.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getReference_no() {
        return reference_no;
    }

    public void setReference_no(String reference_no) {
        this.reference_no = reference_no;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_number() {
        return driver_number;
    }

    public void setDriver_number(String driver_number) {
        this.driver_number = driver_number;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    public String getExpected_arrival_time() {
        return expected_arrival_time;
    }

    public void setExpected_arrival_time(String expected_arrival_time) {
        this.expected_arrival_time = expected_arrival_time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    public void setDelivery_charges(String delivery_charges) {
        this.delivery_charges = delivery_charges;
    }

    public String getItem_price() {
        return item_price;
    }

    public void setItem_price(String item_price) {
        this.item_price = item_price;
    }

    public String getShopping_fee() {
        return shopping_fee;
    }

    public void setShopping_fee(String shopping_fee) {
        this.shopping_fee = shopping_fee;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDriver_entered_amount() {
        return driver_entered_amount;
    }

    public void setDriver_entered_amount(String driver_entered_amount) {
        this.driver_entered_amount = driver_entered_amount;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getVendor_image() {
        return vendor_image;
    }

    public void setVendor_image(String vendor_image) {
        this.vendor_image = vendor_image;
    }

    public String getVendor_number() {
        return vendor_number;
    }

    public void setVendor_number(String vendor_number) {
        this.vendor_number = vendor_number;
    }

    public String getVendor_accepted_time() {
        return vendor_accepted_time;
    }

    public void setVendor_accepted_time(String vendor_accepted_time) {
        this.vendor_accepted_time = vendor_accepted_time;
    }
}
