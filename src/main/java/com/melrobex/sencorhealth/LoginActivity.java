/*
 * Shows one user's name and profile picture and starts the main screen for that user when the
 * picture or login button is tapped. The user id comes from the "userId" extra, and the user is
 * read once through a LiveData observer that removes itself after the first non-null value. A tap
 * reads Settings once and passes the user id, the Google Fit flag and the metric setting to
 * MainActivity. While that launch is pending, tapping is blocked; onResume unblocks it when the
 * user returns.
 */
package com.melrobex.sencorhealth;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class LoginActivity extends AppCompatActivity {

    /**
     * Kept as a field so onResume can reattach it to the picture after a tap cleared it; it stays
     * null until the user has loaded.
     */
    private View.OnClickListener mLoginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Bundle bundle = getIntent().getExtras();
        // Used only when the intent has no extras at all; with extras but no "userId" key,
        // Bundle.getInt yields 0.
        int userId = 1;

        if (bundle != null) {
            userId = bundle.getInt("userId");
        }

        LiveData<User> user = UserRepository.getInstance(this).getUser(userId);

        user.observe(this, user1 -> {
            if (user1 == null) {
                return;
            }

            TextView userName = findViewById(R.id.user_name_login);
            userName.setText(user1.getName());

            Button loginButton = findViewById(R.id.login_btn);

            CircleImageView profilePic = findViewById(R.id.profile_pic_login);

            mLoginListener = view -> {
                LiveData<Settings> settings =
                        UserRepository.getInstance(this).getSettings();
                settings.observe(this, settings1 -> {
                    settings.removeObservers(this);
                    if (settings1 == null) {
                        return;
                    }
                    // Disabling the button and detaching the picture listener stops repeated taps
                    // from launching MainActivity more than once.
                    loginButton.setEnabled(false);
                    profilePic.setOnClickListener(null);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("userId", user1.getUserId());
                    bundle1.putBoolean("isGoogleFitActive", user1.isGoogleFitActive());
                    bundle1.putBoolean("isMetric", settings1.isMetric());
                    intent.putExtras(bundle1);
                    // This activity is not finished, so returning from MainActivity lands here and
                    // onResume re-enables login.
                    startActivity(intent);
                });

            };

            // Reads <filesDir>/<userId>.png, e.g. ".../3.png" for user 3; skipping Picasso's
            // memory cache on read and write means a replaced picture file is shown fresh.
            Picasso.get().load(new File(getFilesDir() + "/" + user1.getUserId() + ".png"))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(profilePic);
            profilePic.setOnClickListener(mLoginListener);
            loginButton.setOnClickListener(mLoginListener);

            Button switchUserButton = findViewById(R.id.switch_user_btn);
            switchUserButton.setOnClickListener(view -> {
                startActivity(new Intent(getApplicationContext(), AddUserActivity.class));
                // Unlike login, switching users finishes this screen so back does not return to
                // it.
                finish();
            });
            user.removeObservers(this);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Button loginButton = findViewById(R.id.login_btn);
        // Runs on every return to this screen, undoing the tap blocking done in the login
        // listener.
        loginButton.setEnabled(true);
        CircleImageView profilePic = findViewById(R.id.profile_pic_login);

        profilePic.setOnClickListener(mLoginListener);
    }
}
