/*
 * A NumberPicker subclass with only the context-and-attributes constructor, the one layout
 * inflation calls, so it can be declared in XML layouts.
 */
package com.melrobex.sencorhealth.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerWithColor extends NumberPicker {


    public NumberPickerWithColor(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
