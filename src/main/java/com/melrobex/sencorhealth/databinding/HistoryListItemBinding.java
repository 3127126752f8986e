/*
 * Holds typed references to the history row's views and its item variable, which the concrete
 * subclass fills from the views found in the layout. inflate and bind go through DataBindingUtil,
 * which picks the concrete class through the merged mapper. setItem stays abstract so that
 * subclass can mark the item changed and schedule a rebind before the views show it.
 */
package com.melrobex.sencorhealth.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrobex.sencorhealth.listComponents.HistoryListItem;

/**
 * Binding of layout/history_list_item: one field per view with an id, and the item variable.
 */
public abstract class HistoryListItemBinding extends ViewDataBinding {
  public final TextView historyAmr;

  public final FrameLayout historyBackground;

  public final TextView historyBmi;

  public final TextView historyBmr;

  public final TextView historyBodyFat;

  public final TextView historyBodyWater;

  public final TextView historyBones;

  public final TextView historyDate;

  public final LinearLayout historyForeground;

  public final TextView historyMuscleMass;

  public final TextView historyVisceralFat;

  public final TextView historyWeight;

  /**
   * Written only by the subclass's setItem, so getItem returns null until an item is set.
   */
  protected HistoryListItem mItem;

  /**
   * Each view arrives already cast by the subclass; _localFieldCount is the number of observed
   * fields, which is 0 for this layout.
   */
  protected HistoryListItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView historyAmr, FrameLayout historyBackground, TextView historyBmi,
      TextView historyBmr, TextView historyBodyFat, TextView historyBodyWater, TextView historyBones,
      TextView historyDate, LinearLayout historyForeground, TextView historyMuscleMass,
      TextView historyVisceralFat, TextView historyWeight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.historyAmr = historyAmr;
    this.historyBackground = historyBackground;
    this.historyBmi = historyBmi;
    this.historyBmr = historyBmr;
    this.historyBodyFat = historyBodyFat;
    this.historyBodyWater = historyBodyWater;
    this.historyBones = historyBones;
    this.historyDate = historyDate;
    this.historyForeground = historyForeground;
    this.historyMuscleMass = historyMuscleMass;
    this.historyVisceralFat = historyVisceralFat;
    this.historyWeight = historyWeight;
  }

  public abstract void setItem(HistoryListItem item);

  public HistoryListItem getItem() {
    return mItem;
  }

  public static HistoryListItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false the row comes back unattached, which a RecyclerView adapter needs.
    return DataBindingUtil.inflate(inflater, com.melrobex.sencorhealth.R.layout.history_list_item, root, attachToRoot);
  }

  public static HistoryListItemBinding bind(View view) {
    // The view must be the root of a history_list_item layout for the result to be this type.
    return DataBindingUtil.bind(view);
  }
}
