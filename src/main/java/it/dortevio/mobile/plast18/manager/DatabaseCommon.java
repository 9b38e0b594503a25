/*
 * Looks up a single exhibitor by id through the app's content provider and copies every column of
 * the matching row into a new Exibitor model. The caller gets the filled model, or null when
 * nothing matches.
 */
package it.dortevio.mobile.plast18.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.models.category.Exibitor;

public class DatabaseCommon {
    /**
     * Returns null when the query yields no cursor or no rows. The Context is used only to reach
     * its ContentResolver.
     */
    public static Exibitor getExibitor(Context mContext, String id) {
        Exibitor currExhibitor = null;

        // Look up the exhibitor with the given id
        final ContentResolver resolver = mContext.getContentResolver();


        // The id is bound as a selection argument rather than concatenated into the where clause.
        // Because id is a String, String.valueOf resolves to the Object overload, so a null id is
        // sent as the text "null".
        Cursor cursorExibitor = resolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=?", new String[]{String.valueOf(id)}, null);

        if (cursorExibitor != null) {
            // An empty cursor skips the mapping entirely, leaving currExhibitor null for the
            // caller.
            if (cursorExibitor.getCount() > 0) {
                String idEx, descrizione, telefono, email, indirizzo, citta, stato, codice, sitoWeb, cap, fax, idPadre, codiceStand, codicePadiglione;

                // A new Exibitor is built for every row and replaces the previous one. If several
                // rows share the id, only the last row read is returned.
                while (cursorExibitor.moveToNext()) {
                    // Columns are looked up by name on every iteration, so the result does not
                    // depend on the provider's column order.
                    idEx = cursorExibitor.getString(cursorExibitor.getColumnIndex("id"));
                    descrizione = cursorExibitor.getString(cursorExibitor.getColumnIndex("descrizione"));
                    telefono = cursorExibitor.getString(cursorExibitor.getColumnIndex("telefono"));
                    email = cursorExibitor.getString(cursorExibitor.getColumnIndex("email"));
                    indirizzo = cursorExibitor.getString(cursorExibitor.getColumnIndex("indirizzo"));
                    citta = cursorExibitor.getString(cursorExibitor.getColumnIndex("citta"));
                    stato = cursorExibitor.getString(cursorExibitor.getColumnIndex("stato"));
                    codice = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice"));
                    sitoWeb = cursorExibitor.getString(cursorExibitor.getColumnIndex("sitoweb"));
                    cap = cursorExibitor.getString(cursorExibitor.getColumnIndex("cap"));
                    fax = cursorExibitor.getString(cursorExibitor.getColumnIndex("fax"));
                    idPadre = cursorExibitor.getString(cursorExibitor.getColumnIndex("id_padre"));
                    codiceStand = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_stand"));
                    codicePadiglione = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_padiglione"));

                    currExhibitor = new Exibitor();
                    currExhibitor.setId(idEx);
                    currExhibitor.setDescrizione(descrizione);
                    currExhibitor.setTelefono(telefono);
                    currExhibitor.setEmail(email);
                    currExhibitor.setIndirizzo(indirizzo);
                    currExhibitor.setCitta(citta);
                    currExhibitor.setStato(stato);
                    currExhibitor.setCodice(codice);
                    currExhibitor.setSitoweb(sitoWeb);
                    currExhibitor.setCap(cap);
                    currExhibitor.setFax(fax);
                    currExhibitor.setIdPadre(idPadre);
                    currExhibitor.setCodiceStand(codiceStand);
                    currExhibitor.setCodicePadiglione(codicePadiglione);
                }
            }
        }
        // The cursor is closed after mapping on both the empty and non-empty paths, and only if
        // the query actually returned one.
        if (cursorExibitor != null && !cursorExibitor.isClosed()) {
            cursorExibitor.close();
        }
        return currExhibitor;
    }

}
