/*
 * Exposes the app's SQLite tables through an Android ContentProvider. A static UriMatcher maps
 * content URIs under DBBaseColumns.CONTENT_AUTHORITY to integer codes, and query, getType, insert
 * and update switch on that code to choose a table or MIME type. onCreate must run before any
 * other call, because it fetches the shared SQLiteDatabase instance that every data method reads
 * through sqliteDatabase. Queries attach the request URI to the returned cursor for change
 * notifications. Inserts return a URI ending in the new row id, or null when a constraint
 * violation stops the insert.
 */
package it.dortevio.mobile.plast18.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class DBContentProvider extends ContentProvider {

    private static final String TAG = DBContentProvider.class.getName();

    /**
     * Match codes returned by sUriMatcher; the numbers only need to be distinct from each other
     * and from UriMatcher.NO_MATCH (-1). The plain codes name a whole table, SINGLE codes name one
     * row by _id, and LIST codes name a table's rows that belong to one exhibitor.
     */
    private static final int EVENT_RESPONSE = 1;
    private static final int EVENT = 2;

    private static final int EXIBITOR = 3;
    private static final int EVENTI = 4;
    private static final int CATEGORIE = 5;
    private static final int DOCUMENT = 6;

    private static final int EXIBITORS_SINGLE = 9;

    private static final int EVENTI_LIST = 14;
    private static final int CATEGORIE_LIST = 15;
    private static final int DOCUMENT_LIST = 16;

    private static final int MARCHI = 17;
    private static final int MARCHI_LIST = 18;
    private static final int MARCHI_SINGLE = 19;
    private static final int EVENTI_SINGLE = 13;


    /**
     * Built once when the class loads and shared by every call, so adding a URI pattern means
     * adding a line in buildUriMatcher and a case in each switch that should accept it.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * In a pattern, "#" matches one path segment made only of digits. For example, "exibitor/7"
     * gives EXIBITORS_SINGLE and "exibitor/7/marchi" gives MARCHI_LIST, while "exibitor/abc"
     * matches nothing. Any unmatched URI yields NO_MATCH and reaches the default branch of each
     * switch.
     */
    private static UriMatcher buildUriMatcher() {

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = DBBaseColumns.CONTENT_AUTHORITY;
        matcher.addURI(authority, DBBaseColumns.PATH_EXIBITOR, EXIBITOR);

        matcher.addURI(authority, DBBaseColumns.PATH_EXIBITOR + "/#", EXIBITORS_SINGLE);

        matcher.addURI(authority, DBBaseColumns.PATH_MARCHI, MARCHI);
        matcher.addURI(authority, DBBaseColumns.PATH_MARCHI + "/#", MARCHI_SINGLE);
        matcher.addURI(authority, DBBaseColumns.PATH_EXIBITOR + "/#/" + DBBaseColumns.PATH_MARCHI, MARCHI_LIST);

        matcher.addURI(authority, DBBaseColumns.PATH_EVENTI, EVENTI);
        matcher.addURI(authority, DBBaseColumns.PATH_EVENTI + "/#", EVENTI_SINGLE);
        matcher.addURI(authority, DBBaseColumns.PATH_EXIBITOR + "/#/" + DBBaseColumns.PATH_EVENTI, EVENTI_LIST);

        matcher.addURI(authority, DBBaseColumns.PATH_CATEGORIE, CATEGORIE);
        matcher.addURI(authority, DBBaseColumns.PATH_EXIBITOR + "/#/" + DBBaseColumns.PATH_CATEGORIE, CATEGORIE_LIST);

        matcher.addURI(authority, DBBaseColumns.PATH_DOCUMENT, DOCUMENT);
        matcher.addURI(authority, DBBaseColumns.PATH_EXIBITOR + "/#/" + DBBaseColumns.PATH_DOCUMENT, DOCUMENT_LIST);


        // This path is a literal rather than a DBBaseColumns constant, and it is spelled the same
        // as the table that query, insert and update use for EVENT_RESPONSE.
        matcher.addURI(authority, "eventresponse", EVENT_RESPONSE);
        matcher.addURI(authority, DBBaseColumns.PATH_EVENT, EVENT);

        return matcher;
    }


    /**
     * Null until onCreate runs; query, insert and update dereference it without a check.
     */
    SQLiteDatabase sqliteDatabase;


    @Override
    public boolean onCreate() {

        SQLiteDatabase localRef = sqliteDatabase;
        sqliteDatabase = SQLiteDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        // Query reads through the writable handle, the same one that insert and update use.
        final android.database.sqlite.SQLiteDatabase db = sqliteDatabase.getWritableDatabase();
        assert db != null;

        Cursor queryCursor;

        // A URI with no registered pattern falls to the default branch, which throws
        // IllegalArgumentException before any SQL runs.
        int match = sUriMatcher.match(uri);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        switch (match) {
            case EVENT_RESPONSE: {
                sqLiteQueryBuilder.setTables("eventresponse");
                break;
            }
            case EVENT: {
                sqLiteQueryBuilder.setTables("event");
                break;
            }
            case EXIBITOR: {
                sqLiteQueryBuilder.setTables("exibitor");
                break;
            }
            case EVENTI: {
                sqLiteQueryBuilder.setTables("eventi");
                break;
            }
            case CATEGORIE: {
                sqLiteQueryBuilder.setTables("categorie");
                break;
            }
            case DOCUMENT: {
                sqLiteQueryBuilder.setTables("document");
                break;
            }
            case MARCHI: {
                sqLiteQueryBuilder.setTables("marchi");
                break;
            }
            // The table name is taken from the first path segment, so the path constant also
            // serves as the table name. For example, "marchi/12" reads table marchi with _id=12,
            // and the "#" pattern guarantees that the appended segment is all digits.
            case EXIBITORS_SINGLE:
            case MARCHI_SINGLE:
            case EVENTI_SINGLE: {
                // table/_id, as insert returns it
                sqLiteQueryBuilder.setTables(uri.getPathSegments().get(0));
                sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                break;
            }
            // Categorie rows are linked through cx_id and the other three tables through ex_id.
            // For example, "exibitor/5/document" reads table document where ex_id='5'. The id is
            // quoted by appendWhereEscapeString, and SQLiteQueryBuilder ANDs this clause with any
            // selection the caller passes.
            case MARCHI_LIST:
            case EVENTI_LIST:
            case CATEGORIE_LIST:
            case DOCUMENT_LIST: {
                // exibitor/id/table: the rows stored with that exhibitor
                sqLiteQueryBuilder.setTables(uri.getPathSegments().get(2));
                sqLiteQueryBuilder.appendWhere(match == CATEGORIE_LIST ? "cx_id=" : "ex_id=");
                sqLiteQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // No GROUP BY or HAVING is applied; the caller's projection, selection, arguments and sort
        // order pass through unchanged.
        queryCursor = sqLiteQueryBuilder.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // The cursor watches this exact URI, so it is told to re-query only when something calls
        // notifyChange on a matching URI.
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return queryCursor;
    }

    /**
     * Only the seven whole-table codes have a MIME type. SINGLE and LIST URIs, although query
     * accepts them, throw UnsupportedOperationException here.
     */
    @Override
    public String getType(Uri uri) {
        String retVal;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case EVENT_RESPONSE: {
                retVal = DBBaseColumns.EventResponse.CONTENT_TYPE;
                break;
            }
            case EVENT: {
                retVal = DBBaseColumns.Event.CONTENT_TYPE;
                break;
            }
            case EXIBITOR: {
                retVal = DBBaseColumns.Exibitor.CONTENT_TYPE;
                break;
            }
            case EVENTI: {
                retVal = DBBaseColumns.Eventi.CONTENT_TYPE;
                break;
            }
            case CATEGORIE: {
                retVal = DBBaseColumns.Categorie.CONTENT_TYPE;
                break;
            }
            case DOCUMENT: {
                retVal = DBBaseColumns.Document.CONTENT_TYPE;
                break;
            }
            case MARCHI: {
                retVal = DBBaseColumns.Marchi.CONTENT_TYPE;
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
        return retVal;
    }

    /**
     * Only whole-table URIs are accepted; SINGLE and LIST URIs throw
     * UnsupportedOperationException. Each case inserts into one table and builds the result as
     * that table's CONTENT_URI plus "/" plus the new row id, so a new row with id 42 yields
     * CONTENT_URI + "/42".
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        final android.database.sqlite.SQLiteDatabase db = sqliteDatabase.getWritableDatabase();
        assert db != null;
        // Stays null when a constraint violation is caught below, so callers must treat a null
        // result as "nothing inserted".
        Uri retUri = null;

        int match = sUriMatcher.match(uri);
        switch (match) {

            case EVENT_RESPONSE: {
                try {
                    // insertOrThrow raises SQLiteConstraintException on a violated constraint,
                    // such as a duplicate unique key. That exception is logged at debug level and
                    // the row is skipped, while any other SQLException propagates to the caller.
                    // The same pattern repeats in every case below.
                    long idCR = db.insertOrThrow("eventresponse", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.EventResponse.CONTENT_URI +"/"+ idCR);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the EVENT_RESPONSE contraint.");
                }
                break;
            }
            case EVENT: {
                try {
                    long idC = db.insertOrThrow("event", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.Event.CONTENT_URI +"/"+ idC);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the EVENT contraint.");
                }
                break;
            }
            case EXIBITOR: {
                try {
                    long idEx = db.insertOrThrow("exibitor", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.Exibitor.CONTENT_URI +"/"+ idEx);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the EXIBITOR contraint.");
                }
                break;
            }
            case EVENTI: {
                try {
                    long idEx = db.insertOrThrow("eventi", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.Eventi.CONTENT_URI +"/"+ idEx);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the EVENTI contraint.");
                }
                break;
            }
            case CATEGORIE: {
                try {
                    long idEx = db.insertOrThrow("categorie", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.Categorie.CONTENT_URI +"/"+ idEx);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the CATEGORIE contraint.");
                }
                break;
            }
            case DOCUMENT: {
                try {
                    long idEx = db.insertOrThrow("document", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.Document.CONTENT_URI +"/"+ idEx);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the DOCUMENT contraint.");
                }
                break;
            }
            case MARCHI: {
                try {
                    long idEx = db.insertOrThrow("marchi", null, contentValues);
                    retUri = Uri.parse(DBBaseColumns.Marchi.CONTENT_URI +"/"+ idEx);
                }
                catch (SQLiteConstraintException e) {
                    Log.d(TAG, "caught the MARCHI contraint.");
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int rowsDeleted = 0;
        return rowsDeleted;
    }

    /**
     * Like insert, this accepts only whole-table URIs. The caller's selection and arguments pick
     * the rows, so a null selection updates every row of the table. The result is the number of
     * rows changed, and 0 is returned when none match.
     */
    @Override
    public int update(Uri uri,
                      ContentValues contentValues,
                      String selection,
                      String[] selectionArgs) {

        final android.database.sqlite.SQLiteDatabase db = sqliteDatabase.getWritableDatabase();
        assert db != null;

        int status;
        final int match = sUriMatcher.match(uri);
        switch (match) {

            case EVENT_RESPONSE: {
                status = db.update("eventresponse", contentValues, selection, selectionArgs);
                break;
            }
            case EVENT: {
                status = db.update("event", contentValues, selection, selectionArgs);
                break;
            }
            case EXIBITOR: {
                status = db.update("exibitor", contentValues, selection, selectionArgs);
                break;
            }
            case EVENTI: {
                status = db.update("eventi", contentValues, selection, selectionArgs);
                break;
            }
            case CATEGORIE: {
                status = db.update("categorie", contentValues, selection, selectionArgs);
                break;
            }
            case DOCUMENT: {
                status = db.update("document", contentValues, selection, selectionArgs);
                break;
            }
            case MARCHI: {
                status = db.update("marchi", contentValues, selection, selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return status;

    }
}
