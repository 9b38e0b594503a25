/*
 * Drives the exhibitor screens end to end on a started HomeActivity: the category tree, the
 * subcategory list, the exhibitors grouped by pavilion, search with its tabs, and the details
 * screen with its parent, brands and tags. Each test begins with categories, which empties the
 * cache directory, starts the app, opens the exhibitors menu and waits for the catalogue load flag
 * to clear; the later steps depend on that loaded data. Navigation uses clicks and back-stack
 * pops, each followed by AppRun's waitForContent or waitFor, which poll until the expected
 * fragment or view appears. rows and texts turn any list into the visible strings of its rows, so
 * assertions compare what a user would read.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.view.HomeActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static it.dortevio.mobile.plast18.AppRun.content;
import static it.dortevio.mobile.plast18.AppRun.waitFor;
import static it.dortevio.mobile.plast18.AppRun.waitForContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    @Test
    public void categoryTreeLeadsToExhibitorsByPavilion() {
        HomeActivity home = categories();
        ExhibitorsSubListFragment sub = openChild(home, "Materie prime", "Polimeri");
        ListView list = (ListView) sub.getView().findViewById(R.id.listview);
        // Each entry is the list string of one row's visible, non-empty texts. The check uses
        // contains, so extra texts in a row do not matter.
        List<String> subs = rows(list); // English descriptions under language "en", sorted
        assertTrue(subs.toString(), subs.get(0).contains("Engineering polymers") && subs.get(1).contains("Polyolefins"));
        // Position 1 is the second subcategory in the sorted list, the one just asserted.
        // performItemClick with a null view still calls the list's item click listener.
        list.performItemClick(null, 1, 0);
        ExhibitorsGroupByPavilionFragment pav = waitForContent(home, ExhibitorsGroupByPavilionFragment.class);
        List<String> rows = rows(pav.getView().findViewById(R.id.list));
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Polimeri Adriatici") && rows.get(1).contains("Adriatic Polymers Trading")); // pavilion 6, then 8
        assertEquals(View.VISIBLE, row(home, "Polimeri Adriatici").findViewById(R.id.sdvAssociate).getVisibility()); // an associate: its badge

        // Two pops: from the pavilion list back to the subcategories, then back to the category
        // tree, where tapChild reads ExhibitorsFragment's adapter.
        back(home);
        back(home);
        tapChild(home, "Stampi e automazione", "Progettazione"); // no subcategories: the plain list
        ExhibitorsListFragment plain = waitForContent(home, ExhibitorsListFragment.class);
        // The list is found by searching the fragment's views for a ListView whose adapter has
        // rows, so the wait lasts until the list is filled.
        ListView exhibitors = waitFor(() -> findList(plain.getView()));
        List<String> listed = rows(exhibitors);
        assertTrue(listed.toString(), listed.size() == 2 && listed.get(0).contains("Stampi Precisi") && listed.get(1).contains("Robotica Industriale"));
        assertEquals(View.VISIBLE, exhibitors.getAdapter().getView(0, null, exhibitors).findViewById(R.id.sdvAssociate).getVisibility()); // an associate
    }

    @Test
    public void searchShowsMatchesAndNoResultText() {
        HomeActivity home = categories();
        search(home, "Polimeri");
        SearchResultFragment result = waitForContent(home, SearchResultFragment.class);
        // visibleSticky returns the first sticky list that is shown and has an adapter, which is
        // the list on the current result page.
        StickyListHeadersListView found = waitFor(() -> visibleSticky(result.getView()));
        assertTrue(rows(found).toString(), rows(found).toString().contains("Polimeri Adriatici"));
        // Pops the results so the next search starts again from the exhibitors screen's search
        // box.
        home.getSupportFragmentManager().popBackStackImmediate();
        search(home, "zzzz");
        SearchResultFragment none = waitForContent(home, SearchResultFragment.class);
        // With no match the results screen shows textViewNoExhibitor. The wait lasts until that
        // view is both present and visible.
        waitFor(() -> none.getView().findViewById(R.id.textViewNoExhibitor) != null
                && none.getView().findViewById(R.id.textViewNoExhibitor).getVisibility() == View.VISIBLE);

        AppRun.openMenu(home, "action_lingua"); // in Italian, categories are found by their Italian names at every level
        // A language switch replaces the content. Waiting until the results screen is gone keeps
        // the next openMenu from acting on the old fragment.
        AppRun.waitFor(() -> !(content(home) instanceof SearchResultFragment));
        AppRun.openMenu(home, "action_espositori");
        waitForContent(home, ExhibitorsFragment.class);
        search(home, "sione");
        SearchResultFragment it = waitForContent(home, SearchResultFragment.class);
        // Page titles in Italian, read in pager order from pages 0 to 2.
        assertEquals("Espositore Marchi Categoria", it.viewPager.getAdapter().getPageTitle(0) + " " + it.viewPager.getAdapter().getPageTitle(1)
                + " " + it.viewPager.getAdapter().getPageTitle(2));
        // Page 2 is the category tab. Its fragment is looked up among the child fragments, and
        // only once it has a view, because the view may not exist yet right after the page is
        // selected.
        it.viewPager.setCurrentItem(2);
        ListView categories = waitFor(() -> {
            for (android.support.v4.app.Fragment f : it.getChildFragmentManager().getFragments())
                if (f instanceof SearchResultCategoryFragment && f.getView() != null) return findList(f.getView());
            return null;
        });
        // Each category row reads as its favourite action text, then the name, then a count.
        // "sione" matches inside both names.
        assertEquals("[[Aggiungi ai preferiti, Estrusione, 2], [Aggiungi ai preferiti, Visione, 1]]", rows(categories).toString());
    }

    @Test
    public void detailsShowContactsParentBrandsAndTags() {
        HomeActivity home = categories();
        ExhibitorDetailsFragment details = openDetails(home, "Adriatic Polymers Trading");
        View v = details.getView();
        View header = v.findViewById(R.id.imageViewThumb); // the server's exhibitorBackground picture (grey placeholder)
        waitFor(() -> AppRun.centrePixel(header) == 0xFFC8C8C8);
        assertTrue(((TextView) v.findViewById(R.id.textViewPavilion)).getText().toString().endsWith("8-F10"));
        // The parent label is shown only after its load. The lambda returns null until then, which
        // keeps waitFor polling, and then returns the TextView.
        TextView parent = waitFor(() -> v.findViewById(R.id.textViewRappresentato).getVisibility() == View.VISIBLE
                ? (TextView) v.findViewById(R.id.textViewRappresentato) : null);
        assertTrue(parent.getText().toString().contains("Polimeri Adriatici"));
        parent.performClick();
        ExhibitorDetailsPadreFragment padre = waitForContent(home, ExhibitorDetailsPadreFragment.class);
        assertEquals("Polimeri Adriatici S.p.A.", ((TextView) padre.getView().findViewById(R.id.textViewTitle)).getText().toString());
        back(home);
        back(home); // back on the exhibitors by pavilion

        details = openDetails(home, "Polimeri Adriatici");
        View d = details.getView();
        waitFor(() -> d.findViewById(R.id.textViewEventMarchi).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.textViewEventMarchi).performClick();
        MarchiFragment marchi = waitForContent(home, MarchiFragment.class);
        assertTrue(rows(marchi.getView().findViewById(R.id.listView)).toString().contains("Adritech"));
        back(home);

        // back has already waited for the details screen's tag table to fill, so the table can be
        // read here straight away.
        ViewGroup tags = (ViewGroup) content(home).getView().findViewById(R.id.tableLayoutTag);
        // contentEquals compares the tag's CharSequence text with the English name exactly.
        TextView tag = waitFor(() -> AppRun.first(tags, TextView.class, t -> "Engineering polymers".contentEquals(t.getText()))); // Tecnopolimeri, in English
        tag.performClick();
        ExhibitorsGroupByPavilionFragment cat = waitForContent(home, ExhibitorsGroupByPavilionFragment.class);
        List<String> rows = rows(cat.getView().findViewById(R.id.list));
        assertEquals(rows.toString(), 2, rows.size()); // 101 and 103 list Tecnopolimeri
    }

    // ---- helpers ----

    static HomeActivity categories() {
        File[] cached = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()).listFiles();
        // listFiles returns null when the directory is missing or unreadable; the null check turns
        // that case into no deletions.
        for (File f : cached == null ? new File[0] : cached) f.delete(); // a fresh install: the external cache outlives a test here
        HomeActivity home = AppRun.start();
        AppRun.openMenu(home, "action_espositori");
        ExhibitorsFragment f = waitForContent(home, ExhibitorsFragment.class);
        // Waits until the fragment's adapter field is set, because tapChild reads it directly.
        waitFor(() -> f.adapter);
        // While this flag in the app's defaults is true, the catalogue is still being rewritten,
        // and lists read at that point could be partial.
        waitFor(() -> !CommonMethods.getBooleanFromDefaults(home, "exhibitor_loading_updates")); // the catalogue refill has ended
        return home;
    }

    /** Expands the named top category and taps its child with this name; returns the subcategories it opens. */
    static ExhibitorsSubListFragment openChild(HomeActivity home, String group, String name) {
        tapChild(home, group, name);
        return waitForContent(home, ExhibitorsSubListFragment.class);
    }

    static void tapChild(HomeActivity home, String group, String name) {
        // Group and child indexes are found by scanning descriptions in the adapter. The group
        // must be expanded before its child has a flat list position.
        ExpandableListView elv = (ExpandableListView) content(home).getView().findViewById(R.id.list);
        ExhibitorsFragment.ExhibitorsListAdapter a = ((ExhibitorsFragment) content(home)).adapter;
        int g = 0;
        while (!a.getGroup(g).getDescrizione().equals(group)) g++;
        int child = 0;
        while (!a.getChild(g, child).getDescrizione().equals(name)) child++;
        elv.expandGroup(g);
        // The click needs the child's flat position within the expanded list, which is derived
        // from its packed position. For example, with group 0 expanded, the group row is at
        // position 0, so its child 1 sits at flat position 2.
        elv.performItemClick(a.getChildView(g, child, false, null, elv), elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child)), 0);
    }

    /** Back, as the user would, waiting for a details screen shown again to finish its loads. */
    static void back(HomeActivity home) {
        // popBackStackImmediate pops synchronously; idle then lets the queued work of the screen
        // now shown run.
        home.getSupportFragmentManager().popBackStackImmediate();
        AppRun.idle();
        if (content(home) instanceof ExhibitorDetailsFragment) {
            // A details screen shown again reloads its contents. The tag table is filled last, so
            // a non-empty table marks the loads as done.
            waitFor(() -> ((ViewGroup) content(home).getView().findViewById(R.id.tableLayoutTag)).getChildCount() > 0);
        }
    }

    static void search(HomeActivity home, String text) {
        EditText edit = (EditText) content(home).getView().findViewById(R.id.editTextSearch);
        edit.setText(text);
        // Only a key-down Enter is dispatched; the search runs on that event.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.idle();
    }

    /** Categories -> Materie prime -> Polimeri -> Tecnopolimeri, then the row of this exhibitor. */
    static ExhibitorDetailsFragment openDetails(HomeActivity home, String name) {
        // When a pavilion list is already on screen, for example after returning from details, the
        // category path is skipped.
        if (!(content(home) instanceof ExhibitorsGroupByPavilionFragment)) {
            ExhibitorsSubListFragment sub = openChild(home, "Materie prime", "Polimeri");
            ((ListView) sub.getView().findViewById(R.id.listview)).performItemClick(null, 1, 0); // Polyolefins
        }
        // The click goes to the row's linearLayoutExhibitor child, not to the row view itself.
        row(home, name).findViewById(R.id.linearLayoutExhibitor).performClick();
        ExhibitorDetailsFragment d = waitForContent(home, ExhibitorDetailsFragment.class);
        waitFor(() -> ((ViewGroup) d.getView().findViewById(R.id.tableLayoutTag)).getChildCount() > 0); // its loads (tags last) are done
        return d;
    }

    /** The row of this exhibitor in the exhibitors-by-pavilion screen shown. */
    static View row(HomeActivity home, String name) {
        ExhibitorsGroupByPavilionFragment pav = waitForContent(home, ExhibitorsGroupByPavilionFragment.class);
        // The adapter is set after the list view exists; the lambda returns null until then, so
        // waitFor keeps polling.
        StickyListHeadersListView l = waitFor(() -> { StickyListHeadersListView s = (StickyListHeadersListView) pav.getView().findViewById(R.id.list); return s.getAdapter() != null ? s : null; });
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, with the wrapped list as parent, so rows
            // off screen are searched too. The first row whose texts contain the name is returned,
            // so a name that is part of an earlier row's text matches that earlier row.
            View row = l.getAdapter().getView(i, null, l.getWrappedList());
            if (texts(row).toString().contains(name)) return row;
        }
        // The message lists every row's text, showing what was there instead.
        throw new AssertionError("no row " + name + " in " + rows(l));
    }

    static StickyListHeadersListView visibleSticky(View root) {
        return AppRun.first(root, StickyListHeadersListView.class, s -> s.isShown() && s.getAdapter() != null);
    }

    static ListView findList(View root) {
        return AppRun.first(root, ListView.class, l -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
    }

    /** Texts of each row of a list (ListView or sticky list), as the user reads them. */
    static List<String> rows(View list) {
        List<String> out = new ArrayList<>();
        // A sticky list is not an AbsListView, so its adapter and the parent passed to getView
        // come from the wrapper and its wrapped ListView.
        android.widget.ListAdapter a = list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getAdapter() : ((AbsListView) list).getAdapter();
        ViewGroup parent = list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (ViewGroup) list;
        // A null adapter gives an empty result instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(texts(a.getView(i, null, parent)).toString());
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Visibility is checked only on the view itself, not on its ancestors, so a visible
        // TextView inside a hidden group is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // The walk is depth-first over children in index order, so texts come out in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
