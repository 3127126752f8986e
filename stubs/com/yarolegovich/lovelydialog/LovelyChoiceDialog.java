// Stand-in for LovelyChoiceDialog of the LovelyDialog library, which no registry serves: a plain
// AlertDialog with a list of items.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class LovelyChoiceDialog {
    private final AlertDialog.Builder builder;

    public LovelyChoiceDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** The plain dialog has no coloured top, so the colour is not used. */
    public LovelyChoiceDialog setTopColorRes(int colorRes) {
        return this;
    }

    public LovelyChoiceDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public LovelyChoiceDialog setIcon(int iconRes) {
        builder.setIcon(iconRes);
        return this;
    }

    public LovelyChoiceDialog setItems(String[] items, OnItemSelectedListener<String> listener) {
        builder.setItems(items, (dialog, which) -> listener.onItemSelected(which, items[which]));
        return this;
    }

    public Dialog show() {
        return builder.show();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }
}
