/*
 * Opens the app's SQLite database through one shared helper, and on first use seeds it by copying
 * a database file bundled in the app assets to the fixed path the helper opens. getInstance builds
 * that instance, and its constructor uses checkDatabase to decide whether to copy the asset before
 * any connection is opened. When SQLiteOpenHelper later opens the file, onCreate or onUpgrade runs
 * the CREATE TABLE IF NOT EXISTS statements, so tables already in the copied file keep their rows
 * and only missing tables are added. Table names come from Tables.
 */
package it.dortevio.mobile.plast18.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class has the same simple name as the framework's database class, so the callbacks below
 * write android.database.sqlite.SQLiteDatabase in full.
 */
public class SQLiteDatabase extends SQLiteOpenHelper {

    private static final String TAG = SQLiteDatabase.class.getName();
    /**
     * Each statement makes _id an autoincrement key and stores every other column as TEXT, even
     * values that look numeric or like dates; IF NOT EXISTS lets the same statements run against
     * an empty file or against the copied one.
     */
    private static final String SQL_CREATE_TABLE_EXIBITOR = "CREATE TABLE IF NOT EXISTS " +
            Tables.EXIBITOR + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id" + " TEXT," +
            "descrizione" + " TEXT," +
            "telefono" + " TEXT," +
            "email" + " TEXT," +
            "indirizzo" + " TEXT," +
            "citta" + " TEXT," +
            "stato" + " TEXT," +
            "codice" + " TEXT," +
            "sitoweb" + " TEXT," +
            "cap" + " TEXT," +
            "fax" + " TEXT," +
            "id_padre" + " TEXT," +
            "codice_stand" + " TEXT," +
            "codice_padiglione" + " TEXT," +
            "flg_associato" + " TEXT," +
            "ibag_available" + " TEXT," +
            "cr_id" + " TEXT," +
            "cg_id" + " TEXT)";

    private static final String SQL_CREATE_TABLE_CATEGORIE = "CREATE TABLE IF NOT EXISTS " +
            Tables.CATEGORIE + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id" + " TEXT," +
            "descrizione" + " TEXT," +
            "descrizione_alt" + " TEXT," +
            "cx_id" + " TEXT)";

    private static final String SQL_CREATE_TABLE_MARCHI = "CREATE TABLE IF NOT EXISTS " +
            Tables.MARCHI_LIST + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "descrizione" + " TEXT," +
            "ex_id" + " TEXT)";

    private static final String SQL_CREATE_TABLE_EVENTI = "CREATE TABLE IF NOT EXISTS " +
            Tables.EVENTI + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id" + " TEXT," +
            "descrizione" + " TEXT," +
            "ex_id" + " TEXT)";

    private static final String SQL_CREATE_TABLE_DOCUMENT = "CREATE TABLE IF NOT EXISTS " +
            Tables.DOCUMENT + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id" + " TEXT," +
            "titolo" + " TEXT," +
            "descrizione" + " TEXT," +
            "nome_file" + " TEXT," +
            "dimensioni" + " TEXT," +
            "numero_pagine" + " TEXT," +
            "date_time" + " TEXT," +
            "exhibitor" + " TEXT," +
            "ex_id" + " TEXT," +
            "et_id" + " TEXT," +
            "b_flag" + " TEXT)";

    private static final String SQL_CREATE_TABLE_EVENT_RESPONSE = "CREATE TABLE IF NOT EXISTS " +
            Tables.EVENT_RESPONSE + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id" + " TEXT," +
            "descrizione" + " TEXT)";

    private static final String SQL_CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS " +
            Tables.EVENT + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id" + " TEXT," +
            "codice" + " TEXT," +
            "nome" + " TEXT," +
            "nome_alt" + " TEXT," +
            "descrizione" + " TEXT," +
            "descrizione_alt" + " TEXT," +
            "descrizione_tipo_evento" + " TEXT," +
            "codice_padiglione" + " TEXT," +
            "data_inizio" + " TEXT," +
            "data_fine" + " TEXT," +
            "giornata_intera" + " TEXT," +
            "organizzato_da" + " TEXT," +
            "ubicazione" + " TEXT," +
            "ubicazione_alt" + " TEXT," +
            "id_espositore" + " TEXT," +
            "er_id" + " TEXT)";

    private static final String SQL_DROP_TABLE_EXIBITOR = "DROP TABLE IF EXISTS " + Tables.EXIBITOR;
    private static final String SQL_DROP_TABLE_CATEGORIE = "DROP TABLE IF EXISTS " + Tables.CATEGORIE;
    private static final String SQL_DROP_TABLE_MARCHI = "DROP TABLE IF EXISTS " + Tables.MARCHI_LIST;
    private static final String SQL_DROP_TABLE_EVENTI = "DROP TABLE IF EXISTS " + Tables.EVENTI;
    private static final String SQL_DROP_TABLE_DOCUMENT = "DROP TABLE IF EXISTS " + Tables.DOCUMENT;
    private static final String SQL_DROP_TABLE_EVENT_RESPONSE = "DROP TABLE IF EXISTS IF NOT EXISTS" + Tables.EVENT_RESPONSE;
    private static final String SQL_DROP_TABLE_EVENT = "DROP TABLE IF EXISTS " + Tables.EVENT;


    /**
     * The one shared helper, created lazily by getInstance and never reset.
     */
    private static SQLiteDatabase catDb;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers. The
     * application context is kept rather than the caller's, so this static field does not hold a
     * short-lived component; contexts passed on later calls are ignored.
     */
    public static synchronized SQLiteDatabase getInstance(Context context) {
        if ( catDb == null ) {
            catDb = new SQLiteDatabase(context.getApplicationContext());
        }
        return catDb ;

    }


    /**
     * Constructor.
     *
     * @param ctx
     *            the context to use.
     */
    private SQLiteDatabase(Context ctx) {
        // The name is the same absolute path that checkDatabase tests and the copy below writes.
        // When the file is first opened, SQLiteOpenHelper compares its stored version with 2: a
        // stored 0 leads to onCreate, and a lower number leads to onUpgrade.
        super(ctx, "/data/data/it.dortevio.mobile.plast18/databases/micamvents.sqlite", null, 2);

        // This only looks for the file. SQLiteOpenHelper opens the database lazily, on the first
        // getReadableDatabase or getWritableDatabase call, which comes after this copy.
        boolean status = checkDatabase();

        // copy the bundled database from the assets on first run
        if (status == false) {
            try {
                File core_dir ;
                core_dir = new File( ("/data/data/it.dortevio.mobile.plast18/databases/"));
                // mkdirs creates the databases folder if it is missing, because FileOutputStream
                // does not create parent directories.
                core_dir.mkdirs();

                InputStream is = ctx.getAssets().open("micamvents.sqlite");

                String outputFileName = "/data/data/it.dortevio.mobile.plast18/databases/micamvents.sqlite";

                Log.i(DatabaseHelper.class.getName(), "DB Path : " + outputFileName);

                OutputStream os = new FileOutputStream(outputFileName);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the asset, which ends the loop. Each pass writes
                // only the bytes actually read, so the last, partly filled buffer is not padded: a
                // 2500-byte asset is copied as 1024, 1024 and 452 bytes.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether the database file is on disk and logs its path; any file at that path counts
     * as present, even an empty one.
     */
    private boolean checkDatabase() {
        String myPath = "/data/data/it.dortevio.mobile.plast18/databases/micamvents.sqlite";
        File dbFile = new File(myPath);
        boolean checkDB = dbFile.exists();
        Log.i(DatabaseHelper.class.getName(), "DB Exist : " + dbFile);
        return checkDB;

    }

    /**
     * SQLiteOpenHelper calls this when the opened file has version 0, such as a fresh empty file.
     * It creates all seven tables in the order listed, and IF NOT EXISTS lets repeat runs pass
     * without error.
     */
    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        Log.d(TAG,"on database create");
        db.execSQL(SQL_CREATE_TABLE_EXIBITOR);
        db.execSQL(SQL_CREATE_TABLE_CATEGORIE);
        db.execSQL(SQL_CREATE_TABLE_MARCHI);
        db.execSQL(SQL_CREATE_TABLE_EVENTI);
        db.execSQL(SQL_CREATE_TABLE_DOCUMENT);
        db.execSQL(SQL_CREATE_TABLE_EVENT_RESPONSE);
        db.execSQL(SQL_CREATE_TABLE_EVENT);
    }

    /**
     * Runs when the file's stored version is below 2. Nothing is dropped; onCreate simply runs
     * again, so existing tables keep their rows and columns and only missing tables are added. A
     * column change to an existing table therefore never reaches files created earlier.
     */
    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG,"on database update");
        onCreate(db);
    }

}
