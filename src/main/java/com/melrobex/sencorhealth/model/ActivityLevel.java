package com.melrobex.sencorhealth.model;

public enum ActivityLevel {
    LOW_ACTIVITY,
    MEDIUM_ACTIVITY,
    HIGH_ACTIVITY
}
