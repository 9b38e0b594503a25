/*
 * Tests the "My visit" screen, which shows and manages the events a user has saved, both locally
 * and through the server. The first test saves an event with no login and checks the counts, the
 * list, an empty and a non-matching search, and that returning by the footer shows the favourites
 * tab. It then opens the event's details, goes back, and removes the event with its preference
 * control. The second test logs in first, waits until the saved event is marked synced, checks the
 * server's visit list, and checks that removing the event from the screen empties that list.
 * openVisit waits for the counts to appear, and visits reads the server's raw JSON with the app's
 * token.
 */
package it.dortevio.mobile.plast18.view.visit;

import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.program.ProgramFragment;
import it.dortevio.mobile.plast18.view.program.ProgramTest;
import it.dortevio.mobile.plast18.view.registration.LoginFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    @Test
    public void myVisitListsSearchesOpensAndRemovesSavedItems() {
        HomeActivity home = AppRun.start();
        // Exactly one event is saved, so the events count should be 1 and the favourites count 0.
        Event saved = ProgramTest.saveFirstEvent(home);
        AppRun.openMenu(home, "action_visita");
        VisitFragment2 visit = openVisit(home);
        assertEquals("1", visit.textViewEventsTotal.getText().toString());
        assertEquals("0", visit.textViewFavoriteTotal.getText().toString());
        // Tapping the events block switches the list to saved events.
        visit.getView().findViewById(R.id.linearLayoutEvents).performClick();
        StickyListHeadersListView list = visit.getView().findViewById(R.id.stickyListView);
        ListAdapter events = list.getAdapter();
        assertEquals(1, events.getCount());
        assertEquals(saved.getId(), ((Event) events.getItem(0)).getId());

        visit.getView().findViewById(R.id.imageViewSearchIcon).performClick();
        EditText search = visit.getView().findViewById(R.id.editTextSearch);
        search.setText("zz-none");
        // Pressing Enter runs the search. A term that matches nothing empties the list, and an
        // empty term restores the single row.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);

        // back to My visit by the footer: the favourites tab again, not the last one used
        home.findViewById(R.id.imageButtonProgram).performClick();
        AppRun.waitForContent(home, ProgramFragment.class);
        home.findViewById(R.id.imageButtonVisit).performClick();
        AppRun.idle();
        VisitFragment2 again = openVisit(home);
        // The favourites tab is checked again, even though the events tab was the last one used.
        assertTrue(((CheckedTextView) again.getView().findViewById(R.id.checkedTextViewFavorite)).isChecked());
        assertFalse(((CheckedTextView) again.getView().findViewById(R.id.checkedTextViewEvents)).isChecked());

        again.getView().findViewById(R.id.linearLayoutEvents).performClick();
        StickyListHeadersListView list2 = again.getView().findViewById(R.id.stickyListView);
        // getView builds the first row outside any layout. Clicking its front part opens the
        // event's details.
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.relativeLayoutFront).performClick();
        AppRun.waitForContent(home, EventDetailsFragment.class);
        home.onBackPressed();
        VisitFragment2 back = openVisit(home);
        StickyListHeadersListView list3 = back.getView().findViewById(R.id.stickyListView);
        back.getView().findViewById(R.id.linearLayoutEvents).performClick();
        EditText search3 = back.getView().findViewById(R.id.editTextSearch);
        search3.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // an empty search: the search takes its list now
        AppRun.waitFor(() -> list3.getAdapter().getCount() == 1);
        // The preference area on a row removes the saved item, which drops the count to 0 and
        // deletes the row from the local database.
        list3.getAdapter().getView(0, null, list3).findViewById(R.id.relativeLayoutPreference).performClick();
        AppRun.idle();
        assertEquals("0", back.textViewEventsTotal.getText().toString());
        assertTrue(DatabaseManager.getInstance().getAllEvent().isEmpty());
        // A one-element array, because the observer and the lambda can only capture effectively
        // final variables.
        final boolean[] searched = {false};
        list3.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                searched[0] = true;
            }
        });
        // Invalidation of the adapter is the signal that this search has run. The count is read
        // only after that.
        search3.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.waitFor(() -> searched[0]);
        assertEquals(0, list3.getAdapter().getCount()); // the removed event does not come back
    }

    @Test
    public void savedItemsSyncToTheServerAndComeBackInMyVisit() throws Exception {
        HomeActivity home = AppRun.start();
        LoginFragment login = AppRun.waitForContent(home, LoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.editTextEmail)).setText("test@plast18.example");
        ((EditText) login.getView().findViewById(R.id.editTextPassword)).setText("secret");
        login.getView().findViewById(R.id.buttonLogin).performClick();
        // A stored token means the login finished, so the save below is synced to the server.
        AppRun.waitFor(() -> CommonMethods.getStringFromDefaults(home, "authctoken"));

        Event saved = ProgramTest.saveFirstEvent(home); // autoBackSync after the add
        // The wait ends only once the stored row has sync set to 1. That row also carries the
        // server's bid.
        Event stored = AppRun.waitFor(() -> {
            Event e = DatabaseManager.getInstance().getEvent(saved);
            return e != null && e.getSync() == 1 ? e : null;
        });
        String server = visits(home);
        // The server body is the assertion message. Its record id must equal the row's bid, and
        // its "evento" must equal the local event id.
        assertTrue(server, server.contains("\"id\":" + stored.getBid() + ",") && server.contains("\"evento\":\"" + saved.getId() + "\""));

        AppRun.openMenu(home, "action_visita");
        VisitFragment2 visit = openVisit(home);
        assertEquals("1", visit.textViewEventsTotal.getText().toString()); // from GET /private/visit: the synced row is not listed locally
        visit.getView().findViewById(R.id.linearLayoutEvents).performClick();
        StickyListHeadersListView list = visit.getView().findViewById(R.id.stickyListView);
        View row = list.getAdapter().getView(0, null, list);
        // The listed row is the server's record, matched by bid.
        assertEquals(stored.getBid(), ((Event) list.getAdapter().getItem(0)).getBid());
        row.findViewById(R.id.relativeLayoutPreference).performClick();
        // Removing the event deletes it on the server, whose list becomes the empty JSON array.
        AppRun.waitFor(() -> "[]".equals(visits(home)));
        assertEquals("0", visit.textViewEventsTotal.getText().toString());
    }

    private static VisitFragment2 openVisit(HomeActivity home) {
        VisitFragment2 visit = AppRun.waitForContent(home, VisitFragment2.class);
        AppRun.waitFor(() -> visit.textViewFavoriteTotal.getText().length() > 0); // counts shown after the screen's delay
        return visit;
    }

    // GET /private/visit as the logged-in user
    private static String visits(HomeActivity home) throws Exception {
        // The token's quotes are stripped as in the login token header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/private/visit").openConnection();
        c.setRequestProperty("Authorization", "Token " + CommonMethods.getStringFromDefaults(home, "authctoken").replace("\"", ""));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body as one token. An empty body
            // would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
