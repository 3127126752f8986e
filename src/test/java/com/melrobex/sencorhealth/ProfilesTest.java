/*
 * Drives the profile screens under Robolectric: first-profile creation, login, profile choice,
 * switching, editing and deletion. Helpers seed UserRepository with settings, users, per-user PNG
 * pictures and weighings. Tests then click views and confirm dialogs, and check both what the
 * screens show and what the database holds. Database writes and image loads complete later, so
 * most checks go through AppRunner.waitFor, often together with advancing the main looper. Every
 * test starts from AppRunner.startProcess, and one repository instance is shared by setup and
 * assertions.
 */
package com.melrobex.sencorhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.AppDatabase;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Shared repository instance; tests seed data through it and read results back from it.
     */
    private UserRepository repo;

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
        repo = UserRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    private int current() throws Exception {
        return AppRunner.value(repo.getSettings()).getCurrentUser();
    }

    private int userCount() throws Exception {
        return AppRunner.value(repo.getUsers()).size();
    }

    /**
     * The device id is always set, so launches skip the device search and go to profile creation
     * (current user -1) or login.
     */
    private void settings(int currentUser, boolean metric) throws Exception {
        repo.insertSettings(new Settings(0, currentUser, "00:11:22:33:44:55", metric));
        AppRunner.waitFor(() -> AppRunner.value(repo.getSettings()) != null);
    }

    /** Users as creation leaves them: numbered from 1, each with a picture. */
    private void users(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            // The user number is i + 1, so the first name gets 1, the second 2, and so on. Only
            // the first user gets true as the last constructor argument, which the login test
            // later reads back as isGoogleFitActive.
            repo.insertUser(new User(0, i + 1, names[i], new Date(0), 170, 60, Sex.FEMALE,
                    ActivityLevel.MEDIUM_ACTIVITY, i == 0));
            // The picture file is named after the user number, for example 2.png for the second
            // user, and is 45x30 so tests can tell it apart from pictures the screens save.
            png(new File(RuntimeEnvironment.getApplication().getFilesDir(), (i + 1) + ".png"), 45, 30);
        }
        AppRunner.waitFor(() -> userCount() == names.length);
    }

    private static void png(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless; only the width and height
            // matter to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void weighing(int user, double weight) throws Exception {
        Calendar mid = Calendar.getInstance();
        // Puts the weighing on the 15th of the current month, keeping the year and month from
        // Calendar.getInstance().
        mid.set(Calendar.DAY_OF_MONTH, 15);
        repo.insertWeighing(new Weighing(user, weight, 5, 20, 50, 40, 3, 1500, 1800, 22, mid.getTime()));
        // Waits on a direct SQL count rather than a repository query, so it does not depend on any
        // LiveData observer.
        AppRunner.waitFor(() -> weighings(user) > 0);
    }

    private int weighings(int user) throws Exception {
        // userDatabase is private in UserRepository, so reflection reaches the Room database and
        // its open helper for a raw count query.
        Field db = UserRepository.class.getDeclaredField("userDatabase");
        db.setAccessible(true);
        try (Cursor c = ((AppDatabase) db.get(repo)).getOpenHelper().getReadableDatabase()
                .query("SELECT * FROM Weighing WHERE userId = ?", new Object[]{user})) {
            return c.getCount();
        }
    }

    private static FragmentActivity start() throws Exception {
        return AppRunner.launch();
    }

    private FragmentActivity main(int user) throws Exception {
        settings(user, true);
        FragmentActivity main = AppRunner.logIn(start());
        // Advances the main looper clock by one second after login so the main screen's delayed
        // work has run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static TextView field(Activity activity, int item) {
        // Each profile row is an included layout, so the editable or displayed value is the
        // user_profile_value view inside the row with the given id.
        return activity.findViewById(item).findViewById(R.id.user_profile_value);
    }

    private static String topName(Activity main) {
        return ((TextView) main.findViewById(R.id.appbarUsername)).getText().toString();
    }

    private static void openRow(Activity main, int row) throws Exception {
        main.findViewById(R.id.topNavbarProfileManagementLink).performClick();
        ListView list = main.findViewById(R.id.profileManagementList);
        // The list fills asynchronously; clicking before the adapter has more than row entries
        // would hit a missing row.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        idle();
    }

    private static void openOwnProfile(Activity main, String name) throws Exception {
        main.findViewById(R.id.topNavbarProfileDetailLink).performClick();
        // Waits for both the name and a bitmap picture, because Picasso sets the image later than
        // the form is filled.
        waitForPicasso(() -> field(main, R.id.user_profile_detail_name_item).getText().toString().equals(name)
                && shown(main, R.id.profilePic) != null);
    }

    /** Picasso hands its results over after a delay, so the clock has to move on. */
    private static void waitForPicasso(Callable<Boolean> condition) throws Exception {
        AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static void confirmDelete(Activity main) {
        main.findViewById(R.id.profile_detail_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pick(FragmentActivity activity, int item, int index) throws Exception {
        activity.findViewById(item).performClick();
        idle();
        // Number pickers for sex, height, weight and units all appear as a dialog fragment tagged
        // "time picker", whose custom view holds the NumberPicker as its first child.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("time picker")).getDialog();
        ((NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fillProfile(FragmentActivity activity, String name, int heightIdx, int weightIdx) throws Exception {
        // Editing starts only after the user-number field shows a value, so the form is not edited
        // before the screen has loaded its data.
        AppRunner.waitFor(() -> field(activity, R.id.user_profile_detail_user_number_item).length() > 0);
        field(activity, R.id.user_profile_detail_name_item).setText(name);
        pick(activity, R.id.user_profile_detail_sex_item, 1);
        pick(activity, R.id.user_profile_detail_height_item, heightIdx);
        pick(activity, R.id.user_profile_detail_target_weight_item, weightIdx);
        activity.findViewById(R.id.user_profile_detail_birth_date_item).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The test that creates a profile checks that this exact date is stored as the date of
        // birth.
        date.updateDate(1990, Calendar.MAY, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void choosePictureSource(Activity activity, int item) {
        activity.findViewById(R.id.profilePic).performClick();
        // Item 0 of the picture-source dialog starts the camera path and item 1 starts the gallery
        // path, as the camera and gallery tests show.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static Bitmap shown(Activity activity, int view) {
        Object drawable = ((ImageView) activity.findViewById(view)).getDrawable();
        // Returns null when the image view holds no bitmap drawable, such as before Picasso
        // delivers, so callers can wait on a non-null result.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void createFirstProfile() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        // 170 - 40 is the picker index for 170cm. Weight index 60 is stored as 60kg, and the
        // picked sex index 1 is stored as FEMALE.
        fillProfile(activity, "Ann", 170 - 40, 60);
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        // Confirming with a complete form finishes the creation screen and opens login for the new
        // user number 1, which also becomes the current user.
        AppRunner.waitFor(activity::isFinishing);

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertOpens(LoginActivity.class, login);
        assertEquals(1, login.getIntExtra("userId", 0));
        AppRunner.waitFor(() -> AppRunner.value(repo.getUser(1)) != null);
        User ann = AppRunner.value(repo.getUser(1));
        assertEquals("Ann FEMALE 170 60", ann.getName() + " " + ann.getSex() + " " + ann.getHeight() + " " + ann.getTargetWeight());
        assertEquals(new GregorianCalendar(1990, Calendar.MAY, 17).getTime(), ann.getDateOfBirth());
        assertEquals(1, current());
    }

    @Test
    public void emptyNameStoresNothing() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        fillProfile(activity, "", 130, 60);
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        // An empty name is rejected with the fill_all_values toast, the screen stays open, and
        // settings keep -1 as the current user.
        AppRunner.waitFor(() -> activity.getString(R.string.fill_all_values).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, userCount());
        assertEquals(-1, current());
    }

    @Test
    public void sexAndBirthDateLeftAtTheirPlaceholdersStoreNothing() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        AppRunner.waitFor(() -> field(activity, R.id.user_profile_detail_user_number_item).length() > 0);
        field(activity, R.id.user_profile_detail_name_item).setText("Ann");
        // Sex and birth date are not picked here, so they keep their placeholders.
        pick(activity, R.id.user_profile_detail_height_item, 130);
        pick(activity, R.id.user_profile_detail_target_weight_item, 60);
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> activity.getString(R.string.fill_all_values).equals(ShadowToast.getTextOfLatestToast()));
        pick(activity, R.id.user_profile_detail_sex_item, 1);
        // The toast is reset so the next wait cannot be satisfied by the first toast; the second
        // confirm must raise a new one because the birth date is still missing.
        ShadowToast.reset();
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> activity.getString(R.string.fill_all_values).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, userCount());
    }

    @Test
    public void unitsChangedAfterFillingConvertTheShownValues() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        fillProfile(activity, "Ann", 170 - 40, 65);
        // Choosing imperial twice must convert only once: 170cm shows as 67inch (170 / 2.54 ≈
        // 66.9), and 65kg shows as 143lbs (65 × 2.2046 ≈ 143.3).
        pick(activity, R.id.user_profile_detail_unit_item, 1);
        pick(activity, R.id.user_profile_detail_unit_item, 1);
        assertEquals("67inch 143lbs", field(activity, R.id.user_profile_detail_height_item).getText() + " "
                + field(activity, R.id.user_profile_detail_target_weight_item).getText());
        // The unit choice is written to settings right away, before the profile is confirmed.
        AppRunner.waitFor(() -> !AppRunner.value(repo.getSettings()).isMetric());
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> AppRunner.value(repo.getUser(1)) != null);
        User ann = AppRunner.value(repo.getUser(1));
        // Saving after the switch stores the original 170cm and 65kg, not values converted back
        // from the rounded 67 inches and 143 pounds.
        assertEquals("170cm 65kg", ann.getHeight() + "cm " + ann.getTargetWeight() + "kg");
    }

    @Test
    public void imperialProfileIsStoredMetric() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        pick(activity, R.id.user_profile_detail_unit_item, 1);
        AppRunner.waitFor(() -> !AppRunner.value(repo.getSettings()).isMetric());
        // In imperial mode the height index is inches minus 40, so index 27 means 67 inches.
        // Weight index 132 means 132 pounds. These are stored as 170cm (67 × 2.54 ≈ 170.2) and
        // 60kg (132 / 2.2046 ≈ 59.9).
        fillProfile(activity, "Ann", 67 - 40, 132);
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> AppRunner.value(repo.getUser(1)) != null);
        User ann = AppRunner.value(repo.getUser(1));
        assertEquals("170cm 60kg", ann.getHeight() + "cm " + ann.getTargetWeight() + "kg");
    }

    @Test
    public void galleryPictureIsShownAndSavedAt300Px() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        File photo = new File(activity.getCacheDir(), "photo.png");
        png(photo, 600, 400);
        choosePictureSource(activity, 1);
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery result is delivered as a file URI pointing to the 600x400 PNG written into
        // the cache directory.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The 600x400 picture is displayed as 675x450 while keeping its 3:2 ratio; when saved it
        // is 450x300.
        assertEquals("675x450", size(shown(activity, R.id.profilePic)));

        fillProfile(activity, "Ann", 130, 60);
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        File saved = new File(activity.getFilesDir(), "1.png");
        AppRunner.waitFor(() -> {
            try {
                // Decoding can throw while the picture is still being written, so an exception
                // counts as not yet done and the wait retries.
                return size(BitmapFactory.decodeFile(saved.getPath())).equals("450x300");
            } catch (RuntimeException stillWriting) {
                return false;
            }
        });
    }

    @Test
    public void aPictureThatCannotBeWrittenIsReportedInAToast() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        // A directory named 1.png takes the place of the picture file, so writing the new user's
        // picture fails and the screen reports it in a toast.
        assertTrue(new File(activity.getFilesDir(), "1.png").mkdir());
        fillProfile(activity, "Ann", 130, 60);
        activity.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> "Problem saving the picture".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickersOpenWhenTheScreenIsRecreatedCloseAndOpenAgain() throws Exception {
        settings(-1, true);
        ActivityController<CreateFirstUserActivity> screen = Robolectric.buildActivity(CreateFirstUserActivity.class).setup();
        FragmentActivity before = screen.get();
        AppRunner.waitFor(() -> field(before, R.id.user_profile_detail_user_number_item).length() > 0);
        before.findViewById(R.id.user_profile_detail_height_item).performClick();
        before.findViewById(R.id.user_profile_detail_birth_date_item).performClick();
        idle();
        // Recreation happens with the height and birth-date pickers open; afterwards neither
        // fragment tag exists, and the form still works, with index 130 showing 170cm.
        FragmentActivity after = screen.recreate().get();
        idle();
        assertNull(after.getSupportFragmentManager().findFragmentByTag("time picker"));
        assertNull(after.getSupportFragmentManager().findFragmentByTag("datePicker"));
        fillProfile(after, "Ann", 130, 60);
        assertEquals("170cm", field(after, R.id.user_profile_detail_height_item).getText().toString());
    }

    @Test
    public void cameraOpensOnceThePermissionIsGranted() throws Exception {
        settings(-1, true);
        FragmentActivity activity = start();
        choosePictureSource(activity, 0);
        // Choosing the camera first requests a permission with request code 100 rather than
        // opening the camera directly.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bitmap before = shown(activity, R.id.profilePic);
        // The permission result is delivered by hand after granting CAMERA, which makes the screen
        // start an ACTION_IMAGE_CAPTURE intent.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture must leave the same bitmap instance on screen.
        assertSame(before, shown(activity, R.id.profilePic));

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        camera = shadowOf(activity).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The camera result is a 30x20 bitmap in the "data" extra, and it is displayed at the same
        // 675x450 size as the gallery picture.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("675x450", size(shown(activity, R.id.profilePic)));
    }

    @Test
    public void loginShowsTheUserAndOpensMain() throws Exception {
        users("Ann");
        settings(1, false);
        FragmentActivity login = start();
        assertEquals("Ann | Log in | Switch user |", AppRunner.screenText(login));
        // The login picture is the 45x30 file written by users(), delivered by Picasso after the
        // clock moves on.
        waitForPicasso(() -> size(shown(login, R.id.profile_pic_login)).equals("45x30"));

        login.findViewById(R.id.login_btn).performClick();
        AppRunner.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertOpens(MainActivity.class, main);
        assertEquals(1, main.getIntExtra("userId", 0));
        // true comes from the last User constructor argument set for the first user; false for
        // isMetric comes from settings(1, false).
        assertTrue(main.getBooleanExtra("isGoogleFitActive", false));
        assertFalse(main.getBooleanExtra("isMetric", true));

        login.findViewById(R.id.switch_user_btn).performClick();
        assertOpens(AddUserActivity.class, shadowOf(login).getNextStartedActivity());
        // Switching user opens the profile list and finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void chooseOrAddAProfile() throws Exception {
        users("Ann", "Bob");
        settings(1, true);
        FragmentActivity login = start();
        login.findViewById(R.id.switch_user_btn).performClick();
        FragmentActivity choose = AppRunner.open(shadowOf(login).getNextStartedActivity());
        ListView list = choose.findViewById(R.id.profileManagementList);
        AppRunner.waitFor(() -> list.getAdapter() != null);
        assertEquals("Profile management | Ann | Bob | Add user |", AppRunner.screenText(choose));

        // Row 1 is the second user, so the login intent carries user number 2.
        shadowOf(list).performItemClick(1);
        Intent bob = shadowOf(choose).getNextStartedActivity();
        assertOpens(LoginActivity.class, bob);
        assertEquals(2, bob.getIntExtra("userId", 0));
        shadowOf(list).performItemClick(2);
        Intent create = shadowOf(choose).getNextStartedActivity();
        assertOpens(CreateFirstUserActivity.class, create);
        // The last row adds a user, and it opens creation with no extras at all.
        assertNull(create.getExtras());
    }

    @Test
    public void elevenProfilesAreTheLimit() throws Exception {
        users("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        FragmentActivity choose = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), AddUserActivity.class));
        ListView list = choose.findViewById(R.id.profileManagementList);
        AppRunner.waitFor(() -> list.getAdapter() != null);
        // With eleven users in rows 0 to 10, row 11 is the add row; it starts nothing and shows
        // the too_many_users toast.
        shadowOf(list).performItemClick(11);
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertEquals(choose.getString(R.string.too_many_users), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemovedProfileListNoLongerFollowsTheUsers() throws Exception {
        users("Ann");
        FragmentActivity choose = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), AddUserActivity.class));
        // Removes the list fragment before another user arrives. The test has no assertion; it
        // passes as long as the insert and the one-second idle below throw nothing.
        choose.getSupportFragmentManager().beginTransaction()
                .remove(choose.getSupportFragmentManager().getFragments().get(0)).commitNow();
        repo.insertUser(new User(0, 2, "Bob", new Date(0), 170, 60, Sex.MALE, ActivityLevel.MEDIUM_ACTIVITY, false));
        AppRunner.waitFor(() -> userCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void logInAsAnotherProfileFromMain() throws Exception {
        users("Ann", "Bob");
        weighing(1, 60);
        weighing(2, 71);
        FragmentActivity main = main(1);
        // Main shows the logged-in user's weighing, 60 for the first user.
        AppRunner.waitFor(() -> AppRunner.screenText(main).contains("| 60 |"));
        openRow(main, 1);
        AppRunner.waitFor(() -> field(main, R.id.user_profile_detail_name_item).getText().toString().equals("Bob"));
        // A profile opened from the list is shown with its name field disabled; confirming it logs
        // in as that profile rather than saving edits.
        assertFalse(field(main, R.id.user_profile_detail_name_item).isEnabled());

        main.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> current() == 2);
        // After the switch, the app bar shows the second user and main shows that user's weighing
        // of 71 instead of 60.
        AppRunner.waitFor(() -> topName(main).equals("Bob") && AppRunner.screenText(main).contains("| 71 |"));
        assertFalse(AppRunner.screenText(main).contains("| 60 |"));
    }

    @Test
    public void editTheCurrentProfile() throws Exception {
        users("Ann", "Bob");
        FragmentActivity main = main(1);
        openOwnProfile(main, "Ann");
        field(main, R.id.user_profile_detail_name_item).setText("Anna");
        main.findViewById(R.id.profile_detail_confirm).performClick();
        // The name change reaches both the app bar and the stored user.
        AppRunner.waitFor(() -> topName(main).equals("Anna"));
        assertEquals("Anna", AppRunner.value(repo.getUser(1)).getName());
    }

    @Test
    public void editingAnImperialProfileKeepsWhatTheFormLeftAsIs() throws Exception {
        repo.insertUser(new User(0, 1, "Ann", new Date(0), 172, 61, Sex.FEMALE, ActivityLevel.MEDIUM_ACTIVITY, true));
        png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.png"), 45, 30);
        settings(1, false);
        FragmentActivity main = AppRunner.logIn(start());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        openOwnProfile(main, "Ann");
        // With imperial settings, the stored 172cm is shown as 68inch (172 / 2.54 ≈ 67.7).
        assertEquals("68inch", field(main, R.id.user_profile_detail_height_item).getText().toString());
        field(main, R.id.user_profile_detail_name_item).setText("Anna");
        main.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> topName(main).equals("Anna"));
        User anna = AppRunner.value(repo.getUser(1));
        // Fields left untouched keep their stored values: 172cm and 61kg are not recomputed from
        // the rounded 68 inches, and the fit flag stays true.
        assertEquals("172cm 61kg fit true", anna.getHeight() + "cm " + anna.getTargetWeight() + "kg fit " + anna.isGoogleFitActive());
    }

    @Test
    public void deleteProfileTwoButNotOne() throws Exception {
        users("Ann", "Bob");
        weighing(1, 60);
        weighing(2, 71);
        FragmentActivity main = main(2);
        openOwnProfile(main, "Bob");
        confirmDelete(main);
        AppRunner.waitFor(() -> userCount() == 1 && topName(main).equals("Ann"));
        assertEquals(1, current());
        // Deleting a profile also removes its weighings and leaves the other user's weighings in
        // place; the current user falls back to user 1.
        assertEquals(0, weighings(2));
        assertEquals(1, weighings(1));

        openOwnProfile(main, "Ann");
        confirmDelete(main);
        // The last remaining profile cannot be deleted; the cannot_delete_user toast appears and
        // the count stays at 1.
        AppRunner.waitFor(() -> main.getString(R.string.cannot_delete_user).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, userCount());
    }

    @Test
    public void deleteAMiddleProfile() throws Exception {
        users("Milan", "Zuzana", "Vera");
        FragmentActivity main = main(2);
        openOwnProfile(main, "Zuzana");
        confirmDelete(main);
        // Deleting the current middle user moves the current user to user 1, not to the next
        // remaining user.
        AppRunner.waitFor(() -> userCount() == 2 && topName(main).equals("Milan"));
        assertEquals(1, current());

        openRow(main, 1);
        AppRunner.waitFor(() -> field(main, R.id.user_profile_detail_name_item).getText().toString().equals("Vera"));
        // No dialog is confirmed here: a single click on delete for a profile opened from the list
        // removes it, and the current user stays as it was.
        main.findViewById(R.id.profile_detail_delete).performClick();
        AppRunner.waitFor(() -> userCount() == 1);
        assertEquals(1, current());
        assertEquals("Milan", topName(main));
    }

    @Test
    public void deletingAnotherProfileKeepsTheCurrentOne() throws Exception {
        users("Milan", "Zuzana", "Vera");
        FragmentActivity main = main(3);
        openRow(main, 1);
        AppRunner.waitFor(() -> field(main, R.id.user_profile_detail_name_item).getText().toString().equals("Zuzana"));
        main.findViewById(R.id.profile_detail_delete).performClick();
        AppRunner.waitFor(() -> userCount() == 2);
        // Deleting a profile other than the current one leaves settings pointing at user 3.
        assertEquals(3, current());
        AppRunner.waitFor(() -> topName(main).equals("Vera"));

        openOwnProfile(main, "Vera");
        confirmDelete(main);
        // Deleting the current user 3 makes user 1 current again, even though it was not the
        // neighbouring entry.
        AppRunner.waitFor(() -> userCount() == 1 && topName(main).equals("Milan"));
        assertEquals(1, current());
    }

    @Test
    public void createAProfileFromMainAfterADelete() throws Exception {
        users("Ann", "Bob", "Vera");
        // Deleting user 2 leaves a gap, so the users numbered 1 and 3 remain.
        repo.deleteUser(AppRunner.value(repo.getUser(2)));
        AppRunner.waitFor(() -> userCount() == 2);
        FragmentActivity main = main(1);
        // With two users in rows 0 and 1, row 2 is the add row, which opens the creation form
        // inside main.
        openRow(main, 2);
        fillProfile(main, "Cy", 130, 60);
        main.findViewById(R.id.profile_detail_confirm).performClick();
        AppRunner.waitFor(() -> topName(main).equals("Cy"));
        assertEquals(2, current());
        // The new profile takes the freed number 2 as its id, and its picture is written to 2.png.
        assertEquals(2, AppRunner.value(repo.getUser(2)).getId());
        assertTrue(new File(main.getFilesDir(), "2.png").exists());
        // User 3's 45x30 picture must be left untouched by the new profile's save.
        assertEquals("45x30", size(BitmapFactory.decodeFile(main.getFilesDir() + "/3.png")));
        weighing(2, 65);
        // A weighing for user 2 now belongs to the new profile, which has exactly one weighing.
        assertEquals(1, AppRunner.value(repo.getUserAndWeighings(2)).weighings.size());
    }
}
