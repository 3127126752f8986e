/*
 * Turns swipes on history rows into listener calls and draws only the row's foreground as it
 * moves. onMove refuses every drag. onSwiped passes on the holder, the direction and the adapter
 * position. The draw and clear hooks apply the default translation to the foreground view instead
 * of the whole row, so every holder must be a HistoryListAdapter.ViewHolder.
 */
package com.melrobex.sencorhealth.listComponents;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Hands swipes of history rows to the listener with the swiped adapter position. Only the row's
 * foreground moves, uncovering the delete background.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    private final RecyclerItemTouchHelperListener mListener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        mListener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position can be RecyclerView.NO_POSITION (-1) if the data changed since the last
        // layout.
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, foreground(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground's translation so that a recycled row does not come back shifted.
        getDefaultUIUtil().clearView(foreground(viewHolder));
    }

    private static View foreground(RecyclerView.ViewHolder viewHolder) {
        return ((HistoryListAdapter.ViewHolder) viewHolder).viewForeground;
    }
}
