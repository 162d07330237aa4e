/*
 * Plain holder for one saved card with getters and setters and no logic.
 */
package com.beldetec.bean;

/**
 * One saved payment card. Stored in the session as JSON through Gson, so the field names are
 * the stored keys. checkstatus marks the card picked in a list.
 */
public class MyCards {

    String id;
    String brand;
    String last4;
    /**
     * Expiry month and year are Strings, so comparing or sorting by expiry needs parsing first;
     * nothing here checks their range.
     */
    String exp_month;
    String exp_year;
    /**
     * A primitive boolean, so it starts false and is never null.
     */
    boolean checkstatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getExp_month() {
        return exp_month;
    }

    public void setExp_month(String exp_month) {
        this.exp_month = exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public void setExp_year(String exp_year) {
        this.exp_year = exp_year;
    }

    public boolean isCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(boolean checkstatus) {
        this.checkstatus = checkstatus;
    }
}
