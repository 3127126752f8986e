/*
 * Vibrates the device briefly when a vibrator service exists, then shows a text toast, all from
 * the constructor.
 */
package com.melrobex.sencorhealth.utils;

import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

public class VibratingToast extends Toast {

    public VibratingToast(Context context, CharSequence text, int duration) {
        super(context);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 300 milliseconds
        if (v != null) {
            v.vibrate(300);
        }

        // The toast that appears is the new one from static makeText, not this instance.
        makeText(context, text, duration).show();
    }
}
