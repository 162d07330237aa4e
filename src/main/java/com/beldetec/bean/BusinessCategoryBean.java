/*
 * Plain data holder for a business category with getters and setters and no logic; String fields
 * stay null and resourceId stays 0 until set.
 */
package com.beldetec.bean;

/**
 * One business category (shop type) from the server. resourceId is the local icon used
 * for the app's own "Custom Order" entry.
 */
public class BusinessCategoryBean {

    /**
     * Fields are package-private, so classes in com.beldetec.bean can read them directly,
     * including the ones that only have setters here.
     */
    String id;
    String name;
    String type;
    String imagepath;
    String status;
    String created_at;
    String updated_at;
    /**
     * An int, unlike the other fields, so 0 means no resource was set.
     */
    int resourceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
