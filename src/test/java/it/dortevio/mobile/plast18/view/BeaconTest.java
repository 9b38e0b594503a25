/*
 * Drives the beacon path end to end. start builds the home screen with a catalogue filled by
 * visiting the exhibitor and event screens, and beacon sends a CommonMethods.ACTION broadcast with
 * key/value extras. The tests then check either the confirmation dialog, answered by yes, or the
 * notification shown once every resumed activity is paused. A positive answer or a tapped
 * notification must lead to the exhibitor or document detail screen, whose heading title reads.
 */
package it.dortevio.mobile.plast18.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import it.dortevio.mobile.plast18.App;
import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.view.document.DocumentDetailsFragment;
import it.dortevio.mobile.plast18.view.event.EventsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: the beacon layer's CommonMethods.ACTION broadcast reaching HomeActivity in the foreground and in the background. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Expected texts. The exhibitor one is followed by ": collect your viewbag there." when the
     * beacon carries a viewbag extra, and by a full stop otherwise.
     */
    private static final String POLIMERI = "You are near Polimeri Adriatici S.p.A., pavilion 6, stand A10";
    private static final String CONVEGNO = "The event Descrizione: Economia circolare della plastica starts at 29/05/2018 h 10:00.";

    @Test
    public void foregroundBeaconsAskThenOpenExhibitorOrEventDocument() throws Exception {
        HomeActivity home = start(new ArrayList<Activity>());
        beacon(home, "id_espositore", "999"); // neither is in the catalogue: nothing to ask
        beacon(home, "id_evento", "999");
        // The extra viewbag=Benvenuti changes the dialog text; answering yes opens exhibitor 101's
        // details.
        beacon(home, "id_espositore", "101", "viewbag", "Benvenuti");
        yes(POLIMERI + ": collect your viewbag there.");
        assertEquals("Polimeri Adriatici S.p.A.", title(AppRun.waitForContent(home, ExhibitorDetailsFragment.class)));

        beacon(home, "id_evento", "201");
        yes(CONVEGNO);
        assertEquals("Programma del convegno", title(AppRun.waitForContent(home, DocumentDetailsFragment.class)));

        // No yes() here: the test waits until some TextView in the window reads "No document
        // found".
        beacon(home, "id_evento", "202");
        AppRun.waitFor(() -> AppRun.first(home.getWindow().getDecorView(), TextView.class, t -> "No document found".contentEquals(t.getText())));
    }

    @Test
    public void backgroundBeaconsNotifyThenOpenOnReturn() throws Exception {
        List<Activity> resumed = new ArrayList<Activity>();
        HomeActivity home = start(resumed);
        // Pausing every activity resumed so far puts the app in the background, so beacons are
        // expected to become notifications instead of dialogs.
        for (Activity activity : resumed) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        beacon(home, "id_evento", "201");
        assertEquals(CONVEGNO, text(shadowOf(notifications).getNotification(0)));
        // Both beacons post under notification id 0, so after this one the exhibitor text has
        // replaced the event text.
        beacon(home, "id_espositore", "101");
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(POLIMERI + ".", text(notification));

        notification.contentIntent.send(); // the user taps it: back to the single-top HomeActivity
        assertEquals(HomeActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Resuming home plays back what arrived in the background: the event document opens first,
        // then the exhibitor dialog is answered.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals("Programma del convegno", title(AppRun.waitForContent(home, DocumentDetailsFragment.class)));
        yes(POLIMERI + ".");
        assertEquals("Polimeri Adriatici S.p.A.", title(AppRun.waitForContent(home, ExhibitorDetailsFragment.class)));
    }

    /** Home with exhibitors and events in the catalogue. */
    private static HomeActivity start(final List<Activity> resumed) throws Exception {
        // Registered before AppRun.start so that every activity resumed during start-up is
        // recorded for the background test.
        App app = (App) RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        final HomeActivity home = AppRun.start();
        AppRun.openMenu(home, "action_espositori"); // the user's first visits fill the catalogue with exhibitors and events
        // The exhibitor screen loads its data after opening, so the test waits for id 101 instead
        // of asserting at once.
        AppRun.waitFor(() -> home.getExhibitor("101") != null);
        AppRun.openMenu(home, "action_eventi");
        AppRun.waitFor(() -> { // the events screen shown again with its two days once the feed is stored
            View days = AppRun.waitForContent(home, EventsFragment.class).getView().findViewById(R.id.viewPager);
            return ((ViewPager) days).getAdapter() != null && ((ViewPager) days).getAdapter().getCount() == 2;
        });
        return home;
    }

    /**
     * Extras are read as key, value pairs, so ("id_evento", "201") becomes one extra; idle lets
     * receivers and dialogs run before the caller checks.
     */
    private static void beacon(HomeActivity home, String... extras) {
        Intent intent = new Intent(CommonMethods.ACTION);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        home.sendBroadcast(intent);
        AppRun.idle();
    }

    /**
     * Waits for the latest showing dialog, checks its exact message, then presses the positive
     * button as an agreeing user would.
     */
    private static void yes(String message) {
        AlertDialog dialog = AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    /**
     * Reads the title TextView that both detail screens keep under R.id.textViewTitle.
     */
    private static String title(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.textViewTitle)).getText().toString();
    }

    /**
     * Notification body as stored in the EXTRA_TEXT extra.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
