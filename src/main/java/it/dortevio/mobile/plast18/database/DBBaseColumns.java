/*
 * Defines the shared string contract between the content provider in this package and its callers:
 * one authority, a base content URI, path segments, and for each table its column names, content
 * URI and MIME types. Each nested class except Service pairs its column names with a CONTENT_URI
 * built as the base URI plus one path segment, and with dir and item MIME types built from the
 * same authority and segment. DBContentProvider registers these path segments with its UriMatcher
 * and maps matched codes back to the CONTENT_TYPE strings here. For the tables it handles, its
 * table-name literals are spelled like the segments, so a segment, its table name and its MIME
 * suffix must change together. Every member is a static final constant, so the class holds no
 * mutable state.
 */
package it.dortevio.mobile.plast18.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static members; callers read the constants directly and use the nested classes as
 * per-table namespaces.
 */
public class DBBaseColumns {

    /**
     * Shared by the provider's UriMatcher and by every URI and MIME string below, so one edit here
     * moves all of them at once.
     */
    public static final String CONTENT_AUTHORITY = "it.dortevio.mobile.plast18";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * These segments end each table's MIME type and are the patterns the provider registers with
     * its UriMatcher. Where the provider handles a table, its SQL table-name literal has the same
     * spelling, for example "event".
     */
    public static final String PATH_EVENT = "event";
    public static final String PATH_CATEGORY_RESPONSE = "categoryresponse";
    public static final String PATH_CATEGORY = "category";

    /**
     * Used alone for the exhibitor list and as the prefix of the provider's nested patterns, such
     * as exibitor/#/marchi, so renaming it changes those patterns too.
     */
    public static final String PATH_EXIBITOR = "exibitor";
    public static final String PATH_MARCHI = "marchi";
    public static final String PATH_EVENTI = "eventi";
    public static final String PATH_CATEGORIE = "categorie";
    public static final String PATH_DOCUMENT = "document";
    private static final String PATH_SERVICE = "service";


//Event Response Table
    public static class EventResponse implements BaseColumns {

        // column names
        public static final String ID = "id";
        /**
         * The column is named "id". BaseColumns also gives this class _ID, which is "_id", a
         * different name. Android's CursorAdapter looks up "_id", so a cursor meant for one needs
         * that column or an alias in the projection, not this one.
         */
        public static final String DESCRIZIONE = "descrizione";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("eventresponse").build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ "eventresponse";
        /**
         * Uses the literal "eventresponse" rather than a PATH_ constant, as do CONTENT_URI above
         * and the provider's matcher and table name, so all four spellings must stay equal. The
         * dir type here reads vnd.android.cursor.dir/vnd.<authority>.eventresponse.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ "eventresponse";

    }


//CategoryResponse Table
    public static class CategoryResponse implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String DESCRIZIONE = "descrizione";
        public static final String DESCRIZIONE_ALT = "descrizione_alt";
        public static final String NUMERO_FIGLI = "numero_figli";
        public static final String IMAGE = "image";


        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY_RESPONSE).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_CATEGORY_RESPONSE;
        /**
         * Follows the Android convention of a dir type for many rows and an item type for one row.
         * The suffix is the path segment, giving
         * vnd.android.cursor.item/vnd.<authority>.categoryresponse.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_CATEGORY_RESPONSE;

    }


//Category Table
    public static class Category implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String DESCRIZIONE = "descrizione";
        public static final String DESCRIZIONE_ALT = "descrizione_alt";
        public static final String NUMERO_FIGLI = "numero_figli";
        public static final String CR_ID = "cr_id";
        public static final String CG_ID = "cg_id";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_CATEGORY;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_CATEGORY;

    }


//Event Table
    public static class Event implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String CODICE = "codice";
        public static final String NOME = "nome";
        public static final String DESCRIZIONE = "descrizione";
        public static final String ORGANIZZATO_DA = "organizzato_da";
        public static final String DATA_INIZIO = "data_inizio";
        public static final String DATA_FINE = "data_fine";
        public static final String UBICAZIONE = "ubicazione";
        public static final String NOME_ALT = "nome_alt";
        public static final String DESCRIZIONE_ALT = "descrizione_alt";
        public static final String UBICAZIONE_ALT = "ubicazione_alt";
        public static final String DESCRIZIONE_TIPO_EVENTO = "descrizione_tipo_evento";
        public static final String GIORNATA_INTERA = "giornata_intera";
        public static final String CODICE_PADIGLIONE = "codice_padiglione";
        public static final String ID_ESPOSITORE = "id_espositore";

        public static final String ER_ID = "er_id";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_EVENT;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_EVENT;

    }


//Exibitor Table
    public static class Exibitor implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String DESCRIZIONE = "descrizione";
        public static final String CODICE_PADIGLIONE = "codice_padiglione";
        public static final String CODICE_STAND = "codice_stand";
        public static final String CODICE = "codice";
        public static final String ID_PADRE = "id_padre";
        public static final String CAP = "cap";
        public static final String CITTA = "citta";
        public static final String INDIRIZZO = "indirizzo";
        public static final String STATO = "stato";
        public static final String EMAIL = "email";
        public static final String FAX = "fax";
        public static final String FLG_ASSOCIATO = "flg_associato";
        public static final String IBAG_AVAILABLE = "ibag_available";
        public static final String SITOWEB = "sitoweb";
        public static final String TELEFONO = "telefono";

        public static final String CG_ID = "cg_id";
        public static final String CR_ID = "cr_id";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EXIBITOR).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_EXIBITOR;
        /**
         * Besides this list URI, the provider registers exibitor/# and exibitor/#/<segment>
         * patterns built on the same path segment, with the numeric id in the second segment.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_EXIBITOR;

    }


//Marchi Table
    public static class Marchi implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String DESCRIZIONE = "descrizione";

        public static final String EX_ID = "ex_id";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MARCHI).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_MARCHI;
        /**
         * Besides this URI, the provider's matcher also registers marchi/# and exibitor/#/marchi.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_MARCHI;

    }


//Document Table
    public static class Document implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String ET_ID = "et_id";
        public static final String EX_ID = "ex_id";
        public static final String EXHIBITOR = "exhibitor";
        public static final String TITOLO = "titolo";
        public static final String DESCRIZIONE = "descrizione";
        public static final String NOME_FILE = "nome_file";
        public static final String DIMENSIONI = "dimensioni";
        public static final String NUMERO_PAGINE = "numero_pagine";
        public static final String B_FLAG = "b_flag";
        public static final String DATE_TIME = "date_time";


        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DOCUMENT).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_DOCUMENT;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_DOCUMENT;

    }


//Eventi Table
    public static class Eventi implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String DESCRIZIONE = "descrizione";

        public static final String EX_ID = "ex_id";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTI).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_EVENTI;
        /**
         * Same convention as the other tables: lists of rows are typed
         * vnd.android.cursor.dir/vnd.<authority>.eventi.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_EVENTI;

    }


//Categorie Table
    public static class Categorie implements BaseColumns {

        // column names
        public static final String ID = "id";
        public static final String DESCRIZIONE = "descrizione";
        public static final String DESCRIZIONE_ALT = "descrizione_alt";

        public static final String EX_ID = "cx_id";

        // content access URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIE).build();

        // cursor data layout references
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "."+ PATH_CATEGORIE;
        /**
         * The provider also registers exibitor/#/categorie, built from this class's path segment.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "."+ PATH_CATEGORIE;

    }


    public static class Service implements BaseColumns {

        // column names
        public static final String ID = "id";


    }


}
