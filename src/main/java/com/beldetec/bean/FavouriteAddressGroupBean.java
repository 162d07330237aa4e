/*
 * Groups a list of address child beans under a type label. The label is stored with its first
 * letters uppercased.
 */
package com.beldetec.bean;

import com.beldetec.util.CommonUtils;
import com.beldetec.util.ExceptionHandler;

import java.util.ArrayList;

public class FavouriteAddressGroupBean {
    String type;
    ArrayList<FavouriteAddressChildBean> childList;

    public String getType() {
        return type;
    }

    /**
     * If uppercasing throws, the error is logged and the raw value is stored, so type is set
     * either way.
     */
    public void setType(String type) {
        try{
            this.type = CommonUtils.uppercaseFirstLetters(type);
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
            this.type = type;
        }

    }

    public ArrayList<FavouriteAddressChildBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<FavouriteAddressChildBean> childList) {
        this.childList = childList;
    }
}
