/*
 * Drives the exhibitor details screen in Robolectric and checks each action against what it leaves
 * behind: database rows, cached files, the server's visit list and the drawn map bitmap. Every
 * test starts from categories(), which clears the cache and waits for the catalogue refill.
 * Navigation uses the static helpers of ExhibitorsTest, and AppRun.waitFor polls until the
 * asynchronous loads land. The private helpers below do the rest: reopen the categories, read
 * saved exhibitor ids, type a note in NoteActivity, answer the camera request, turn map
 * coordinates into bitmap pixels and fetch the visits over HTTP.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.document.DocumentDetailsFragment;
import it.dortevio.mobile.plast18.view.document.DocumentFragment;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.registration.LoginFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import static it.dortevio.mobile.plast18.AppRun.content;
import static it.dortevio.mobile.plast18.AppRun.waitFor;
import static it.dortevio.mobile.plast18.AppRun.waitForContent;
import static it.dortevio.mobile.plast18.view.event.EventsTest.firstDay;
import static it.dortevio.mobile.plast18.view.event.EventsTest.text;
import static it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsTest.back;
import static it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsTest.categories;
import static it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsTest.openDetails;
import static it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsTest.row;
import static it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (events, informative material), 8 (favourites), 9 (note), 10 (photo, ticket), 11 (show on map) from the exhibitor details. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorActionsTest {

    /**
     * The exhibitor's events link appears only after the events screen has fetched the events, so
     * the test fetches them first and then shows the categories again. The two back() calls return
     * from event details, through the events list, to the exhibitor details, where the informative
     * material link is then awaited.
     */
    @Test
    public void exhibitorEventsAndInformativeMaterialOpenTheirDetails() {
        HomeActivity home = categories();
        home.findViewById(R.id.imageButtonEvents).performClick();
        firstDay(home); // the events feed fills the catalogue's event table
        // openDetails walks the category tree through tapChild, which casts the current content to
        // ExhibitorsFragment, so the categories must be on screen again.
        reopen(home);
        View d = openDetails(home, "Polimeri Adriatici").getView();
        waitFor(() -> d.findViewById(R.id.textViewEventExhibitors).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.textViewEventExhibitors).performClick();
        ExhibitorEventsFragment events = waitForContent(home, ExhibitorEventsFragment.class);
        ListView list = (ListView) events.getView().findViewById(R.id.listView);
        // The method reference yields null until the fragment sets an adapter, so the row count is
        // read only after loading.
        waitFor(list::getAdapter);
        assertEquals(1, list.getAdapter().getCount());
        // A freshly built row view at position 0 with id 0 fires the list's item click listener as
        // a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Adritech launch", text(waitForContent(home, EventDetailsFragment.class).getView(), R.id.textViewTitle));
        back(home);
        back(home);

        // The lambda returns the view only once it is visible and null before, so info is never
        // null past this point. content(home) is read again on each poll because the shown
        // fragment may change in the meantime.
        View info = waitFor(() -> content(home).getView().findViewById(R.id.textViewMaterialInformation).getVisibility() == View.VISIBLE
                ? content(home).getView().findViewById(R.id.textViewMaterialInformation) : null); // ibag_available S
        info.performClick();
        ListView docs = (ListView) waitForContent(home, DocumentFragment.class).getView().findViewById(R.id.listView);
        // The row texts are the assertion message, so a wrong count shows which documents were
        // listed.
        assertEquals(rows(docs).toString(), 1, docs.getAdapter().getCount());
        docs.performItemClick(docs.getAdapter().getView(0, null, docs), 0, 0);
        View doc = waitForContent(home, DocumentDetailsFragment.class).getView();
        assertEquals("Catalogo 2018", text(doc, R.id.textViewTitle));
        assertEquals("catalogo_e101.pdf", text(doc, R.id.textViewFileName));
    }

    /**
     * The star in the details (exhibitor 101) and the star on a pavilion row (110) each set the
     * stored from to 3. The visit screen then counts 2 and lists both, and a second tap on each
     * star deletes its row, leaving the exhibitor table empty.
     */
    @Test
    public void starAndRowSwipeSaveFavouritesShownInMyVisitAndRemoveThem() {
        HomeActivity home = categories();
        openDetails(home, "Polimeri Adriatici").getView().findViewById(R.id.imageButtonAddFavorite).performClick();
        AppRun.idle();
        assertEquals(3, DatabaseManager.getInstance().getExibitorByFrom1("101").getFrom());
        back(home);
        row(home, "Adriatic Polymers Trading").findViewById(R.id.imageViewPreference).performClick();
        assertEquals(3, DatabaseManager.getInstance().getExibitorByFrom1("110").getFrom());

        AppRun.openMenu(home, "action_visita");
        VisitFragment2 visit = waitForContent(home, VisitFragment2.class);
        // The total text stays empty until the visit screen has counted, so comparing before then
        // would read "".
        waitFor(() -> visit.textViewFavoriteTotal.getText().length() > 0);
        assertEquals("2", visit.textViewFavoriteTotal.getText().toString());
        String shown = rows(visit.getView().findViewById(R.id.stickyListView)).toString();
        assertTrue(shown, shown.contains("Polimeri Adriatici") && shown.contains("Adriatic Polymers Trading"));

        // The visit screen is showing, so the categories are reopened for openDetails to walk the
        // tree again.
        reopen(home);
        openDetails(home, "Polimeri Adriatici").getView().findViewById(R.id.imageButtonAddFavorite).performClick();
        back(home);
        row(home, "Adriatic Polymers Trading").findViewById(R.id.imageViewPreference).performClick();
        assertTrue(DatabaseManager.getInstance().getAllExibitor().isEmpty());
    }

    /**
     * Starring a category saves the exhibitors of all its subcategories with from 2, and starring
     * it again removes them. The sorted id string from saved(2) makes the sets comparable; for
     * example, Polimeri's two subcategories give 101 and 110 plus 101 and 103, which the TreeSet
     * merges into "[101, 103, 110]".
     */
    @Test
    public void categoryStarSavesExactlyItsExhibitorsAndRemovesThem() {
        HomeActivity home = categories();
        ExhibitorsFragment f = (ExhibitorsFragment) content(home);
        ExpandableListView elv = (ExpandableListView) f.getView().findViewById(R.id.list);
        // Linear scans find the group and child indexes by description. getChildView with a null
        // convertView builds a fresh row whose star runs the adapter's click handling.
        int g = 0;
        while (!f.adapter.getGroup(g).getDescrizione().equals("Materie prime")) g++;
        int c = 0;
        while (!f.adapter.getChild(g, c).getDescrizione().equals("Polimeri")) c++;
        f.adapter.getChildView(g, c, false, null, elv).findViewById(R.id.imageViewPreference).performClick();
        // The save runs after the click returns, so the test waits for the category table to fill
        // before reading exhibitors.
        waitFor(() -> !DatabaseManager.getInstance().getAllCategory().isEmpty());
        assertEquals("[101, 103, 110]", saved(2)); // Poliolefine 101, 110; Tecnopolimeri 101, 103
        // A second tap on the same child star removes both the category and its exhibitors, which
        // the "[]" and empty category checks confirm.
        f.adapter.getChildView(g, c, false, null, elv).findViewById(R.id.imageViewPreference).performClick();
        AppRun.idle();
        assertEquals("[]", saved(2));
        assertTrue(DatabaseManager.getInstance().getAllCategory().isEmpty());

        f.adapter.getGroupView(g, false, null, elv).findViewById(R.id.imageViewPreference).performClick(); // the whole top category
        waitFor(() -> !DatabaseManager.getInstance().getAllCategory().isEmpty());
        // The top category covers every child of Materie prime, so 102 joins the ids the Polimeri
        // star gave.
        assertEquals("[101, 102, 103, 110]", saved(2));

        g = 0;
        while (!f.adapter.getGroup(g).getDescrizione().equals("Stampi e automazione")) g++;
        c = 0;
        while (!f.adapter.getChild(g, c).getDescrizione().equals("Progettazione")) c++; // "categories": null, its exhibitors listed directly
        f.adapter.getChildView(g, c, false, null, elv).findViewById(R.id.imageViewPreference).performClick();
        Category progettazione = f.adapter.getChild(g, c);
        // Once getCategory finds the category, its exhibitors are already stored, so all six ids
        // can be read at once.
        waitFor(() -> DatabaseManager.getInstance().getCategory(progettazione) != null); // saved after its exhibitors
        assertEquals("[101, 102, 103, 108, 109, 110]", saved(2));
        // Unstarring Progettazione removes only 108 and 109, leaving the four ids the top category
        // star saved.
        f.adapter.getChildView(g, c, false, null, elv).findViewById(R.id.imageViewPreference).performClick();
        AppRun.idle();
        assertEquals("[101, 102, 103, 110]", saved(2));
    }

    /**
     * A note written while logged out is stored with sync 0. After login, a new note is stored
     * with sync 1, and the server's visit list must contain it.
     */
    @Test
    public void noteKeptLocallyWhenLoggedOutAndSentWhenLoggedIn() throws Exception {
        HomeActivity home = categories();
        note(home, "Campioni richiesti");
        Note local = DatabaseManager.getInstance().getAllNote().get(0);
        assertEquals("101", local.getExhibitorId());
        assertEquals(0, local.getSync());

        AppRun.openMenu(home, "action_login");
        LoginFragment login = waitForContent(home, LoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.editTextEmail)).setText("test@plast18.example");
        ((EditText) login.getView().findViewById(R.id.editTextPassword)).setText("secret");
        login.getView().findViewById(R.id.buttonLogin).performClick();
        // Polls until the login response has stored a token in the defaults.
        waitFor(() -> CommonMethods.getStringFromDefaults(home, "authctoken"));
        waitFor(() -> AppRun.menuEntry(home, "action_logout")); // the menu rebuilt for the logged-in user
        reopen(home);
        note(home, "Listino 2018");
        // The lambda returns the first matching note that is also synced; null keeps waitFor
        // polling.
        Note sent = waitFor(() -> {
            for (Note n : DatabaseManager.getInstance().getAllNote()) if (n.getNote().equals("Listino 2018") && n.getSync() == 1) return n;
            return null;
        });
        String server = visits(home);
        // The JSON must carry the note's bid as its id, the typed text and exhibitor 101; the
        // trailing comma keeps a longer id from matching.
        assertTrue(server, server.contains("\"id\":" + sent.getBid() + ",") && server.contains("\"nota\":\"Listino 2018\"") && server.contains("\"espositore\":\"101\""));
    }

    /**
     * The photo and ticket links each start an image capture request. camera() answers each
     * request with a bitmap, which must end up as a non-empty file linked to exhibitor 101.
     */
    @Test
    public void cameraResultBecomesPhotoAndTicketOfTheExhibitor() {
        HomeActivity home = categories();
        View d = openDetails(home, "Polimeri Adriatici").getView();
        d.findViewById(R.id.textViewPhoto).performClick();
        camera(home);
        Photo photo = waitFor(() -> DatabaseManager.getInstance().getAllPhoto().isEmpty() ? null : DatabaseManager.getInstance().getAllPhoto().get(0));
        assertEquals("101", photo.getExhibitorId());
        // A positive length means the returned bitmap was written to the stored path, not just
        // recorded.
        assertTrue(new File(photo.getPhoto()).length() > 0);
        d.findViewById(R.id.textViewTicket).performClick();
        camera(home);
        Ticket ticket = waitFor(() -> DatabaseManager.getInstance().getAllTicket().isEmpty() ? null : DatabaseManager.getInstance().getAllTicket().get(0));
        assertEquals("101", ticket.getExhibitor());
        assertTrue(new File(ticket.getTicket()).length() > 0);
    }

    /**
     * The fixed screen size fixes map.ratio and map.height, so the pixel positions checked below
     * stay the same on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void showOnMapHighlightsTheStandAndATappedStandOpensItsExhibitor() {
        HomeActivity home = categories();
        File cache = StorageUtils.getCacheDirectory(home);
        // The map is drawn from the pavilion data and four cached JSON files, so the test waits
        // for all of them before opening it.
        waitFor(() -> home.getPadiglioni() != null && new File(cache, "map_info_6.json").exists() && new File(cache, "gml_6.json").exists()
                && new File(cache, "gml_srv_6.json").exists() && new File(cache, "service.json").exists());
        openDetails(home, "Polimeri Adriatici").getView().findViewById(R.id.textViewShowOnMap).performClick(); // stand 6-A10
        MapPavilionFragment map = waitForContent(home, MapPavilionFragment.class);
        // Yields the drawing layout only once five polygons and the point list exist; until then
        // null keeps the poll going.
        LinearLayout layout = waitFor(() -> map.polyList.size() == 5 && map.pointList != null ? (LinearLayout) ((ViewGroup) map.relativeLayoutMap.getChildAt(0)).getChildAt(0) : null);
        // The bitmap is read once. The check after the filter reads this same object, so it passes
        // only if the filter repaints this bitmap in place.
        Bitmap drawn = ((BitmapDrawable) layout.getBackground()).getBitmap();
        assertEquals(Color.BLACK, pixel(map, drawn, 100, 90, 0)); // A10 filled
        assertNotEquals(Color.BLACK, pixel(map, drawn, 260, 90, 0)); // A20 not
        assertEquals(Color.parseColor("#E53935"), pixel(map, drawn, 300, 370, -19)); // a corner of the Bar pin (Ristoro)
        ((LinearLayout) map.getView().findViewById(R.id.linearLayoutOfScroll)).getChildAt(0).performClick(); // filter Ristoro
        AppRun.idle();
        assertEquals(Color.parseColor("#fcac3a"), pixel(map, drawn, 300, 370, -19));

        // The tap uses map coordinates, converted the same way pixel() converts them.
        tap(map, layout, 100, 270); // stand B10
        View panel = map.pavilionDetails.findViewById(R.id.relativeLayoutDetails);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Stabilchem GmbH", text(map.pavilionDetails, R.id.textViewTitle));
        map.pavilionDetails.findViewById(R.id.textViewShowDetails).performClick();
        ExhibitorDetailsFragment details = waitForContent(home, ExhibitorDetailsFragment.class);
        assertEquals("Stabilchem GmbH", text(details.getView(), R.id.textViewTitle));
    }

    // ---- helpers ----

    /** The exhibitor categories again from the side menu. */
    private static void reopen(HomeActivity home) {
        AppRun.openMenu(home, "action_espositori");
        ExhibitorsFragment f = waitForContent(home, ExhibitorsFragment.class);
        waitFor(() -> f.adapter);
        waitFor(() -> !CommonMethods.getBooleanFromDefaults(home, "exhibitor_loading_updates"));
    }

    /** Ids of the saved exhibitors, all with this from. */
    private static String saved(int from) {
        // The TreeSet sorts the ids and drops duplicates, so the string is stable; with no rows it
        // is "[]". Each row's id is the message if its from differs.
        TreeSet<String> ids = new TreeSet<>();
        List<Exibitor> all = DatabaseManager.getInstance().getAllExibitor();
        for (Exibitor e : all) {
            assertEquals(e.getId(), from, e.getFrom());
            ids.add(e.getId());
        }
        return ids.toString();
    }

    /** Note button of Polimeri Adriatici's details, text typed and saved in NoteActivity. */
    private static void note(HomeActivity home, String text) {
        openDetails(home, "Polimeri Adriatici").getView().findViewById(R.id.textViewNote).performClick();
        // Robolectric records the started activity instead of running it, so NoteActivity is built
        // from the recorded intent and taken through setup.
        Intent intent = waitFor(() -> shadowOf(home).getNextStartedActivity());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.editTextNote)).setText(text);
        note.findViewById(R.id.buttonSave).performClick();
        // Waits until saving has called finish, so the note row can be read afterwards.
        waitFor(note::isFinishing);
    }

    /** The camera app hands back its picture as the "data" extra. */
    private static void camera(HomeActivity home) {
        // Only an image capture request is accepted. A 160x120 blue bitmap comes back as the
        // "data" extra with RESULT_OK, and receiveResult pairs it with the recorded request.
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        AppRun.idle();
    }

    /**
     * Map y grows upward and bitmap y grows downward, so y is taken from height. For example, with
     * ratio 2 and height 800, map point (100, 90) is pixel (200, 620), and d moves both axes by d
     * pixels.
     */
    private static int pixel(MapPavilionFragment map, Bitmap drawn, double wx, double wy, int d) {
        return drawn.getPixel(Math.round(map.ratio * (float) wx) + d, map.height - Math.round(map.ratio * (float) wy) + d);
    }

    private static void tap(MapPavilionFragment map, View layout, double wx, double wy) {
        // Sends a down and an up 50 ms apart at the same bitmap point, which the layout's touch
        // handling reads as a tap.
        float x = Math.round(map.ratio * (float) wx), y = map.height - Math.round(map.ratio * (float) wy);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    // GET /private/visit as the logged-in user
    private static String visits(HomeActivity home) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/private/visit").openConnection();
        // The stored token is sent without its double quotes. The "\\A" delimiter makes next()
        // return the whole response body as one token.
        c.setRequestProperty("Authorization", "Token " + CommonMethods.getStringFromDefaults(home, "authctoken").replace("\"", ""));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
