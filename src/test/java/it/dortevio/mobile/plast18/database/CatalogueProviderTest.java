/*
 * Exercises the exhibitor content provider on its own. Each test starts from a deleted catalogue
 * file, inserts rows through the application's ContentResolver at the Exibitor URI, and queries
 * them back with an id selection, checking both a hit and a miss.
 */
package it.dortevio.mobile.plast18.database;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the data layer alone, without App's start-up calls
public class CatalogueProviderTest {

    @Before
    public void cleanDatabase() {
        // Rows stored at this absolute path would survive from an earlier test, so deleting the
        // file first keeps counts such as 1 and 0 exact.
        new File("/data/data/it.dortevio.mobile.plast18/databases/micamvents.sqlite").delete();
    }

    /**
     * Builds one exhibitor row. The pavilion code is fixed at "1" because only the id and the name
     * are checked.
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
        resolver.insert(DBBaseColumns.Exibitor.CONTENT_URI, exhibitor("102", "Beta Polimeri"));

        Cursor cursor = resolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=?", new String[]{"102"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Beta Polimeri", cursor.getString(cursor.getColumnIndex(DBBaseColumns.Exibitor.DESCRIZIONE)));
        cursor.close();

        // An id that was never inserted must still give a cursor, with 0 rows.
        Cursor none = resolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=?", new String[]{"999"}, null);
        assertEquals(0, none.getCount());
        none.close();
    }
}
