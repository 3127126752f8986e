package com.melrobex.sencorhealth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.melrobex.sencorhealth.fragments.ProfileManagementFragment;
import com.melrobex.sencorhealth.listComponents.ViewPagerAdapter;

/**
 * Activity for adding second, third and so on user. It consists of one {@link ProfileManagementFragment}.
 * Clicking on one of the user items will redirect user to the {@link LoginActivity}
 * with the id of the selected profile. One can also create new profile, which opens
 * {@link CreateFirstUserActivity}.
 * @see LoginActivity
 * @see CreateFirstUserActivity
 * @see ViewPagerAdapter
 * @see ProfileManagementFragment
 */
public class AddUserActivity extends AppCompatActivity implements ProfileManagementFragment.OnUserItemSelectedListener {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);

        // The pager holds a single page, the ProfileManagementFragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment( new ProfileManagementFragment() );
        ViewPager pager = findViewById(R.id.user_pager);
        pager.setAdapter(viewPagerAdapter);
	}

    /**
     * The id goes under "userId", the key LoginActivity is given here. finish() keeps this screen
     * off the back stack.
     */
    @Override
    public void onUserItemClicked(int id) {
	    // Redirect user to LoginActivity with user_id
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", id );
        intent.putExtras( bundle );

        startActivity( intent );
        finish();
    }

    /**
     * No extras are passed, so CreateFirstUserActivity treats the start as fromMain = true.
     */
    @Override
    public void onCreateUserClicked() {
	    // Open CreateFirstUserActivity to create new profile
        Intent intent = new Intent(getApplicationContext(), CreateFirstUserActivity.class);
        startActivity( intent );
        finish();
    }

}
