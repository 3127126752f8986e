// Stand-in for android.databinding.ViewDataBinding of the data binding runtime, which no registry serves.
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View mRoot;
    private boolean mPendingRebind;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    // Runs the pending bindings on the root's next pass through the main loop (after it is attached).
    protected void requestRebind() {
        if (mPendingRebind) return;
        mPendingRebind = true;
        mRoot.post(() -> {
            mPendingRebind = false;
            executePendingBindings();
        });
    }

    protected static int getColorFromResource(View view, int resourceId) {
        // This always calls Resources.getColor and so ignores the theme, whereas the library uses
        // Context.getColor on API 23 and up.
        return view.getResources().getColor(resourceId);
    }

    // Index of a view: the number after the root's "layout/..._" tag, after a "binding_" tag, or viewsWithIds of its id.
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        String s = tag instanceof String ? (String) tag : "";
        int index;
        if (s.startsWith("layout/")) {
            // This takes a layout tag on any view and throws NumberFormatException on a
            // non-numeric suffix, whereas the library reads it only on the root and skips
            // non-numbers.
            index = Integer.parseInt(s.substring(s.lastIndexOf('_') + 1));
        } else if (s.startsWith("binding_")) {
            index = Integer.parseInt(s.substring("binding_".length()));
        } else {
            index = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
