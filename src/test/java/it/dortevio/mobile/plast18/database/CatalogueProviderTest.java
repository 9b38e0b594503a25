/*
 * Exercises the catalogue content provider through the Robolectric application's ContentResolver,
 * so each insert and query goes through the provider's URI matching and into its SQLite file.
 * Before each test the database file is deleted, so rows from an earlier test cannot change the
 * counts. The test inserts two exhibitors and queries them by id with a selection. It then adds a
 * brand and a category tied to exhibitor 102 and reads them back by the row URI that insert
 * returned and by paths nested under that exhibitor's URI. column flattens any cursor's
 * descrizione values into one list string for comparison.
 */
package it.dortevio.mobile.plast18.database;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the data layer alone, without App's start-up calls
public class CatalogueProviderTest {

    @Before
    public void cleanDatabase() {
        // The delete's result is ignored; on a first run the file is absent and the test carries
        // on the same way.
        new File("/data/data/it.dortevio.mobile.plast18/databases/micamvents.sqlite").delete();
    }

    /**
     * Builds the minimal exhibitor row the test needs; every exhibitor gets pavilion code "1",
     * since only id and description are checked.
     */
    private static ContentValues exhibitor(String id, String name) {
        ContentValues values = new ContentValues();
        values.put(DBBaseColumns.Exibitor.ID, id);
        values.put(DBBaseColumns.Exibitor.DESCRIZIONE, name);
        values.put(DBBaseColumns.Exibitor.CODICE_PADIGLIONE, "1");
        return values;
    }

    @Test
    public void exhibitorsInsertedThroughTheResolverComeBackById() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(DBBaseColumns.Exibitor.CONTENT_URI, exhibitor("101", "Alfa Plast"));
        Uri row = resolver.insert(DBBaseColumns.Exibitor.CONTENT_URI, exhibitor("102", "Beta Polimeri"));

        // The selection uses a bound argument. A missing id such as 999 gives an empty cursor
        // rather than null, and the count check below relies on that.
        Cursor cursor = resolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=?", new String[]{"102"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Beta Polimeri", cursor.getString(cursor.getColumnIndex(DBBaseColumns.Exibitor.DESCRIZIONE)));
        cursor.close();

        Cursor none = resolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=?", new String[]{"999"}, null);
        assertEquals(0, none.getCount());
        none.close();

        // the row's own URI, and an exhibitor's brands and categories by its id
        ContentValues brand = new ContentValues(), category = new ContentValues();
        brand.put("descrizione", "Betalen");
        brand.put("ex_id", "102");
        resolver.insert(DBBaseColumns.Marchi.CONTENT_URI, brand);
        category.put("descrizione", "Polimeri");
        category.put("cx_id", "102");
        resolver.insert(DBBaseColumns.Categorie.CONTENT_URI, category);
        assertEquals("[Beta Polimeri]", column(resolver.query(row, null, null, null, null)));
        // Exhibitor 102's own URI is the base that the brand and category path segments are
        // appended to below.
        Uri byExhibitor = DBBaseColumns.Exibitor.CONTENT_URI.buildUpon().appendPath("102").build();
        assertEquals("[Betalen]", column(resolver.query(Uri.withAppendedPath(byExhibitor, DBBaseColumns.PATH_MARCHI), null, null, null, null)));
        assertEquals("[Polimeri]", column(resolver.query(Uri.withAppendedPath(byExhibitor, DBBaseColumns.PATH_CATEGORIE), null, null, null, null)));
    }

    /**
     * moveToNext from a fresh cursor's start position visits every row, and the cursor is closed
     * afterwards; an empty cursor gives "[]".
     */
    private static String column(Cursor cursor) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndex("descrizione")));
        cursor.close();
        return values.toString();
    }
}
