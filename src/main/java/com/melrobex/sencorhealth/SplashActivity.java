/*
 * Shows a splash layout for one second, then picks the first real screen from the stored Settings.
 * Missing settings are created with no current user and no device, and flow goes to device search.
 * A stored device leads to login for the current user, or to first-user creation when the current
 * user is -1. The Settings observer removes itself on its first emission so routing happens once.
 */
package com.melrobex.sencorhealth;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(this::loadBt, 1000);
    }

    private void loadBt() {
        LiveData<Settings> settings =
                UserRepository.getInstance(this).getSettings();

        settings.observe(this, settings1 -> {
            if (settings1 == null) {
                // Seeds defaults on first launch; the null value still falls through to the
                // device-search branch below.
                UserRepository.getInstance(this).insertSettings(new Settings(0, -1, "", true));
            }
            settings.removeObservers(this);

            Intent intent;

            // A non-empty stored device id skips device search; an empty one always goes back to
            // it.
            if (settings1 != null && !settings1.getDeviceUuid().equals("")) {
                if (settings1.getCurrentUser() == -1) {
                    intent = new Intent(getApplicationContext(), CreateFirstUserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromMain", false);
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", settings1.getCurrentUser());
                    intent.putExtras(bundle);
                }
            } else {
                intent = new Intent(getApplicationContext(), FindingBtActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromMain", false);
                intent.putExtras(bundle);
            }
            // Finishing first keeps the splash off the back stack.
            finish();
            startActivity(intent);
        });
    }
}
