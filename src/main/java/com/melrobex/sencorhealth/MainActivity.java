/*
 * Runs the main screen of a body-scale app. It is a non-swipeable pager of nine fragments, steered
 * by a stack of FragmentState values whose top is the page shown and which back pops. Measurements
 * arrive through two callback paths, BluetoothHandler results and ScaleManager weight beans. Both
 * read user and settings LiveData, show live weights, save a Weighing through UserRepository and
 * refresh the progress and history pages. Profile pages switch the current user through updateUser
 * and keep pictures as <id>.png in app storage. Only the weighing page exists at first; the other
 * pages, and mLoaded, follow a second later.
 */
package com.melrobex.sencorhealth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import solbevio.bias.v331.CSBiasAPI;

import com.ablanco.imageprovider.ImageProvider;
import com.ablanco.imageprovider.ImageSource;
import com.melrobex.sencorhealth.ble.BleResult;
import com.melrobex.sencorhealth.ble.BluetoothHandler;
import com.melrobex.sencorhealth.fragments.FragmentState;
import com.melrobex.sencorhealth.fragments.HistoryFragment;
import com.melrobex.sencorhealth.fragments.ProfileDetailFragment;
import com.melrobex.sencorhealth.fragments.ProfileManagementFragment;
import com.melrobex.sencorhealth.fragments.ProgressFragment;
import com.melrobex.sencorhealth.fragments.SettingsFragment;
import com.melrobex.sencorhealth.fragments.SwipelessViewPager;
import com.melrobex.sencorhealth.fragments.UnitFragment;
import com.melrobex.sencorhealth.fragments.VocabularyFragment;
import com.melrobex.sencorhealth.fragments.VocabularyItemFragment;
import com.melrobex.sencorhealth.fragments.WeightFragment;
import com.melrobex.sencorhealth.googleFit.GoogleFitHandler;
import com.melrobex.sencorhealth.listComponents.ViewPagerAdapter;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserAndWeighings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;
import com.melrobex.sencorhealth.painters.NavbarPainter;
import com.melrobex.sencorhealth.utils.ConstantValues;
import com.melrobex.sencorhealth.utils.OnVocabularyItemSelectedListener;
import com.melrobex.sencorhealth.utils.VibratingToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Stack;

import kotlin.Unit;

import drarebex.blelib.device.scale.ScaleManager;
import drarebex.blelib.model.BleDevice;
import drarebex.blelib.model.WeightBean;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.scan.SSBleScanCallback;

/**
 * Implements the callback interfaces of its fragments and of both scale layers, so page switches,
 * user changes and measurement handling are routed through this activity.
 */
public class MainActivity extends AppCompatActivity
    implements BluetoothHandler.OnUpdatedResultListener, SettingsFragment.OnSettingsChangeListener,
    OnVocabularyItemSelectedListener, HistoryFragment.OnClickWeightListener,
    ProfileManagementFragment.OnUserItemSelectedListener,
    ProfileDetailFragment.OnUserSubmittedChanges, UnitFragment.OnUnitSwitch,
    WeightFragment.OnWeightFragmentInteraction, ScaleManager.OnScaleListener{
    /**
     * Assigned in setUpWeightFragments, so it is null until onCreate reaches setUpFragments.
     */
    private SwipelessViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private WeightFragment mWeightFragment;
    private ProgressFragment mProgressFragment;
    private HistoryFragment mHistoryFragment;
    private SettingsFragment mSettingsFragment;
    private ProfileManagementFragment mProfileManagementFragment;
    private ProfileDetailFragment mProfileDetailFragment;
    /**
     * Shared page for single vocabulary entries; its title and text are set through setValues
     * before each switch to it.
     */
    private VocabularyItemFragment mItemFragment;

    /**
     * Created only after the current user first loads in onCreate, which is why the lifecycle
     * methods check it for null.
     */
    private BluetoothHandler mBluetoothHandler;
    /**
     * Set only by onInvalidScaleType, the fallback scan path, and stopped in onDestroy.
     */
    private BleScan mBleScan;

    /**
     * Id of the active user; 0 when the launching intent carries no extras.
     */
    private int mCurrentUserId;

    /**
     * Navigation back stack: the top is the page shown, and each page switch pushes, pops or
     * replaces an entry.
     */
    private Stack<FragmentState> mFragmentStates;

    /**
     * Bottom bar handler that returns to a main tab level before switching tabs.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
        = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Tab taps are ignored until setUpRestOfFragments has added the other pages.
                if (!mLoaded) {
                    return false;
                }
                // The top bar is deflated first, since a tab switch can leave a profile page that
                // inflated it.
                deflateTopBar();
                // Pops detail pages until the weighing page or a main tab is on top. For example,
                // [WEIGHT, SETTINGS, VOCABULARY, VOCABULARY_ITEM] with progress chosen pops two
                // entries, and addMainPageFragment then swaps SETTINGS for PROGRESS, giving
                // [WEIGHT, PROGRESS].
                while (mFragmentStates.peek() != FragmentState.WEIGHT)
                {
                    if (mFragmentStates.peek() == FragmentState.PROGRESS
                            || mFragmentStates.peek() == FragmentState.HISTORY
                            || mFragmentStates.peek() == FragmentState.SETTINGS)
                    {
                        break;
                    }
                    // popFragment also deflates the top bar when leaving profile detail and moves
                    // the pager to the new top.
                    popFragment();
                }

                switch (item.getItemId())
                {
                    case R.id.navigation_weighing: {
                        addMainPageFragment(FragmentState.WEIGHT);
                        return true;
                    }
                    case R.id.navigation_progress: {
                        addMainPageFragment(FragmentState.PROGRESS);
                        return true;
                    }
                    case R.id.navigation_history: {
                        addMainPageFragment(FragmentState.HISTORY);
                        return true;
                    }
                    case R.id.navigation_settings: {
                        addMainPageFragment(FragmentState.SETTINGS);
                        return true;
                    }
                }
                // An unknown item returns false, so the bottom bar does not mark it selected.
                return false;
            }
    };

    /**
     * False until setUpRestOfFragments runs, one second after onCreate; click handlers that switch
     * to pages added there check it.
     */
    private boolean mLoaded;
    /**
     * Created when Google Fit is active in the extras, after OAuth succeeds, or lazily when a
     * weighing or the settings switch needs it.
     */
    private GoogleFitHandler googleHandler;
    /**
     * Replaces the top entry rather than pushing, so switching between main tabs does not grow the
     * stack. For example, [WEIGHT] with history chosen becomes [HISTORY], and back then finishes
     * the activity.
     */
    private void addMainPageFragment(FragmentState state)
    {
        if (!mFragmentStates.empty())
        {
            if (mFragmentStates.peek() == FragmentState.HISTORY)
            {
                // Leaving the history page reloads the progress page for the current user.
                mProgressFragment.loadUser(mCurrentUserId);
            }
            mFragmentStates.pop();
        }
        mFragmentStates.push(state);
        mViewPager.setCurrentItem(state.getPageNumber());
    }

    /**
     * Sets up navbar buttons and loads the profile picture of the current user
     */
    public void setUpNavbars() {
        BottomNavigationView navbar = findViewById(R.id.navbar);
        navbar.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Pushes only when profile management isn't already on top, so repeated taps leave one
        // entry.
        findViewById(R.id.topNavbarProfileManagementLink).setOnClickListener(view -> {
            if (!mLoaded) {
                return;
            }
            if (mFragmentStates.peek() != FragmentState.PROFILE_MANAGEMENT) {
                mViewPager.setCurrentItem(FragmentState.PROFILE_MANAGEMENT.getPageNumber());
                mFragmentStates.push(FragmentState.PROFILE_MANAGEMENT);
            }
        });

        // Opens the current user's profile in update mode with a clickable picture; deflateTopBar
        // installs this same handler again after inflateTopBar clears it.
        findViewById(R.id.topNavbarProfileDetailLink).setOnClickListener(view -> {
            if (!mLoaded) {
                return;
            }
            inflateTopBar(true);
            mProfileDetailFragment.updateUserMode(mCurrentUserId);
            mViewPager.setCurrentItem(FragmentState.PROFILE_DETAIL.getPageNumber());
            mFragmentStates.push(FragmentState.PROFILE_DETAIL);
        });

        ImageView imageView = findViewById(R.id.profilePic);
        // Memory caching is off for both reading and storing, so a picture file just rewritten by
        // saveBm is read from disk again.
        Picasso
            .get()
            .load(new File(getFilesDir() + "/" + String.valueOf(mCurrentUserId) + ".png"))
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle bundle = getIntent().getExtras();
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Without extras the user id is 0 and both flags are false.
        mCurrentUserId = bundle != null ? bundle.getInt("userId") : 0;
        boolean isGoogleFitActive = bundle != null && bundle.getBoolean("isGoogleFitActive");
        boolean isMetric =  bundle != null && bundle.getBoolean("isMetric");
        mLoaded = false;

        mFragmentStates = new Stack<>();
        // The weighing page is the base entry, matching page 0 added in setUpWeightFragments.
        mFragmentStates.push(FragmentState.WEIGHT);

        // Listeners are registered before the pager exists; they stay inert through mLoaded until
        // the pages are added.
        setUpNavbars();

        if (isGoogleFitActive){
            googleHandler = new GoogleFitHandler(this, mCurrentUserId);
        }

        drawUsername(mCurrentUserId);

        setUpFragments(mCurrentUserId, isMetric, isGoogleFitActive);
        // Acts on the first non-null user and then detaches, so later edits to the user don't
        // create another BluetoothHandler. Scanning starts with height, age, a male flag and the
        // id.
        LiveData liveData = UserRepository.getInstance(this).getUser(mCurrentUserId);
        liveData.observe(this, (Observer<User>) user -> {
            if(user == null) return;
            Date today = new Date();
            int age = ConstantValues.getDiffYears(user.getDateOfBirth(), today);
            liveData.removeObservers(this);
            mBluetoothHandler = new BluetoothHandler(this);
            mBluetoothHandler.startScanning(user.getHeight(), age, user.getSex() == Sex.MALE, user.getUserId());
        });
    }


    /**
     * Makes the weighing page page 0 and attaches the adapter, so it can show while the rest are
     * built.
     */
    public void setUpWeightFragments(Bundle bundle)
    {
        mWeightFragment = new WeightFragment();
        mWeightFragment.setArguments(bundle);
        mPagerAdapter.addFragment(mWeightFragment);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPagerAdapter);
    }
    public void setUpFragments(int userId, boolean isMetric, boolean isGoogleFit)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putBoolean("isMetric", isMetric);
        bundle.putBoolean("isGoogleFitActive",isGoogleFit);

        setUpWeightFragments(bundle);

        // The remaining pages are added one second later through a Handler on the main thread;
        // until then only page 0 exists.
        new Handler().postDelayed(() -> {
            setUpRestOfFragments(bundle);
        },1000);
    }

    public void setUpRestOfFragments(Bundle bundle)
    {

        mProfileManagementFragment = new ProfileManagementFragment();
        mProfileDetailFragment = new ProfileDetailFragment();
        mItemFragment = new VocabularyItemFragment();

        mHistoryFragment = new HistoryFragment();
        mHistoryFragment.setArguments(bundle);
        mProgressFragment = new ProgressFragment();
        mProgressFragment.setArguments(bundle);
        mSettingsFragment = new SettingsFragment();
        mSettingsFragment.setArguments(bundle);

        // The add order defines each page's index, which setCurrentItem receives from
        // FragmentState.getPageNumber, so reordering here moves pages under those numbers.
        mPagerAdapter.addFragment(mProgressFragment);
        mPagerAdapter.addFragment(mHistoryFragment);
        mPagerAdapter.addFragment(mSettingsFragment);
        mPagerAdapter.addFragment(mProfileManagementFragment);
        mPagerAdapter.addFragment(mProfileDetailFragment);
        mPagerAdapter.addFragment(new VocabularyFragment());
        mPagerAdapter.addFragment(mItemFragment);
        mPagerAdapter.addFragment(new UnitFragment());
        mPagerAdapter.notifyDataSetChanged();
        // With nine pages in all, a limit of 9 keeps every page's fragment alive, so calls like
        // loadUser reach fragments that aren't shown.
        mViewPager.setOffscreenPageLimit(9);
        mLoaded = true;
    }
    /**
     * Sets username in the navbar
     * @param currentUserId User id of the last active user from table
     */
    public void drawUsername(int currentUserId)
    {
        // This observer is never removed, so later edits to this user's name redraw the label
        // while the user is current.
        LiveData liveData = UserRepository.getInstance(this).getUser(currentUserId);
        liveData.observe(this, object -> {
            // Emissions for a user that is no longer current are dropped, so observers left from
            // earlier ids don't overwrite the label.
            if(object == null || ((User) object).getUserId() != mCurrentUserId) return;
            User user = (User) object;
            TextView usernameTextView = findViewById(R.id.appbarUsername);
            usernameTextView.setText(user.getName());
        });

    }

    /**
     * Updates user between different fragments
     * @param userId User to update to
     */
    public void updateUser(int userId)
    {
        drawUsername(userId);
        // Acts on the first non-null emission only: it loads the id into four pages, Google Fit
        // and the Bluetooth handler, then detaches.
        LiveData liveData = UserRepository.getInstance(this).getUser(userId);
        liveData.observe(this, object -> {
            if(object == null) return;
            User user = (User) object;
            Date today = new Date();

            mWeightFragment.loadUser(userId);
            mProgressFragment.loadUser(userId);
            mHistoryFragment.loadUser(userId);
            mSettingsFragment.loadUser(userId);

            if (googleHandler !=null){
                googleHandler.setCurrentId(userId);
            }

            int age = ConstantValues.getDiffYears(user.getDateOfBirth(), today);
            // Scale values are recomputed so the next measurement uses this user's height, age and
            // sex.
            mBluetoothHandler.setUserValues(user.getHeight(), age, user.getSex() == Sex.MALE, user.getUserId());
            liveData.removeObservers(this);
        });

    }

    /**
     * onStart and onResume resume scanning, while onPause and onStop stop it, so scanning pauses
     * whenever the activity leaves the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mBluetoothHandler != null)
        {
            mBluetoothHandler.startScanning();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBluetoothHandler != null)
        {
            mBluetoothHandler.startScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBluetoothHandler != null)
        {
            mBluetoothHandler.stopScanning();
        }
    }

    /**
     * Also stops the ScaleManager scan if onInvalidScaleType started one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothHandler != null)
        {
            mBluetoothHandler.stopScanning();
        }
        if (mBleScan != null)
        {
            mBleScan.stopScan();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBluetoothHandler != null)
        {
            mBluetoothHandler.stopScanning();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches page based on selected position
     * @param position Position to open on
     */
    @Override
    public void onVocabularyFragmentClicked(int position) {
        // Positions 0 to 5 each map to one action, and any other position does nothing. Position 1
        // opens FindingBtActivity with fromMain set and pushes no state, so the pager stays where
        // it is.
        switch (position)
        {
            case 5:
            {
                mFragmentStates.push(FragmentState.VOCABULARY);
                mViewPager.setCurrentItem(FragmentState.VOCABULARY.getPageNumber());
                break;
            }
            case 4:
            {
                mFragmentStates.push(FragmentState.VOCABULARY_ITEM);
                // The shared item page gets its title and text first, so it shows them when
                // switched to.
                mItemFragment.setValues(getString(R.string.feedback), getString(R.string.send_mail_to));
                mViewPager.setCurrentItem(FragmentState.VOCABULARY_ITEM.getPageNumber());
                break;
            }
            case 3:
            {
                mFragmentStates.push(FragmentState.VOCABULARY_ITEM);
                mItemFragment.setValues(getString(R.string.version), getString(R.string.version) + " 1.2.1");
                mViewPager.setCurrentItem(FragmentState.VOCABULARY_ITEM.getPageNumber());
                break;
            }
            case 2:
            {
                mFragmentStates.push(FragmentState.UNIT_SWITCHER);
                mViewPager.setCurrentItem(FragmentState.UNIT_SWITCHER.getPageNumber());
                break;
            }
            case 1:
            {
                Intent intent = new Intent(this, FindingBtActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromMain", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case 0:
            {
                mFragmentStates.push(FragmentState.PROFILE_MANAGEMENT);
                mViewPager.setCurrentItem(FragmentState.PROFILE_MANAGEMENT.getPageNumber());
                break;
            }
        }
    }

    /**
     * Checks the weighing item and replaces the top state with the weighing page, as its tab does.
     */
    @Override
    public void onWeightBtnClick() {
        BottomNavigationView navbar = findViewById(R.id.navbar);
        // Checking the item keeps the bottom bar in step with the page shown, as a tab tap would.
        navbar.getMenu().findItem(R.id.navigation_weighing).setChecked(true);
        addMainPageFragment(FragmentState.WEIGHT);
    }

    /**
     * Perform when user wants to create a new user
     */
    @Override
    public void onCreateUserClicked() {
        // The picture shows the default image for a new user; onUserCreated later saves whatever
        // the view holds under the new id.
        inflateTopBar(true);
        ImageView imageView = findViewById(R.id.profilePic);
        imageView.setImageDrawable(getDrawable(R.drawable.default_user));
        mProfileDetailFragment.createUserMode();

        mFragmentStates.push(FragmentState.PROFILE_DETAIL);
        mViewPager.setCurrentItem(FragmentState.PROFILE_DETAIL.getPageNumber());
    }

    /** Perform when user selects a user from the list
     * @param userId UserId of selected user
     */
    @Override
    public void onUserItemClicked(int userId) {
        // The top bar picture switches to the selected user's saved file.
        ImageView imageView = findViewById(R.id.profilePic);
        Picasso
            .get()
            .load(new File(getFilesDir() + "/" + String.valueOf(userId) + ".png"))
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(imageView);

        // The current user opens in update mode with a changeable picture; another user opens in
        // login mode with the picture locked.
        if (userId == mCurrentUserId)
        {
            mProfileDetailFragment.updateUserMode(userId);
            inflateTopBar(true);
        }
        else
        {
            mProfileDetailFragment.loginUserMode(userId);
            inflateTopBar(false);
        }
        mFragmentStates.push(FragmentState.PROFILE_DETAIL);
        mViewPager.setCurrentItem(FragmentState.PROFILE_DETAIL.getPageNumber());
    }

    @Override
    public void onUpdateUser(int currentUserId) {
        // Saves the picture the view holds, perhaps just taken or picked, as <id>.png through
        // saveBm. Try-with-resources closes the stream, and an IOException only shows a toast.
        updateUser(currentUserId);
        try(FileOutputStream out = new FileOutputStream(getFilesDir() + "/" + String.valueOf(currentUserId) + ".png")) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView)findViewById(R.id.profilePic)).getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            saveBm(bitmap, out);
        } catch (IOException e) {
            new VibratingToast(this, "Problem saving the picture", Toast.LENGTH_SHORT);
        }
        // The user list is fetched again so the edited name or picture appears; the pop then
        // leaves the detail page and deflates the top bar.
        mProfileManagementFragment.fetchAllUsers();
        popFragment();
    }

    /**
     * Perform when user wants to delete user
     * @param currentUserId UserId that becomes current after the delete
     */
    @Override
    public void onUserDelete(int currentUserId) {
        mProfileManagementFragment.fetchAllUsers();
        // The fragment hands the user that becomes current: the same one, or the nearest lower
        // stored user when the current one was deleted.
        mCurrentUserId = currentUserId;
        updateUser(mCurrentUserId);
        // Shows the picture of the user that is now current.
        CircleImageView imageView = findViewById(R.id.profilePic);

        Picasso
            .get()
            .load(new File(getFilesDir() + "/" + String.valueOf(mCurrentUserId) + ".png"))
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(imageView);

        popFragment();
        new VibratingToast(this, getString(R.string.user_deleted), Toast.LENGTH_SHORT);
    }

    /**
     * Perform when user submits changes of the selected user
     * @param userId User that isn't active, but was selected
     */
    @Override
    public void onUserChangeSubmitted(int userId) {
        deflateTopBar();
        // Logging in makes the selected user current and sends its id through updateUser before
        // leaving the detail page.
        mCurrentUserId = userId;
        updateUser(mCurrentUserId);
        popFragment();
    }

    /**
     * Perform when a new user was created
     * @param userId Id of the created user
     */
    @Override
    public void onUserCreated(int userId) {
        // The picture is written under the new id before that id becomes current, by the same save
        // path as onUpdateUser.
        try(FileOutputStream out = new FileOutputStream(getFilesDir() + "/" + String.valueOf(userId) + ".png")) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView)findViewById(R.id.profilePic)).getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            saveBm(bitmap, out);
        } catch (IOException e) {
            new VibratingToast(this, "Problem saving the picture", Toast.LENGTH_SHORT);
        }
        mProfileManagementFragment.fetchAllUsers();
        mCurrentUserId = userId;
        updateUser(mCurrentUserId);
        popFragment();
    }

    /**
     * Perform action on click of information
     * @param title Title of information
     * @param text Text of information
     */
    @Override
    public void onVocabularyItemClicked(String title, String text) {
        mFragmentStates.push(FragmentState.VOCABULARY_ITEM);
        mItemFragment.setValues(title, text);
        mViewPager.setCurrentItem(FragmentState.VOCABULARY_ITEM.getPageNumber());
    }

    @Override
    public void onWeighingFailed() {
        // Scale callbacks may arrive off the UI thread, so toast and view work is posted with
        // runOnUiThread.
        runOnUiThread(() -> new VibratingToast(this, getString(R.string.weighing_failed), Toast.LENGTH_SHORT));
    }

    /**
     * Perform when state of weighing device changes
     * @param state New state
     */
    @Override
    public void onDeviceStateChange(int state) {
        runOnUiThread(() -> mWeightFragment.deviceChangeState(state));
    }

    /**
     * Perform if device scans some weight not finalized
     * @param weightKg Weight in kg
     * @param weightLb Weight in lb
     */
    @Override
    public void onWeightScanned(double weightKg, double weightLb) {
        // Live weights are shown only while the weighing page is on top.
        if(mFragmentStates.peek() != FragmentState.WEIGHT) {
            return;
        }
        runOnUiThread(() -> {
            // Settings are read first to choose kg or lb, then the user and weighings; each
            // observer detaches, so one reading causes one update.
            LiveData liveData = UserRepository.getInstance(this).getSettings();
            liveData.observe(this, object -> {
                liveData.removeObservers(this);
                Settings settings = (Settings) object;
                if(settings == null) return;
                double weight = settings.isMetric() ? weightKg : weightLb;

                LiveData liveData1 = UserRepository.getInstance(this).getUserAndWeighings(mCurrentUserId);
                liveData1.observe(this, object1 -> {
                   if(object1 == null) return;
                    UserAndWeighings value = (UserAndWeighings) object1;
                    // With no earlier weighing, the previous weight equals the current one.
                    double lastWeight = weight;

                    if (!value.weighings.isEmpty()) {
                        // The last list element is taken as the previous weighing; its stored kg
                        // weight is converted to lb for imperial display.
                        Weighing lastWeighing = value.weighings.get(value.weighings.size()-1);
                        lastWeight = settings.isMetric() ? lastWeighing.getWeight() : ConstantValues.convertKgToLbs(lastWeighing.getWeight());
                    }
                    // Height is stored in cm, converted to inches for imperial display and then
                    // cut to int, so 70.9 becomes 70.
                    double height = settings.isMetric() ? value.user.getHeight() : ConstantValues.convertCmToInch(value.user.getHeight());
                    mWeightFragment.updateWeight(weight, (int) height, lastWeight, settings.isMetric());

                    liveData1.removeObservers(this);
                });
            });
        });

    }

    /**
     * Perform when device finished scanning and provides final values
     * @param result Result with provided values
     */
    @Override
    public void onResultCompleted(BleResult result) {
        runOnUiThread(() -> {
            // User and weighings are read before settings, and the new weighing is inserted inside
            // the settings observer.
            LiveData liveData = UserRepository.getInstance(this).getUserAndWeighings(mCurrentUserId);
            liveData.observe(this, object -> {
               liveData.removeObservers(this);
               if(object == null) return;
                UserAndWeighings value = (UserAndWeighings) object;
                LiveData liveData1 = UserRepository.getInstance(this).getSettings();
                liveData1.observe(this, object1 -> {
                    liveData1.removeObservers(this);
                    Settings settings = (Settings) object1;
                    if(settings == null) return;
                    double height = settings.isMetric() ? value.user.getHeight() : ConstantValues.convertCmToInch(value.user.getHeight());
                    // BMI uses weight and height in the display unit together with the metric
                    // flag, while the Weighing itself keeps the kg weight from the result.
                    double weight = settings.isMetric() ? result.getWeight() : ConstantValues.convertKgToLbs(result.getWeight());
                    // The field after calories is calories times 1.2, cut to int: 1500 gives 1800.
                    Weighing weighing = new Weighing(mCurrentUserId, result.getWeight(), result.getVisceralFat(), result.getFat(), result.getBodyWater(), result.getMuscle(), result.getBone(), result.getCalories(), (int) (result.getCalories() * 1.2), ConstantValues.calculateBMI(weight, height, settings.isMetric()), new Date());
                    UserRepository.getInstance(this).insertWeighing(weighing);
                    Weighing weighingToShowChanges = weighing;
                    // The list comes from the query made before the insert, so sorting it newest
                    // first yields the previous weighing to compare with. With none, the new
                    // weighing is compared with itself.
                    if (!value.weighings.isEmpty()) {
                        Collections.sort(value.weighings, (l, r) -> r.getDate().compareTo(l.getDate()));
                        weighingToShowChanges = value.weighings.get(0);
                    }
                    // The result appears only if the weighing page is still on top when the data
                    // arrives; saving and refreshing the other pages happen either way.
                    if(mFragmentStates.peek() == FragmentState.WEIGHT) {
                        mWeightFragment.updateResult(weighing, weighingToShowChanges, ConstantValues.getDiffYears(value.user.getDateOfBirth(), new Date()), value.user.getSex());
                    }

                    mProgressFragment.loadUser(mCurrentUserId);
                    mHistoryFragment.loadUser(mCurrentUserId);
                    new VibratingToast(this, getResources().getString(R.string.weighing_saved), Toast.LENGTH_SHORT);

                    // Users with Google Fit on get the weighing sent there, and the handler is
                    // created first if it is missing.
                    if(value.user.isGoogleFitActive()){
                        if (googleHandler == null) {
                            googleHandler = new GoogleFitHandler(this,mCurrentUserId);
                        }

                        googleHandler.insertWeighing(weighing);
                        googleHandler.setWeight(weighing.getWeight());
                    }
                });
            });
        });
    }


    @Override
    public void onCommandReply(ScaleManager.CommandType commandType, String reply) {

    }

    /**
     * Performed on back pressed
     */
    @Override
    public void onBackPressed() {
        // Leaving the profile detail page reloads the saved picture, dropping any picture chosen
        // there but not saved.
        if(mFragmentStates.peek() == FragmentState.PROFILE_DETAIL) {
            ImageView imageView = findViewById(R.id.profilePic);
            Picasso
                .get()
                .load(new File(getFilesDir() + "/" + String.valueOf(mCurrentUserId) + ".png"))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
        }
        // The current user is sent to all pages again on every back press.
        updateUser(mCurrentUserId);
        // Back on the last entry closes the activity instead of popping.
        if(mFragmentStates.size() > 1) {
            popFragment();
        } else
        {
            finish();
        }
    }

    /**
     * Removes current Fragment and pops back to saved and scrolls there
     */
    public void popFragment()
    {
        // Needs at least two entries: after the pop, peek on an empty Stack throws
        // EmptyStackException.
        if(mFragmentStates.peek() == FragmentState.PROFILE_DETAIL) {
            deflateTopBar();
        }
        mFragmentStates.pop();

        mViewPager.setCurrentItem(mFragmentStates.peek().getPageNumber());
    }


    /**
     * Inflates top bar (more space for elements)
     * @param clickable Whether clicking on element is allowed
     */
    public void inflateTopBar(boolean clickable)
    {
        // The detail link is cleared so that tapping the enlarged bar on the detail page doesn't
        // push it again; deflateTopBar restores the link.
        NavbarPainter navbarPainter = new NavbarPainter();
        navbarPainter.inflateTopBar(this);
        findViewById(R.id.topNavbarProfileDetailLink).setOnClickListener(null);
        CircleImageView imageView = findViewById(R.id.profilePic);
        imageView.setBorderWidth((int) (getResources().getDimension(R.dimen.border_with_circular_inflated)));
        if (clickable)
        {
            // A choice dialog offers camera or gallery; position 0 is the camera.
            imageView.setOnClickListener(m -> {
                ImageProvider imageProvider = new ImageProvider(this);

                String[] items = {getString(R.string.take_photo), getString(R.string.choose_existing)};
                LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(this);
                choiceDialog.setTopColorRes(R.color.colorPrimary)
                        .setTitle(getString(R.string.camera_source))
                        .setIcon(R.drawable.ic_photo_camera_white_24dp)
                        .setItems(items, (position, item) -> {
                            if (position == 0) {
                                // Without camera permission, the request goes out with code 100
                                // and the capture waits for onRequestPermissionsResult, which
                                // checks that code.
                                if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                    ActivityCompat.requestPermissions(this,
                                            new String[]{Manifest.permission.CAMERA}, 100);
                                } else {

                                    // Chosen images pass through drawBitmapOnImageView, which
                                    // scales them to 450 pixels high.
                                    imageProvider.getImage(ImageSource.CAMERA, image -> {
                                        drawBitmapOnImageView(imageView, image);
                                        return Unit.INSTANCE;
                                    });
                                }
                            } else {
                                imageProvider.getImage(ImageSource.GALLERY, image -> {
                                        drawBitmapOnImageView(imageView, image);
                                    return Unit.INSTANCE;
                                });
                            }
                        })
                        .show();
            });
        } else
        {
            imageView.setOnClickListener(null);
        }
    }

    /**
     * Deflates top bar (less space for elements)
     */
    public void deflateTopBar()
    {
        NavbarPainter navbarPainter = new NavbarPainter();
        navbarPainter.deflateTopBar(this);

        // Restores the same profile detail handler that setUpNavbars installs.
        findViewById(R.id.topNavbarProfileDetailLink).setOnClickListener(m -> {
            if (!mLoaded) {
                return;
            }
            inflateTopBar(true);
            mProfileDetailFragment.updateUserMode(mCurrentUserId);
            mViewPager.setCurrentItem(FragmentState.PROFILE_DETAIL.getPageNumber());
            mFragmentStates.push(FragmentState.PROFILE_DETAIL);
        });

        CircleImageView imageView = findViewById(R.id.profilePic);
        imageView.setBorderWidth((int) (getResources().getDimension(R.dimen.border_with_circular_deflated)));
        imageView.setOnClickListener(null);
    }

    /**
     * Scales to 450 pixels high and keeps the aspect ratio: 900x1200 gives a proportion of 0.75
     * and a 337x450 bitmap. A null image leaves the view unchanged.
     */
    private void drawBitmapOnImageView(CircleImageView imageView, Bitmap image)
    {
        if(image != null) {
            double proportion = (double) image.getWidth() / (double) image.getHeight();
            Bitmap newBitmap = Bitmap.createScaledBitmap(image, (int) (proportion * 450.0), 450, false);
            imageView.setImageBitmap(newBitmap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the camera capture that was skipped while permission was missing; this path sets
        // the image without the 450-pixel scaling.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageProvider imageProvider = new ImageProvider(this);
            imageProvider.getImage(ImageSource.CAMERA, image -> {
                if(image != null) {
                    ((ImageView) (findViewById(R.id.profilePic))).setImageBitmap(image);
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Scales to 300 pixels high and keeps the aspect ratio, so 1200x900 gives 400x300, then writes
     * PNG to the given stream, which the caller opens and closes.
     */
    public void saveBm(Bitmap image, FileOutputStream oStream)
    {
        double proportion = (double) image.getWidth()/(double)image.getHeight();
        Bitmap newBitmap = Bitmap.createScaledBitmap(image, (int) (300 * proportion), 300, false);
        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
    }

    /**
     * Perform when user switches units
     * @param isMetric Whether user changed units to metric
     */
    @Override
    public void switchedToMetric(boolean isMetric) {
        // The weighing page switches immediately. Settings are saved, and the progress and history
        // pages refreshed once the saved settings come back, while popFragment runs without waiting.
        mWeightFragment.setUnits(isMetric);
        LiveData liveData = UserRepository.getInstance(this).getSettings();
        // For example, with metric stored as true and a switch to false, the first emission
        // differs, so the observer saves and returns while still observing. The saved row emits
        // again, now equal, so the observer detaches and the pages refresh.
        liveData.observe(this, object -> {
            Settings settings = (Settings) object;
            if(settings != null && settings.isMetric() != isMetric) {
                settings.setMetric(isMetric);
                UserRepository.getInstance(this).updateSettings(settings);
                return;
            }
           liveData.removeObservers(this);
            if(settings == null) return;
            mProgressFragment.setUserData();
            mHistoryFragment.getData();
        });
        popFragment();
    }

    /**
     * Perform when hint was clicked in vocabulary
     * @param key Key of hint
     * @param value Value of hint
     */
    @Override
    public void hintClicked(String key, String value) {
        // Ignored until the item page exists.
        if (mLoaded) {
            mFragmentStates.push(FragmentState.VOCABULARY_ITEM);
            mItemFragment.setValues(key, value);
            mViewPager.setCurrentItem(FragmentState.VOCABULARY_ITEM.getPageNumber());
        }
    }

    @Override
    public void onInvalidScaleType() {
        // Falls back to ScaleManager: this activity registers as its scale listener, and the scan
        // connects to the saved scale when it appears.
        Log.d("invalid", "invalid");
        runOnUiThread(()->{
            ScaleManager.init(this);
            ScaleManager.getInstance().addOnScaleListener(this);
            mBleScan = ScaleManager.getInstance().getBleScan(new SSBleScanCallback() {

                @Override
                public void onScanStop() {
                    super.onScanStop();

                }

                // Connects only to the scale whose address is saved in the settings
                @Override
                public void onScanResult(BleDevice dev) {
                    // Devices without a name are skipped before settings are read.
                    if (TextUtils.isEmpty(dev.getBluetoothDevice().getName())) return;

                    LiveData liveData = UserRepository.getInstance(MainActivity.this).getSettings();
                    liveData.observe(MainActivity.this, object -> {
                        liveData.removeObservers(MainActivity.this);
                        Settings settings = (Settings) object;
                        if(settings == null) return;
                        String macAddress = settings.getDeviceUuid();
                        // A device connects only when its address equals the saved one; with no
                        // address saved, nothing connects.
                        if(!macAddress.equals("") && dev.getBluetoothDevice().getAddress().equals(macAddress)){
                            ScaleManager.getInstance().connect(dev);
                            ScaleManager.getInstance().setBroadcast(dev.getDeviceType());
                        }
                    });


                }


            });
            mBleScan.scanStartDevice(0);
        });

    }

    @Override
    public void onScaleState(int state) {
        // In state 2, the scale's stored user 0001 is deleted and added again with the current
        // user's sex as 1 or 0, height, age and target weight, reading the user once.
        if(state == 2){
            LiveData liveData = UserRepository.getInstance(this).getUser(mCurrentUserId);
            liveData.observe(this, (Observer<User>) user -> {
                if(user == null) return;

                liveData.removeObservers(this);
                Date today = new Date();
                int age = ConstantValues.getDiffYears(user.getDateOfBirth(), today);
                int sex = user.getSex() == Sex.MALE ? 1 : 0;

                ScaleManager.getInstance().deleteUser("0001");
                ScaleManager.getInstance().addUser("0001", sex, user.getHeight(), age, 2,0,user.getTargetWeight());
            });

        }
    }

    @Override
    public void onWeighting(final WeightBean weightBean, Object type) {
        // Live readings update the weighing page as in onWeightScanned, but the weight arrives as
        // a division string. Commas become dots before parsing, so "72,4" reads as 72.4.
        if(mFragmentStates.peek() != FragmentState.WEIGHT) {
            return;
        }
        runOnUiThread(() -> {
            LiveData liveData = UserRepository.getInstance(this).getSettings();
            liveData.observe(this, object -> {
                liveData.removeObservers(this);
                Settings settings = (Settings) object;
                if(settings == null) return;
                String weightString = settings.isMetric() ? weightBean.getDivisionWeightKG() : weightBean.getDivisionWeightLB();
                weightString = weightString.replace(',','.');
                double weight = Double.parseDouble(weightString);
                LiveData liveData1 = UserRepository.getInstance(this).getUserAndWeighings(mCurrentUserId);
                liveData1.observe(this, object1 -> {
                    if(object1 == null) return;
                    UserAndWeighings value = (UserAndWeighings) object1;
                    double lastWeight = weight;

                    if (!value.weighings.isEmpty()) {
                        Weighing lastWeighing = value.weighings.get(value.weighings.size()-1);
                        lastWeight = settings.isMetric() ? lastWeighing.getWeight() : ConstantValues.convertKgToLbs(lastWeighing.getWeight());
                    }
                    double height = settings.isMetric() ? value.user.getHeight() : ConstantValues.convertCmToInch(value.user.getHeight());
                    mWeightFragment.updateWeight(weight, (int) height, lastWeight, settings.isMetric());

                    liveData1.removeObservers(this);
                });
            });
            // A stable reading is also saved; this runs in the same UI task beside the live
            // update, each with its own observers.
            if (weightBean.isStable()) {
                LiveData liveData1 = UserRepository.getInstance(this).getUserAndWeighings(mCurrentUserId);
                liveData1.observe(this, object -> {
                    liveData1.removeObservers(this);
                    if(object == null) return;
                    UserAndWeighings value = (UserAndWeighings) object;
                    LiveData liveData2 = UserRepository.getInstance(this).getSettings();
                    liveData2.observe(this, object1 -> {
                        liveData2.removeObservers(this);
                        Settings settings = (Settings) object1;
                        if(settings == null) return;
                        double height = settings.isMetric() ? value.user.getHeight() : ConstantValues.convertCmToInch(value.user.getHeight());

                        // The display weight divides the kg or lb value by 10, so 752 gives 75.2.
                        double weight = (settings.isMetric() ? weightBean.getWeightKG() : weightBean.getWeightLB()) / 10.0F;
                        Date date = new Date();

                        int age = ConstantValues.getDiffYears(value.user.getDateOfBirth(),date);
                        int sex = value.user.getSex() == Sex.MALE ? 1 : 0;
                        // Body composition comes from CSBiasAPI with sex, age, height and the
                        // undivided kg value; a null response saves nothing.
                        CSBiasAPI.CSBiasV331Resp result = weightBean.getSsFatBean().getcSBiasResp(sex, age, value.user.getHeight(), weightBean.getWeightKG());
                        if(result == null) return;
                        // Muscle is skeletal muscle mass as a percentage of weight: smm 30 with a
                        // kg value of 750 gives 30 / 75.0 * 100 = 40.0. The field after bmr is bmr
                        // times 1.2, cut to int.
                        Weighing weighing = new Weighing(mCurrentUserId, (float) weightBean.getWeightKG()/10,  result.data.vfr, result.data.bfp,result.data.bwp, (result.data.smm/(weightBean.getWeightKG()/10.0F))*100.0, result.data.bmc, result.data.bmr, (int) (result.data.bmr * 1.2), ConstantValues.calculateBMI(weight, height, settings.isMetric()), new Date());
                        Weighing weighingToShowChanges = weighing;
                        UserRepository.getInstance(this).insertWeighing(weighing);
                        if (!value.weighings.isEmpty()) {
                            Collections.sort(value.weighings, (l, r) -> r.getDate().compareTo(l.getDate()));
                            weighingToShowChanges = value.weighings.get(0);
                        }
                        if(mFragmentStates.peek() == FragmentState.WEIGHT) {
                            mWeightFragment.updateResult(weighing, weighingToShowChanges, ConstantValues.getDiffYears(value.user.getDateOfBirth(), new Date()), value.user.getSex());
                        }

                        mProgressFragment.loadUser(mCurrentUserId);
                        mHistoryFragment.loadUser(mCurrentUserId);
                        new VibratingToast(this, getResources().getString(R.string.weighing_saved), Toast.LENGTH_SHORT);

                        if(value.user.isGoogleFitActive()){
                            if (googleHandler == null) {
                                googleHandler = new GoogleFitHandler(this,mCurrentUserId);
                            }

                            googleHandler.insertWeighing(weighing);
                            googleHandler.setWeight(weighing.getWeight());
                        }
                    });
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful Google Fit OAuth request, the handler is recreated, the settings
        // switch and the stored flag turn on, and a dialog offers to read existing Fit values.
        if(Activity.RESULT_OK == resultCode && GoogleFitHandler.REQUEST_OAUTH_REQUEST_CODE == requestCode) {

            googleHandler = new GoogleFitHandler(this,mCurrentUserId);
            mSettingsFragment.setGoogleFitValue(true);
            mSettingsFragment.setGoogleFitValueDb(true);
            new AlertDialog.Builder(this).setTitle(getString(R.string.sync_with_fit_title)).setMessage(getString(R.string.sync_with_fit))
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> googleHandler.readValues()).setNegativeButton(android.R.string.no, null).show();

        }
    }

    @Override
    public void setOnGoogleFit(boolean setOn) {
        // Creates the handler when missing. Turning on takes effect only if the handler already
        // has permissions; otherwise, as when turning off, both the switch and the stored flag are
        // set false.
        if (googleHandler == null) {
            googleHandler = new GoogleFitHandler(this,mCurrentUserId);
        }
        if (setOn) {
            if(googleHandler.hasPermissions()){
                mSettingsFragment.setGoogleFitValueDb(true);
                mSettingsFragment.setGoogleFitValue(true);

                new AlertDialog.Builder(this).setTitle(getString(R.string.sync_with_fit_title)).setMessage(getString(R.string.sync_with_fit))
                        .setPositiveButton(android.R.string.yes,
                                (dialog, which) -> googleHandler.readValues()).setNegativeButton(android.R.string.no, null).show();
            } else {
                mSettingsFragment.setGoogleFitValueDb(false);
                mSettingsFragment.setGoogleFitValue(false);
            }
        } else {
            mSettingsFragment.setGoogleFitValueDb(false);
            mSettingsFragment.setGoogleFitValue(false);
        }
    }
}
