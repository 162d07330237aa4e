/*
 * Carries one product's fields as text, plus the int quantity and double totalPrice that the cart
 * fills in. The class only stores values; it derives and checks nothing.
 */
package com.beldetec.bean;

import java.io.Serializable;

/**
 * One product of a shop. quantity and totalPrice are set in the cart; the cart is stored in
 * the session as JSON through Gson.
 */
public class ProductTypeBean implements Serializable {

    /**
     * The fields have no access modifier, so code in com.beldetec.bean can reach them directly.
     * With Gson the field names are also the JSON keys, so renaming one changes the stored form.
     */
    String id;
    String vendor_id;
    String product_category_id;
    String name;
    /**
     * price stays text as received. Nothing here parses it or ties it to totalPrice, so a caller
     * that changes quantity must recompute totalPrice itself.
     */
    String price;
    String image;
    String unit;
    String stock_status;
    String description;
    String created_at;
    String updated_at;
    /**
     * quantity is 0 until setQuantity is called, and totalPrice is 0.0 until it is set. Neither
     * has a bound, so zero or negative values are stored as given.
     */
    int quantity;
    double totalPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    /**
     * product_category_id, created_at and updated_at have setters but no getters. Outside this
     * package they are only written, or read back by reflection such as Gson's.
     */
    public void setProduct_category_id(String product_category_id) {
        this.product_category_id = product_category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStock_status() {
        return stock_status;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
