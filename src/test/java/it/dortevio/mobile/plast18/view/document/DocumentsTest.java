/*
 * Follows one event document from the events list to the viewer. After a restart gives the app its
 * beacon action for event 201, the event details offer a document link, the document list has one
 * entry, and its details show the title and the file name. The favourite button then saves and
 * removes the document in DatabaseManager. Tapping the file must start an ACTION_VIEW for a PDF
 * whose copy in the cache directory matches byte for byte.
 */
package it.dortevio.mobile.plast18.view.document;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.TestApp;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;

import static it.dortevio.mobile.plast18.view.event.EventsTest.firstDay;
import static it.dortevio.mobile.plast18.view.event.EventsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void eventDocumentSavedUnsavedAndDownloadedToAViewer() throws Exception {
        HomeActivity home = AppRun.start();
        // a later start: with its identity the app gets the device configuration, whose beacon actions unlock event documents
        AppRun.waitFor(() -> CommonMethods.getStringFromDefaults(home, "identity"));
        ((TestApp) RuntimeEnvironment.getApplication()).restart();
        // Waits until the stored actions include event 201; until then the wait gets null and
        // loops.
        AppRun.waitFor(() -> DatabaseManager.getInstance().getAction("201"));
        AppRun.openMenu(home, "action_eventi");
        ListView events = (ListView) firstDay(home).findViewById(R.id.listView);
        AppRun.waitFor(() -> events.getAdapter().getCount() == 2);
        // performItemClick needs a row view, so a fresh row built by the adapter is passed as the
        // tapped one.
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        EventDetailsFragment event = AppRun.waitForContent(home, EventDetailsFragment.class);
        // The wait returns the link view only once it is clickable, so the following performClick
        // acts on a live link.
        View link = AppRun.waitFor(() -> event.getView().findViewById(R.id.textViewDocument).isClickable() ? event.getView().findViewById(R.id.textViewDocument) : null);
        link.performClick();
        ListView documents = (ListView) AppRun.waitForContent(home, DocumentFragment.class).getView().findViewById(R.id.listView);
        assertEquals(1, documents.getAdapter().getCount());
        documents.performItemClick(documents.getAdapter().getView(0, null, documents), 0, 0);
        View details = AppRun.waitForContent(home, DocumentDetailsFragment.class).getView();
        assertEquals("Programma del convegno", text(details, R.id.textViewTitle));
        assertEquals("programma_convegno.pdf", text(details, R.id.textViewFileName));

        // A bare Document with id 903 is enough as the lookup key for DatabaseManager.getDocument.
        Document document = new Document();
        document.setId("903");
        // The same button toggles: the first tap saves and the second removes. idle lets each
        // database write finish before its check.
        details.findViewById(R.id.imageButtonAddFavorite).performClick();
        AppRun.idle();
        assertNotNull(DatabaseManager.getInstance().getDocument(document));
        details.findViewById(R.id.imageButtonAddFavorite).performClick();
        AppRun.idle();
        assertNull(DatabaseManager.getInstance().getDocument(document));

        details.findViewById(R.id.linearLayoutFile).performClick();
        Intent viewer = AppRun.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is taken from the intent's URI path. It must sit directly in the cache
        // directory and match the server's PDF.
        File file = new File(viewer.getData().getPath());
        assertEquals(StorageUtils.getCacheDirectory(home), file.getParentFile());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/docs/programma_convegno.pdf")), Files.readAllBytes(file.toPath()));
    }
}
