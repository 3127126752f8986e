/*
 * Displays one glossary entry in one of two layouts: a plain scrolling text view, or a contact
 * panel whose link opens an email composer. The fragment must be added first so that onCreateView
 * stores the inflated root, and only then may setValues be called; before that mRootView is null.
 */
package com.melrobex.sencorhealth.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrobex.sencorhealth.R;

public class VocabularyItemFragment extends Fragment {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_vocabulary_item, container, false);
        return mRootView;
    }

    /**
     * Chooses the layout by comparing the description with the send_mail_to string resource. An
     * exact match shows the email panel and hides the scroll view, and any other text does the
     * reverse. Both views are set on every call, so the same fragment can show another entry
     * later.
     */
    public void setValues(String title, String description) {
        TextView headerTextView = (TextView)mRootView.findViewById(R.id.headerBackText);
        TextView descriptionTextView = (TextView) mRootView.findViewById(R.id.vocabularyItemDescriptionText);
        ConstraintLayout email = (ConstraintLayout) mRootView.findViewById(R.id.vocab_item_email);
        ScrollView regular = (ScrollView) mRootView.findViewById(R.id.vocab_item_regular);

        if(description.equals(getString(R.string.send_mail_to))) {
            TextView mailLink = (TextView) mRootView.findViewById(R.id.email_link);
            email.setVisibility(View.VISIBLE);
            regular.setVisibility(View.GONE);
            mailLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI is matched only by apps that handle email
                    // addresses.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:support@vendor.example"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles mailto, so the tap does nothing.
                    }
                }
            });
        }
        else {
            email.setVisibility(View.GONE);
            regular.setVisibility(View.VISIBLE);
        }

        headerTextView.setText(title);
        descriptionTextView.setText(description);
    }
}
