/*
 * Shows the details of one Exibitor taken from the fragment arguments under "exibitor", and passes
 * the optional "exibitors" list on to the screens it opens. onActivityCreated binds the views and
 * fills the header and contact fields. It also wires the favorite, camera, note, map and
 * match-making actions, and starts AsyncTasks that query the content provider for the parent
 * record, documents, Eventi, Marchi and Categorie rows; their results reveal or build views.
 * onResume sets up the match-making area from shared defaults, a stored ExtraNote or a
 * MatchMakingNote. Camera results return through onActivityResult and are saved as Photo or Ticket
 * rows.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.ScalingUtilities;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.Categorie;
import it.dortevio.mobile.plast18.models.category.Eventi;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.Marchi;
import it.dortevio.mobile.plast18.models.category.MatchMakingNote;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.map.MapSize;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.models.matchmaking.user.Infouser;
import it.dortevio.mobile.plast18.models.visit.ExtraNote;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.document.DocumentFragment;
import it.dortevio.mobile.plast18.view.matchmaking.QRCodeScannerFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every move to another screen goes through mListener, inherited from BaseFragment, by calling
 * setContentFragment with the new fragment and a boolean flag. The same listener also switches the
 * tab in onStart. The host activity is cast to HomeActivity in several places, so this fragment
 * only works inside that activity.
 */
public class ExhibitorDetailsFragment extends BaseFragment {

    /**
     * The star's background mirrors whether DatabaseManager.getExibitorByFrom1 finds the
     * exhibitor: ic_star_yellow when it is found, button_star after a successful delete.
     */
    private ImageButton imageButtonAddFavorite;

    /**
     * Header image; onActivityCreated chooses its URI from the flg_associato value of the
     * exhibitor.
     */
    private SimpleDraweeView imageViewThumb;
    /**
     * Set to INVISIBLE rather than GONE in onActivityCreated, so it keeps its space in the layout.
     */
    private SimpleDraweeView sdvAssociate;

    /**
     * Receives rows of at most three tag TextViews, built once the Categorie query for this
     * exhibitor returns.
     */
    private TableLayout tableLayoutTag;
    /**
     * Stays hidden until the parent lookup returns a record. Its view tag then holds that parent
     * Exibitor, which the click handler reads back.
     */
    private TextView textViewRappresentato;
    /**
     * Package-private, unlike the other view fields. onResume fills it with an "Appointment
     * confirmed" text from one of three sources.
     */
    TextView textViewMatchMakingNote;

    /**
     * Only inflates the layout. attachToRoot is false because the fragment manager adds the
     * returned view to the container itself. All binding waits for onActivityCreated, where
     * getView() and the HomeActivity host are both available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exhibitor_details, container, false);
    }

    /**
     * Runs every time the view is created, including when the fragment is shown again from the
     * back stack. Views, listeners and background tasks are therefore rebuilt each time, and the
     * tag rows are added to the freshly inflated TableLayout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, with its arguments, when the activity is recreated; the
        // views are still inflated again.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        textViewRappresentato = (TextView) getView().findViewById(R.id.textViewRappresentato);
        // Hidden by default. Only the parent lookup further down makes it VISIBLE, and it stays
        // GONE when idPadre is null or equals the exhibitor's own id.
        textViewRappresentato.setVisibility(View.GONE);

        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        sdvAssociate = (SimpleDraweeView) getView().findViewById(R.id.sdvAssociate);
        // INVISIBLE here and not changed elsewhere in this class.
        sdvAssociate.setVisibility(View.INVISIBLE);

        imageButtonAddFavorite = (ImageButton) getView().findViewById(R.id.imageButtonAddFavorite);
        textViewMatchMakingNote = (TextView) getView().findViewById(R.id.textViewMatchMakingNote);

        // Only the exact string "false" hides the map link. A null or any other stored value
        // leaves it visible, and the map click listener below is attached in every case.
        String showMap = CommonMethods.getStringFromDefaults(getActivity(), "showMap");
        if(showMap!=null){
            if(showMap.equals("false")){
                getView().findViewById(R.id.textViewShowOnMap).setVisibility(View.GONE);
            }
        }
        // Hidden for everyone first and made visible only for a buyer. The role is lowercased with
        // the default locale before the comparison, so "Buyer" and "BUYER" both match.
        getView().findViewById(R.id.linearLayoutMatchMaking).setVisibility(View.GONE);
        // This user is read once here and checked again at the end of the method to decide on the
        // second help overlay.
        Infouser user = DatabaseManager.getInstance().getInfouser();
        if(user!= null){
            if(user.getUserRole().toLowerCase(Locale.getDefault()).equals("buyer")) {
                getView().findViewById(R.id.linearLayoutMatchMaking).setVisibility(View.VISIBLE);
            }
            // One listener shared by buttonMatchMaking and textViewArrow. It is attached for any
            // stored user, even when the match-making section stays GONE because the role is not
            // buyer.
            View.OnClickListener vC = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getArguments returns this fragment's own Bundle. Putting "process" into it
                    // therefore also changes this fragment's arguments, and QRCodeScannerFragment
                    // receives the same bundle, still holding "exibitor" and "exibitors". Nothing
                    // happens when there are no arguments.
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        QRCodeScannerFragment scannerFragment = new QRCodeScannerFragment();
                        bundle.putInt("process", 3);

                        scannerFragment.setArguments(bundle);
                        mListener.setContentFragment(scannerFragment, true);
                    }
                }
            };
            getView().findViewById(R.id.buttonMatchMaking).setOnClickListener(vC);
            getView().findViewById(R.id.textViewArrow).setOnClickListener(vC);
        }

        // The linearLayoutPNT background takes the stored "colorCode". Color.parseColor accepts
        // forms such as "#RRGGBB" or "#AARRGGBB", so "#336699" gives an opaque blue.
        LinearLayout linearLayoutPNT = (LinearLayout) getView().findViewById(R.id.linearLayoutPNT);
        String colorCode = CommonMethods.getStringFromDefaults(getActivity(), "colorCode");
        // -1 as an int is 0xFFFFFFFF, which is opaque white. It is used when no colorCode is
        // stored.
        int cat_second_backgroundColor = -1;
        if(colorCode!=null){
            cat_second_backgroundColor = Color.parseColor(colorCode);
        }
        linearLayoutPNT.setBackgroundColor(cat_second_backgroundColor);

        // All exhibitor-specific content depends on these arguments. Without them, only the help
        // overlays below are set up, and the map link gets no listener.
        Bundle bundle = getArguments();
        if(bundle != null){
            // Both values are final because the anonymous listeners and AsyncTasks below capture
            // them. exibitors may be null; tag taps then do nothing, and null is passed on to the
            // parent and map screens.
            final Exibitor exibitor = bundle.getParcelable("exibitor");
            final ArrayList<Exibitor> exibitors = bundle.getParcelableArrayList("exibitors");
            if(exibitor!=null){

                // The header image depends on flg_associato. "s" in any case uses
                // "exhibitorBackground_associate_android". Any other value, or null, uses
                // "exhibitorBackground". If the chosen key has no stored value, the image the
                // layout supplies stays.
                String flgAssociato = exibitor.getFlg_associato();
                if(flgAssociato!=null){
                    if(flgAssociato.toLowerCase(Locale.getDefault()).equals("s")) {
                        String exhibitorBackground_associate_android = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground_associate_android");
                        if(exhibitorBackground_associate_android!=null){
                            Uri uri = Uri.parse(exhibitorBackground_associate_android);
                            imageViewThumb.setImageURI(uri);
                        }
                    }
                    else {
                        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
                        if(defaultUrl!=null){
                            Uri uri = Uri.parse(defaultUrl);
                            imageViewThumb.setImageURI(uri);
                        }
                    }
                } else {
                    String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
                    if(defaultUrl!=null){
                        Uri uri = Uri.parse(defaultUrl);
                        imageViewThumb.setImageURI(uri);
                    }
                }

                // Called with the exhibitor's descrizione each time the screen is built, before
                // any of the fields are filled.
                CommonMethods.flurry("espositori", "descrizione", exibitor.getDescrizione());

                ((TextView) getView().findViewById(R.id.textViewTitle)).setText("" + exibitor.getDescrizione());
                ((TextView) getView().findViewById(R.id.textViewPavilion)).setText(getString(R.string.Pav) + ". " + exibitor.getCodicePadiglione() + "-" + exibitor.getCodiceStand());

                // A phone value that is null or only whitespace, such as "  " (trimmed length 0),
                // hides both the field and its divider view1. Any other value is shown untrimmed.
                if(exibitor.getTelefono() == null){
                    getView().findViewById(R.id.view1).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewTelephone).setVisibility(View.GONE);
                } else if(exibitor.getTelefono().trim().length() == 0) {
                    getView().findViewById(R.id.view1).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewTelephone).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.textViewTelephone)).setText("" + exibitor.getTelefono());
                }
                // The same null-or-blank rule as the phone, applied to the email field and its
                // divider view2.
                if(exibitor.getEmail() == null){
                    getView().findViewById(R.id.view2).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewEmail).setVisibility(View.GONE);
                } else if (exibitor.getEmail().trim().length() == 0) {
                    getView().findViewById(R.id.view2).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewEmail).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.textViewEmail)).setText("" + exibitor.getEmail());
                }
                // The same null-or-blank rule, applied to the web field and its divider view3.
                if(exibitor.getSitoweb() == null){
                    getView().findViewById(R.id.view3).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewWeb).setVisibility(View.GONE);
                } else if (exibitor.getSitoweb().trim().length() == 0) {
                    getView().findViewById(R.id.view3).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewWeb).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.textViewWeb)).setText("" + exibitor.getSitoweb());
                }

                ((TextView) getView().findViewById(R.id.textViewAddress)).setText(exibitor.getIndirizzo() + ", " + exibitor.getCitta() + ", " + exibitor.getStato() + ", " + exibitor.getCap());

                // functionality for save exhibitor on favorite list

                if(DatabaseManager.getInstance().getExibitorByFrom1(exibitor.getId())!=null){
                    // already added on favorite list
                    CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);
                }

                // Each tap queries the database again instead of reading the star's state, so the
                // toggle follows the stored record even if the button image is stale.
                imageButtonAddFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No favorite row found, so this tap adds the exhibitor. The else branch
                        // removes it.
                        if(DatabaseManager.getInstance().getExibitorByFrom1(exibitor.getId())==null){


                            // This analytics call fires on every add attempt, before the database
                            // write and whether or not the write succeeds.
                            CommonMethods.flurry("Scheda Espositore", "exhibitor_page_set_favourite", "aggiunta ai preferiti");

                            // Date and time as day/month/year hour:minute:second. SimpleDateFormat
                            // uses the default locale and time zone.
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            exibitor.setDateTime(df.format(new Date()));

                            // appid is a 15-character digit string: two-digit year, month, day,
                            // hour, minute, second and three millisecond digits of the current
                            // time.
                            exibitor.setAppid(""+new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                            // The sync flag is reset to 0 before either write below. A successful
                            // write is followed by HomeActivity.autoBackSync.
                            exibitor.setSync(0);

                            // Added on favorite list
                            if(exibitor.getFrom()==2) {

                                // A record whose from value is 2 already exists, so it is updated
                                // to 3 in place rather than inserted. This path never shows the
                                // one-time dialog and never calls setSelected.
                                exibitor.setFrom(3);
                                exibitor.setSync(0);
                                // updateExibitor returns a count. Only a positive result triggers
                                // autoBackSync and the yellow star; zero leaves the button
                                // unchanged.
                                if(DatabaseManager.getInstance().updateExibitor(exibitor) > 0){
                                    ((HomeActivity) getActivity()).autoBackSync();
                                    CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);
                                }
                            } else {
                                // new added favorite
                                exibitor.setFrom(3);
                                // A new record is inserted with from set to 3. A positive result
                                // counts as success, so the sync, the star and the dialog depend
                                // on it.
                                int result = DatabaseManager.getInstance().addExibitor(exibitor);
                                if(result > 0){

                                    ((HomeActivity) getActivity()).autoBackSync();
                                    CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);

                                    // The dialog is shown at most once per fragment tag. The key
                                    // is getTag() plus "AlertDialog", and string concatenation
                                    // turns a null tag into "nullAlertDialog". The flag is written
                                    // right after show(), so later adds skip the dialog.
                                    if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog")) {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                                        // setCancelable(false) means only the two buttons can
                                        // close the dialog; back presses and outside taps do not.
                                        alertDialogBuilder.setMessage(getString(R.string.Added_this_exhibitor_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.I_understand),
                                                        new DialogInterface.OnClickListener() {
                                                            // Only closes the dialog; the user stays on this
                                                            // screen.
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        })
                                                .setNegativeButton(getString(R.string.see_my_vist),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // Writes 0 under "scroll_position_visit_visit"
                                                                // before switching to VisitFragment2, so that screen
                                                                // reads a reset position.
                                                                CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
                                                                // Passes false to setContentFragment, unlike most
                                                                // navigations in this class, which pass true.
                                                                mListener.setContentFragment(new VisitFragment2(), false);
                                                                dialog.cancel();
                                                            }
                                                        });

                                        AlertDialog alertDialog = alertDialogBuilder.create();

                                        alertDialog.show();

                                        // Stored as a boolean in the defaults under the same
                                        // per-tag key that the check above reads.
                                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);

                                    }
                                    // Only the insert path marks the button as selected; the
                                    // update and delete paths leave its selected state alone.
                                    imageButtonAddFavorite.setSelected(true);
                                }
                            }

                        } else {
                            // removed from favorite list

                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            // The time stamp is set only on the in-memory object; the stored row
                            // is then deleted by id.
                            exibitor.setDateTime(df.format(new Date()));

                            // A positive delete count resets the star to button_star. If nothing
                            // was deleted, the yellow star stays.
                            if(DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0 ){
                                CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.button_star);
                            }
                        }
                    }
                });

                // photo
                getView().findViewById(R.id.textViewPhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The photo and ticket buttons start the same camera intent and differ
                        // only by request code: 101 here, 102 for the ticket. onActivityResult
                        // uses that code to decide which record to save.
                        CommonMethods.flurry("Scheda Espositore", "exhibitor_page_foto", "utilizzo di foto");

                        // No EXTRA_OUTPUT is given, so the camera app returns a small thumbnail
                        // Bitmap in the result's "data" extra instead of writing a full-size file.
                        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 1);
                        startActivityForResult(takePictureIntent, 101);
                    }
                });

                // ticket
                getView().findViewById(R.id.textViewTicket).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same capture as the photo button. Request code 102 makes
                        // onActivityResult store the picture as a Ticket instead of a Photo.
                        CommonMethods.flurry("Scheda Espositore", "exhibitor_page_ticket", "biglietto da visita");
                        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 1);
                        startActivityForResult(takePictureIntent, 102);
                    }
                });

                // note
                getView().findViewById(R.id.textViewNote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethods.flurry("Scheda Espositore", "exhibitor_page_note", "note");

                        // NoteActivity is started without a result. It receives the exhibitor in
                        // the intent extras under the same "exibitor" key this fragment reads from
                        // its own arguments.
                        Intent intent = new Intent(getActivity(), NoteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("exibitor", exibitor);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                // representing exhibitor
                Log.e(getTag(), "getIdPadre: " + exibitor.getIdPadre());

                // The parent lookup runs only when idPadre is set and differs from the exhibitor's
                // own id. A self-referencing exhibitor has no "represented by" line.
                if(exibitor.getIdPadre() != null){
                    if(exibitor.getIdPadre().equals(exibitor.getId())) {
                        textViewRappresentato.setVisibility(View.GONE);

                    } else {

                        // The query runs in doInBackground, off the main thread. onPostExecute
                        // then updates textViewRappresentato on the main thread, using idPadre as
                        // the only parameter.
                        new AsyncTask<String, Void, Exibitor>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                            }

                            @Override
                            protected void onPostExecute(Exibitor exibitor) {
                                super.onPostExecute(exibitor);

                                // null means no row matched idPadre; the label then stays hidden.
                                if(exibitor!=null){
                                    // The parent is stored as the view tag so the click handler
                                    // reads it from the clicked view. The lambda parameter named
                                    // exibitor shadows the outer final exibitor inside this
                                    // method.
                                    textViewRappresentato.setTag(exibitor);
                                    textViewRappresentato.setText(getString(R.string.Represented_by) +": "+exibitor.getDescrizione());
                                    textViewRappresentato.setVisibility(View.VISIBLE);
                                    textViewRappresentato.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Exibitor e = (Exibitor) v.getTag();
                                            if(e!=null){

                                                // Writing false to "extra_note_show" before leaving
                                                // means that when this screen resumes, onResume
                                                // takes the branch that reads a stored ExtraNote
                                                // instead of saving a new one.
                                                CommonMethods.writeToDefaults(getActivity(), "extra_note_show", false);

                                                // The parent opens in ExhibitorDetailsPadreFragment
                                                // with the same argument keys this fragment uses,
                                                // and the original exibitors list is passed through
                                                // unchanged.
                                                ExhibitorDetailsPadreFragment fragment = new ExhibitorDetailsPadreFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("exibitor", e);
                                                bundle.putParcelableArrayList("exibitors", exibitors);
                                                fragment.setArguments(bundle);
                                                mListener.setContentFragment(fragment, true);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            protected Exibitor doInBackground(String... params) {
                                // Runs on a worker thread and calls getActivity() there to reach
                                // the ContentResolver.
                                ContentResolver contentResolver = getActivity().getContentResolver();

                                // A null projection returns every column. The selection binds
                                // params[0], the idPadre passed to execute, to "id=?".
                                Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI,
                                        null,
                                        "id=?",
                                        new String[]{String.valueOf(params[0])},
                                        null);

                                // Each row builds a fresh Exibitor and overwrites this variable,
                                // so if several rows share the id, the last one wins. No rows
                                // leaves it null.
                                Exibitor exibitor = null;
                                if(cursorExibitor != null && cursorExibitor.getCount() > 0) {

                                    while (cursorExibitor.moveToNext()) {
                                        String idEx = cursorExibitor.getString(cursorExibitor.getColumnIndex("id"));
                                        String descrizione = cursorExibitor.getString(cursorExibitor.getColumnIndex("descrizione"));
                                        String telefono = cursorExibitor.getString(cursorExibitor.getColumnIndex("telefono"));
                                        String email = cursorExibitor.getString(cursorExibitor.getColumnIndex("email"));
                                        String indirizzo = cursorExibitor.getString(cursorExibitor.getColumnIndex("indirizzo"));
                                        String citta = cursorExibitor.getString(cursorExibitor.getColumnIndex("citta"));
                                        String stato = cursorExibitor.getString(cursorExibitor.getColumnIndex("stato"));
                                        String codice = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice"));
                                        String sitoWeb = cursorExibitor.getString(cursorExibitor.getColumnIndex("sitoweb"));
                                        String cap = cursorExibitor.getString(cursorExibitor.getColumnIndex("cap"));
                                        String fax = cursorExibitor.getString(cursorExibitor.getColumnIndex("fax"));
                                        String idPadre = cursorExibitor.getString(cursorExibitor.getColumnIndex("id_padre"));
                                        String codiceStand = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_stand"));
                                        String codicePadiglione = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_padiglione"));
                                        String flg_associato = cursorExibitor.getString(cursorExibitor.getColumnIndex("flg_associato"));
                                        // ibag_available is read here too, so the parent record
                                        // carries the same flag that the documents section checks
                                        // for this exhibitor.
                                        String ibag_available = cursorExibitor.getString(cursorExibitor.getColumnIndex("ibag_available"));

                                        exibitor = new Exibitor();
                                        exibitor.setId(idEx);
                                        exibitor.setDescrizione(descrizione);
                                        exibitor.setTelefono(telefono);
                                        exibitor.setEmail(email);
                                        exibitor.setIndirizzo(indirizzo);
                                        exibitor.setCitta(citta);
                                        exibitor.setStato(stato);
                                        exibitor.setCodice(codice);
                                        exibitor.setSitoweb(sitoWeb);
                                        exibitor.setCap(cap);
                                        exibitor.setFax(fax);
                                        exibitor.setIdPadre(idPadre);
                                        exibitor.setCodiceStand(codiceStand);
                                        exibitor.setCodicePadiglione(codicePadiglione);
                                        exibitor.setFlg_associato(flg_associato);
                                        exibitor.setIbag_available(ibag_available);

                                    }
                                } else {
                                    if(cursorExibitor!=null && !cursorExibitor.isClosed())
                                        cursorExibitor.close();
                                }

                                // The record built from the last row, or null when nothing
                                // matched.
                                return exibitor;
                            }
                        }.execute(exibitor.getIdPadre());
                    }
                }

                // One single-element array holding the exhibitor id. The documents, Eventi, Marchi
                // and Categorie tasks below all receive it as their query argument.
                final String[] params = new String[1];
                params[0] = exibitor.getId();

                // Logs the flag that decides whether the materials link can appear.
                Log.e(getTag(), "Ibag available " + exibitor.getIbag_available());

                // Loads the documents linked to this exhibitor by ex_id. The link is then shown or
                // hidden depending on those documents and the ibag_available flag.
                new AsyncTask<String, Void, List<Document>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Document> doucuments) {
                        super.onPostExecute(doucuments);

                        // The task can finish after the user has left the screen. If the view or
                        // activity is gone, the result is dropped instead of touching views that
                        // no longer exist.
                        if(getView() == null || getActivity() == null) return;

                        // Two conditions must hold to show the link: at least one document exists
                        // and ibag_available equals "s" in any case. The click listener is
                        // attached whenever documents exist, even when the link is GONE.
                        if(doucuments != null && doucuments.size() > 0){
                            if(exibitor.getIbag_available() != null && exibitor.getIbag_available().toLowerCase().equals("s")){
                                getView().findViewById(R.id.textViewMaterialInformation).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.textViewMaterialInformation).setClickable(true);
                            } else {
                                getView().findViewById(R.id.textViewMaterialInformation).setVisibility(View.GONE);
                            }
                            getView().findViewById(R.id.textViewMaterialInformation).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Disabled on the first tap, so a quick second tap cannot push
                                    // a second DocumentFragment. It becomes clickable again only
                                    // when a later documents task sets it.
                                    getView().findViewById(R.id.textViewMaterialInformation).setClickable(false);

                                    CommonMethods.flurry("Scheda Espositore", "exhibitor_page_ibag", "materiali informativi");

                                    DocumentFragment fragment = new DocumentFragment();
                                    Bundle bundle = new Bundle();
                                    // putParcelableArrayList needs an ArrayList, so the list is
                                    // copied. The exhibitor and a localized title go in the same
                                    // bundle.
                                    bundle.putParcelableArrayList("documents", new ArrayList<>(doucuments));

                                    bundle.putParcelable("exibitor", exibitor);
                                    bundle.putString("title", getString(R.string.material_information));
                                    fragment.setArguments(bundle);
                                    mListener.setContentFragment(fragment, true);
                                }
                            });
                        } else {
                            getView().findViewById(R.id.textViewMaterialInformation).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected List<Document> doInBackground(String... params) {
                        List<Document> documentList = new ArrayList<>();

                        Log.e(getTag(), "Exhibitor id for document: " + params[0]);
                        ContentResolver contentResolver = getActivity().getContentResolver();

                        Cursor cursorDocument = contentResolver.query(DBBaseColumns.Document.CONTENT_URI,
                                null,
                                "ex_id=?",
                                new String[]{String.valueOf(params[0])},
                                null);
                        // getCount() > 0 also covers a null cursor. The cursor is closed inside
                        // this branch after all rows are read.
                        if(cursorDocument != null && cursorDocument.getCount() > 0){
                            while (cursorDocument.moveToNext()){
                                Document document = new Document();
                                String idCate = cursorDocument.getString(cursorDocument.getColumnIndex("id"));
                                String title = cursorDocument.getString(cursorDocument.getColumnIndex("titolo"));
                                String descrizione = cursorDocument.getString(cursorDocument.getColumnIndex("descrizione"));
                                String nomeFile = cursorDocument.getString(cursorDocument.getColumnIndex("nome_file"));
                                String dimensioni = cursorDocument.getString(cursorDocument.getColumnIndex("dimensioni"));
                                String numeroPagine = cursorDocument.getString(cursorDocument.getColumnIndex("numero_pagine"));
                                String dateTime = cursorDocument.getString(cursorDocument.getColumnIndex("date_time"));
                                String exhibitor = cursorDocument.getString(cursorDocument.getColumnIndex("exhibitor"));

                                document.setId(idCate);
                                document.setTitolo(title);
                                document.setDescrizione(descrizione);
                                document.setNomeFile(nomeFile);
                                document.setDimensioni(dimensioni);
                                document.setNumeroPagine(numeroPagine);
                                document.setDateTime(dateTime);
                                document.setExhibitor(exhibitor);

                                documentList.add(document);
                            }

                            if(cursorDocument!=null && !cursorDocument.isClosed())
                                cursorDocument.close();
                        }

                        // An empty list is turned into null, so onPostExecute treats "no
                        // documents" and "query failed" the same way.
                        if(documentList.size() <= 0){
                            documentList = null;
                        }

                        return documentList;
                    }
                }.execute(params);

                // Hidden before the query starts and shown only if at least one Eventi row comes
                // back; there is no else branch that hides it again.
                getView().findViewById(R.id.textViewEventExhibitors).setVisibility(View.GONE);
                new AsyncTask<String, Void, List<Eventi>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Eventi> eventis) {
                        super.onPostExecute(eventis);

                        // Visible only for a non-empty result. The listener captures this list and
                        // passes a copy to ExhibitorEventsFragment.
                        if(eventis != null && eventis.size() > 0){
                            getView().findViewById(R.id.textViewEventExhibitors).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.textViewEventExhibitors).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonMethods.flurry("Scheda Espositore", "exhibitor_page_event", "eventi");

                                    ExhibitorEventsFragment fragment = new ExhibitorEventsFragment();
                                    Bundle bundle = new Bundle();
                                    // Copied into an ArrayList because putParcelableArrayList
                                    // requires that type.
                                    bundle.putParcelableArrayList("eventi", new ArrayList<>(eventis));
                                    fragment.setArguments(bundle);
                                    mListener.setContentFragment(fragment, true);
                                }
                            });
                        }
                    }

                    @Override
                    protected List<Eventi> doInBackground(String... params) {
                        List<Eventi> eventiList = new ArrayList<>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        Cursor cursorEventi = contentResolver.query(DBBaseColumns.Eventi.CONTENT_URI,
                                null, "ex_id=?", new String[]{String.valueOf(params[0])}, null);

                        if(cursorEventi!=null && cursorEventi.getCount() > 0){
                            while (cursorEventi.moveToNext()){

                                Eventi eventi = new Eventi();
                                String idCate = cursorEventi.getString(cursorEventi.getColumnIndex("id"));
                                String descrizione = cursorEventi.getString(cursorEventi.getColumnIndex("descrizione"));

                                eventi.setId(idCate);
                                eventi.setDescrizione(descrizione);

                                eventiList.add(eventi);
                            }
                        }

                        // As with the documents, an empty result becomes null before it goes to
                        // onPostExecute.
                        if(eventiList.size() <= 0){
                            eventiList = null;
                        }

                        return eventiList;
                    }
                }.execute(params);

                // Same pattern as the events link: hidden first and shown only when the Marchi
                // query returns entries.
                getView().findViewById(R.id.textViewEventMarchi).setVisibility(View.GONE);
                new AsyncTask<String, Void, List<Marchi>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Marchi> marchis) {
                        super.onPostExecute(marchis);

                        // The clicked link hands the distinct Marchi descriptions built in
                        // doInBackground to MarchiFragment.
                        if(marchis != null && marchis.size() > 0){
                            getView().findViewById(R.id.textViewEventMarchi).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.textViewEventMarchi).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("marchi", new ArrayList<>(marchis));
                                    MarchiFragment marchiFragment = new MarchiFragment();
                                    marchiFragment.setArguments(bundle);
                                    mListener.setContentFragment(marchiFragment, true);
                                }
                            });
                        }
                    }

                    @Override
                    protected List<Marchi> doInBackground(String... params) {
                        List<Marchi> list = new ArrayList<>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        Cursor cursor = contentResolver.query(DBBaseColumns.Marchi.CONTENT_URI,
                                null, "ex_id=?", new String[]{String.valueOf(params[0])}, null);

                        if(cursor!=null && cursor.getCount() > 0){
                            while (cursor.moveToNext()){

                                Marchi marchi = new Marchi();
                                // The value read here is the ex_id column, so every entry's Ex_id
                                // is the exhibitor id that was queried.
                                String id = cursor.getString(cursor.getColumnIndex("ex_id"));
                                String descrizione = cursor.getString(cursor.getColumnIndex("descrizione"));

                                marchi.setEx_id(id);
                                marchi.setDescrizione(descrizione);

                                list.add(marchi);
                            }
                        }

                        // Groups rows by descrizione and skips null or blank descriptions. For
                        // rows "Alfa", "Beta", "Alfa" and "  ", the map has keys Alfa (two rows)
                        // and Beta (one row).
                        Map<String, List<Marchi>> map = new HashMap<>();
                        for(Marchi mar : list) {
                            String key = mar.getDescrizione();
                            if(key!= null && key.trim().length() > 0) {
                                if(map.get(key) == null) {
                                    map.put(key, new ArrayList<Marchi>());
                                }
                                map.get(key).add(mar);
                            }
                        }

                        // A TreeMap orders its keys by natural String order, which is
                        // case-sensitive: "Zeta", "alfa", "Beta" become "Beta", "Zeta", "alfa".
                        Map<String, List<Marchi>> treeMap = new TreeMap<>(map);
                        list.clear();

                        // Each distinct key becomes a new Marchi with only descrizione set; ex_id
                        // and the grouped rows are not carried over.
                        List<Marchi> brands = new ArrayList<>();
                        for(String brand : treeMap.keySet()) {
                            System.err.println(brand);
                            Marchi bran = new Marchi();
                            bran.setDescrizione(brand);
                            brands.add(bran);
                        }

                        Collections.sort(brands, new Comparator<Marchi>() {
                            @Override
                            public int compare(Marchi o1, Marchi o2) {
                                return o1.getDescrizione().toString().compareTo(o1.getDescrizione().toString());
                            }
                        });

                        // Null instead of an empty list, so onPostExecute shows the link only for
                        // a real result.
                        if(brands.size() <= 0){
                            brands = null;
                        }

                        return brands;
                    }
                }.execute(params);

                // Looked up once here; the tag task adds its rows to this layout.
                tableLayoutTag = (TableLayout) getView().findViewById(R.id.tableLayoutTag);

                // set tags tableLayout
                new AsyncTask<String, Void, List<Categorie>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Categorie> tags) {
                        super.onPostExecute(tags);

                        // doInBackground always returns a list, so this check passes. An empty
                        // list just produces zero rows.
                        if(tags != null){
                            String tags_category_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_category_color");
                            // -1 is opaque white, used as the tag background when
                            // "tags_category_color" is not stored.
                            int tagsCategoryColor = -1;
                            if(tags_category_color != null){
                                tagsCategoryColor = Color.parseColor(tags_category_color);
                            }

                            // rows of three tags, the last row may be partial
                            int loop = tags.size()/3;
                            // Row count is the ceiling of size divided by three. For 7 tags, 7/3 =
                            // 2 and the remainder 1 adds a row, giving 3 rows with 3, 3 and 1
                            // tags.
                            if(tags.size()%3 != 0) {
                                loop++;
                            }
                            // k indexes the tags list across all rows, so each tag is placed
                            // exactly once, in list order.
                            int k = 0;
                            for(int i = 0; i < loop; i++) {
                                TableRow tableRow = new TableRow(getActivity());
                                tableRow.setGravity(Gravity.CENTER);
                                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                                for(int j = 0; j < 3; j++) {

                                    // Stops filling the last, partial row once every tag has been
                                    // placed; for 7 tags the third row holds one view.
                                    if(k == tags.size()) break;

                                    TextView textView = new TextView(getActivity());
                                    textView.setBackgroundColor(tagsCategoryColor);
                                    textView.setPadding(4,4,4,4);
                                    textView.setMinWidth(96);
                                    textView.setSingleLine(false);
                                    textView.setEllipsize(TextUtils.TruncateAt.END);
                                    textView.setMaxLines(2);
                                    // -1 is opaque white, so the tag text is white on the tag
                                    // color.
                                    textView.setTextColor(-1);
                                    textView.setGravity(Gravity.CENTER);
                                    // setTextSize with one argument uses scaled pixels, so 10
                                    // follows the user's font scale.
                                    textView.setTextSize(10);
                                    textView.setMinimumWidth(200);
                                    textView.setMinimumHeight(32);
                                    // "it" is checked first, so a language value containing both
                                    // "it" and "en" shows descrizione. A value matching neither
                                    // leaves the view without text or tag, and a tap on it does
                                    // nothing.
                                    String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                    if(language.contains("it")) {
                                        textView.setText(tags.get(k).getDescrizione());
                                        textView.setTag(tags.get(k).getDescrizione());
                                    } else if(language.contains("en")) {
                                        textView.setText(tags.get(k).getDescrizioneAlt());
                                        textView.setTag(tags.get(k).getDescrizioneAlt());
                                    }
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tag holds the same text that is shown, in the
                                            // chosen language. The search below matches against
                                            // it.
                                            final String category = (String) v.getTag();
                                            if (category != null) {

                                                Log.e(getTag(), "category: " + category);
                                                // The category search runs only when an exibitors
                                                // list came with the arguments. That list is not
                                                // read; only its presence is checked.
                                                if (exibitors != null) {
                                                    // Runs the category-to-exhibitor search off the main
                                                    // thread and opens ExhibitorsGroupByPavilionFragment
                                                    // with the result.
                                                    new AsyncTask<String, Void, ArrayList<Exibitor>>() {
                                                        @Override
                                                        protected void onPreExecute() {
                                                            super.onPreExecute();
                                                        }

                                                        @Override
                                                        protected void onPostExecute(ArrayList<Exibitor> exibitors) {
                                                            super.onPostExecute(exibitors);

                                                            Bundle bundle = new Bundle();
                                                            bundle.putParcelableArrayList("exibitors", exibitors);
                                                            ExhibitorsGroupByPavilionFragment exhibitorsGroupByPavilionFragment = new ExhibitorsGroupByPavilionFragment();
                                                            exhibitorsGroupByPavilionFragment.setArguments(bundle);
                                                            mListener.setContentFragment(exhibitorsGroupByPavilionFragment, true);
                                                            Log.e(getTag(), "Total : " + exibitors.size());
                                                        }

                                                        @Override
                                                        protected ArrayList<Exibitor> doInBackground(String... params) {
                                                            // The parameter shadows the final category from the
                                                            // click handler; both hold the same tag text.
                                                            String category = params[0];

                                                            String[] projection = {"id", "descrizione", "descrizione_alt", "cx_id"};

                                                            // LIKE with the text wrapped in % matches any
                                                            // description that contains it. For the tag "Film",
                                                            // a category described as "Film estensibili" matches
                                                            // too, and % or _ inside the tag text act as
                                                            // wildcards.
                                                            String sa1 = "%" + category + "%";

                                                            ContentResolver contentResolver = getActivity().getContentResolver();
                                                            Cursor cursorCategorie = null;

                                                            // The same language rule as the tags. If the value
                                                            // matches neither "it" nor "en", no query runs and
                                                            // the result is an empty list.
                                                            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                                            if (language.contains("it")) {
                                                                cursorCategorie = contentResolver.query(DBBaseColumns.Categorie.CONTENT_URI,
                                                                        null, "descrizione LIKE ?", new String[]{sa1}, null);

                                                            } else if (language.contains("en")) {
                                                                cursorCategorie = contentResolver.query(DBBaseColumns.Categorie.CONTENT_URI,
                                                                        null, "descrizione_alt LIKE ?", new String[]{sa1}, null);

                                                            }

                                                            // Collects the cx_id of every matching category row,
                                                            // so one exhibitor can appear several times here.
                                                            ArrayList<String> ids = new ArrayList<>();
                                                            if (cursorCategorie != null && cursorCategorie.getCount() > 0) {


                                                                while (cursorCategorie.moveToNext()) {
                                                                    String idEx = cursorCategorie.getString(cursorCategorie.getColumnIndex("cx_id"));
                                                                    ids.add(idEx);
                                                                }

                                                                if (cursorCategorie != null && !cursorCategorie.isClosed())
                                                                    cursorCategorie.close();
                                                            }

                                                            ArrayList<Exibitor> exibitorArrayList = new ArrayList<>();

                                                            // One provider query per collected id. A repeated id
                                                            // loads the same exhibitor again, and the map below
                                                            // removes the duplicates.
                                                            for (String exId : ids) {
                                                                Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI,
                                                                        null,
                                                                        "id=?",
                                                                        new String[]{String.valueOf(exId)},
                                                                        null);


                                                                if (cursorExibitor != null && cursorExibitor.getCount() > 0) {

                                                                    while (cursorExibitor.moveToNext()) {
                                                                        String idEx = cursorExibitor.getString(cursorExibitor.getColumnIndex("id"));
                                                                        String descrizione = cursorExibitor.getString(cursorExibitor.getColumnIndex("descrizione"));
                                                                        String telefono = cursorExibitor.getString(cursorExibitor.getColumnIndex("telefono"));
                                                                        String email = cursorExibitor.getString(cursorExibitor.getColumnIndex("email"));
                                                                        String indirizzo = cursorExibitor.getString(cursorExibitor.getColumnIndex("indirizzo"));
                                                                        String citta = cursorExibitor.getString(cursorExibitor.getColumnIndex("citta"));
                                                                        String stato = cursorExibitor.getString(cursorExibitor.getColumnIndex("stato"));
                                                                        String codice = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice"));
                                                                        String sitoWeb = cursorExibitor.getString(cursorExibitor.getColumnIndex("sitoweb"));
                                                                        String cap = cursorExibitor.getString(cursorExibitor.getColumnIndex("cap"));
                                                                        String fax = cursorExibitor.getString(cursorExibitor.getColumnIndex("fax"));
                                                                        String idPadre = cursorExibitor.getString(cursorExibitor.getColumnIndex("id_padre"));
                                                                        String codiceStand = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_stand"));
                                                                        String codicePadiglione = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_padiglione"));

                                                                        Exibitor exibitor = new Exibitor();
                                                                        exibitor.setId(idEx);
                                                                        exibitor.setDescrizione(descrizione);
                                                                        exibitor.setTelefono(telefono);
                                                                        exibitor.setEmail(email);
                                                                        exibitor.setIndirizzo(indirizzo);
                                                                        exibitor.setCitta(citta);
                                                                        exibitor.setStato(stato);
                                                                        exibitor.setCodice(codice);
                                                                        exibitor.setSitoweb(sitoWeb);
                                                                        exibitor.setCap(cap);
                                                                        exibitor.setFax(fax);
                                                                        exibitor.setIdPadre(idPadre);
                                                                        exibitor.setCodiceStand(codiceStand);
                                                                        exibitor.setCodicePadiglione(codicePadiglione);

                                                                        exibitorArrayList.add(exibitor);
                                                                    }

                                                                    if (cursorExibitor != null && !cursorExibitor.isClosed())
                                                                        cursorExibitor.close();
                                                                }
                                                            }
                                                            // Duplicates are merged by id, with later entries
                                                            // replacing earlier ones. Ids [5, 5, 9] give two
                                                            // exhibitors, in HashMap iteration order rather than
                                                            // query order.
                                                            Map<String, Exibitor> tagKey = new HashMap<>();

                                                            for (Exibitor item : exibitorArrayList) {
                                                                tagKey.put(item.getId(), item);
                                                            }

                                                            return new ArrayList<>(tagKey.values());
                                                        }
                                                    }.execute(category);
                                                }
                                            }
                                        }
                                    });
                                    // This local params shadows the String[] params used for the
                                    // queries. The margins are 4 pixels on each side of every tag.
                                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                                    params.setMargins(4, 4, 4, 4);
                                    textView.setLayoutParams(params);
                                    tableRow.addView(textView);

                                    k++;
                                }
                                // Each row is added only after its inner loop has placed up to
                                // three tags.
                                tableLayoutTag.addView(tableRow);
                            }
                        }
                    }

                    @Override
                    protected List<Categorie> doInBackground(String... params) {
                        // Unlike the other tasks, this one keeps an empty list instead of turning
                        // it into null.
                        ArrayList<Categorie> tags = new ArrayList<>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        Cursor cursorCategorie = contentResolver.query(DBBaseColumns.Categorie.CONTENT_URI,
                                null,
                                "cx_id=?",
                                new String[]{String.valueOf(params[0])},
                                null);

                        // The selection binds the exhibitor id to cx_id, the same column the tag
                        // search reads to find exhibitors.
                        if (cursorCategorie != null && cursorCategorie.getCount() > 0) {


                            while (cursorCategorie.moveToNext()) {
                                Categorie categorie = new Categorie();
                                String idCate = cursorCategorie.getString(cursorCategorie.getColumnIndex("id"));
                                String descrizione = cursorCategorie.getString(cursorCategorie.getColumnIndex("descrizione"));
                                String descrizioneAlt = cursorCategorie.getString(cursorCategorie.getColumnIndex("descrizione_alt"));

                                categorie.setId(idCate);
                                categorie.setDescrizione(descrizione);
                                categorie.setDescrizioneAlt(descrizioneAlt);

                                tags.add(categorie);
                            }
                        }

                        // Duplicate category ids collapse to one tag, with the last row kept. The
                        // resulting order is HashMap iteration order, so the tag layout order is
                        // not the query order.
                        Map<String, Categorie> tagKey = new HashMap<>();
                        for(Categorie item : tags){
                            tagKey.put(item.getId(), item);
                        }

                        Collection<Categorie> tags1 = tagKey.values();
                        tags.clear();
                        tags.addAll(tags1);
                        return tags;
                    }
                }.execute(params);
            }


            // This listener is attached whenever arguments exist. It finds the exhibitor's
            // pavilion in HomeActivity's list and opens the map only if that pavilion's size file
            // is cached.
            getView().findViewById(R.id.textViewShowOnMap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CommonMethods.flurry("Scheda Espositore", "exhibitor_page_map", "visualizza su mappa");

                    // Writes false under "filter_on_off" before the map is opened.
                    CommonMethods.writeToDefaults(getActivity(), "filter_on_off", false);
                    ArrayList<Padiglioni> list = ((HomeActivity) getActivity()).getPadiglioni();
                    if(list !=null){
                        for(final Padiglioni padiglioni : list){

                            // The first Padiglioni whose codice equals the exhibitor's
                            // codicePadiglione is used. Both return statements below end the loop
                            // at that pavilion, even when its file is missing.
                            if(padiglioni.getCodice().equals(exibitor.getCodicePadiglione())){

                                // The file is named after the pavilion code in the cache
                                // directory. Codice "A1" gives map_info_A1.json there.
                                File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/map_info_"+padiglioni.getCodice()+".json");
                                if(file.exists()) {

                                    Ion.with(getActivity())
                                            .load("file://" + file.getAbsolutePath())
                                            .as(new TypeToken<MapSize>() {
                                            })
                                            .setCallback(new FutureCallback<MapSize>() {
                                                @Override
                                                public void onCompleted(Exception e, MapSize result) {

                                                    // Navigation happens only when parsing succeeds with
                                                    // a non-null result. On an error, nothing is shown
                                                    // and nothing is logged.
                                                    if (e == null && result != null) {

                                                        CommonMethods.writeToDefaults(getActivity(), "already_open", false);

                                                        MapPavilionFragment mapPavilionFragment = new MapPavilionFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putParcelable("padiglioni", padiglioni);
                                                        bundle.putParcelable("exibitor", exibitor);
                                                        // The world width and height from the parsed MapSize
                                                        // are passed to MapPavilionFragment together with
                                                        // the pavilion, the exhibitor and the list.
                                                        bundle.putDouble("world_width", result.getWorldWidth());
                                                        bundle.putDouble("world_height", result.getWorldHeight());
                                                        bundle.putParcelableArrayList("exibitors", exibitors);
                                                        mapPavilionFragment.setArguments(bundle);
                                                        mListener.setContentFragment(mapPavilionFragment, true);
                                                    }
                                                }
                                            });
                                    // Returns right after starting the asynchronous load, without
                                    // waiting for the callback.
                                    return;
                                } else {
                                    // you get nothing map will not show
                                    Log.e(getTag(), "file not exist");
                                }
                                // A matching pavilion with no cached file also ends the search, so
                                // the map does not open.
                                return;
                            }
                        }
                    }
                }
            });
        }


        // The key is built from the host activity's local class name plus "Help", so the flag is
        // stored per activity, not per fragment. hideHelp writes it as true.
        if(! CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName()+ "Help")){
            showHelp();
        }
        // Attached even when the help was already seen; the overlay then stays in whatever state
        // the layout gives it.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });

        // The second overlay's listener is attached here only when the first help is done, the
        // second is not, and the user is a buyer. Otherwise hideHelp attaches it once the first
        // overlay is dismissed.
        if(CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName()+ "Help")
                && ! CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName()+ "Help1")
                && user!=null
                && user.getUserRole().toLowerCase(Locale.getDefault()).equals("buyer")){

            getView().findViewById(R.id.relativeLayoutHelp1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHelp1(v);
                }
            });

        }
    }

    /**
     * Runs on every start, so the custom action bar and tab 0 are set again whenever the screen
     * returns to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();

        initActionBar();
        mListener.showTab(0);
    }

    /**
     * Three sources fill the match-making area in order: a fresh ExtraNote when "extra_note_show"
     * is true, otherwise a stored ExtraNote, and finally a MatchMakingNote, which overrides either
     * one when found.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The note text shows only if "extra_note" is stored, but the left gravity, the visible
        // arrow and the hidden button apply whenever this flag is true.
        if(CommonMethods.getBooleanFromDefaults(getActivity(), "extra_note_show")){
            ((TextView) getView().findViewById(R.id.textViewEventMatchMaking)).setGravity(Gravity.LEFT);
            getView().findViewById(R.id.textViewArrow).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.GONE);
            textViewMatchMakingNote.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            // The current time goes through Timestamp.toString(), whose text ends in fractional
            // seconds. SimpleDateFormat.parse(String) stops after the pattern, so the fraction is
            // dropped and the Date is truncated to whole seconds.
            Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            DateFormat df1 = new SimpleDateFormat("HH:mm");

            try {
                Date date = format.parse(currentTimestamp.toString());
                // Both halves show the same moment, so at 14:07 the text ends in "14:07 - 14:07"
                // after the day/month/year.
                String time = df.format(date).toString() + " - " + df1.format(date).toString();

                // If "extra_note" is null, the note view keeps its earlier text, but an ExtraNote
                // with a null note is still saved below.
                String note = CommonMethods.getStringFromDefaults(getActivity(), "extra_note");
                if(note!=null){

                    int cat_second_color = 0;
                    String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
                    if(cat_second_background!=null){
                        cat_second_color = Color.parseColor(cat_second_background);
                    }
                    textViewMatchMakingNote.setText("Appointment confirmed"+"\n"+time+"\n"+note);

                    int cat_second_text_color = 0;
                    String cat_second_text = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_text");
                    if(cat_second_text!=null){
                        cat_second_text_color = Color.parseColor(cat_second_text);
                    }
                }

                // The exhibitor is read from the arguments here with no null check on it.
                Bundle bundle = getArguments();
                if(bundle != null) {
                    Exibitor exibitor = bundle.getParcelable("exibitor");
                    ExtraNote extraNote = new ExtraNote();
                    extraNote.setExhibitorId(exibitor.getId());
                    extraNote.setNote(note);
                    extraNote.setTime(time);
                    // Each time onResume runs while "extra_note_show" stays true, another
                    // ExtraNote is saved. Only a positive result is logged.
                    if (DatabaseManager.getInstance().addExtraNote(extraNote) > 0) {
                        Log.e(getTag(), "saved");
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // No fresh note: a stored ExtraNote for this exhibitor, if one exists, takes its
            // place.
            Bundle bundle = getArguments();
            if(bundle != null){
                Exibitor exibitor = bundle.getParcelable("exibitor");
                // Looked up by exhibitor id. A null result shows the centered button state in the
                // else branch.
                ExtraNote extraNote = DatabaseManager.getInstance().getExtraNote(exibitor.getId());
                if(extraNote!=null) {

                    ((TextView) getView().findViewById(R.id.textViewEventMatchMaking)).setGravity(Gravity.LEFT);
                    getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.GONE);
                    textViewMatchMakingNote.setVisibility(View.VISIBLE);

                    // Uses the time text and note saved earlier, not the current time.
                    textViewMatchMakingNote.setText("Appointment confirmed"+
                            "\n"+extraNote.getTime()+
                            "\n"+extraNote.getNote());

                    int cat_second_color = 0;
                    String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
                    if(cat_second_background!=null){
                        cat_second_color = Color.parseColor(cat_second_background);
                    }
                    int cat_second_text_color = 0;
                    String cat_second_text = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_text");
                    if(cat_second_text!=null){
                        cat_second_text_color = Color.parseColor(cat_second_text);
                    }

                } else {
                    ((TextView) getView().findViewById(R.id.textViewEventMatchMaking)).setGravity(Gravity.CENTER);
                    getView().findViewById(R.id.textViewArrow).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.VISIBLE);
                    textViewMatchMakingNote.setVisibility(View.GONE);
                }
            } else {
                ((TextView) getView().findViewById(R.id.textViewEventMatchMaking)).setGravity(Gravity.CENTER);
                getView().findViewById(R.id.textViewArrow).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.VISIBLE);
                textViewMatchMakingNote.setVisibility(View.GONE);
            }
        }

        // The key is the title text shown on screen, which onActivityCreated set from descrizione.
        // Two exhibitors with the same description therefore share a MatchMakingNote.
        MatchMakingNote mmn = DatabaseManager.getInstance().getMatchMakingNote(((TextView) getView().findViewById(R.id.textViewTitle)).getText().toString());
        // Applied last, so a found MatchMakingNote replaces the ExtraNote text and also hides the
        // arrow, which neither branch above does.
        if(mmn!=null) {
            ((TextView) getView().findViewById(R.id.textViewEventMatchMaking)).setGravity(Gravity.LEFT);
            getView().findViewById(R.id.textViewArrow).setVisibility(View.GONE);
            getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.GONE);
            textViewMatchMakingNote.setVisibility(View.VISIBLE);
            textViewMatchMakingNote.setText("Appointment confirmed"+"\n"+mmn.getMeetingStart()+"\n"+mmn.getNote());
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only logs; the retained instance keeps its fields after the view is destroyed.
        super.onDestroyView();

        Log.e(getTag(), "------ going back ----");

    }

    /**
     * Rebuilds the action bar each time it is called. The home icon and title are turned off, and
     * a newly inflated custom view is installed in their place.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // A new custom view is inflated on each call and added to the reside menu's ignored views,
        // like the fragment root in onActivityCreated.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // After setCustomView, the custom view's parent is the support Toolbar.
        // CommonMethods.toolbarBackground and the inset change below both use this cast.
        Toolbar parent = (Toolbar) customView.getParent();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.exhibitor_details));

        // set color of toolbar and title
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Removes the Toolbar's default start and end insets, so the custom view spans the full
        // width.
        parent.setContentInsetsAbsolute(0, 0);

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        // The left button acts as back and delegates to the activity's back handling.
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is INVISIBLE and its listener does nothing, so it only keeps the title's
        // position in the layout.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Only RESULT_OK is handled; a cancelled capture changes nothing. Request codes 101 and 102
     * come from the photo and ticket buttons; 103 and 105 from the crop methods reach no branch
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 101){
                // The "data" extra holds the thumbnail Bitmap that the camera returns when no
                // output file was requested.
                final Bundle extras = data.getExtras();

                // onActivityResult already runs on the main thread, and runOnUiThread then runs
                // the Runnable at once, so the file write and database insert happen on that
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            Bitmap mImageBitmap = (Bitmap) extras.get("data");
                            // ScalingUtilities.createScaledBitmap receives 600 by 600 with
                            // ScalingLogic.FIT.
                            Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(mImageBitmap, 600, 600, ScalingUtilities.ScalingLogic.FIT);

                            Date date = new Date();
                            // The file name is the capture time down to the second. Two captures
                            // in the same second get the same name, and the second write replaces
                            // the first file.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            // Create an image file name
                            File file = new File(StorageUtils.getCacheDirectory(getActivity()) + "/", dateFormat.format(date) + ".png");
                            final String strMyImagePath = file.getAbsolutePath();

                            try {

                                FileOutputStream fos = new FileOutputStream(file);

                                // Compressed at quality 75 of 100 into the stream. The catches
                                // below only print, and the record is still saved with the path.
                                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                                fos.flush();
                                fos.close();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The Photo row is written only when the arguments hold an exhibitor.
                            // Otherwise the image file stays in the cache with no record.
                            Bundle bundle = getArguments();
                            if (bundle != null) {
                                Exibitor exibitor = bundle.getParcelable("exibitor");

                                if (exibitor != null) {
                                    Photo photo = new Photo();
                                    // The user id is always the string "1"; it does not come from
                                    // the stored Infouser.
                                    photo.setUserId("1");
                                    photo.setExhibitorId(exibitor.getId());
                                    photo.setDescrizione(exibitor.getDescrizione());
                                    photo.setPhoto(strMyImagePath);

                                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                    String dataOra = df.format(new Date());
                                    photo.setDateTime(dataOra);

                                    // Same 15-digit time-based appid scheme as the favorite
                                    // record, reset to unsynced with setSync(0).
                                    photo.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                    photo.setSync(0);

                                    // A positive insert result shows a green confirmation
                                    // snackbar; zero or less shows a red one with the failure
                                    // text.
                                    if (DatabaseManager.getInstance().addPhoto(photo) > 0) {
                                        SnackbarManager.show(
                                                Snackbar.with(getActivity())
                                                        .color(Color.GREEN)
                                                        .textColor(getResources().getColor(R.color.color2))
                                                        .text(getString(R.string.saved_successfully)));
                                    } else {
                                        SnackbarManager.show(
                                                Snackbar.with(getActivity())
                                                        .color(Color.RED)
                                                        .textColor(getResources().getColor(R.color.color2))
                                                        .text(getString(R.string.not_saved_successfully)));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if(requestCode == 102){
                // Same capture, scale and save steps as the photo branch, but there is no outer
                // try here, so an exception outside the file-write block is not caught.
                final Bundle extras = data.getExtras();

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Bitmap mImageBitmap = (Bitmap) extras.get("data");
                        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(mImageBitmap, 600, 600, ScalingUtilities.ScalingLogic.FIT);

                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                        // Create an image file name
                        File file = new File(StorageUtils.getCacheDirectory(getActivity()) + "/", dateFormat.format(date) + ".png");
                        final String strMyImagePath = file.getAbsolutePath();

                        try {

                            FileOutputStream fos = new FileOutputStream(file);

                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                            fos.flush();
                            fos.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            Exibitor exibitor = bundle.getParcelable("exibitor");

                            if (exibitor != null) {
                                // The Ticket links to the exhibitor through setExhibitor, not
                                // setExhibitorId as Photo does, and stores the image path with
                                // setTicket.
                                Ticket ticket = new Ticket();
                                ticket.setUserId("1");
                                ticket.setExhibitor(exibitor.getId());
                                ticket.setDescrizione(exibitor.getDescrizione());
                                ticket.setTicket(strMyImagePath);

                                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                String dataOra = df.format(new Date());
                                ticket.setDateTime(dataOra);

                                ticket.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                ticket.setSync(0);

                                if (DatabaseManager.getInstance().addTicket(ticket) > 0) {
                                    SnackbarManager.show(
                                            Snackbar.with(getActivity())
                                                    .color(Color.GREEN)
                                                    .textColor(getResources().getColor(R.color.color2))
                                                    .text(getString(R.string.saved_successfully)));
                                } else {
                                    SnackbarManager.show(
                                            Snackbar.with(getActivity())
                                                    .color(Color.RED)
                                                    .textColor(getResources().getColor(R.color.color2))
                                                    .text(getString(R.string.not_saved_successfully)));
                                }

                            }
                        }
                    }
                });
            }

        }

    }

    /**
     * Sends the image URI to an app that answers the crop action, asking for a 10:8 result and
     * request code 103. If no such app exists, ActivityNotFoundException is printed and nothing
     * else happens.
     */
    private void performCrop(Uri uri){
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(uri, "image/*");

            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 10);
            cropIntent.putExtra("aspectY", 8);
            cropIntent.putExtra("scale", true);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity
            startActivityForResult(cropIntent, 103);
        }
        catch(ActivityNotFoundException anfe){
            anfe.printStackTrace();
        }
    }

    /**
     * Same crop request as performCrop, but with an 8:6 ratio and request code 105.
     */
    private void performCropTicket(Uri uri){
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(uri, "image/*");

            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 8);
            cropIntent.putExtra("aspectY", 6);
            cropIntent.putExtra("scale", true);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity
            startActivityForResult(cropIntent, 105);
        }
        catch(ActivityNotFoundException anfe){
            anfe.printStackTrace();
        }
    }

    /**
     * The overlay slides up over 500 ms and becomes VISIBLE when the animation starts, so it
     * appears while it moves. The getView() check covers the view being gone when the listener
     * fires.
     */
    private void showHelp(){

        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if(getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * The "Help" flag is written before the animation, so even an interrupted dismissal keeps the
     * overlay from showing again at the next onActivityCreated.
     */
    private void hideHelp(View v){
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help", true);

        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The animation ends 500 ms later, when the view may already be destroyed,
                        // so it is checked first.
                        if(getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                        }

                        // Once the first overlay is gone, a buyer gets the click listener that
                        // dismisses the second overlay.
                        Infouser user = DatabaseManager.getInstance().getInfouser();
                        if(user!=null
                                && user.getUserRole().toLowerCase(Locale.getDefault()).equals("buyer")){
                            if(! CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName()+ "Help1")){
                            }
                            getView().findViewById(R.id.relativeLayoutHelp1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideHelp1(v);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(v);
    }

    /**
     * Mirrors showHelp for relativeLayoutHelp1: 500 ms slide-in, made VISIBLE as the animation
     * starts.
     */
    private void showHelp1(){

        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if(getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp1).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(getView().findViewById(R.id.relativeLayoutHelp1));
    }

    /**
     * Writes the "Help1" flag before animating, so the onActivityCreated check stops reattaching
     * this overlay's listener.
     */
    private void hideHelp1(View v){
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help1", true);

        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if(getView() != null) {
                            // Guarded like hideHelp, because the view can be gone by the time the
                            // animation ends.
                            getView().findViewById(R.id.relativeLayoutHelp1).setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(v);
    }
}
