/*
 * Tests the events screen through AppRun. firstDay waits until the events pager has two day pages
 * and returns the first day's view, found by the tag FragmentPagerAdapter gives its pages; rows
 * polls a list until it holds an expected count. One test filters the first day's list by type tag
 * and by search text and saves an event from a recycled row. The other opens details from the
 * footer and toggles the favourite.
 */
package it.dortevio.mobile.plast18.view.event;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.view.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Waits for the events screen with its day tabs filled (the feed loaded on the first tap) and returns the page of day 0. */
    public static View firstDay(HomeActivity home) {
        // The outer wait repeats the inner one because the fragment can be shown before its
        // adapter holds both days.
        EventsFragment events = AppRun.waitFor(() -> {
            EventsFragment shown = AppRun.waitForContent(home, EventsFragment.class);
            return shown.viewPager.getAdapter() != null && shown.viewPager.getAdapter().getCount() == 2 ? shown : null;
        });
        // The pager creates its page fragments later, so the lookup of day 0 is polled.
        Fragment day = AppRun.waitFor(() -> events.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0"));
        return day.getView();
    }

    /**
     * Returns expected once the count is reached. For expected 0 the value is Integer 0, which
     * waitFor accepts as non-null, so an empty list also ends the wait.
     */
    static int rows(final ListView list, final int expected) {
        return AppRun.waitFor(() -> list.getAdapter().getCount() == expected ? expected : null);
    }

    @Test
    public void eventsByDayFilteredByTypeAndName() {
        HomeActivity home = AppRun.start();
        AppRun.openMenu(home, "action_eventi");
        View day = firstDay(home);
        ListView list = (ListView) day.findViewById(R.id.listView);
        assertEquals(2, rows(list, 2));
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.imageViewPreference).performClick(); // a recycled row saves its own event
        // Row 1 was built into row 0's recycled view, yet event 1 is saved and event 0 is not.
        assertNotNull(DatabaseManager.getInstance().getEvent((Event) list.getAdapter().getItem(1)));
        assertNull(DatabaseManager.getInstance().getEvent((Event) list.getAdapter().getItem(0)));
        // A fresh row for event 0 shows its title and a line with time and room.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Circular economy of plastics", text(row, R.id.textViewTitle));
        String timePlace = text(row, R.id.textViewTimePosition);
        assertTrue(timePlace, timePlace.contains("10:00") && timePlace.contains("Room Gialla"));

        // The tag strip holds one TextView per event type; the "Presentazione" one is found by its
        // text.
        LinearLayout tags = (LinearLayout) day.findViewById(R.id.linearLayoutTag);
        TextView presentation = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("Presentazione".equals(((TextView) tags.getChildAt(i)).getText().toString())) presentation = (TextView) tags.getChildAt(i);
        }
        // Tapping the tag filters the list to that type, leaving only event 301; tapping it again
        // clears the filter.
        presentation.performClick();
        rows(list, 1);
        assertEquals("301", ((Event) list.getAdapter().getItem(0)).getId());
        presentation.performClick();
        rows(list, 2);

        EditText search = (EditText) day.findViewById(R.id.editTextSearch);
        // Search ignores case here: "circular" keeps event 201, whose title starts with
        // "Circular".
        search.setText("circular");
        rows(list, 1);
        assertEquals("201", ((Event) list.getAdapter().getItem(0)).getId());
        search.setText("no such event");
        assertEquals(0, rows(list, 0));
    }

    @Test
    public void eventDetailsFromTheFooterAddedAndRemoved() {
        HomeActivity home = AppRun.start();
        AppRun.openMenu(home, "action_espositori"); // the exhibitor catalogue, loaded there, names the event's exhibitor
        AppRun.waitFor(() -> home.getExhibitor("101"));
        home.findViewById(R.id.imageButtonEvents).performClick();
        ListView list = (ListView) firstDay(home).findViewById(R.id.listView);
        rows(list, 2);
        assertNotEquals(AppRun.centrePixel(home.findViewById(R.id.imageButtonExhibitors)), AppRun.centrePixel(home.findViewById(R.id.imageButtonEvents))); // the current tab looks different
        // Row 1 is event 301, whose details are checked next.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EventDetailsFragment details = AppRun.waitForContent(home, EventDetailsFragment.class);
        View view = details.getView();
        assertEquals("Adritech launch", text(view, R.id.textViewTitle));
        assertEquals("Description: Adritech launch", text(view, R.id.textViewDescription));
        assertEquals("29/05/2018 h 15:00\nRoom A10", text(view, R.id.textViewTimePlace));
        assertEquals("Polimeri Adriatici S.p.A.", text(view, R.id.textViewExhibitorName));

        Event event = new Event();
        event.setId("301");
        // The button's centre colour before saving; it must differ afterwards, showing the saved
        // state.
        int notSaved = AppRun.centrePixel(view.findViewById(R.id.imageButtonAddFavorite));
        view.findViewById(R.id.imageButtonAddFavorite).performClick();
        AppRun.idle();
        assertNotNull(DatabaseManager.getInstance().getEvent(event));
        assertNotEquals(notSaved, AppRun.centrePixel(view.findViewById(R.id.imageButtonAddFavorite)));
        view.findViewById(R.id.imageButtonAddFavorite).performClick();
        AppRun.idle();
        assertNull(DatabaseManager.getInstance().getEvent(event));
    }

    /**
     * Text of the TextView with this id under view; DocumentsTest uses it too.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
