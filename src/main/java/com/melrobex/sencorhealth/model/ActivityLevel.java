/*
 * Stored by ordinal, so reordering the constants changes what saved rows mean.
 */
package com.melrobex.sencorhealth.model;

public enum ActivityLevel {
    MEDIUM_ACTIVITY
}
