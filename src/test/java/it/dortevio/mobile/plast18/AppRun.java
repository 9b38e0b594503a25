package it.dortevio.mobile.plast18;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.special.ResideMenu.ResideMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.splash.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/** Test glue: the app's start as a user meets it (SplashActivity -> HomeActivity) against the stand-in fair server. */
public final class AppRun {

    /**
     * Static helpers only; never instantiated.
     */
    private AppRun() {
    }

    /** Permissions granted as the user would; returns the home screen with its menu loaded. */
    public static HomeActivity start() {
        Application app = RuntimeEnvironment.getApplication(); // TestApp: clean state, fair server up
        // Granted before any activity is built, as a user would already have done.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric only records the start of HomeActivity, so the test builds it from the
        // recorded intent.
        Intent home = waitFor(() -> shadowOf(app).getNextStartedActivity());
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home counts as ready only once the server's menu has an espositori entry and a fragment
        // fills the content frame.
        waitFor(() -> menuEntry(activity, "action_espositori") != null && content(activity) != null);
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition) {
        // The 30 s limit is wall-clock time. Each pass also moves the looper clock on by 100 ms.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                T value = condition.call();
                // Boolean.FALSE counts as not yet, so a Callable<Boolean> works as a plain
                // condition. Any other non-null value, such as 0, ends the wait.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                // A short real sleep lets background threads progress between looper steps.
                Thread.sleep(20);
            } catch (Exception e) {
                // A condition that throws, such as on a view not yet built, fails the test at once
                // with no retry.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The side-menu entry (not the footer button) whose Menu has this calltoaction. */
    public static View menuEntry(Activity activity, String calltoaction) {
        // Every ResideMenuItem visited must carry a Menu as its tag, or the predicate throws.
        return first(activity.getWindow().getDecorView(), ResideMenuItem.class,
                item -> calltoaction.equalsIgnoreCase(((Menu) item.getTag()).getCalltoaction()));
    }

    /** The first view under root (root included, depth first) of this type that matches, or null. */
    public static <T extends View> T first(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a side-menu entry and waits for the content to settle. */
    public static void openMenu(HomeActivity activity, String calltoaction) {
        // Throws NullPointerException if the entry is absent. It does not wait for the entry to
        // appear.
        menuEntry(activity, calltoaction).performClick();
        // Runs one second of looper time only. Background work may still be running afterwards.
        idle();
    }

    public static Fragment content(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the content frame shows a fragment of this class. */
    public static <T extends Fragment> T waitForContent(final HomeActivity activity, final Class<T> type) {
        // The content is looked up on each check because the fragment can be replaced between
        // checks. The view must exist so callers can read it.
        return waitFor(() -> type.isInstance(content(activity)) && content(activity).getView() != null ? type.cast(content(activity)) : null);
    }

    /** The view drawn as the screen shows it. */
    public static Bitmap snapshot(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour drawn at the view's centre. */
    public static int centrePixel(View view) {
        // For example, a 360x640 view is sampled at (180, 320).
        return snapshot(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    public static void idle() {
        // 10 × 100 ms = 1 s of looper time, with no real sleeping.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
