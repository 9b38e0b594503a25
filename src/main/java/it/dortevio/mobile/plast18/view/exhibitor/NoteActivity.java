/*
 * Lets the user write a note about the exhibitor passed in the launching intent and save it when
 * Save is tapped. Saving builds a Note and then takes one of three paths. When the device is
 * online and an auth token is stored, the note is first posted to the server as a one-item visit
 * list, then stored locally as synced with the server id. Offline, without a token, or when the
 * response is rejected, it is stored locally as unsynced. Each local store shows a green or red
 * snackbar, and only a successful store closes the screen.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.tsengvn.typekit.TypekitContextWrapper;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Visit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoteActivity extends Activity {

    /**
     * Holds the typed note; its text is read only when Save is tapped.
     */
    EditText editTextNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        editTextNote = (EditText) findViewById(R.id.editTextNote);

        // Without extras, or without a parcelable under "exibitor", Save never gets a listener, so
        // the screen opens but cannot save anything.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            final Exibitor exibitor = bundle.getParcelable("exibitor");
            if(exibitor != null) {
                CommonMethods.showKeyboard(this,editTextNote);
                findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethods.closeKeyBoard(NoteActivity.this, editTextNote);
                        final String noteStr = editTextNote.getText().toString();
                        final Note note = new Note();
                        // The user id is always the fixed string "1", whoever is logged in.
                        note.setUserId("1");
                        note.setExhibitorId(exibitor.getId());
                        note.setExhibitorDescription(exibitor.getDescrizione());
                        // Joins pavilion code and stand code with a hyphen, so codes "B" and "7"
                        // give "B-7".
                        note.setExhibitorPavilion(exibitor.getCodicePadiglione() + "-" + exibitor.getCodiceStand());
                        note.setNote(noteStr);
                        // Uses the default locale; this same string is sent as data_ora and kept
                        // in the local note, so server and device hold identical timestamps.
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        final String dataOra = df.format(new Date());
                        note.setDateTime(dataOra);
                        note.setAppid(""+new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                        // 0 marks the note as not yet on the server; only the successful server
                        // path below switches it to 1.
                        note.setSync(0);
                        if(CommonMethods.isConnectingToInternet(NoteActivity.this)){
                            // Reads the token stored under "authctoken"; a null token falls
                            // through to the local-only branch at the end of this if.
                            String authToken = CommonMethods.getStringFromDefaults(NoteActivity.this,"authctoken");
                            if(authToken != null) {
                                // One visit entry of type nota, built from the enum constant's
                                // name; img, documento and evento are sent empty because a note
                                // carries none of them.
                                JsonObject req = new JsonObject();
                                req.addProperty("appid","" + note.getAppid());
                                req.addProperty("data_ora","" + dataOra);
                                req.addProperty("tipologia","" + CommonMethods.TIPOLOGIA.nota.name());
                                req.addProperty("img","");
                                req.addProperty("espositore","" + note.getExhibitorId());
                                req.addProperty("nota","" + noteStr);
                                req.addProperty("documento","");
                                req.addProperty("evento","");

                                // The server takes a list under myVisitList even for one visit,
                                // and answers with a list of Visit parsed through the TypeToken.
                                JsonArray array = new JsonArray();
                                array.add(req);
                                JsonObject jo = new JsonObject();
                                jo.add("myVisitList", array);

                                // The request is asynchronous, so onClick returns at once and all
                                // saving happens in the callback. The Authorization value is
                                // trimmed and has every double quote removed, so a stored token of
                                // "\"abc\" " is sent as "Token abc".
                                Ion.with(NoteActivity.this)
                                        .load("POST", CommonMethods.URL +"/private/visit/add")
                                        .setHeader("Cache-Control", "nocache")
                                        .setHeader("Content-Type", "application/json")
                                        .setHeader("Accept", "application/json")
                                        .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                        .setHeader("WWW-Authenticate", "Token")
                                        .setHeader("Authorization", "Token "+authToken.trim().replace("\"",""))
                                        .setJsonObjectBody(jo)
                                        .as(new TypeToken<List<Visit>>() {
                                        })
                                        .setCallback(new FutureCallback<List<Visit>>() {
                                            @Override
                                            public void onCompleted(Exception e, List<Visit> result) {
                                                // A true result from checkException is taken as a
                                                // usable response; false routes to the local-only
                                                // fallback in the else.
                                                if(CommonMethods.checkException(NoteActivity.this,e)){
                                                    // A null or empty list stores nothing and shows no
                                                    // snackbar, leaving the user on the screen with
                                                    // their text.
                                                    if(result != null && result.size() > 0) {
                                                        List<Visit> list = result;
                                                        // For each returned visit that has an appid, the
                                                        // same note object gets that visit's id and is added
                                                        // again. A multi-item reply would therefore call
                                                        // addNote once per such visit.
                                                        for (Visit visit : list) {
                                                            if (visit.getAppid() != null) {
                                                                // bid keeps the server's id, so the local row can be
                                                                // matched to its server record.
                                                                note.setBid("" + visit.getId());   // set id from server
                                                                note.setSync(1);                   // sync is done
                                                                // addNote is treated as successful only when it
                                                                // returns a value above zero.
                                                                if (DatabaseManager.getInstance().addNote(note) > 0) {            //local update
                                                                    Log.e(getLocalClassName(),"*** synced and locally updated: ");
                                                                    SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.GREEN).textColor(getResources().getColor(R.color.color2)).
                                                                            text(getString(R.string.saved_successfully)));
                                                                    finish();
                                                                } else {
                                                                    SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.RED).textColor(getResources().getColor(R.color.color2)).
                                                                            text(getString(R.string.not_saved_successfully)));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }else{
                                                    // The note goes into local storage with sync still 0
                                                    // and no bid.
                                                    Log.e(getLocalClassName(),"*** visit add exception: "+e.toString());
                                                    if (DatabaseManager.getInstance().addNote(note) > 0) {
                                                        SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.GREEN).textColor(getResources().getColor(R.color.color2)).
                                                                text(getString(R.string.saved_successfully)));
                                                        finish();
                                                    } else {
                                                        SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.RED).textColor(getResources().getColor(R.color.color2)).
                                                                text(getString(R.string.not_saved_successfully)));
                                                    }
                                                }
                                            }
                                        });
                            }else{
                                // Online but with no stored token: the note is kept only locally
                                // and stays unsynced.
                                if (DatabaseManager.getInstance().addNote(note) > 0) {
                                    SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.GREEN).textColor(getResources().getColor(R.color.color2)).
                                            text(getString(R.string.saved_successfully)));
                                    finish();
                                } else {
                                    SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.RED).textColor(getResources().getColor(R.color.color2)).
                                            text(getString(R.string.not_saved_successfully)));
                                }
                            }
                        } else {
                            // Offline: the same local-only save as above, with sync left at 0.
                            if (DatabaseManager.getInstance().addNote(note) > 0) {
                                SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.GREEN).textColor(getResources().getColor(R.color.color2)).
                                        text(getString(R.string.saved_successfully)));
                                finish();
                            } else {
                                SnackbarManager.show(Snackbar.with(NoteActivity.this).color(Color.RED).textColor(getResources().getColor(R.color.color2)).
                                        text(getString(R.string.not_saved_successfully)));
                            }
                        }
                    }
                });
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Typekit fonts apply to every view this activity inflates.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //replaces the default 'Back' button action
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // Back closes the screen without saving; any typed text is lost. Returning true stops
            // the default handling from running too.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
