/*
 * Binds history items to RecyclerView rows. Each row is inflated through DataBindingUtil and kept
 * in a ViewHolder together with its binding. Binding a position sets that item and runs the
 * bindings at once. The holder also exposes the row's foreground and background for swipe
 * handling.
 */
package com.melrobex.sencorhealth.listComponents;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.databinding.HistoryListItemBinding;

import java.util.List;

/**
 * Shows the given list as data-bound history rows. The list is kept, not copied.
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

    private final List<HistoryListItem> mItems;

    public HistoryListAdapter(List<HistoryListItem> items) {
        // The caller's list is used directly, so each change to it needs a matching notify call on
        // this adapter.
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HistoryListItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.history_list_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.binding.setItem(mItems.get(position));
        // Runs the pending bind now, so the row has its texts before it is measured and not only
        // on the next frame.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * A swipe moves viewForeground and uncovers viewBackground.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final HistoryListItemBinding binding;
        public final View viewBackground;
        public final View viewForeground;

        public ViewHolder(HistoryListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            viewBackground = binding.historyBackground;
            viewForeground = binding.historyForeground;
        }
    }
}
