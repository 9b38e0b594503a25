/*
 * Shows the details screen for the exhibitor passed as the Parcelable "exibitor" in the fragment
 * arguments, and wires every action on that screen. onActivityCreated fills the contact fields,
 * then starts background ContentResolver queries for the exhibitor named by getIdPadre and for
 * this exhibitor's documents, events, brands and categories; each onPostExecute builds or reveals
 * its section from the rows that came back. Taps swap in other fragments through mListener, toggle
 * a favourite record in DatabaseManager, or launch camera and crop activities whose results
 * onActivityResult stores as Photo or Ticket records, chosen by request codes 101 to 105. onResume
 * uses the "extra_note_show" default to choose between the matchmaking button and an appointment
 * note. Two help overlays are each shown until dismissed, tracked by boolean flags in the defaults
 * store.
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
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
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
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.Categorie;
import it.dortevio.mobile.plast18.models.category.Eventi;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.Marchi;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Builds everything in onActivityCreated rather than onCreateView, because it needs getActivity()
 * and the inflated getView() together. mListener, used for every screen change, is not declared
 * here and so comes from BaseFragment.
 */
public class ExhibitorDetailsPadreFragment extends BaseFragment {

    /**
     * Starts GONE and becomes visible only when the getIdPadre lookup returns another stored
     * exhibitor. It then also holds that Exibitor as its view tag for the click handler.
     */
    private TextView textViewRappresentato;
    /**
     * Becomes visible only when flg_associato is "s" in any case and an "associateImage_android"
     * URL is stored. INVISIBLE rather than GONE keeps its space in the layout.
     */
    private SimpleDraweeView sdvAssociate;
    /**
     * Receives one TableRow for every three category tags, added in the categories task's
     * onPostExecute.
     */
    private TableLayout tableLayoutTag;
    /**
     * Toggles this exhibitor's favourite record. Its drawable is ic_star_yellow while a record
     * whose dateTime lacks "agenda" exists, and button_star after a removal.
     */
    private ImageButton imageButtonAddFavorite;
    /**
     * Header image, loaded from the "exhibitorBackground" URL when one is stored; otherwise the
     * layout's own image stays.
     */
    private SimpleDraweeView imageViewThumb;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_exhibitor_details, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance and its fields across configuration changes. The view is still
        // recreated, so this method runs again and rebuilds every section and listener.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // Hidden until the background lookup below finds a different exhibitor for getIdPadre.
        textViewRappresentato = (TextView) getView().findViewById(R.id.textViewRappresentato);
        textViewRappresentato.setVisibility(View.GONE);

        sdvAssociate = (SimpleDraweeView) getView().findViewById(R.id.sdvAssociate);
        sdvAssociate.setVisibility(View.INVISIBLE);

        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);

        imageButtonAddFavorite = (ImageButton) getView().findViewById(R.id.imageButtonAddFavorite);

        // A null value leaves the image from the layout; any stored string is parsed as a Uri and
        // handed to the Fresco view.
        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        if (defaultUrl != null) {
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        // The map link is hidden only when the stored value is exactly "false". A null or any
        // other value keeps it visible.
        String showMap = CommonMethods.getStringFromDefaults(getActivity(), "showMap");
        if (showMap != null && showMap.equals("false")) {
            getView().findViewById(R.id.textViewShowOnMap).setVisibility(View.GONE);
        }

        // The matchmaking block is hidden by default and shown only to a user whose role is
        // "buyer". The button listener below, however, is attached for any stored user, and when
        // no user is stored neither happens.
        getView().findViewById(R.id.linearLayoutMatchMaking).setVisibility(View.GONE);
        Infouser user = DatabaseManager.getInstance().getInfouser();
        if (user != null) {
            // if role user = buyer
            if (user.getUserRole().toLowerCase(Locale.getDefault()).equals("buyer")) {
                getView().findViewById(R.id.linearLayoutMatchMaking).setVisibility(View.VISIBLE);
            }

            getView().findViewById(R.id.buttonMatchMaking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getArguments returns this fragment's own Bundle, so putting "process" = 3
                    // also changes this fragment's arguments. The QR scanner receives the same
                    // exhibitor data. Without arguments the tap does nothing.
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        QRCodeScannerFragment qrCodeScannerFragment = new QRCodeScannerFragment();
                        bundle.putInt("process", 3);
                        qrCodeScannerFragment.setArguments(bundle);
                        mListener.setContentFragment(qrCodeScannerFragment, true);
                    }
                }
            });
        }


        // Background of linearLayoutPNT. It is white unless "exhibitor_background" holds a string
        // that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB"; an unreadable string
        // throws IllegalArgumentException.
        LinearLayout linearLayoutPNT = (LinearLayout) getView().findViewById(R.id.linearLayoutPNT);
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int cat_second_backgroundColor = Color.WHITE;
        if (cat_second_background != null) {
            cat_second_backgroundColor = android.graphics.Color.parseColor(cat_second_background);
        }
        linearLayoutPNT.setBackgroundColor(cat_second_backgroundColor);

        // Everything from here to the end of this block needs arguments. Without them the details
        // stay empty, and neither the action listeners nor the map link are set.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            final Exibitor exibitor = bundle.getParcelable("exibitor");
            // This list is only forwarded: to the fragment opened for the represented-by exhibitor
            // and to the map fragment.
            final ArrayList<Exibitor> exibitors = bundle.getParcelableArrayList("exibitors");

            if (exibitor != null) {
                String flgAssociato = exibitor.getFlg_associato();
                Log.e(getTag(), "flgAssociato : " + flgAssociato);

                // The comparison lowercases with the default locale, so both "S" and "s" count as
                // associated.
                if (flgAssociato != null && flgAssociato.toLowerCase(Locale.getDefault()).equals("s")) {
                    String associateImage = CommonMethods.getStringFromDefaults(getActivity(), "associateImage_android");
                    if (associateImage != null) {
                        Uri uri = Uri.parse(associateImage);
                        sdvAssociate.setImageURI(uri);
                        sdvAssociate.setVisibility(View.VISIBLE);
                    }
                }

                CommonMethods.flurry("espositori", "descrizione", exibitor.getDescrizione());

                ((TextView) getView().findViewById(R.id.textViewTitle)).setText("" + exibitor.getDescrizione());
                ((TextView) getView().findViewById(R.id.textViewPavilion)).setText(getString(R.string.Pav) + ". " + exibitor.getCodicePadiglione() + "-" + exibitor.getCodiceStand());

                // The same rule holds for phone, email and web below. A null or whitespace-only
                // value hides both the field and its separator (view1, view2, view3); otherwise
                // the raw value is shown, with "" + making it a String.
                if (exibitor.getTelefono() == null) {
                    getView().findViewById(R.id.view1).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewTelephone).setVisibility(View.GONE);
                } else if (exibitor.getTelefono().trim().length() == 0) {
                    getView().findViewById(R.id.view1).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewTelephone).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.textViewTelephone)).setText("" + exibitor.getTelefono());
                }

                if (exibitor.getEmail() == null) {
                    getView().findViewById(R.id.view2).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewEmail).setVisibility(View.GONE);
                } else if (exibitor.getEmail().trim().length() == 0) {
                    getView().findViewById(R.id.view2).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewEmail).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.textViewEmail)).setText("" + exibitor.getEmail());
                }

                if (exibitor.getSitoweb() == null) {
                    getView().findViewById(R.id.view3).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewWeb).setVisibility(View.GONE);
                } else if (exibitor.getSitoweb().trim().length() == 0) {
                    getView().findViewById(R.id.view3).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewWeb).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.textViewWeb)).setText("" + exibitor.getSitoweb());
                }

                ((TextView) getView().findViewById(R.id.textViewAddress)).setText(exibitor.getIndirizzo() + ", " + exibitor.getCitta() + ", " + exibitor.getStato() + ", " + exibitor.getCap());


                // Sets the initial star. A stored record whose dateTime does not contain "agenda"
                // shows ic_star_yellow; no record, or an "agenda" record, keeps the layout's
                // drawable.
                final Exibitor exDb = DatabaseManager.getInstance().getExibitorById(exibitor.getId());
                if (exDb != null) {
                    if (!exDb.getDateTime().contains("agenda")) {
                        CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);
                    }
                }
                // Any stored record for this id, "agenda" ones included, sends a tap to the delete
                // branch. Example: the first tap on a new exhibitor inserts it with today's date
                // and turns the star yellow; the next tap finds it and deletes it.
                imageButtonAddFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                            // dd-MM-yyyy in the default locale; this value is what later lets the
                            // star show yellow, since it never contains "agenda".
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                            exibitor.setDateTime(df.format(new Date()));

                            // Only a positive result counts as added. Zero or less gives no
                            // feedback, and the star keeps its previous drawable.
                            int result = DatabaseManager.getInstance().addExibitor(exibitor);
                            if (result > 0) {
                                CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);

                                // The explanation dialog appears once per fragment tag: the flag
                                // is written right after show(), so later additions skip it
                                // whichever button is pressed.
                                if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog")) {
                                    AlertDialog.Builder allertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    allertDialogBuilder.setMessage(getString(R.string.Added_this_exhibitor_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Resets the stored visit-list scroll position to 0
                                                    // before switching to VisitFragment2.
                                                    CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
                                                    mListener.setContentFragment(new VisitFragment2(), false);
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alertDialog = allertDialogBuilder.create();
                                    alertDialog.show();

                                    CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                                }


                            }
                        } else {
                            // Changes the captured Exibitor itself. Every listener sharing it,
                            // such as the note button, passes on dateTime "agenda" from now on.
                            exibitor.setDateTime("agenda");

                            int result = DatabaseManager.getInstance().deleteExibitor(exibitor.getId());
                            if (result > 0) {
                                SnackbarManager.show(
                                        Snackbar.with(getActivity())
                                                .text(getString(R.string.deleted_from_preference)));
                            } else {
                                SnackbarManager.show(
                                        Snackbar.with(getActivity())
                                                .text(getString(R.string.not_deleted_from_preference)));
                            }

                            // The star returns to button_star whether or not the delete succeeded;
                            // only the snackbar text differs.
                            CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.button_star);
                        }
                    }
                });

                getView().findViewById(R.id.textViewPhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full-size image to the fixed cache file photo.png.
                        // The 101 branch of onActivityResult renames it to a timestamped name, so
                        // each capture can reuse this path.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtils.getCacheDirectory(getActivity()), "/photo.png")));
                        startActivityForResult(intent, 101);

                    }
                });

                getView().findViewById(R.id.textViewTicket).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Same flow as the photo link, but with ticket.png and request code 104,
                        // which onActivityResult stores as a Ticket.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtils.getCacheDirectory(getActivity()), "/ticket.png")));
                        startActivityForResult(intent, 104);
                    }
                });

                getView().findViewById(R.id.textViewNote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plain startActivity: NoteActivity gets the captured exhibitor, and no
                        // result returns to this fragment.
                        Intent intent = new Intent(getActivity(), NoteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("exibitor", exibitor);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });


                Log.e(getTag(), "getIdPadre: " + exibitor.getIdPadre());
                // A null getIdPadre shows nothing, and one equal to this exhibitor's own id keeps
                // the label hidden. Any other value is looked up off the UI thread, and the label
                // appears only if that row exists.
                if (exibitor.getIdPadre() != null) {
                    if (exibitor.getIdPadre().equals(exibitor.getId())) {
                        textViewRappresentato.setVisibility(View.GONE);
                    } else {
                        new AsyncTask<String, Void, Exibitor>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(final Exibitor exibitor) {
                                super.onPostExecute(exibitor);

                                if (exibitor != null) {
                                    // The click listener reads the exhibitor back from the view
                                    // tag, so it opens the looked-up exhibitor and not the one
                                    // this screen shows.
                                    textViewRappresentato.setTag(exibitor);

                                    textViewRappresentato.setText(getString(R.string.Represented_by) + ": " + exibitor.getDescrizione());
                                    textViewRappresentato.setVisibility(View.VISIBLE);

                                    textViewRappresentato.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Exibitor exibitor = (Exibitor) v.getTag();
                                            if (exibitor != null) {
                                                // Writing false makes the new instance's onResume
                                                // show the stored note for that exhibitor instead of
                                                // saving the current note against it.
                                                CommonMethods.writeToDefaults(getActivity(), "extra_note_show", false);
                                                // The new instance gets the represented exhibitor
                                                // plus the same "exibitors" list, so it can repeat
                                                // this lookup for its own getIdPadre.
                                                ExhibitorDetailsPadreFragment exibitorDetailsPadreFragment = new ExhibitorDetailsPadreFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("exibitor", exibitor);
                                                bundle.putParcelableArrayList("exibitors", exibitors);
                                                exibitorDetailsPadreFragment.setArguments(bundle);
                                                mListener.setContentFragment(exibitorDetailsPadreFragment, true);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            protected Exibitor doInBackground(String... params) {
                                ContentResolver contentResolver = getActivity().getContentResolver();
                                // Selects rows whose id column equals the value passed to execute,
                                // which is exibitor.getIdPadre().
                                Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=" + params[0], null, null);
                                Exibitor exibitor = null;
                                if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
                                    // Each row overwrites exibitor, so when several rows match the
                                    // last one is returned. With no rows the method returns null.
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
                                    }
                                } else {
                                    if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                                        cursorExibitor.close();
                                    }
                                }
                                return exibitor;
                            }
                        }.execute(exibitor.getIdPadre());
                    }
                }


                // One single-element array, this exhibitor's id, is passed to all four queries
                // below.
                String[] params = {exibitor.getId()};

                // Hidden until the documents task finds at least one row.
                getView().findViewById(R.id.textViewMaterialInformation).setVisibility(View.GONE);
                new AsyncTask<String, Void, List<Document>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Document> doucuments) {
                        super.onPostExecute(doucuments);

                        // The task returns null instead of an empty list, so either case keeps the
                        // link hidden.
                        if (doucuments != null && doucuments.size() > 0) {
                            getView().findViewById(R.id.textViewMaterialInformation).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.textViewMaterialInformation).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DocumentFragment documentFragment = new DocumentFragment();
                                    Bundle bundle = new Bundle();
                                    // Copied into an ArrayList because putParcelableArrayList
                                    // accepts only that type.
                                    bundle.putParcelableArrayList("documents", new ArrayList<Document>(doucuments));
                                    bundle.putParcelable("exibitor", exibitor);
                                    bundle.putString("title", getString(R.string.material_information));
                                    documentFragment.setArguments(bundle);
                                    mListener.setContentFragment(documentFragment, true);
                                }
                            });
                        }
                    }

                    @Override
                    protected List<Document> doInBackground(String... params) {
                        List<Document> documentList = new ArrayList<>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        // Documents are matched on the ex_id column against this exhibitor's id.
                        Cursor cursorDocument = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "ex_id=" + params[0], null, null);
                        if (cursorDocument != null && cursorDocument.getCount() > 0) {
                            while (cursorDocument.moveToNext()) {
                                Document document = new Document();
                                String idCate = cursorDocument.getString(cursorDocument.getColumnIndex("id"));
                                String descrizione = cursorDocument.getString(cursorDocument.getColumnIndex("descrizione"));
                                String nomeFile = cursorDocument.getString(cursorDocument.getColumnIndex("nome_file"));
                                String dimensioni = cursorDocument.getString(cursorDocument.getColumnIndex("dimensioni"));
                                String numeroPagine = cursorDocument.getString(cursorDocument.getColumnIndex("numero_pagine"));
                                String dateTime = cursorDocument.getString(cursorDocument.getColumnIndex("date_time"));
                                String exhibitor = cursorDocument.getString(cursorDocument.getColumnIndex("exhibitor"));

                                document.setId(idCate);
                                document.setDescrizione(descrizione);
                                document.setNomeFile(nomeFile);
                                document.setDimensioni(dimensioni);
                                document.setNumeroPagine(numeroPagine);
                                document.setDateTime(dateTime);
                                document.setExhibitor(exhibitor);

                                documentList.add(document);
                            }
                        }

                        // An empty result becomes null; onPostExecute treats null and empty alike.
                        if (documentList.size() > 0) {
                            return documentList;
                        }

                        return null;
                    }
                }.execute(params);


                // Same pattern as documents: the events link stays GONE unless rows with this
                // ex_id exist.
                getView().findViewById(R.id.textViewEventExhibitors).setVisibility(View.GONE);
                new AsyncTask<String, Void, List<Eventi>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Eventi> eventis) {
                        super.onPostExecute(eventis);

                        if (eventis != null && eventis.size() > 0) {
                            getView().findViewById(R.id.textViewEventExhibitors).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.textViewEventExhibitors).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ExhibitorEventsFragment exhibitorEventsFragment = new ExhibitorEventsFragment();
                                    Bundle bundle = new Bundle();
                                    // The fragment receives the events under "eventi"; only id and
                                    // descrizione are filled in each Eventi.
                                    bundle.putParcelableArrayList("eventi", new ArrayList<Eventi>(eventis));
                                    exhibitorEventsFragment.setArguments(bundle);
                                    mListener.setContentFragment(exhibitorEventsFragment, true);
                                }
                            });
                        }
                    }

                    @Override
                    protected List<Eventi> doInBackground(String... params) {
                        List<Eventi> eventiList = new ArrayList<>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        // Events are matched on ex_id; only the id and descrizione columns are
                        // read.
                        Cursor cursorEventi = contentResolver.query(DBBaseColumns.Eventi.CONTENT_URI, null, "ex_id=" + params[0], null, null);
                        if (cursorEventi != null && cursorEventi.getCount() > 0) {
                            while (cursorEventi.moveToNext()) {
                                Eventi eventi = new Eventi();
                                String idCate = cursorEventi.getString(cursorEventi.getColumnIndex("id"));
                                String descrizione = cursorEventi.getString(cursorEventi.getColumnIndex("descrizione"));

                                eventi.setId(idCate);
                                eventi.setDescrizione(descrizione);

                                eventiList.add(eventi);
                            }
                        }

                        if (eventiList.size() > 0) {
                            return eventiList;
                        }

                        return null;
                    }
                }.execute(params);

                // The brands link starts hidden; onPostExecute sets it visible only for a
                // non-empty brand list.
                getView().findViewById(R.id.textViewEventMarchi).setVisibility(View.GONE);
                new AsyncTask<String, Void, List<Marchi>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Marchi> marchis) {
                        super.onPostExecute(marchis);

                        if (marchis != null && marchis.size() > 0) {
                            getView().findViewById(R.id.textViewEventMarchi).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.textViewEventMarchi).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("marchi", new ArrayList<Marchi>(marchis));
                                    MarchiFragment marchiFragment = new MarchiFragment();
                                    marchiFragment.setArguments(bundle);
                                    mListener.setContentFragment(marchiFragment, true);
                                }
                            });
                        } else {
                            // Repeats the initial GONE when no brand was found.
                            getView().findViewById(R.id.textViewEventMarchi).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected List<Marchi> doInBackground(String... params) {
                        List<Marchi> list = new ArrayList<>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        // Brands are matched on ex_id, whose value is also read into each Marchi
                        // below.
                        Cursor cursor = contentResolver.query(DBBaseColumns.Marchi.CONTENT_URI, null, "ex_id=" + params[0], null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                Marchi marchi = new Marchi();
                                String id = cursor.getString(cursor.getColumnIndex("ex_id"));
                                String descrizione = cursor.getString(cursor.getColumnIndex("descrizione"));

                                marchi.setEx_id(id);
                                marchi.setDescrizione(descrizione);

                                list.add(marchi);
                            }
                        }

                        // Groups rows by description, skipping null or blank ones, so duplicates
                        // collapse to a single key. Example: "Beta", "Alpha", "Alpha" and "  "
                        // give the keys Alpha and Beta.
                        Map<String, List<Marchi>> map = new HashMap<String, List<Marchi>>();
                        for (Marchi mar : list) {
                            String key = mar.getDescrizione();
                            if (key != null && key.trim().length() > 0) {
                                if (map.get(key) == null) {
                                    map.put(key, new ArrayList<Marchi>());
                                }
                                map.get(key).add(mar);
                            }
                        }

                        // TreeMap orders the keys by String natural order, which is
                        // case-sensitive: "Zeta" sorts before "alpha".
                        Map<String, List<Marchi>> treeMap = new TreeMap<String, List<Marchi>>(map);

                        list.clear();
                        // Each returned brand is a new Marchi with only its description set; ex_id
                        // and the grouped rows are not carried over.
                        List<Marchi> brands = new ArrayList<Marchi>();
                        for (String brand : treeMap.keySet()) {
                            System.err.println(brand);
                            Marchi bran = new Marchi();

                            bran.setDescrizione(brand);
                            brands.add(bran);
                        }

                        // Uses the same String compareTo as the TreeMap, so the order does not
                        // change. Descriptions here cannot be null because null and blank keys
                        // were filtered out.
                        Collections.sort(brands, new Comparator<Marchi>() {
                            public int compare(final Marchi object1, final Marchi object2) {
                                return object1.getDescrizione().toString().compareTo(object2.getDescrizione().toString());
                            }
                        });

                        // No brand gives null, which keeps the brands link hidden.
                        if (brands.size() > 0) {
                            return brands;
                        }

                        return null;
                    }
                }.execute(params);

                tableLayoutTag = (TableLayout) getView().findViewById(R.id.tableLayoutTag);

                // Lays out the category tags as a grid of TableRows, three cells per row.
                new AsyncTask<String, Void, List<Categorie>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final List<Categorie> tags) {
                        super.onPostExecute(tags);

                        if (tags != null) {
                            // three tags per row, the last row takes the remainder
                            int numberOfRows = tags.size() / 3;
                            // Example: 7 tags give 7 / 3 = 2, plus one for the remainder 1, so 3
                            // rows; 6 tags give exactly 2 rows; an empty list gives 0 rows and
                            // adds nothing.
                            if ((tags.size() % 3) != 0) {
                                numberOfRows++;
                            }

                            // k runs across all rows, and the k != size check stops filling once
                            // every tag is placed. So 7 tags fill rows of 3, 3 and 1 cells.
                            int k = 0;
                            for (int i = 0; i < numberOfRows; i++) {
                                TableRow tableRow = new TableRow(getActivity());
                                tableRow.setGravity(Gravity.CENTER);
                                tableRow.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                                for (int j = 0; j < 3; j++) {

                                    if (k != tags.size()) {

                                        TextView textView = new TextView(getActivity());

                                        textView.setBackgroundResource(R.drawable.rect1);
                                        textView.setSingleLine(false);
                                        textView.setEllipsize(TextUtils.TruncateAt.END);
                                        textView.setMaxLines(2);
                                        textView.setGravity(Gravity.CENTER);
                                        textView.setTextSize(10);
                                        // The minimum sizes and the margins below are in pixels,
                                        // while setTextSize(float) is in scaled pixels.
                                        textView.setMinimumWidth(200);
                                        textView.setMinimumHeight(32);

                                        // Read again for every cell. A value containing "it" shows
                                        // descrizione, one containing only "en" shows
                                        // descrizioneAlt, and any other value leaves the cell
                                        // empty.
                                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                        if (language.contains("it")) {
                                            textView.setText(tags.get(k).getDescrizione());
                                        } else if (language.contains("en")) {
                                            textView.setText(tags.get(k).getDescrizioneAlt());
                                        }

                                        // MATCH_PARENT height makes every cell as tall as the
                                        // tallest cell in its row.
                                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
                                        layoutParams.setMargins(4, 4, 4, 4);
                                        textView.setLayoutParams(layoutParams);

                                        tableRow.addView(textView);

                                        k++;
                                    }
                                }

                                // Rows are appended to the existing table, so the table grows each
                                // time this method runs on the same view.
                                tableLayoutTag.addView(tableRow);
                            }
                        }
                    }

                    @Override
                    protected List<Categorie> doInBackground(String... params) {
                        ArrayList<Categorie> tags = new ArrayList<Categorie>();

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        // Categories are matched on the cx_id column, unlike the ex_id used by the
                        // other queries.
                        Cursor cursorCategorie = contentResolver.query(DBBaseColumns.Categorie.CONTENT_URI, null, "cx_id=" + params[0], null, null);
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

                        // Removes duplicates by id, a later row replacing an earlier one. The
                        // result follows HashMap iteration order, not query order, and is never
                        // null: no rows give an empty list.
                        Map<String, Categorie> tagKey = new HashMap<String, Categorie>();
                        for (Categorie item : tags) {
                            tagKey.put(item.getId(), item);
                        }

                        Collection<Categorie> tags1 = tagKey.values();
                        tags.clear();
                        tags.addAll(tags1);

                        return tags;
                    }
                }.execute(params);
            }

            // Opens the map for the pavilion whose code matches this exhibitor's, sizing it from a
            // JSON file cached per pavilion.
            getView().findViewById(R.id.textViewShowOnMap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The pavilion list comes from HomeActivity; a null list makes the tap do
                    // nothing.
                    ArrayList<Padiglioni> list = ((HomeActivity) getActivity()).getPadiglioni();
                    if (list != null) {
                        for (final Padiglioni padiglioni : list) {
                            // Codes are compared as integers, so "07" matches "7". Both must be
                            // numeric strings, or parseInt throws NumberFormatException.
                            if (Integer.parseInt(padiglioni.getCodice()) == Integer.parseInt(exibitor.getCodicePadiglione())) {
                                // The file is named map_info_<pavilion code>.json in the cache
                                // directory and is only read here.
                                File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/map_info_" + padiglioni.getCodice() + ".json");
                                if (file.exists()) {
                                    // Ion reads the local file and parses its JSON into MapSize
                                    // through the Gson TypeToken. The fragment opens only when no
                                    // error occurred and a result exists.
                                    Ion.with(getActivity())
                                            .load("file://" + file.getAbsolutePath())
                                            .as(new TypeToken<MapSize>() {
                                            })
                                            .setCallback(new FutureCallback<MapSize>() {
                                                @Override
                                                public void onCompleted(Exception e, MapSize result) {
                                                    if (e == null && result != null) {
                                                        CommonMethods.writeToDefaults(getActivity(), "already_open", false);
                                                        MapPavilionFragment mapPavilionFragment = new MapPavilionFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putParcelable("padiglioni", padiglioni);
                                                        bundle.putParcelable("exibitor", exibitor);

                                                        // The world dimensions from the cached JSON go to
                                                        // MapPavilionFragment together with the pavilion,
                                                        // this exhibitor and the full list.
                                                        bundle.putDouble("world_width", result.getWorldWidth());
                                                        bundle.putDouble("world_height", result.getWorldHeight());
                                                        bundle.putParcelableArrayList("exibitors", exibitors);

                                                        mapPavilionFragment.setArguments(bundle);
                                                        mListener.setContentFragment(mapPavilionFragment, true);
                                                    }
                                                }
                                            });
                                } else {
                                    Log.e(getTag(), "file not exist");
                                }

                                // Stops at the first pavilion with a matching code, whether or not
                                // its file existed.
                                break;
                            }
                        }
                    }
                }
            });
        }

        // The flag key is the host activity's local class name plus "Help", not this fragment's
        // name. The overlay slides in while that flag is false.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help")) {
            showHelp();
        }

        // Tapping the overlay stores the flag and hides it. For buyers, hideHelp then chains the
        // second overlay when that one is still unseen.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });

        // Covers later visits: the first overlay was already dismissed but the second was not, so
        // a buyer sees the second overlay directly.
        if (CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help")) {
            if (!CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help1")) {

                if (user != null) {
                    // if role user = buyer
                    if (user.getUserRole().toLowerCase(Locale.getDefault()).equals("buyer")) {
                        showHelp1();
                        getView().findViewById(R.id.relativeLayoutHelp1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHelp1(v);
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The custom action bar is rebuilt on every start; then the listener is asked to show tab
        // 0.
        initActionBar();

        mListener.showTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While "extra_note_show" is true, the stored "extra_note" is shown with the current time
        // and also saved as an ExtraNote, on every onResume that takes this branch.
        if (CommonMethods.getBooleanFromDefaults(getActivity(), "extra_note_show")) {
            getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.GONE);
            getView().findViewById(R.id.textViewMatchMakingNote).setVisibility(View.VISIBLE);

            Calendar c = Calendar.getInstance();
            Date now = c.getTime();
            // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff". parse reads from the start
            // and stops after the seconds, so the fraction is ignored and date is now truncated to
            // whole seconds.
            Timestamp currentTimestamp = new Timestamp(now.getTime());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            DateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            DateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
            try {
                Date date = dateFormat.parse(currentTimestamp.toString());

                // The result has the form "dd/MM/yyyy HH:mm - HH:mm", with the same hour and
                // minute on both sides of the dash.
                String time = dateFormat1.format(date).toString() + " - " + dateFormat2.format(date).toString();

                // With no stored note the text is left unchanged, yet the ExtraNote below is still
                // saved with a null note.
                String note = CommonMethods.getStringFromDefaults(getActivity(), "extra_note");
                if (note != null) {
                    ((TextView) getView().findViewById(R.id.textViewMatchMakingNote)).setText("Appointment confirmed\n" + time + "\n" + note);
                }

                Bundle bundle = getArguments();
                if (bundle != null) {
                    // The note is saved against the id of the exhibitor in this fragment's
                    // arguments.
                    final Exibitor exibitor = bundle.getParcelable("exibitor");

                    ExtraNote extraNote = new ExtraNote();
                    extraNote.setExhibitorId(exibitor.getId());
                    extraNote.setNote(note);
                    extraNote.setTime(time);

                    int result = DatabaseManager.getInstance().addExtraNote(extraNote);
                    if (result > 0) {
                        Log.e(getTag(), "saved");
                    }
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } else {
            // Otherwise an ExtraNote stored for this exhibitor decides the view: it replaces the
            // matchmaking button with the note; without one the button shows.
            Bundle bundle = getArguments();
            if (bundle != null) {
                final Exibitor exibitor = bundle.getParcelable("exibitor");

                ExtraNote extraNote = DatabaseManager.getInstance().getExtraNote(exibitor.getId());
                if (extraNote != null) {
                    getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewMatchMakingNote).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.textViewMatchMakingNote)).setText("Appointment confirmed\n" + extraNote.getTime() + "\n" + extraNote.getNote());
                } else {
                    getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.textViewMatchMakingNote).setVisibility(View.GONE);
                }
            } else {
                getView().findViewById(R.id.buttonMatchMaking).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.textViewMatchMakingNote).setVisibility(View.GONE);
            }
        }

        Log.e(getTag(), "not show " + CommonMethods.getBooleanFromDefaults(getActivity(), "extra_note_show"));
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Installs the shared "actionbar" layout as the custom view: a back button on the left, the
     * exhibitor_details title, and a hidden help button on the right.
     */
    public void initActionBar() {

        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);     // Enable to use a custom view
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent; setCustomView below attaches it to the action bar.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // After setCustomView the custom view's parent is the support Toolbar; the cast depends on
        // that.
        Toolbar parent = (Toolbar) customView.getParent();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.exhibitor_details));
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom view span the whole toolbar width instead of starting after
        // the default inset.
        parent.setContentInsetsAbsolute(0, 0);


        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE keeps the button's space in the bar, and its listener does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Only RESULT_OK is handled. Codes 101 and 104 come from camera captures into fixed cache
     * files, 102 from the gallery pick, and 103 and 105 from crop activities returning a bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // Moves the capture from the fixed photo.png to a name like
                // yyyy_MM_dd_HH_mm_ss.png, so the next capture can reuse photo.png.
                File temp = new File(StorageUtils.getCacheDirectory(getActivity()), "/photo.png");

                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

                // The same path as temp1, kept as a String because that is what Photo stores.
                String fileName = StorageUtils.getCacheDirectory(getActivity()) + "/" + dateFormat.format(date) + ".png";

                File temp1 = new File(StorageUtils.getCacheDirectory(getActivity()) + "/", dateFormat.format(date) + ".png");

                if (temp.exists()) {
                    boolean result = temp.renameTo(temp1);
                }

                Bundle bundle = getArguments();
                if (bundle != null) {
                    Exibitor exibitor = bundle.getParcelable("exibitor");

                    if (exibitor != null) {
                        Photo photo = new Photo();
                        // Every record here is written with the literal user id "1".
                        photo.setUserId("1");
                        photo.setExhibitorId(exibitor.getId());
                        photo.setDescrizione(exibitor.getDescrizione());
                        photo.setPhoto(fileName);

                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        photo.setDateTime(df.format(new Date()));
                        photo.setDescrizione(exibitor.getDescrizione());

                        // A positive result shows a green success snackbar, and anything else a
                        // red failure snackbar.
                        int result = DatabaseManager.getInstance().addPhoto(photo);

                        if (result > 0) {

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
            } else if (requestCode == 102) {
                // The picked image's Uri goes to performCrop, whose result comes back here as 103.
                Uri selectedImageUri = data.getData();
                performCrop(selectedImageUri);
            } else if (requestCode == 103) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop activity was asked for return-data, so the cropped bitmap
                        // arrives as the "data" extra and not as a file.
                        Bitmap photo = (Bitmap) extras.getParcelable("data");

                        FileOutputStream out = null;

                        try {
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

                            String fileName = StorageUtils.getCacheDirectory(getActivity()) + "/" + dateFormat.format(date) + ".png";
                            Log.e("fileName with path: ", fileName);

                            out = new FileOutputStream(fileName);
                            // Writes the bitmap to a new timestamped PNG in the cache directory;
                            // that path is what the Photo record stores.
                            photo.compress(Bitmap.CompressFormat.PNG, 100, out);

                            // PNG is a lossless format, the compression factor (100) is ignored

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] b = baos.toByteArray();
                            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

                            Bundle bundle = getArguments();
                            if (bundle != null) {
                                Exibitor exibitor = bundle.getParcelable("exibitor");

                                if (exibitor != null) {

                                    Photo photoModel = new Photo();
                                    photoModel.setUserId("1");
                                    photoModel.setExhibitorId(exibitor.getId());
                                    photoModel.setDescrizione(exibitor.getDescrizione());
                                    photoModel.setPhoto(fileName);

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                    photoModel.setDateTime(df.format(new Date()));

                                    int result = DatabaseManager.getInstance().addPhoto(photoModel);

                                    if (result > 0) {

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
                        } finally {
                            // Runs on every path through the try so the stream is closed even
                            // after a failed write.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == 104) {
                // Same as 101 but for ticket.png; the result is stored as a Ticket through
                // addTicket.
                File temp = new File(StorageUtils.getCacheDirectory(getActivity()), "/ticket.png");

                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

                String fileName = StorageUtils.getCacheDirectory(getActivity()) + "/" + dateFormat.format(date) + ".png";

                File temp1 = new File(StorageUtils.getCacheDirectory(getActivity()) + "/", dateFormat.format(date) + ".png");

                if (temp.exists()) {
                    boolean result = temp.renameTo(temp1);
                }

                Bundle bundle = getArguments();
                if (bundle != null) {
                    Exibitor exibitor = bundle.getParcelable("exibitor");

                    if (exibitor != null) {
                        Ticket ticket = new Ticket();
                        ticket.setUserId("1");
                        ticket.setExhibitor(exibitor.getId());
                        ticket.setDescrizione(exibitor.getDescrizione());
                        ticket.setTicket(fileName);

                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        ticket.setDateTime(df.format(new Date()));

                        int result = DatabaseManager.getInstance().addTicket(ticket);

                        if (result > 0) {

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

            } else if (requestCode == 105) {
                // Crop result started by performCropTicket. The bitmap is written to a timestamped
                // PNG and recorded as a Ticket, with the same error handling as 103.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");

                        FileOutputStream out = null;

                        try {
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

                            String fileName = StorageUtils.getCacheDirectory(getActivity()) + "/" + dateFormat.format(date) + ".png";

                            out = new FileOutputStream(fileName);
                            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // PNG is a lossless format, the compression factor (100) is ignored

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] b = baos.toByteArray();
                            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

                            Bundle bundle = getArguments();
                            if (bundle != null) {
                                Exibitor exibitor = bundle.getParcelable("exibitor");

                                if (exibitor != null) {
                                    Ticket ticket = new Ticket();
                                    ticket.setUserId("1");
                                    ticket.setExhibitor(exibitor.getId());
                                    ticket.setDescrizione(exibitor.getDescrizione());
                                    ticket.setTicket(fileName);

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                    ticket.setDateTime(df.format(new Date()));

                                    int result = DatabaseManager.getInstance().addTicket(ticket);
                                    if (result > 0) {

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
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets the user take a new photo (result 101) or pick an existing one (102, then cropped as
     * 103). The chosen item is found by comparing its text with the string resources.
     */
    private void photoPicker() {

        final CharSequence[] items = {getString(R.string.Take_a_new_photo), getString(R.string.Choose_an_existing_photo), getString(R.string.Cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Select_an_image));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(getString(R.string.Take_a_new_photo))) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtils.getCacheDirectory(getActivity()), "/photo.png")));
                    startActivityForResult(intent, 101);

                } else if (items[which].equals(getString(R.string.Choose_an_existing_photo))) {
                    // ACTION_PICK on external images, wrapped in a chooser so the user picks which
                    // app to open.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.Select_an_image)),
                            102);

                } else if (items[which].equals(getString(R.string.Cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Asks the crop activity for a 10:8 (5:4) crop returned as a bitmap. onActivityResult stores
     * the result under 103 as a Photo.
     */
    private void performCrop(Uri picUri) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 10);
            cropIntent.putExtra("aspectY", 8);
            //retrieve data on return
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 103);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // When no activity handles the crop action, only the stack trace is printed, and
            // nothing is saved.
            anfe.printStackTrace();
        }
    }

    /**
     * Same as performCrop but 8:6 (4:3), with result 105, which onActivityResult stores as a
     * Ticket.
     */
    private void performCropTicket(Uri picUri) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 8);
            cropIntent.putExtra("aspectY", 6);
            //retrieve data on return
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 105);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Slides relativeLayoutHelp up over 500 ms. Visibility is set when the animation starts so the
     * overlay is seen while it moves.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // getView() is null once the view is destroyed, so the check skips work
                        // for an animation callback arriving after that.
                        if (getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * Writes the "Help" flag before animating, so the overlay is not shown again even if the
     * animation never completes. At the end the overlay turns INVISIBLE and, for buyers, the
     * second overlay follows.
     */
    private void hideHelp(final View v) {
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help", true);

        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                        }

                        Infouser user = DatabaseManager.getInstance().getInfouser();
                        if (user != null) {
                            // if role user = buyer
                            if (user.getUserRole().toLowerCase(Locale.getDefault()).equals("buyer")) {
                                // The second overlay slides in only if it has not been dismissed
                                // before, but its tap listener is attached either way.
                                if (!CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help1")) {
                                    showHelp1();
                                }
                                getView().findViewById(R.id.relativeLayoutHelp1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideHelp1(v);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(v);
    }

    /**
     * Same slide-in as showHelp, applied to relativeLayoutHelp1.
     */
    private void showHelp1() {
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp1).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(getView().findViewById(R.id.relativeLayoutHelp1));
    }

    /**
     * Stores the "Help1" flag first, then slides the second overlay down and makes it INVISIBLE
     * when the animation ends.
     */
    private void hideHelp1(final View v) {
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help1", true);

        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp1).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(v);
    }
}
