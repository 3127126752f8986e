/*
 * Fills recycled user rows, loads each picture from disk with Picasso, and sets the name and the
 * icon resource.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Rows of users with their pictures, names and icons. A row without a picture path (the add row)
 * shows no picture; a missing picture file shows the default one.
 */
public class ProfileManagementListAdapter extends ArrayAdapter<UserListItem> {

    public ProfileManagementListAdapter(Context context, List<UserListItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered, and all three of its views
            // are set below on every call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_list_item, parent, false);
        }
        UserListItem item = getItem(position);
        ImageView picture = convertView.findViewById(R.id.user_list_item_picture);
        // A recycled view may still have a load running for its previous row, and cancelling it
        // keeps that image from landing on this row.
        Picasso.get().cancelRequest(picture);
        if (item.getPicturePath().isEmpty()) {
            // INVISIBLE rather than GONE keeps the picture's space, so the add row stays aligned
            // with the others.
            picture.setVisibility(View.INVISIBLE);
        } else {
            picture.setVisibility(View.VISIBLE);
            // The file is rewritten at the same path, so the memory cache is skipped.
            Picasso.get().load(new File(item.getPicturePath()))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .noFade()
                    .into(picture);
        }
        ((TextView) convertView.findViewById(R.id.user_list_item_name)).setText(item.getName());
        ((ImageView) convertView.findViewById(R.id.user_list_item_icon)).setImageResource(item.getIconId());
        return convertView;
    }
}
