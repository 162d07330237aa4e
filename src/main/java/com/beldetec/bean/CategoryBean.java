/*
 * Holds an item name, a selection flag and two int ids, one read by getResourceid and one by
 * getSelectedResourceId; each getter and setter only reads or writes its field.
 */
package com.beldetec.bean;

public class CategoryBean {

    int Resourceid;
    String itemName;
    int selectedResourceId;
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getResourceid() {
        return Resourceid;
    }

    public void setResourceid(int resourceid) {
        Resourceid = resourceid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getSelectedResourceId() {
        return selectedResourceId;
    }

    public void setSelectedResourceId(int selectedResourceId) {
        this.selectedResourceId = selectedResourceId;
    }
}
