/*
 * Names the seven tables that SQLiteDatabase creates, so its CREATE and DROP statements and other
 * code use the same strings.
 */
package it.dortevio.mobile.plast18.database;

public interface Tables {

    public static final String EXIBITOR = "exibitor";
    public static final String CATEGORIE = "categorie";
    public static final String MARCHI_LIST = "marchi";
    public static final String EVENTI = "eventi";
    public static final String DOCUMENT = "document";
    public static final String EVENT_RESPONSE = "eventresponse";
    public static final String EVENT = "event";
}
