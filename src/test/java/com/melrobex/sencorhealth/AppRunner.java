/*
 * Drives the app under Robolectric for end-to-end tests, and startProcess must run first in each
 * test. The launch, open, logIn and openMain methods start screens from the intents the app itself
 * sends. value and waitFor wait for background threads by pumping the main looper until a LiveData
 * emits or a condition holds. dao goes through the same repository the app uses, so tests read
 * exactly what the screens wrote.
 */
package com.melrobex.sencorhealth;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrobex.sencorhealth.model.persistance.AppDatabase;
import com.melrobex.sencorhealth.model.persistance.DaoAccess;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the app under Robolectric as Android would, and waits for its background work. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the manifest's providers and opens a fresh database, as a new process does. */
    @SuppressWarnings("unchecked")
    public static void startProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // PackageInfo.providers is null when the package declares none, hence the check.
        if (providers != null) {
            for (ProviderInfo info : providers) {
                Robolectric.setupContentProvider(
                        (Class<ContentProvider>) Class.forName(info.name), info.authority);
            }
        }
        // Clearing the static mInstance field means the repository of an earlier test is not
        // reused.
        Field instance = UserRepository.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The database that the app's repository opened. */
    public static DaoAccess dao() throws Exception {
        // Reads the private userDatabase of the live repository instead of opening a second
        // database.
        Field database = UserRepository.class.getDeclaredField("userDatabase");
        database.setAccessible(true);
        return ((AppDatabase) database.get(
                UserRepository.getInstance(RuntimeEnvironment.getApplication()))).daoAccess();
    }

    /** The first value that the LiveData emits, null when it emits null. */
    public static <T> T value(LiveData<T> data) throws Exception {
        Object[] box = new Object[1];
        // The separate emitted flag lets a null emission, such as loadSettings with no row, end
        // the wait. Arrays are used because the lambda can only capture effectively final locals.
        boolean[] emitted = new boolean[1];
        Observer<T> observer = t -> {
            box[0] = t;
            emitted[0] = true;
        };
        data.observeForever(observer);
        waitFor(() -> emitted[0]);
        data.removeObserver(observer);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    /** Opens the activity that the intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name an explicit component, and buildActivity receives the intent so
        // that getIntent sees its extras.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup runs create, start and resume; idling then runs the tasks those steps posted to
        // the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Launches SplashActivity as the launcher does, waits out its delay, and opens the screen it starts. */
    public static <T extends Activity> T launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so advancing its clock by 1000 ms runs tasks posted with up
        // to that delay.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(splash::isFinishing);
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not see it.
        return open(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    /** Taps log in once the login screen has its user, and opens the MainActivity it starts. */
    public static <T extends Activity> T logIn(Activity login) throws Exception {
        View button = login.findViewById(R.id.login_btn);
        // A click before any listener is attached would do nothing, so the method waits for one.
        waitFor(button::hasOnClickListeners);
        button.performClick();
        // peek leaves the intent queued for the get below, and the wait covers a start that comes
        // from a background callback.
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return open(Shadows.shadowOf(login).getNextStartedActivity());
    }

    /** Opens LoginActivity for the stored user, logs in, and lets main add all its pages. */
    public static <T extends Activity> T openMain(int userId) throws Exception {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("userId", userId));
        T main = logIn(login);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return main;
    }

    /** Runs the main looper, letting background threads finish, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall-clock time. The condition is checked before the deadline,
        // so one that turns true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs the tasks that background threads posted to the main thread, then
            // sleeps 10 ms. Exceptions from the condition propagate.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        // Every text ends with " | " and trim drops the last space, so a lone Skip label gives
        // "Skip |".
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are included, while empty texts add nothing. The
        // traversal is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
