/*
 * Sex of a user, each constant holding the string resource id of its display name.
 */
package com.melrobex.sencorhealth.model;

import com.melrobex.sencorhealth.R;

public enum Sex {
    MALE(R.string.male),
    FEMALE(R.string.female);

    private final int nameId;

    Sex(int nameId) {
        this.nameId = nameId;
    }

    public int getNameId() {
        return nameId;
    }
}
