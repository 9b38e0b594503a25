/*
 * Checks the programme screen: events and exhibitors saved from their own screens, listed per day
 * with search and type tags, and two maps whose pavilion outlines fill for a tapped row and open a
 * pavilion when tapped. saveFirstEvent and saveExhibitor reach their screens through the menu,
 * press the favourite action on a row, and assert through DatabaseManager that the item is stored.
 * The map checks turn world points of the outlines into bitmap pixels with at, using the
 * fragment's ratio and height fields. They read colours from the background bitmap of the view
 * inside the ZoomView. child finds nested fragments that have a view, which is how the programme's
 * pages are reached.
 */
package it.dortevio.mobile.plast18.view.program;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.ZoomView;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.event.EventsFragment;
import it.dortevio.mobile.plast18.view.event.EventsListFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsGroupByPavilionFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsSubListFragment;
import it.dortevio.mobile.plast18.view.exhibitor.MapPavilionFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void programmeListsSavedEventsFiltersOpensAndRemoves() {
        HomeActivity home = AppRun.start();
        AppRun.openMenu(home, "action_programma");
        ProgramFragment program = AppRun.waitForContent(home, ProgramFragment.class);
        EventsProgramFragment events = AppRun.waitFor(() -> child(program, EventsProgramFragment.class));
        // With nothing saved, the programme shows its empty message.
        assertEquals(View.VISIBLE, events.getView().findViewById(R.id.textViewMessage).getVisibility());

        Event saved = saveFirstEvent(home);
        // Reopening the programme after the save builds its lists again from the stored events.
        AppRun.openMenu(home, "action_programma");
        ProgramFragment program2 = AppRun.waitForContent(home, ProgramFragment.class);
        EventsProgramFragment events2 = AppRun.waitFor(() -> child(program2, EventsProgramFragment.class));
        EventsListProgramFragment2 day = AppRun.waitFor(() -> child(events2, EventsListProgramFragment2.class));
        assertEquals(View.GONE, events2.getView().findViewById(R.id.textViewMessage).getVisibility());
        ListView list = day.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The title follows the app language: getNome in Italian, getNomeAlt otherwise.
        assertEquals(it(home) ? saved.getNome() : saved.getNomeAlt(), ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        EditText search = day.getView().findViewById(R.id.editTextSearch);
        search.setText("zz-none");
        // A search with no match empties the list; clearing the search brings the single event
        // back.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText("");
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        LinearLayout tags = day.getView().findViewById(R.id.linearLayoutTag);
        assertEquals(saved.getDescrizioneTipoEvento(), ((TextView) tags.getChildAt(0)).getText().toString());
        // Tapping the event's own type tag filters by that type, so the event stays listed.
        tags.getChildAt(0).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);

        list.getAdapter().getView(0, null, list).findViewById(R.id.textViewArrow).performClick();
        AppRun.waitForContent(home, EventDetailsFragment.class).getView().findViewById(R.id.imageButtonAddFavorite).performClick(); // removed there
        home.onBackPressed();
        EventsListProgramFragment2 back = AppRun.waitFor(() -> AppRun.content(home) instanceof ProgramFragment
                ? child(child((ProgramFragment) AppRun.content(home), EventsProgramFragment.class), EventsListProgramFragment2.class) : null);
        ListView list2 = back.getView().findViewById(R.id.listView);
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.imageViewPreference).performClick(); // the day's list still has it: added again, and kept
        AppRun.idle();
        assertEquals(1, list2.getAdapter().getCount());
        // The store holds exactly one event after it was added again.
        assertEquals(1, DatabaseManager.getInstance().getAllEvent().size());
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.imageViewPreference).performClick(); // swipe action: remove
        AppRun.idle();
        assertEquals(0, list2.getAdapter().getCount());
        assertEquals(0, DatabaseManager.getInstance().getAllEvent().size());
    }

    // master.gml of the stand-in server: pavilion 6 spans world x 100-450, pavilion 8 x 550-900, both y 150-650
    @Test
    public void programmeMapsHighlightTappedRowsAndOpenTappedPavilions() {
        HomeActivity home = AppRun.start();
        Event event = saveFirstEvent(home);
        // Pavilion 6 is the outline that the event row must fill below.
        assertEquals("6", event.getCodicePadiglione());
        saveExhibitor(home, "Adriatic Polymers Trading"); // pavilion 8
        AppRun.openMenu(home, "action_programma");
        ProgramFragment program = AppRun.waitForContent(home, ProgramFragment.class);
        EventsListProgramFragment2 day = AppRun.waitFor(() -> child(child(program, EventsProgramFragment.class), EventsListProgramFragment2.class));
        View eventsMap = map(day, () -> day.polyList.size() == 2); // the tile, then the pavilions from the cached GML
        // The bitmap in day.bg is the map view's background, so pixel reads exactly what is drawn.
        assertEquals(day.bg, ((BitmapDrawable) eventsMap.getBackground()).getBitmap());
        // World x 500 lies between pavilion 6 (ending at 450) and pavilion 8 (starting at 550), so
        // the point hits the tile, not an outline.
        assertEquals(255, Color.alpha(pixel(eventsMap, day.ratio, day.height, 500, 400))); // the opaque tile between the pavilions
        // x 100 and x 550 are the left edges of the two pavilions, both checked at y 400, the
        // middle of 150-650.
        assertTrue(edge(day.bg, day.background, at(day.ratio, day.height, 100, 400)) && edge(day.bg, day.background, at(day.ratio, day.height, 550, 400)));
        ListView events = day.getView().findViewById(R.id.listView);
        events.getAdapter().getView(0, null, events).findViewById(R.id.relativeLayoutFront).performClick();
        // x 275 is the centre of pavilion 6's span (100+450)/2, and x 725 the centre of pavilion
        // 8's span (550+900)/2; only the tapped row's pavilion turns red.
        assertEquals(Color.RED, pixel(eventsMap, day.ratio, day.height, 275, 400));
        assertNotEquals(Color.RED, pixel(eventsMap, day.ratio, day.height, 725, 400));

        program.getView().findViewById(R.id.textViewExhibitors).performClick();
        ExhibitorProgramFragment2 saved = AppRun.waitFor(() -> child(program, ExhibitorProgramFragment2.class));
        View exhibitorsMap = map(saved, () -> saved.polyList.size() == 2);
        ListView exhibitors = saved.getView().findViewById(R.id.listView);
        assertEquals(1, exhibitors.getAdapter().getCount());
        View row = exhibitors.getAdapter().getView(0, null, exhibitors);
        assertEquals("Adriatic Polymers Trading", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        row.findViewById(R.id.linearLayoutExhibitor).performClick();
        // The same check for the saved exhibitor's pavilion 8, the other way round.
        assertEquals(Color.RED, pixel(exhibitorsMap, saved.ratio, saved.height, 725, 400));
        assertNotEquals(Color.RED, pixel(exhibitorsMap, saved.ratio, saved.height, 275, 400));
        // A tap at the centre of pavilion 8 opens that pavilion's map screen.
        tap(exhibitorsMap, at(saved.ratio, saved.height, 725, 400));
        assertEquals("8", pavilion(home));

        home.onBackPressed();
        // After back, the events page is looked up again and its map is waited for anew before it
        // is tapped.
        EventsListProgramFragment2 again = AppRun.waitFor(() -> AppRun.content(home) instanceof ProgramFragment
                ? child(child(AppRun.content(home), EventsProgramFragment.class), EventsListProgramFragment2.class) : null);
        View eventsMap2 = map(again, () -> again.polyList.size() == 2);
        tap(eventsMap2, at(again.ratio, again.height, 275, 400));
        assertEquals("6", pavilion(home));
    }

    static boolean it(HomeActivity home) {
        // Reads the saved language code; a value containing "it" counts as Italian.
        return CommonMethods.getStringFromDefaults(home, "language").contains("it");
    }

    // the events screen's swipe action "add to programme" on the first event of the first day
    public static Event saveFirstEvent(HomeActivity home) {
        AppRun.openMenu(home, "action_eventi");
        // The lambda returns null until the events screen, its day page and a filled list all
        // exist.
        ListView list = AppRun.waitFor(() -> {
            EventsFragment events = AppRun.content(home) instanceof EventsFragment ? (EventsFragment) AppRun.content(home) : null;
            EventsListFragment day = events == null ? null : child(events, EventsListFragment.class);
            ListView l = day == null ? null : (ListView) day.getView().findViewById(R.id.listView);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        // The item is taken before the click, so the same event can be looked up in the store
        // afterwards.
        Event event = (Event) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewPreference).performClick();
        AppRun.idle();
        assertTrue(DatabaseManager.getInstance().getEvent(event) != null);
        return event;
    }

    // the swipe action "add to favourites" on an exhibitor row: Raw materials > Polymers > Polyolefins
    static void saveExhibitor(HomeActivity home, String name) {
        AppRun.openMenu(home, "action_espositori");
        ExpandableListView elv = AppRun.waitFor(() -> AppRun.content(home) instanceof ExhibitorsFragment
                && !CommonMethods.getBooleanFromDefaults(home, "exhibitor_loading_updates") ? (ExpandableListView) AppRun.content(home).getView().findViewById(R.id.list) : null);
        ExhibitorsFragment.ExhibitorsListAdapter a = AppRun.waitFor(() -> (ExhibitorsFragment.ExhibitorsListAdapter) elv.getExpandableListAdapter());
        int g = 0, c = 0;
        while (!a.getGroup(g).getDescrizione().equals("Materie prime")) g++;
        while (!a.getChild(g, c).getDescrizione().equals("Polimeri")) c++;
        elv.expandGroup(g);
        elv.performItemClick(a.getChildView(g, c, false, null, elv), elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        ListView subs = AppRun.waitForContent(home, ExhibitorsSubListFragment.class).getView().findViewById(R.id.listview);
        int i = 0;
        while (!((Category) subs.getAdapter().getItem(i)).getDescrizione().equals("Poliolefine")) i++;
        subs.performItemClick(null, i, 0);
        ExhibitorsGroupByPavilionFragment pav = AppRun.waitForContent(home, ExhibitorsGroupByPavilionFragment.class);
        StickyListHeadersListView l = AppRun.waitFor(() -> { StickyListHeadersListView s = pav.getView().findViewById(R.id.list); return s.getAdapter() != null ? s : null; });
        int r = 0;
        while (!((Exibitor) l.getAdapter().getItem(r)).getDescrizione().equals(name)) r++;
        Exibitor exhibitor = (Exibitor) l.getAdapter().getItem(r);
        l.getAdapter().getView(r, null, l.getWrappedList()).findViewById(R.id.imageViewPreference).performClick();
        AppRun.idle();
        // getExibitorByFrom1 finds the stored favourite by the exhibitor's id.
        assertTrue(DatabaseManager.getInstance().getExibitorByFrom1(exhibitor.getId()) != null);
    }

    // the view drawn with the map inside the fragment's ZoomView (the one it listens on for taps), once drawn
    static View map(Fragment f, java.util.concurrent.Callable<Boolean> drawn) {
        return AppRun.waitFor(() -> {
            ViewGroup root = f.getView().findViewById(R.id.relativeLayoutRoot);
            // The map view is the first child of the ZoomView, which is itself the first child of
            // relativeLayoutRoot. It is returned only once drawn.call() is true.
            return root.getChildCount() > 0 && root.getChildAt(0) instanceof ZoomView && drawn.call() ? ((ViewGroup) root.getChildAt(0)).getChildAt(0) : null;
        });
    }

    // a world point of the GML as the fragment scales it (y grows up in the world, down on screen)
    static int[] at(float ratio, int height, double wx, double wy) {
        // Scales by ratio and flips y against height. For example, with ratio 0.5 and height 400,
        // world (275, 400) gives x = round(137.5) = 138 and y = 400 - 200 = 200.
        return new int[]{Math.round(ratio * (float) wx), height - Math.round(ratio * (float) wy)};
    }

    static int pixel(View map, float ratio, int height, double wx, double wy) {
        int[] p = at(ratio, height, wx, wy);
        return ((BitmapDrawable) map.getBackground()).getBitmap().getPixel(p[0], p[1]);
    }

    // a pavilion edge drawn dark over the tile at this point (a black hairline, antialiased, within a pixel)
    static boolean edge(Bitmap bg, Bitmap tile, int[] p) {
        // Checks the point and one pixel on either side horizontally, to allow for antialiasing.
        for (int d = -1; d <= 1; d++) {
            // An edge counts when the drawn red channel is more than 0x40 below the plain tile's:
            // for example, a tile red of 200 and a drawn red of 100 passes, since 100 < 136.
            if (Color.red(bg.getPixel(p[0] + d, p[1])) < Color.red(tile.getPixel(p[0] + d, p[1])) - 0x40) {
                return true;
            }
        }
        return false;
    }

    static void tap(View map, int[] p) {
        // Down and up come at the same point, with the up 50 ms later, so the view receives a
        // short tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    // the pavilion map opened by a tap, by its pavilion code
    static String pavilion(HomeActivity home) {
        // The pavilion code is read from the Padiglioni parcelable in the map screen's arguments.
        return ((Padiglioni) AppRun.waitForContent(home, MapPavilionFragment.class).getArguments().getParcelable("padiglioni")).getCodice();
    }

    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        if (parent == null) {
            return null;
        }
        // A null fragment list is treated as empty.
        for (Fragment f : parent.getChildFragmentManager().getFragments() == null ? java.util.Collections.<Fragment>emptyList() : parent.getChildFragmentManager().getFragments()) {
            // Only fragments with a created view count, so a page not yet built is skipped and the
            // callers' waitFor keeps polling.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }
}
