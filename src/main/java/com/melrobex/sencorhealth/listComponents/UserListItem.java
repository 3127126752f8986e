/*
 * Value holder read by ProfileManagementListAdapter; its fields are set only in the constructor.
 */
package com.melrobex.sencorhealth.listComponents;

/**
 * One row of the profile list: the picture file path ("" for none), the shown name and the
 * row's icon.
 */
public class UserListItem {
    /**
     * The adapter only tests this with isEmpty, so the add row passes an empty string.
     */
    private String mPicturePath;
    private String mName;
    private int mIconId;

    public UserListItem(String picturePath, String name, int iconId) {
        mPicturePath = picturePath;
        mName = name;
        mIconId = iconId;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public String getName() {
        return mName;
    }

    public int getIconId() {
        return mIconId;
    }
}
