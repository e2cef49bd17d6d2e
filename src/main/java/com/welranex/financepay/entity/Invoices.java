/*
 * Groups a title with a list of Invoice records and exposes them as one flat, index-addressed
 * sequence. Row 0 is the title and rows 1 onward are the invoices rendered as JSON-like text.
 * getItemCount and getItem agree on this layout, so a caller iterating from 0 to getItemCount() -
 * 1 sees the title and then every invoice. InvoiceToString builds each row by hand, wrapping each
 * value in double quotes.
 */
package com.welranex.financepay.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 车票信息集合
 */
public class Invoices {

    private String mCategoryName;// GROUP TITLE
    /**
     * Starts as an empty list, so a new group reports getItemCount() of 1 and getItem(0) returns
     * the title; the setter replaces the list by reference.
     */
    private List<Invoice> mCategoryItem = new ArrayList<Invoice>();

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public List<Invoice> getmCategoryItem() {
        return mCategoryItem;
    }

    public void setmCategoryItem(List<Invoice> mCategoryItem) {
        this.mCategoryItem = mCategoryItem;
    }

    // GROUP ITEM
    public String getItem(int index) {
        if (index == 0) {
            return mCategoryName;
        } else {
            // An index past the last invoice, e.g. 4 with three items, makes get(3) throw, and the
            // catch turns that into null instead of an exception; a negative index ends the same
            // way.
            try {
                String st = InvoiceToString(mCategoryItem.get(index - 1)) ;
                Log.i("incoive",st);

               return  InvoiceToString(mCategoryItem.get(index - 1)) ;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public int getItemCount() {
        // The extra 1 counts the title row at index 0, e.g. three invoices give 4 rows.
        return mCategoryItem.size() + 1;
    }

    public String InvoiceToString(Invoice bridge){

        return new StringBuffer()
                .append("{")

                .append("\"carType\"").append(":")
                .append(bridge.getCarType() == null ? "" : "\"" + bridge.getCarType().toString() + "\"")
                .append(",")

                .append("\"enterStationName\"").append(":")
                .append(bridge.getEnterStationName() == null ? "" : "\"" + bridge.getEnterStationName().toString() + "\"")
                .append(",")

                .append("\"outStationName\"").append(":")
                .append(bridge.getOutStationName() == null ? "" : "\"" + bridge.getOutStationName().toString() + "\"")
                .append(",")

                .append("\"fee\"").append(":")
                .append(bridge.getFee() == null ? "" : "\"" + bridge.getFee().toString() + "\"")
                .append(",")

                .append("\"createTimeStr\"").append(":")
                .append(bridge.getCreateTimeStr() == null ? "" : "\"" + bridge.getCreateTimeStr().toString() + "\"")
                .append("}")
                .toString();
    }

}
