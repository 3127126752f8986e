/*
 * Fills an ArrayAdapter's rows from vocabulary items. A row is inflated only when no recycled view
 * is offered, and its icon and title are then set.
 */
package com.melrobex.sencorhealth.listComponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.model.VocabularyItem;

import java.util.List;

/**
 * Rows of vocabulary items, each with its icon and title.
 */
public class BasicListAdapter extends ArrayAdapter<VocabularyItem> {

    public BasicListAdapter(Context context, List<VocabularyItem> items) {
        // Resource 0 is never used, because getView inflates basic_list_item itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both views are overwritten below, so nothing from the
        // old item shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.basic_list_item, parent, false);
        }
        VocabularyItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.basic_list_item_icon)).setImageDrawable(item.getIcon());
        ((TextView) convertView.findViewById(R.id.basic_list_item_title)).setText(item.getTitle());
        return convertView;
    }
}
