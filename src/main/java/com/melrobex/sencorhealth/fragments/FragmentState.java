/*
 * Names the app's screens; each constant carries a fixed page number, 0 to 8 in declaration order,
 * which getPageNumber returns.
 */
package com.melrobex.sencorhealth.fragments;

public enum FragmentState {
    WEIGHT(0),
    PROGRESS(1),
    HISTORY(2),
    SETTINGS(3),
    PROFILE_MANAGEMENT(4),
    PROFILE_DETAIL(5),
    VOCABULARY(6),
    VOCABULARY_ITEM(7),
    UNIT_SWITCHER(8);


    private final int pageNumber;

    FragmentState(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
