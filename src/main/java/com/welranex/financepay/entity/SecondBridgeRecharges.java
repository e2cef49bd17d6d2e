/*
 * Groups a title with a list of SecondBridgeRecharge entries and presents them as one
 * index-addressed sequence. Index 0 gives the title, and index n gives entry n - 1 rendered as
 * JSON-like text of its id, creation time, price and title. getItemCount counts the title row too,
 * giving the list size plus one. The layout matches Invoices.
 */
package com.welranex.financepay.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *二桥地图充值信息集合
 */
public class SecondBridgeRecharges {

    private String mCategoryName;// GROUP TITLE
    /**
     * Starts empty, so before any entries are set the group has one row, the title.
     */
    private List<SecondBridgeRecharge> mCategoryItem = new ArrayList<SecondBridgeRecharge>();

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public List<SecondBridgeRecharge> getmCategoryItem() {
        return mCategoryItem;
    }

    public void setmCategoryItem(List<SecondBridgeRecharge> mCategoryItem) {
        this.mCategoryItem = mCategoryItem;
    }

    // GROUP ITEM
    public String getItem(int index) {
        if (index == 0) {
            return mCategoryName;
        } else {
            // An out-of-range index, such as 5 on a list of two, throws inside get and is returned
            // as null instead.
            try {
                return SecondBridgeRechargeToString(mCategoryItem.get(index - 1)) ;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

    public String SecondBridgeRechargeToString(SecondBridgeRecharge recharge){
        return new StringBuffer()
                .append("{")

                .append("\"id\"").append(":")
                .append(recharge.getId() == null ? "" : "\"" + recharge.getId().toString() + "\"")
                .append(",")

                .append("\"createTimeStr\"").append(":")
                .append(recharge.getCreateTimeStr() == null ? "" : "\"" + recharge.getCreateTimeStr().toString() + "\"")
                .append(",")

                .append("\"price\"").append(":")
                .append(recharge.getPrice() == null ? "" : "\"" + recharge.getPrice().toString() + "\"")
                .append(",")

                .append("\"title\"").append(":")
                .append(recharge.getTitle() == null ? "" : "\"" + recharge.getTitle().toString() + "\"")
                .append("}")
                .toString();
    }

}
