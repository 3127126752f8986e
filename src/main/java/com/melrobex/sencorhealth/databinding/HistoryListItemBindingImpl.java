/*
 * Binds one history row. The constructor maps the layout's views into a 13-slot array, passes them
 * to the base class and schedules a first bind. mDirtyFlags records what changed, bit 0 for a new
 * item and bit 1 for invalidateAll, and is read and written only under the instance lock. setItem
 * and invalidateAll set a bit and request a rebind. executeBindings later takes and clears the
 * bits and copies the item's texts and resolved colours into the views.
 */
package com.melrobex.sencorhealth.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrobex.sencorhealth.BR;
import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.listComponents.HistoryListItem;

/**
 * Sets the row's texts and value colours from the item. Views tagged "binding_N" sit at index N,
 * the root at 0, and the views with only an id at the indices of sViewsWithIds.
 */
public class HistoryListItemBindingImpl extends HistoryListItemBinding {

  /**
   * Slots 11 and 12 hold the two views found by id rather than by a binding tag.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.history_background, 11);
    sViewsWithIds.put(R.id.history_foreground, 12);
  }
  // views
  private final FrameLayout mboundView0;

  public HistoryListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 13 slots are the root at 0, the ten bound text views at 1 to 10, and the two id-only
    // views at 11 and 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sViewsWithIds));
  }

  private HistoryListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[10]
        , (FrameLayout) bindings[11]
        , (TextView) bindings[3]
        , (TextView) bindings[9]
        , (TextView) bindings[4]
        , (TextView) bindings[6]
        , (TextView) bindings[8]
        , (TextView) bindings[1]
        , (LinearLayout) bindings[12]
        , (TextView) bindings[7]
        , (TextView) bindings[5]
        , (TextView) bindings[2]
        );
    // Clears the mapping tags now that the views are held in fields.
    this.historyAmr.setTag(null);
    this.historyBmi.setTag(null);
    this.historyBmr.setTag(null);
    this.historyBodyFat.setTag(null);
    this.historyBodyWater.setTag(null);
    this.historyBones.setTag(null);
    this.historyDate.setTag(null);
    this.historyMuscleMass.setTag(null);
    this.historyVisceralFat.setTag(null);
    this.historyWeight.setTag(null);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Sets the invalidate bit, so the first executeBindings fills every view even before an item
    // is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // An unknown variable id returns false and leaves the binding unchanged.
    if (BR.item == variableId) {
      setItem((HistoryListItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(HistoryListItem Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the flags under the lock means a setItem that arrives during this pass
    // sets a fresh bit and gets its own rebind instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    HistoryListItem item = mItem;
    String itemDate = null;
    String itemWeight = null;
    String itemBmi = null;
    String itemBodyFat = null;
    String itemVisceralFat = null;
    String itemBodyWater = null;
    String itemMuscleMass = null;
    String itemBones = null;
    String itemBmr = null;
    String itemAmr = null;
    int itemBmiColor = 0;
    int itemBodyFatColor = 0;
    int itemVisceralFatColor = 0;
    int itemBodyWaterColor = 0;
    int itemMuscleMassColor = 0;

    // 0x3 covers both a new item and invalidateAll, and either one rewrites every view.
    if ((dirtyFlags & 0x3L) != 0) {
      // With no item, the texts stay null and the colours stay 0, which setTextColor shows as
      // fully transparent.
      if (item != null) {
        itemDate = item.getDate();
        itemWeight = item.getWeight();
        itemBmi = item.getBmi();
        itemBodyFat = item.getBodyFat();
        itemVisceralFat = item.getVisceralFat();
        itemBodyWater = item.getBodyWater();
        itemMuscleMass = item.getMuscleMass();
        itemBones = item.getBones();
        itemBmr = item.getBmr();
        itemAmr = item.getAmr();
        // The item returns colour resource ids, and getColorFromResource resolves them to ARGB
        // values through the view's context.
        itemBmiColor = getColorFromResource(historyBmi, item.getBmiColor());
        itemBodyFatColor = getColorFromResource(historyBodyFat, item.getBodyFatColor());
        itemVisceralFatColor = getColorFromResource(historyVisceralFat, item.getVisceralFatColor());
        itemBodyWaterColor = getColorFromResource(historyBodyWater, item.getBodyWaterColor());
        itemMuscleMassColor = getColorFromResource(historyMuscleMass, item.getMuscleMassColor());
      }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
      this.historyDate.setText(itemDate);
      this.historyWeight.setText(itemWeight);
      this.historyBmi.setText(itemBmi);
      this.historyBmi.setTextColor(itemBmiColor);
      this.historyBodyFat.setText(itemBodyFat);
      this.historyBodyFat.setTextColor(itemBodyFatColor);
      this.historyVisceralFat.setText(itemVisceralFat);
      this.historyVisceralFat.setTextColor(itemVisceralFatColor);
      this.historyBodyWater.setText(itemBodyWater);
      this.historyBodyWater.setTextColor(itemBodyWaterColor);
      this.historyMuscleMass.setText(itemMuscleMass);
      this.historyMuscleMass.setTextColor(itemMuscleMassColor);
      this.historyBones.setText(itemBones);
      this.historyBmr.setText(itemBmr);
      this.historyAmr.setText(itemAmr);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
  flag mapping end*/
}
