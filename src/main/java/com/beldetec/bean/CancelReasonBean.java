/*
 * Plain holder for one cancel reason; only id and reason can be read back through getters, and
 * every field stays null until its setter runs.
 */
package com.beldetec.bean;

/**
 * One reason the user can pick when cancelling an order.
 */
public class CancelReasonBean {

    String id;
    String reason;
    String created_at;
    String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
