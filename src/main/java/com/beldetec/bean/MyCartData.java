/*
 * Wraps a list of product type beans; the getter and setter return and store the list reference as
 * given.
 */
package com.beldetec.bean;

import java.util.ArrayList;

public class MyCartData {

    ArrayList<ProductTypeBean> productTypeList;

    public ArrayList<ProductTypeBean> getProductTypeList() {
        return productTypeList;
    }

    public void setProductTypeList(ArrayList<ProductTypeBean> productTypeList) {
        this.productTypeList = productTypeList;
    }
}
