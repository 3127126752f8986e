/*
 * Lists every stored user followed by an add-user row, and reports clicks to the host activity
 * through OnUserItemSelectedListener. onCreateView inflates the layout, titles the header and
 * calls fetchAllUsers, which observes the repository's user list for the view's lifetime and
 * rebuilds the adapter on each emission. A click on a user row passes that user's number; a click
 * on the last row asks for a new user unless eleven already exist.
 */
package com.melrobex.sencorhealth.fragments;

import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.listComponents.ProfileManagementListAdapter;
import com.melrobex.sencorhealth.listComponents.UserListItem;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

import java.util.ArrayList;
import java.util.List;

public class ProfileManagementFragment extends Fragment {
    private View mRootView;
    private ListView mListView;
    /**
     * Latest emitted list; row i shows mUsers[i], so clicks resolve users by row position.
     */
    private List<User> mUsers;


    @Override
    public void onResume() {
        super.onResume();
        this.setRetainInstance(true);
    }

    public void fetchAllUsers() {
        // Reads mRootView, so it works only after onCreateView has inflated it.
        mListView = mRootView.findViewById(R.id.profileManagementList);

        LiveData<List<User>> allUsers = UserRepository.getInstance(getContext()).getUsers();

        // Checked after the repository lookup, so a detached fragment obtains the LiveData but
        // never observes it. The observer lasts as long as this view.
        if (getActivity() == null) return;
        allUsers.observe(getViewLifecycleOwner(), users -> {
            mUsers = users;

            List<UserListItem> items = new ArrayList<>();
            if (users != null) {
                for (User user : users) {
                    // Image path from the files directory and the user number, e.g. user 3 gives
                    // filesDir + "/3.png".
                    UserListItem item = new UserListItem(getActivity().getFilesDir() + "/" + user.getUserId() + ".png",
                            user.getName(),
                            R.drawable.ic_arrow_settings);
                    items.add(item);
                }
            }
            // The add-user row is appended last on every emission, even when users is null, so the
            // list is never empty.
            UserListItem item = new UserListItem("",
                    getResources().getString(R.string.add_user),
                    R.drawable.ic_add_user);
            items.add(item);
            ProfileManagementListAdapter adapter = new ProfileManagementListAdapter(getActivity(), items);
            mListView.setAdapter(adapter);
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Counts the add-user row too, so it is one more than the number of users.
            int listSize = mListView.getAdapter().getCount();

            // Any row but the last passes the user number of the user it shows.
            if (position != listSize - 1) {

                ((OnUserItemSelectedListener) getActivity()).onUserItemClicked(mUsers.get(position).getUserId());
            } else {
                // With 10 users the list has 11 rows and creation proceeds; with 11 users it has
                // 12 and the toast shows instead.
                if (listSize < 12)
                    ((OnUserItemSelectedListener) getActivity()).onCreateUserClicked();
                else {
                    Toast.makeText(getActivity(), getString(R.string.too_many_users), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_profile_management, container, false);
        ConstraintLayout header = mRootView.findViewById(R.id.vocabularyHeader);
        TextView headerText = header.findViewById(R.id.headerBackText);
        headerText.setText(getString(R.string.profile_management));

        fetchAllUsers();

        return mRootView;
    }

    public interface OnUserItemSelectedListener {
        void onUserItemClicked(int userId);

        void onCreateUserClicked();
    }
}
