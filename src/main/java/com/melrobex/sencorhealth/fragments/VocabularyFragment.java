/*
 * Shows a fixed glossary of six body-composition terms in a list and hands the tapped term to the
 * host activity. onCreateView inflates the layout, builds the items from string and drawable
 * resources, and binds them through BasicListAdapter. It then installs a click listener that casts
 * the activity to OnVocabularyItemSelectedListener and passes the item's title and description.
 * The host activity must implement that interface, otherwise the cast throws on the first tap.
 */
package com.melrobex.sencorhealth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.listComponents.BasicListAdapter;
import com.melrobex.sencorhealth.model.VocabularyItem;
import com.melrobex.sencorhealth.utils.OnVocabularyItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class VocabularyFragment extends Fragment {

    /**
     * Both fields are reassigned on every onCreateView, so they refer to the most recently
     * inflated list and its adapter.
     */
    private ListView mListView;
    private BasicListAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vocabulary, container, false);

        mListView = (ListView) view.findViewById(R.id.vocabularyList);

        // Creating list of definitions
        List<VocabularyItem> dataset = new ArrayList<>();
        // Each item pairs a localized title, its description text and an icon, and the order of
        // the add calls is the order shown in the list.
        dataset.add(new VocabularyItem(getResources().getString(R.string.body_fat),
                getString(R.string.body_fat_description),
                getResources().getDrawable(R.drawable.ic_fat)));
        dataset.add(new VocabularyItem(getResources().getString(R.string.body_water),
                getString(R.string.body_water_description),
                getResources().getDrawable(R.drawable.ic_water)));
        dataset.add(new VocabularyItem(getResources().getString(R.string.muscle_mass),
                getString(R.string.muscle_mass_description),
                getResources().getDrawable(R.drawable.ic_muscle)));
        dataset.add(new VocabularyItem(getResources().getString(R.string.bones),
                getString(R.string.bones_description),
                getResources().getDrawable(R.drawable.ic_bones)));
        dataset.add(new VocabularyItem(getResources().getString(R.string.bmr),
                getString(R.string.bmr_description),
                getResources().getDrawable(R.drawable.ic_bmr)));
        dataset.add(new VocabularyItem(getResources().getString(R.string.amr),
                getString(R.string.amr_description),
                getResources().getDrawable(R.drawable.ic_amr)));

        mListAdapter = new BasicListAdapter(getActivity(), dataset);
        mListView.setAdapter(mListAdapter);
        // The lambda parameter is called view1 because a lambda may not reuse the name of the
        // local view already in scope. getItemAtPosition returns the adapter's object, which is
        // cast back to VocabularyItem.
        mListView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            VocabularyItem item = (VocabularyItem)parent.getItemAtPosition(position);
            // A click can arrive after the fragment is detached, when getActivity returns null,
            // and the event is then dropped.
            if (getActivity() != null) {
                ((OnVocabularyItemSelectedListener) getActivity())
                        .onVocabularyItemClicked(item.getTitle(), item.getDescription());
            }
        });

        // Retaining the instance keeps this fragment object and its fields across activity
        // recreation such as rotation, while the view itself is still rebuilt.
        setRetainInstance(true);
        return view;
    }
}
