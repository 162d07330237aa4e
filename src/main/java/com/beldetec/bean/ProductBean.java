/*
 * Groups one category name with its list of product types; Serializable so the whole group can be
 * put in an Intent extra or Bundle.
 */
package com.beldetec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product category of a shop with the products in it.
 */
public class ProductBean implements Serializable {

    String name;
    /**
     * Serializing the bean serializes each ProductTypeBean as well, so that type needs to be
     * Serializable; the list is null until set.
     */
    ArrayList<ProductTypeBean> productTypeList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ProductTypeBean> getProductTypeList() {
        return productTypeList;
    }

    public void setProductTypeList(ArrayList<ProductTypeBean> productTypeList) {
        this.productTypeList = productTypeList;
    }
}
