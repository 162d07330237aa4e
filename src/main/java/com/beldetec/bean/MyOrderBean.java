/*
 * Holds one order as a set of string fields with a getter and setter for each, plus an item list
 * and a footer flag, and can be written with Java serialization. Most setters store their argument
 * unchanged. The setters for total amount, price, delivery charges and estimated price rewrite
 * numeric text through Double parsing, and the setters for created_at and date pass the text
 * through CommonUtils formatters. Each transforming setter catches any exception and falls back to
 * storing the raw argument, so a field can hold either the converted text or the original text.
 */
package com.beldetec.bean;

import com.beldetec.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrderBean implements Serializable {

    /**
     * Fields are package-private, so code in com.beldetec.bean can assign them directly and skip
     * the normalizing setters; the getters then return whatever was assigned.
     */
    String id;
    String order_id;
    String user_id;
    String driver_id;
    String image;
    String detail;
    String delivery_address;
    String pickup_location;
    String receiver_name;
    String receiver_contact_no;
    String promo_code;
    String promo_code_type;
    String promo_code_amount;
    String payment_type;
    String deliver_type;
    String later_date;
    String later_time;
    String order_status;
    String total_amount;
    String shipping_charges;
    String cancellation_charges;
    String expected_arrival_time;
    String order_tarcking_state;
    String service_rating;
    String cancellaion_note;
    String cancellation_id;
    String vendor_id;
    String payment_status;
    String pickup_latitude;
    String pickup_longitude;
    String delivery_address_lat;
    String delivery_address_lng;
    String order_type;
    String updated_at;
    String created_at;
    String reference_id;
    String vendor_name;
    String date;
    String driver_image;
    String driver_number;
    String price;
    String delivery_charges;
    String driver_name;
    String estimated_price;
    String surcharge;
    /**
     * purchase_amount, surcharge and shopping_fees are stored exactly as passed, with no Double
     * normalization, so '5' stays '5' here, while the same text given to setPrice becomes '5.0'.
     */
    public String getPurchase_amount() {
        return purchase_amount;
    }

    public void setPurchase_amount(String purchase_amount) {
        this.purchase_amount = purchase_amount;
    }

    String purchase_amount;

    public String getSurcharge() {
        return surcharge;
    }

    public String getShopping_fees() {
        return shopping_fees;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public void setShopping_fees(String shopping_fees) {
        this.shopping_fees = shopping_fees;
    }

    String shopping_fees;
    String is_driver_assigned;
    String vendor_number;
    String customer_name;
    String customer_phone_number;
    String vendor_image;
    String admin_number;
    String waitingTime;

    public boolean isFooterview() {
        return isFooterview;
    }

    public void setFooterview(boolean footerview) {
        isFooterview = footerview;
    }

    /**
     * Plain flag that no order field feeds; it starts false and changes only through
     * setFooterview.
     */
    boolean isFooterview;

    /**
     * setOrderItemList keeps the caller's list object and the getter returns that same object, so
     * edits through either reference show in both. It stays null until set, and serializing the
     * bean also writes the list and every item in it.
     */
    ArrayList<OrderDetailItemBean> orderItemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getPickup_location() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_contact_no() {
        return receiver_contact_no;
    }

    public void setReceiver_contact_no(String receiver_contact_no) {
        this.receiver_contact_no = receiver_contact_no;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public String getPromo_code_type() {
        return promo_code_type;
    }

    public void setPromo_code_type(String promo_code_type) {
        this.promo_code_type = promo_code_type;
    }

    public String getPromo_code_amount() {
        return promo_code_amount;
    }

    public void setPromo_code_amount(String promo_code_amount) {
        this.promo_code_amount = promo_code_amount;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getDeliver_type() {
        return deliver_type;
    }

    public void setDeliver_type(String deliver_type) {
        this.deliver_type = deliver_type;
    }

    public String getLater_date() {
        return later_date;
    }

    public void setLater_date(String later_date) {
        this.later_date = later_date;
    }

    public String getLater_time() {
        return later_time;
    }

    public void setLater_time(String later_time) {
        this.later_time = later_time;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    /**
     * Normalizes numeric text through Double: '12' becomes '12.0', '12.50' becomes '12.5', and ' 7
     * ' becomes '7.0' because parseDouble ignores surrounding whitespace. Values of ten million or
     * more switch to exponent form, so '12345678' becomes '1.2345678E7'.
     */
    public void setTotal_amount(String total_amount) {
        try {
            this.total_amount = "" + (Double.parseDouble(total_amount));
        }catch (Exception e){
            // Reached on null, which makes parseDouble throw NullPointerException, or on text
            // parseDouble rejects, such as '12,5'; the argument is then stored unchanged, so null
            // stays null and '12,5' stays '12,5'.
            this.total_amount = total_amount;
        }
    }


    public String getShipping_charges() {
        return shipping_charges;
    }

    /**
     * Stored as given, unlike setDelivery_charges, which normalizes its numeric text.
     */
    public void setShipping_charges(String shipping_charges) {
        this.shipping_charges = shipping_charges;
    }

    public String getCancellation_charges() {
        return cancellation_charges;
    }

    public void setCancellation_charges(String cancellation_charges) {
        this.cancellation_charges = cancellation_charges;
    }

    public String getExpected_arrival_time() {
        return expected_arrival_time;
    }

    public void setExpected_arrival_time(String expected_arrival_time) {
        this.expected_arrival_time = expected_arrival_time;
    }

    public String getOrder_tarcking_state() {
        return order_tarcking_state;
    }

    public void setOrder_tarcking_state(String order_tarcking_state) {
        this.order_tarcking_state = order_tarcking_state;
    }

    public String getService_rating() {
        return service_rating;
    }

    public void setService_rating(String service_rating) {
        this.service_rating = service_rating;
    }

    public String getCancellaion_note() {
        return cancellaion_note;
    }

    public void setCancellaion_note(String cancellaion_note) {
        this.cancellaion_note = cancellaion_note;
    }

    public String getCancellation_id() {
        return cancellation_id;
    }

    public void setCancellation_id(String cancellation_id) {
        this.cancellation_id = cancellation_id;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getPickup_latitude() {
        return pickup_latitude;
    }

    public void setPickup_latitude(String pickup_latitude) {
        this.pickup_latitude = pickup_latitude;
    }

    public String getPickup_longitude() {
        return pickup_longitude;
    }

    public void setPickup_longitude(String pickup_longitude) {
        this.pickup_longitude = pickup_longitude;
    }

    public String getDelivery_address_lat() {
        return delivery_address_lat;
    }

    public void setDelivery_address_lat(String delivery_address_lat) {
        this.delivery_address_lat = delivery_address_lat;
    }

    public String getDelivery_address_lng() {
        return delivery_address_lng;
    }

    public void setDelivery_address_lng(String delivery_address_lng) {
        this.delivery_address_lng = delivery_address_lng;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Returns the formatted text when setCreated_at's helper succeeded, otherwise the text that
     * was passed in.
     */
    public String getCreated_at() {
        return created_at;
    }

    /**
     * Replaces the raw timestamp with the result of CommonUtils.getDateFormateWithLan; if that
     * helper throws, the stack trace is printed and the raw text is kept.
     */
    public void setCreated_at(String created_at) {
        try {
            this.created_at = CommonUtils.getDateFormateWithLan(created_at);
        } catch (Exception e) {
            e.printStackTrace();
            this.created_at = created_at;
        }
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Same fallback pattern as setCreated_at but through CommonUtils.getDateFormate, a different
     * helper, so date and created_at can end up formatted differently from the same input.
     */
    public void setDate(String date) {
        try {
            this.date = CommonUtils.getDateFormate(date);
        } catch (Exception e) {
            e.printStackTrace();
            this.date = date;
        }
    }

    public String getDriver_image() {
        return driver_image;
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    public String getDriver_number() {
        return driver_number;
    }

    public void setDriver_number(String driver_number) {
        this.driver_number = driver_number;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Uses the same parse-then-concatenate rule as setTotal_amount: '20' is stored as '20.0', and
     * text that does not parse, including null, is stored unchanged.
     */
    public void setPrice(String price) {
        try {
            this.price = "" + Double.parseDouble(price);
        }catch (Exception e){
            this.price = price;
        }
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    /**
     * Same normalization as setPrice; shipping_charges and cancellation_charges, by contrast, are
     * stored raw.
     */
    public void setDelivery_charges(String delivery_charges) {
        try {
            this.delivery_charges = "" + Double.parseDouble(delivery_charges);
        }catch (Exception e){
            this.delivery_charges = delivery_charges;
        }
    }

    public ArrayList<OrderDetailItemBean> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(ArrayList<OrderDetailItemBean> orderItemList) {
        this.orderItemList = orderItemList;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getEstimated_price() {
        return estimated_price;
    }

    /**
     * Same normalization as setPrice, so '3.50' is stored as '3.5', and unparseable text such as
     * 'approx' is kept as is.
     */
    public void setEstimated_price(String estimated_price) {
        try {
            this.estimated_price = "" + Double.parseDouble(estimated_price);
        }catch (Exception e){
            this.estimated_price = estimated_price;
        }
    }

    public String getIs_driver_assigned() {
        return is_driver_assigned;
    }

    /**
     * Kept as a String, not a boolean; whatever text is passed in is returned unchanged by the
     * getter.
     */
    public void setIs_driver_assigned(String is_driver_assigned) {
        this.is_driver_assigned = is_driver_assigned;
    }


    public String getVendor_number() {
        return vendor_number;
    }

    public void setVendor_number(String vendor_number) {
        this.vendor_number = vendor_number;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_phone_number() {
        return customer_phone_number;
    }

    public void setCustomer_phone_number(String customer_phone_number) {
        this.customer_phone_number = customer_phone_number;
    }

    public String getVendor_image() {
        return vendor_image;
    }

    public void setVendor_image(String vendor_image) {
        this.vendor_image = vendor_image;
    }

    public String getAdmin_number() {
        return admin_number;
    }

    public void setAdmin_number(String admin_number) {
        this.admin_number = admin_number;
    }

    /**
     * Stored and returned as passed; no parsing or formatting is applied.
     */
    public String getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }
}
