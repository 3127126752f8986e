/*
 * Holds one glossary entry, and BasicListAdapter shows only its title and icon.
 */
package com.melrobex.sencorhealth.model;

import android.graphics.drawable.Drawable;

/**
 * One glossary entry: a term, its explanation and its icon.
 */
public class VocabularyItem {
    private String mTitle;
    private String mDescription;
    private Drawable mIcon;

    public VocabularyItem(String title, String description, Drawable icon) {
        mTitle = title;
        mDescription = description;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the same drawable it was given, so every row that shows this item shares one
     * instance.
     */
    public Drawable getIcon() {
        return mIcon;
    }
}
