/*
 * Lets the user type a note for an exhibitor passed in the launching intent and save it as an
 * extra agenda entry. When the device is online, the save button builds a JSON envelope ("req"
 * holding a "header" of meeting fields) and POSTs it with Ion to CommonMethods.baseURL. When
 * offline, it stores a Meeting row through DatabaseManager instead. Both paths write the note
 * under "extra_note" with CommonMethods.writeToDefaults and report progress and outcome on one
 * shared LoadToast. The "extra_note_show" flag is set by the offline path and by an online reply
 * that carries a response object.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tsengvn.typekit.TypekitContextWrapper;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.steamcrafted.loadtoast.LoadToast;

public class NoteExtraAgendaActivity extends Activity {

    EditText editTextNote;
    /**
     * Built once in onCreate and reused by both save paths, including the asynchronous Ion
     * callback.
     */
    private LoadToast loadToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        editTextNote = (EditText) findViewById(R.id.editTextNote);
        // The toast background comes from the color string stored under "exhibitor_background",
        // falling back to white when none is stored; Color.parseColor throws
        // IllegalArgumentException if that string is not a valid color.
        if(loadToast == null) {
            loadToast = new LoadToast(this);
            loadToast.setText(getString(R.string.Loading));
            loadToast.setTranslationY(100);
            String cat_second_background = CommonMethods.getStringFromDefaults(this,"exhibitor_background");
            int cat_second_backgroundColor = Color.WHITE;
            if(cat_second_background != null) {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }
            loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);
        }

        // Without extras, or without an "exibitor" parcelable, the save button never gets a
        // listener, so tapping it does nothing.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            final Exibitor exibitor = bundle.getParcelable("exibitor");
            // May be null; it is sent as "CodEspositore" online and stored as the meeting's buyer
            // code offline.
            final String scannedCode = bundle.getString("scanned_code");
            if(exibitor != null) {
                CommonMethods.showKeyboard(this,editTextNote);
                findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethods.closeKeyBoard(NoteExtraAgendaActivity.this, editTextNote);
                        String noteStr = editTextNote.getText().toString();
                        // Connectivity at the moment of the tap decides between the remote request
                        // and local storage; the choice is not revisited if the request later
                        // fails.
                        if(CommonMethods.isConnectingToInternet(NoteExtraAgendaActivity.this)) {
                            loadToast.show();

                            // The envelope fields are fixed constants; only the header varies per
                            // save.
                            JsonObject req = new JsonObject();
                            req.addProperty("dom","FVME");
                            req.addProperty("app","fieraVME");
                            req.addProperty("srv","MATCHMAKING");
                            req.addProperty("op","setAgenda");

                            JsonObject header = new JsonObject();
                            header.addProperty("CodExpopage", CommonMethods.showExpoCode);
                            header.addProperty("Status", "1");
                            header.addProperty("CodiceEspositoreExpoPage", exibitor.getCodice());
                            if(noteStr != null) {
                                header.addProperty("Note", noteStr);
                                CommonMethods.writeToDefaults(NoteExtraAgendaActivity.this,"extra_note",noteStr);
                            }else{
                                header.addProperty("Note", "");
                            }
                            header.addProperty("idMeeting", "");
                            header.addProperty("CheckCode", "");
                            header.addProperty("CodBuyer", CommonMethods.getStringFromDefaults(NoteExtraAgendaActivity.this,"qr_code"));
                            // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.fffffffff";
                            // SimpleDateFormat.parse(String) reads the leading part that matches
                            // its pattern and ignores the trailing fraction. The date is then
                            // reformatted day-first with seconds. If parsing fails, the
                            // "Timestamp" property is simply left out of the header.
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();
                            Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            Date date = null;
                            try {
                                date = format.parse(currentTimestamp.toString());
                                header.addProperty("Timestamp", ""+df.format(date).toString());
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }

                            header.addProperty("FlagAppuntamentoExtra", "1");
                            header.addProperty("CodEspositore", scannedCode);

                            req.add("header",header);

                            JsonObject jsonObject = new JsonObject();
                            jsonObject.add("req",req);
                            // Logs the whole request at error level with an empty tag.
                            Log.e("",req.toString());
                            Ion.with(NoteExtraAgendaActivity.this)
                                    .load("POST", CommonMethods.baseURL)
                                    .setJsonObjectBody(jsonObject)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            // Only when checkException returns true is the reply
                                            // inspected. Otherwise the toast shows an error and
                                            // the activity stays open, so the user can tap save
                                            // again.
                                            if(CommonMethods.checkException(NoteExtraAgendaActivity.this,e)) {
                                                JsonObject res_header = result.getAsJsonObject("res").getAsJsonObject("header");
                                                if(res_header != null) {
                                                    JsonObject response = res_header.getAsJsonObject("response");
                                                    if(response != null) {
                                                        JsonElement status = response.get("status");
                                                        // JsonElement.toString keeps JSON quoting, so only a
                                                        // bare number 1 matches. A string status "1"
                                                        // serializes as "\"1\"" and is reported as an error.
                                                        if (status.toString().equals("1")) {
                                                            loadToast.success();
                                                        } else {
                                                            loadToast.error();
                                                        }
                                                        // Set whenever a response object is present, whether
                                                        // the status was success or not.
                                                        CommonMethods.writeToDefaults(NoteExtraAgendaActivity.this,"extra_note_show",true);
                                                    }
                                                }else{
                                                    loadToast.error();
                                                }
                                                // The activity closes after any reply that passed
                                                // checkException, even one without a header.
                                                finish();
                                            }else{
                                                loadToast.error();
                                            }
                                        }
                                    });
                        }
                        else {
                            // Offline entry: flagged extra (1), with the exhibitor description
                            // used as the company name and the scanned code as the buyer code.
                            Meeting meeting = new Meeting();
                            meeting.setCompany(exibitor.getDescrizione());
                            meeting.setNote(noteStr);
                            meeting.setExtra(1);
                            meeting.setCodeBuyer(scannedCode);
                            meeting.setCodiceEspositoreExpoPage(exibitor.getCodice());
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();
                            Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The stored time repeats the clock time after the full date. For
                            // example, a save at 10:05 gives "<dd>/<MM>/<yyyy> 10:05 - 10:05",
                            // without seconds, unlike the online format.
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            DateFormat df1 = new SimpleDateFormat("HH:mm");
                            Date date = null;
                            try {
                                date = format.parse(currentTimestamp.toString());
                                String time = df.format(date).toString() +" - "+df1.format(date).toString();
                                meeting.setTime(""+time);

                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            // Unlike the online path, the note is written unconditionally here,
                            // before the insert result is known.
                            CommonMethods.writeToDefaults(NoteExtraAgendaActivity.this,"extra_note",noteStr);
                            // A positive return from addMeeting counts as stored, and the show
                            // flag is set true; otherwise the flag is explicitly reset to false.
                            if(DatabaseManager.getInstance().addMeeting(meeting) > 0){
                                CommonMethods.writeToDefaults(NoteExtraAgendaActivity.this,"extra_note_show",true);
                                Log.e(getLocalClassName(),"extra agenda saved");
                                loadToast.success();
                            }else{
                                CommonMethods.writeToDefaults(NoteExtraAgendaActivity.this,"extra_note_show",false);
                                Log.e(getLocalClassName(),"extra agenda not saved");
                                loadToast.error();
                            }
                            // The activity closes regardless of the insert result; the toast state
                            // set just above is the only feedback.
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with TypekitContextWrapper so views inflated by this activity use
        // the typefaces configured through Typekit.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    /**
     * Back finishes the activity directly and consumes the event; every other key falls through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //replaces the default 'Back' button action
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
