/*
 * Holder for one order item, Serializable so a whole item can be put in an Intent extra or Bundle;
 * only name, image, price and quantity have getters.
 */
package com.beldetec.bean;

import java.io.Serializable;

/**
 * One item line of an order.
 */
public class OrderDetailItemBean implements Serializable {

    /**
     * No serialVersionUID is declared, so the runtime derives one from the class's members, and
     * adding or removing a field changes it and makes earlier serialized items unreadable.
     */
    String id;
    String order_id;
    String vendor_product_id;
    String name;
    String image;
    /**
     * price, quantity and total are Strings, and total is not computed from price and quantity
     * here, so callers parse them for any arithmetic.
     */
    String price;
    String quantity;
    String total;
    String order_info;
    String any_detail;
    String vehicle_type;
    String created_at;
    String updated_at;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setVendor_product_id(String vendor_product_id) {
        this.vendor_product_id = vendor_product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public void setAny_detail(String any_detail) {
        this.any_detail = any_detail;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
