/*
 * Renders a list of weighings in a RecyclerView and lets a left swipe delete one with an undo. It
 * keeps two lists at matching indexes: the Weighing records in mDbItems and the display rows in
 * mItems, which the adapter shows. setWeighings sorts newest first and rebuilds every row,
 * converting weight to pounds when not metric; onSwiped removes the same index from both lists and
 * the repository, and the snackbar's undo action puts both back there. onCreateView must run
 * before setWeighings, since it creates mItems and the adapter.
 */
package com.melrobex.sencorhealth.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.listComponents.HistoryListAdapter;
import com.melrobex.sencorhealth.listComponents.HistoryListItem;
import com.melrobex.sencorhealth.listComponents.RecyclerItemTouchHelper;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;
import com.melrobex.sencorhealth.utils.ConstantValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class HistoryListFragment extends Fragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Set from the arguments when present; 1 or less gives a single-column list, more gives a grid
     * of that many columns.
     */
    private int mColumnCount = 1;


    private View mRootView;
    /**
     * The list given to setWeighings itself, sorted in place there; its index i is the Weighing
     * behind row i of mItems.
     */
    private List<Weighing> mDbItems;
    private List<HistoryListItem> mItems;
    /**
     * Built over mItems, which is cleared and refilled in place so the adapter keeps seeing the
     * same list.
     */
    private HistoryListAdapter mAdapter;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HistoryListFragment() {
    }

    @SuppressWarnings("unused")
    public static HistoryListFragment newInstance(int columnCount) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weighing_fragment_item_list, container, false);

        mItems = new ArrayList<>();
        mRootView = view;

        // Set the adapter
        if (mRootView instanceof RecyclerView) {
            Context context = mRootView.getContext();
            RecyclerView recyclerView = (RecyclerView) mRootView;
            mAdapter = new HistoryListAdapter(mItems);
            recyclerView.setAdapter(mAdapter);
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // No drag directions and only left swipes, which reach onSwiped.
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);

        }
        return mRootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Shows the weighings, newest first
    public void setWeighings(List<Weighing> weighings, Sex sex, Date dateOfBirth, boolean isMetric) {

        // Compares o2 to o1 for descending dates: a weighing on the 20th sorts before one on the
        // 3rd. This reorders the caller's list too.
        Collections.sort(weighings, (o1, o2) -> o2.getDate().compareTo(o1.getDate()));
        mDbItems = weighings;
        mItems.clear();
        for (Weighing weighing : weighings) {
            // Only the weight is converted; all other values pass through unchanged.
            HistoryListItem listItem = new HistoryListItem(weighing.getDate(),
                    isMetric ? weighing.getWeight() : ConstantValues.convertKgToLbs(weighing.getWeight()),
                    weighing.getBmi(),
                    weighing.getBodyFat(),
                    weighing.getVisceralFat(),
                    weighing.getBodyWater(),
                    weighing.getMuscleMass(),
                    weighing.getBones(),
                    weighing.getBmr(),
                    weighing.getAmr(),
                    sex,
                    dateOfBirth);
            mItems.add(listItem);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof HistoryListAdapter.ViewHolder) {
            // The holder's adapter position indexes mDbItems directly, because rows were built
            // from it in the same order.
            final Weighing deletedItem = mDbItems.get(viewHolder.getAdapterPosition());
            // backup of removed item for undo purpose
            UserRepository.getInstance(getContext()).deleteWeighing(deletedItem);

            // Saved so undo reinserts at the same spot; removing the same index from both lists
            // keeps them aligned.
            final int deletedIndex = viewHolder.getAdapterPosition();
            mDbItems.remove(viewHolder.getAdapterPosition());
            final HistoryListItem deletedRow = mItems.remove(viewHolder.getAdapterPosition());
            mAdapter.notifyDataSetChanged();
            // The row disappears at once; undo is offered only while the snackbar shows.
            Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.weighing_deleted), Snackbar.LENGTH_LONG);
            snackbar.setAction(getString(R.string.undo), v -> {
                // Undo reinserts into the repository and puts the row back at its place.
                UserRepository.getInstance(getContext()).insertWeighing(deletedItem);
                // Both lists take their item back at deletedIndex, restoring the one-to-one match.
                mDbItems.add(deletedIndex, deletedItem);
                mItems.add(deletedIndex, deletedRow);
                mAdapter.notifyDataSetChanged();
            });
            snackbar.show();
        }
    }
}
