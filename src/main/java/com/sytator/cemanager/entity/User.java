package com.sytator.cemanager.entity;

import com.sytator.cemanager.custom.dialog.SearchDialog;

import java.io.Serializable;

/**
 * A resident or a child. photoImg is the face photo as Base64 text.
 */
public class User implements Serializable, SearchDialog.ISearch {

    public String userCode;
    public String userName;
    public String userMobile;
    public String userIdNumber;
    public String userPermanentAddress;
    public String userPermanentParkCode;
    public String userPermanentParkName;
    public String userWorkAddress;
    public String userWorkParkCode;
    public String photoImg;
    public String personId;
    public String watchMac;

    /**
     * The search list shows the name on the first line and the mobile on the second.
     */
    @Override
    public String getTitle() {
        return userName;
    }

    @Override
    public String getSubtitle() {
        return userMobile;
    }
}
