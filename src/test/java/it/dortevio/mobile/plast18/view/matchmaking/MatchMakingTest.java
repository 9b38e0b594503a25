/*
 * Runs the matchmaking flow on a started HomeActivity: a code that is not recognised, identifying
 * buyer BUY001, the agenda's bucket counts, a bucket's meetings by date, confirming a meeting by
 * scanning an exhibitor's code, and extra appointments made online and offline. No camera is
 * involved: camera builds a zbar Result with the code's text and hands it to the
 * QRCodeScannerFragment on screen. The helpers chain in a fixed order (identify, the next button,
 * agenda, openBucket), and each waits through AppRun until the expected fragment or view state
 * appears. ShadowConnectivityManager switches the network off and on. The latest-dialog shadows
 * are reset after use, so the next wait sees a new dialog.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseCommon;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.properratingbar.ProperRatingBar;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.NoteExtraAgendaActivity;
import me.dm7.barcodescanner.zbar.Result;

import static it.dortevio.mobile.plast18.AppRun.content;
import static it.dortevio.mobile.plast18.AppRun.idle;
import static it.dortevio.mobile.plast18.AppRun.openMenu;
import static it.dortevio.mobile.plast18.AppRun.waitFor;
import static it.dortevio.mobile.plast18.AppRun.waitForContent;
import static it.dortevio.mobile.plast18.view.event.EventsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Matchmaking (jobs 20-23) against the stand-in server's buyer BUY001; the camera hands the code's text to the scanner. */
@RunWith(RobolectricTestRunner.class)
public class MatchMakingTest {

    @Test
    public void unknownCodeIsRefusedThenBuyerIsIdentifiedAndSeesAgendaBuckets() {
        HomeActivity home = AppRun.start();
        openMenu(home, "action_matchmaking");
        scan(home, waitForContent(home, MatchMakingFragment.class), "NOBODY");
        dialog(home.getString(R.string.This_ticket_isnt_associated_to_a_Buyer_or_Exhibitor_Ask_your_service_personnel_in_Buyer_Lounge), DialogInterface.BUTTON_POSITIVE);
        // A refused code stores no user and leaves no qr_code in the defaults.
        assertNull(DatabaseManager.getInstance().getInfouser());
        assertNull(CommonMethods.getStringFromDefaults(home, "qr_code"));

        UserIdentificationFragment user = identify(home);
        // The identification form's name, surname and office fields, joined with single spaces.
        assertEquals("Anna Rossi Imballaggi Rossi S.r.l.", text(user.getView(), R.id.editTextName) + " "
                + text(user.getView(), R.id.editTextSurname) + " " + text(user.getView(), R.id.editTextOffice));
        assertEquals("Anna", DatabaseManager.getInstance().getInfouser().getName());
        assertEquals("BUY001", CommonMethods.getStringFromDefaults(home, "qr_code"));
        user.getView().findViewById(R.id.buttonNext).performClick();
        // to be made 3 (501, 505, 506), synchronized 1, exhibitor not present 1, not done 1, none to synchronize, no extras
        AppointmentFragment agenda = agenda(home);
        // buckets reports, in order: to synchronize, to be made, synchronized, exhibitor not
        // present, not done, extras. Here the extras bucket is hidden, so it reads "-".
        assertEquals("0 3 1 1 1 -", buckets(agenda));
        // A luminance below 0.4 means a dark text colour.
        assertTrue(Color.luminance(((TextView) agenda.getView().findViewById(R.id.textViewT41)).getCurrentTextColor()) < 0.4f); // labels read on white

        // After leaving and reopening matchmaking, the agenda comes back directly with no new
        // scan.
        reopen(home);
        agenda(home);
    }

    @Test
    public void bucketListsMeetingsByDateWithSearchAndOpensDetails() {
        HomeActivity home = catalogue();
        identify(home).getView().findViewById(R.id.buttonNext).performClick();
        // The to-be-made bucket has three date tabs, checked in order; openBucket returns the list
        // for the first date.
        AppointmentListFragment list = openBucket(home, agenda(home), R.id.linearLayout4, "29/05/2018", "30/05/2018", "31/05/2018");
        assertEquals(home.getString(R.string.To_be_made) + " 1", text(list.getView(), R.id.textViewOption) + " " + text(list.getView(), R.id.textViewTotal));
        ListView rows = (ListView) list.getView().findViewById(R.id.listView);
        ((TextView) list.getView().findViewById(R.id.editTextSearch)).setText("nessuno");
        // The search filters as the text changes; "nessuno" matches no meeting.
        waitFor(() -> rows.getAdapter().getCount() == 0);
        ((TextView) list.getView().findViewById(R.id.editTextSearch)).setText("refer");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Polimeri Adriatici S.p.A.", text(row, R.id.textViewExhibitor));
        row.performClick();
        View details = waitForContent(home, AppointmentDetailsFragment.class).getView();
        assertEquals("29/05/2018 10:00-10:30|Polimeri Adriatici S.p.A.|6 - A10|Referente E101|sales@e101.example",
                text(details, R.id.textViewDateTime) + "|" + text(details, R.id.textViewTitle) + "|" + text(details, R.id.textViewPavilion)
                        + "|" + text(details, R.id.textViewName) + "|" + text(details, R.id.textViewEmail));
        details.findViewById(R.id.textViewShowExhibitor).performClick();
        // The exhibitor handed to the details screen is read back from its arguments' parcelable
        // stored under "exibitor".
        assertEquals("E101", ((Exibitor) waitForContent(home, ExhibitorDetailsFragment.class).getArguments().getParcelable("exibitor")).getCodice());
    }

    @Test
    public void meetingIsConfirmedByTheExhibitorsCodeWithNoteAndRating() {
        HomeActivity home = AppRun.start();
        View details = meeting501(home);
        details.findViewById(R.id.linearLayoutNote).performClick();
        // getNextStartedActivity returns null until an activity is started, so waitFor polls until
        // the note intent is there.
        Intent note = waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(NoteMatchMakingActivity.class.getName(), note.getComponent().getClassName());
        // Robolectric only records started activities, so the note screen is built from the
        // recorded intent and driven directly.
        NoteMatchMakingActivity noteActivity = Robolectric.buildActivity(NoteMatchMakingActivity.class, note).setup().get();
        ((TextView) noteActivity.findViewById(R.id.editTextNote)).setText("Campioni richiesti");
        noteActivity.findViewById(R.id.buttonSave).performClick();

        details.findViewById(R.id.linearLayoutQRCode).performClick();
        camera(home, "BUY002"); // a buyer's badge is on the not-valid list
        dialog(home.getString(R.string.This_ticket_isnt_associated_to_a_Buyer_or_Exhibitor_Ask_your_service_personnel_in_Buyer_Lounge), DialogInterface.BUTTON_POSITIVE);
        // After the refusal the details screen is shown again, and its scan button is tapped a
        // second time.
        waitForContent(home, AppointmentDetailsFragment.class).getView().findViewById(R.id.linearLayoutQRCode).performClick();
        camera(home, "ESPE101");
        dialog(home.getString(R.string.Confirm_the_appointment_as_performed), DialogInterface.BUTTON_POSITIVE);
        // The confirmed meeting's details come back with appointment_confirmed true in their
        // arguments; the lambda returns the view only then.
        View confirmed = waitFor(() -> content(home) instanceof AppointmentDetailsFragment && content(home).getArguments().getBoolean("appointment_confirmed")
                ? content(home).getView() : null);
        confirmed.findViewById(R.id.llValuta).performClick();
        idle();
        ((ViewGroup) confirmed.findViewById(R.id.lowerRatingBar)).getChildAt(3).performClick();
        // done and synchronized now: 501 joins 502
        assertEquals("0 2 2 1 1 -", buckets(agenda(home)));
        // The synchronized bucket has a single date tab, 29/05/2018.
        AppointmentListFragment list = openBucket(home, (AppointmentFragment) content(home), R.id.linearLayout2, "29/05/2018");
        ListView rows = (ListView) list.getView().findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        (text(row, R.id.textViewExhibitor).startsWith("Polimeri") ? row : rows.getAdapter().getView(1, null, rows)).performClick();
        View done = waitForContent(home, AppointmentDetailsFragment.class).getView();
        assertEquals("Campioni richiesti", text(done, R.id.textViewUserNote));
        assertEquals(4, ((ProperRatingBar) done.findViewById(R.id.lowerRatingBarRated)).getRating());
    }

    @Test
    public void confirmationWithAnotherExhibitorsCodeIsNeverDone() {
        HomeActivity home = AppRun.start();
        meeting501(home).findViewById(R.id.linearLayoutQRCode).performClick();
        camera(home, "ESPE102");
        dialog(home.getString(R.string.Confirm_the_appointment_as_performed), DialogInterface.BUTTON_POSITIVE);
        agenda(home); // kept locally as not verified, and re-sent from there with no exhibitor code
        reopen(home);
        // Compared with the buyer's starting counts, meeting 501 moved from to be made to
        // exhibitor not present.
        assertEquals("0 2 1 2 1 -", buckets(agenda(home)));
    }

    @Test
    public void offlineConfirmationIsKeptLocallyAndReSent() {
        HomeActivity home = AppRun.start();
        View details = meeting501(home);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With the default network inactive, the app sees no connection.
        network.setDefaultNetworkActive(false);
        details.findViewById(R.id.linearLayoutQRCode).performClick();
        camera(home, "ESPE101");
        dialog(home.getString(R.string.Confirm_the_appointment_as_performed), DialogInterface.BUTTON_POSITIVE);
        AppointmentFragment agenda = waitForContent(home, AppointmentFragment.class);
        // The confirmation made offline waits in the to-synchronize count.
        assertEquals("1", text(agenda.getView(), R.id.textViewT1));
        network.setDefaultNetworkActive(true);
        // Once back online, the stored meeting is sent; an empty getAllMeeting shows that the
        // local queue has drained.
        waitFor(() -> DatabaseManager.getInstance().getAllMeeting().isEmpty());
        reopen(home);
        // The same counts as after a confirmation made online.
        assertEquals("0 2 2 1 1 -", buckets(agenda(home)));
    }

    @Test
    public void extraAppointmentFromTheExhibitorsDetails() {
        HomeActivity home = catalogue();
        meeting501(home).findViewById(R.id.textViewShowExhibitor).performClick();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        extra(home, "Incontro in fiera"); // offline: kept on the device
        network.setDefaultNetworkActive(true);
        extra(home, "Secondo incontro"); // online: sent at once
        openMenu(home, "action_matchmaking");
        agenda(home);
        waitFor(() -> DatabaseManager.getInstance().getAllMeeting().isEmpty()); // the offline one sent, then off the device's list
        reopen(home);
        // Compared with the buyer's starting counts "0 3 1 1 1 -", only the extras bucket changes:
        // it shows both extras.
        assertEquals("0 3 1 1 1 2", buckets(agenda(home)));

        // its note screen, online: open until the server has answered
        Intent extra = new Intent(home, NoteExtraAgendaActivity.class).putExtra("exibitor", DatabaseCommon.getExibitor(home, "101")).putExtra("scanned_code", "ESPE101");
        NoteExtraAgendaActivity noteScreen = Robolectric.buildActivity(NoteExtraAgendaActivity.class, extra).setup().get();
        noteScreen.findViewById(R.id.buttonSave).performClick();
        // Right after the click the screen is still open; waitFor then polls until it finishes.
        assertFalse(noteScreen.isFinishing());
        waitFor(noteScreen::isFinishing);
        assertTrue(CommonMethods.getBooleanFromDefaults(home, "extra_note_show"));
    }

    // helpers

    /** On an exhibitor's details: matchmaking button, the exhibitor's code scanned, a note saved. */
    private static void extra(HomeActivity home, String text) {
        waitForContent(home, ExhibitorDetailsFragment.class).getView().findViewById(R.id.buttonMatchMaking).performClick();
        camera(home, "ESPE101");
        // The note prompt is a plain Dialog, not an AlertDialog, so the latest dialog is taken
        // from ShadowDialog.
        Dialog note = waitFor(() -> ShadowDialog.getLatestDialog());
        ((TextView) note.findViewById(R.id.editTextNote)).setText(text);
        note.findViewById(R.id.buttonSave).performClick();
        TextView shown = waitFor(() -> content(home) instanceof ExhibitorDetailsFragment && content(home).getView() != null
                ? (TextView) content(home).getView().findViewById(R.id.textViewMatchMakingNote) : null);
        assertTrue(shown.getText().toString().contains(text));
        // The reset keeps the next call from waiting on this dialog again.
        ShadowDialog.reset();
    }

    /** The app's start with the exhibitor catalogue loaded (ExhibitorsFragment streams it in on its first opening). */
    private static HomeActivity catalogue() {
        HomeActivity home = AppRun.start();
        openMenu(home, "action_espositori");
        // waitFor returns once exhibitor 101 can be read from the local catalogue.
        waitFor(() -> DatabaseCommon.getExibitor(home, "101"));
        return home;
    }

    /** Leaves the agenda for the exhibitors and opens the matchmaking menu entry again. */
    private static void reopen(HomeActivity home) {
        openMenu(home, "action_espositori");
        // Waiting until the agenda is gone keeps the second openMenu from being handled while it
        // is still shown.
        waitFor(() -> !(content(home) instanceof AppointmentFragment));
        openMenu(home, "action_matchmaking");
    }

    /** Identified buyer BUY001 on the details of meeting 501 (to be made, 29/05). */
    private static View meeting501(HomeActivity home) {
        identify(home).getView().findViewById(R.id.buttonNext).performClick();
        ListView rows = (ListView) openBucket(home, agenda(home), R.id.linearLayout4, "29/05/2018", "30/05/2018", "31/05/2018").getView().findViewById(R.id.listView);
        // Opens the first row of the first date's list.
        rows.getAdapter().getView(0, null, rows).performClick();
        return waitForContent(home, AppointmentDetailsFragment.class).getView();
    }

    /** Taps a bucket; checks the date tabs and returns the first tab's list. */
    private static AppointmentListFragment openBucket(HomeActivity home, AppointmentFragment agenda, int bucket, String... dates) {
        agenda.getView().findViewById(bucket).performClick();
        AppointmentListByDateFragment byDate = waitForContent(home, AppointmentListByDateFragment.class);
        PagerAdapter tabs = waitFor(() -> byDate.viewPager.getAdapter());
        StringBuilder titles = new StringBuilder();
        // The titles are joined with single spaces, for example "29/05/2018 30/05/2018 31/05/2018"
        // for three tabs, matching the varargs joined the same way.
        for (int i = 0; i < tabs.getCount(); i++) titles.append(i == 0 ? "" : " ").append(tabs.getPageTitle(i));
        assertEquals(String.join(" ", dates), titles.toString());
        // The list for dates[0] is picked among the pager's child fragments by its "date"
        // argument, and only once its view exists.
        return waitFor(() -> {
            for (Fragment f : byDate.getChildFragmentManager().getFragments())
                if (f instanceof AppointmentListFragment && f.getView() != null && dates[0].equals(f.getArguments().getString("date"))) return (AppointmentListFragment) f;
            return null;
        });
    }

    /** Checks the latest alert's message and presses its button. */
    private static void dialog(String message, int button) {
        // getLatestDialog is null until an alert is shown; casting null yields null, so waitFor
        // keeps polling.
        AlertDialog d = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        idle();
        // The reset makes a later dialog call wait for a new alert rather than return this one.
        ShadowAlertDialog.reset();
    }

    private static UserIdentificationFragment identify(HomeActivity home) {
        // Opens matchmaking only when it is not already shown, so identify works both from the
        // app's start and from the matchmaking screen.
        if (!(content(home) instanceof MatchMakingFragment)) openMenu(home, "action_matchmaking");
        scan(home, waitForContent(home, MatchMakingFragment.class), "BUY001");
        return waitForContent(home, UserIdentificationFragment.class);
    }

    /** Taps the scan button and hands the code to the scanner as the camera would. */
    private static void scan(HomeActivity home, MatchMakingFragment from, String code) {
        from.getView().findViewById(R.id.imageButtonScanQRCode).performClick();
        camera(home, code);
    }

    private static void camera(HomeActivity home, String code) {
        QRCodeScannerFragment scanner = waitForContent(home, QRCodeScannerFragment.class);
        Result result = new Result();
        result.setContents(code);
        // handleResult is the scanner's callback for a decoded code; idle lets the work that
        // follows it run.
        scanner.handleResult(result);
        idle();
    }

    /** Waits for getAgenda's answer (the "to be made" bucket shown). */
    private static AppointmentFragment agenda(HomeActivity home) {
        AppointmentFragment f = waitForContent(home, AppointmentFragment.class);
        // linearLayout4 is the to-be-made bucket; once it is visible, the agenda answer has been
        // shown.
        waitFor(() -> f.getView().findViewById(R.id.linearLayout4).getVisibility() == View.VISIBLE);
        return f;
    }

    /** Counts as the user reads them: to synchronize, to be made, synchronized, exhibitor not present, not done, extras. */
    private static String buckets(AppointmentFragment f) {
        View v = f.getView();
        // textViewT1 is read without a visibility check, unlike the other buckets.
        return text(v, R.id.textViewT1) + " " + shown(v, R.id.linearLayout4, R.id.textViewT4) + " " + shown(v, R.id.linearLayout2, R.id.textViewT2)
                + " " + shown(v, R.id.linearLayout3, R.id.textViewT3) + " " + shown(v, R.id.llNoShow, R.id.textViewNoShowTotal)
                + " " + shown(v, R.id.linearLayoutExtra2, R.id.textViewExtraT2);
    }

    private static String shown(View v, int layout, int count) {
        // A hidden bucket reads as "-", so the result string also shows which buckets are hidden.
        return v.findViewById(layout).getVisibility() == View.VISIBLE ? text(v, count) : "-";
    }
}
