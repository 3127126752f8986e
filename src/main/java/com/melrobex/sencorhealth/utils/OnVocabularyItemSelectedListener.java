/*
 * Callback for reporting a chosen item as a field name and its value.
 */
package com.melrobex.sencorhealth.utils;

public interface OnVocabularyItemSelectedListener {
    void onVocabularyItemClicked(String fieldName, String fieldValue);
}
