/*
 * Scans a QR code with the ZBar camera view and, depending on the integer "process" argument,
 * sends the contents to a single backend URL as a JSON POST built with Gson and sent through Ion.
 * Process 1 checks a buyer code and stores it as "qr_code". Process 2 confirms an existing
 * meeting. Process 3 records an extra appointment with a typed note. Processes 2 and 3 read that
 * stored "qr_code" as CodBuyer, so they depend on a prior successful process 1. Results are stored
 * through DatabaseManager and shared preferences, and navigation goes through
 * mListener.setContentFragment. The camera runs between onResume and onPause, and each scan stops
 * it before any dialog or request.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.user.CheckUser;
import it.dortevio.mobile.plast18.models.matchmaking.user.Header;
import it.dortevio.mobile.plast18.models.matchmaking.user.Infouser;
import it.dortevio.mobile.plast18.models.matchmaking.user.Res;
import it.dortevio.mobile.plast18.models.matchmaking.user.Response;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Scan results arrive through handleResult, which ZBarScannerView calls because onResume registers
 * this fragment as its result handler.
 */
public class QRCodeScannerFragment extends BaseFragment implements ZBarScannerView.ResultHandler {


    /**
     * Stays -1 unless the arguments carry "option". It is only forwarded to
     * AppointmentDetailsFragment after a confirmed meeting.
     */
    private int option=-1;
    /**
     * Created in onActivityCreated, not in the layout. onResume, onPause and handleResult
     * dereference it without a null check, so it must exist before the first resume.
     */
    public ZBarScannerView mScannerView;
    private LoadToast loadToast;
    /**
     * Note dialog opened by extraNote. It is kept as a field so the network callback and the
     * local-save path can cancel it after the Save click.
     */
    Dialog dialog;

    ///inflate the interface
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Only the empty container is inflated here. The scanner view is added later because it
        // needs the activity and the view hierarchy.
        return inflater.inflate(R.layout.fragment_qrcode_scanner,container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so fields such as option and
        // loadToast survive with it.
        setRetainInstance(true);


        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());


        // Bundle.getInt returns 0 when the key is missing, so an argument bundle without "option"
        // sets option to 0, not -1.
        Bundle bundle = getArguments();
        if(bundle!=null){

            option =bundle.getInt("option");

        }

        // Shared progress toast for every request in this fragment. Each callback ends it with
        // success() or error().
        this.loadToast = new LoadToast(getActivity());

        this.loadToast.setText(getString(R.string.Loading));
        this.loadToast.setTranslationY(100);


        // Background colour defaults to opaque white. Text is black and the progress colour is
        // opaque white.
        int cl2=0xffffffff;
        int cl1,cl3;
        // A stored "exhibitor_background" string replaces the default background. Color.parseColor
        // throws IllegalArgumentException if the string is not a colour it accepts.
        String cat_second_background=CommonMethods.getStringFromDefaults(getActivity(),"exhibitor_background");
        if(cat_second_background!=null){
            cl2=Color.parseColor(cat_second_background);
        }
        cl1=Color.BLACK;
        cl3=0xffffffff;
        this.loadToast.setTextColor(cl1).setBackgroundColor(cl2)
                .setProgressColor(cl3);

        Log.e(getTag(), "QRCode");

        // The scanner is appended to the LinearLayout with id rootView, so that layout must
        // contain it.
        mScannerView = new ZBarScannerView(getActivity());
        ((LinearLayout)getView().findViewById(R.id.rootView)).addView(mScannerView);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar is rebuilt on every start, which re-inflates the custom bar and reapplies
        // the title rule based on the "process" argument.
        this.initActionBar();
        this.mListener.hideTab();
    }
    ////gestion of view
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against teardown before onActivityCreated has created the scanner.
        if(mScannerView!=null){

            mScannerView.clearAnimation();
            mScannerView.destroyDrawingCache();

            Log.e(getTag(), "onDestroy mScannerView");
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // The "extra_note_show" flag written by extraNote is only logged here. Nothing else in
        // this fragment reads it.
        if(CommonMethods.getBooleanFromDefaults(getActivity(), "extra_note_show")){

            Log.e(getTag(), "go back");
        }
        if (!mScannerView.isShown()) {
            Log.e(getTag(), "isShown mScannerView");
        }

        // The handler is registered again on every resume, and startCamera pairs with stopCamera
        // in onPause, so a scan can only arrive while the fragment is resumed.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume

        Log.e(getTag(), "onResume mScannerView");
    }
    @Override
    public void onPause() {
        super.onPause();

        // Stops the camera in the same lifecycle pair as onResume. This also happens after
        // handleResult has already stopped it.
        mScannerView.stopCamera();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    public void initActionBar()
    {

        // Assumes the host is HomeActivity with a support action bar; any other host fails the
        // cast.
        ActionBar actionBar =  ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // The inflated view is also registered with the side menu as an ignored view, in the same
        // way as the fragment's root view in onActivityCreated.
        View actionbar_view = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(actionbar_view);
        actionBar.setCustomView(actionbar_view);
        // getParent only returns the Toolbar after setCustomView has attached the view, so this
        // line must stay after it.
        Toolbar parent = (Toolbar) actionbar_view.getParent();
        TextView toolbar_title_txv = (TextView) actionbar_view.findViewById(R.id.textViewTitle);

        CommonMethods.toolbarBackground(getActivity(),parent,toolbar_title_txv);

        parent.setContentInsetsAbsolute(0, 0);

        // Default title. It is cleared below when "process" is 3, the extra-appointment flow.
        toolbar_title_txv.setText(getString(R.string.MyMatching));

        // getInt gives 0 for a missing "process" key, so only an explicit 3 clears the title.
        Bundle bundle = getArguments();
        if(bundle!=null){
            if(bundle.getInt("process")==3){
                toolbar_title_txv.setText("");
            }
        }
        ImageButton btnMenu=  (ImageButton)actionbar_view. findViewById(R.id.imageButtonLeft);
        // The menu button gets a background and a listener that opens the side menu, but it is
        // hidden, so it cannot be tapped while this screen shows.
        btnMenu.setVisibility(View.INVISIBLE);

        CommonMethods.setBackground(getActivity(),btnMenu,R.drawable.button_menu);


        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonMethods.closeKeyBoard(getActivity(),v);
                ((HomeActivity)getActivity()).getResideMenu().openMenu(0);
            }
        });

/////Right Menu configuration
        ImageButton btnHelp =  (ImageButton) actionbar_view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(),btnHelp,R.drawable.button_help);
        btnHelp.setVisibility(View.INVISIBLE);
        // The help button is hidden and its listener does nothing.
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    ///parsing code

    @Override
    public void handleResult(Result rawResult) {

        // Stopping the camera first means no second result is delivered while the dialog or
        // network request for this one is pending. Only onResume restarts it.
        mScannerView.stopCamera();

        // Captured as a final local so the dialog listeners below can use it. A null contents
        // value would throw here before any branch runs.
        final String scannedCode   = rawResult.getContents().toString();

        Bundle bundle = getArguments();

        if(bundle!=null) {
            // Dispatch on "process": 1 checks a buyer code, 2 confirms an existing meeting, 3
            // records an extra appointment. Any other value, or missing arguments, leaves the scan
            // unhandled until the next resume.
            int process = bundle.getInt("process");

            if (process == 1) {
                if (CommonMethods.isConnectingToInternet(getActivity())) {
                    // The raw contents are sent as the buyer code. They are stored as "qr_code"
                    // only if the backend accepts them.
                    CHECK_USER(rawResult.getContents());

                } else {


                    // When offline, only a red multi-line snackbar is shown, and the user stays on
                    // the stopped scanner.
                    SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE).color(Color.RED).textColor(getResources().getColor(R.color.color2)).text(getResources().getString(R.string.Internet_connection_does_not_seem_to_be_available)));


                }
            } else if (process == 2) {

                // The scanned text must contain an entry from the stored code lists, as checked by
                // isCodeValid, before the confirmation dialog appears.
                if(isCodeValid(rawResult.getContents().toString())){

            ///expositor case: appuntamento confermato

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setTitle(getString(R.string.Attention));

                    alertDialogBuilder
                            .setMessage(getString(R.string.Confirm_the_appointment_as_performed))
                            .setCancelable(false).setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog,int id) {
                            // Yes closes the dialog and sends setAgenda for the meeting passed in
                            // the arguments, with the scanned code as the exhibitor code.
                            dialog.cancel();



                            SET_AGENDA(bundle,scannedCode);

                        }
                    }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, close
                            // current activity
                            dialog.cancel();
                            // No closes the dialog and pops back, so the meeting is left
                            // unchanged.
                            getActivity().onBackPressed();

                        }
                    });


                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();


                }
                else{

                    ///espositore case: errore codice non valido

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // A rejected code gets an uncancellable dialog whose only button closes the
                    // dialog and navigates back.
                    alertDialogBuilder.setTitle(getString(R.string.Attention));

                    alertDialogBuilder
                            .setMessage(getString(R.string.This_ticket_isnt_associated_to_a_Buyer_or_Exhibitor_Ask_your_service_personnel_in_Buyer_Lounge))
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, close
                            // current activity
                            dialog.cancel();

                            getActivity().onBackPressed();


                        }
                    });


                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();

                }

            } else if (process == 3) {

                ///extra note
                Log.e(getTag(), "process 3: for extra agenda from exhibitor details: " + scannedCode);

                // Validation uses the same stored lists as process 2 before the note dialog opens.
                if(isCodeValid(scannedCode)){

                    // Analytics event logged only for an accepted extra-appointment code.
                    CommonMethods.flurry("MatchMaking", "mm_set_extra_agenda", "conferma appuntamento extra");

                    // The exhibitor comes from the fragment arguments. extraNote reads its code
                    // and description.
                    Exibitor exibitor = bundle.getParcelable("exibitor");
                    extraNote(scannedCode, exibitor);

                }else{

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setTitle(getString(R.string.Attention));

                    alertDialogBuilder
                            .setMessage(getString(R.string.This_ticket_isnt_associated_to_a_Buyer_or_Exhibitor_Ask_your_service_personnel_in_Buyer_Lounge))
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, close
                            // current activity
                            dialog.cancel();

                            getActivity().onBackPressed();


                        }
                    });


                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();



                }



            }
        }
    }

    /**
     * Checks the scanned text against three comma-separated preference lists, in order:
     * "matchMakingToBeConfirmedCode", then "matchMakingValidCode", then "matchMakingNotValidCode".
     * A match is substring containment, not equality. For example, with the list "AB,CD" the scan
     * "XXCDYY" contains "CD" and is accepted. The first two lists return true on a hit, so a code
     * that matches them is accepted even if it also matches the third list. A missing list is
     * skipped.
     */
    private  boolean isCodeValid(String scannedCode){

        // A missing preference returns null here, and then this list is skipped.
        String matchMakingToBeConfirmedCode = CommonMethods.getStringFromDefaults(getActivity(), "matchMakingToBeConfirmedCode");

            if (matchMakingToBeConfirmedCode != null) {

            Log.e("isCodeValid", "matchMakingToBeConfirmedCode found");
            // split(",") keeps entries exactly as stored, with no trimming, so "AB, CD" tests for
            // " CD" with the leading space.
            String[] arrFeatured = matchMakingToBeConfirmedCode.split(",");

            for (String val : arrFeatured)
            {
                // Returns on the first entry found anywhere inside the scanned text.
                if(scannedCode.toString().contains(val)){

                    Log.e("isCodeValid", "matchMakingToBeConfirmedCode: true");

                    return true;

                }

            }
        }



        // Reached only if the first list is absent or had no matching entry.
        String matchMakingValidCode = CommonMethods.getStringFromDefaults(getActivity(), "matchMakingValidCode");
        if (matchMakingValidCode != null) {
            Log.e("isCodeValid","matchMakingValidCode found");

            String[] arrFeatured = matchMakingValidCode.split(",");

            for (String val : arrFeatured)
            {
                if(scannedCode.toString().contains(val)){

                    Log.e("isCodeValid","matchMakingValidCode: true");

                    return true;

                }

            }
        }

        // A hit in this list returns false, the same result as the final return, so it only adds a
        // log line.
        String matchMakingNotValidCode = CommonMethods.getStringFromDefaults(getActivity(), "matchMakingNotValidCode");
        if (matchMakingNotValidCode != null) {
            Log.e("isCodeValid","matchMakingNotValidCode found");

            String[] arrFeatured = matchMakingNotValidCode.split(",");

            for (String val : arrFeatured)
            {
                if(scannedCode.toString().contains(val)){
                    Log.e("isCodeValid","matchMakingNotValidCode: false");

                    return false;

                }

            }
        }



        // Codes that match no list are rejected.
        return false;
    }


    private void SET_AGENDA(final Bundle bundle, final String scannedCode){

        // The meeting must be present in the arguments. Both branches below dereference it.
        final Meeting meeting = bundle.getParcelable("meeting");
        if (CommonMethods.isConnectingToInternet(getActivity())) {



            this.loadToast.show();

            Log.e(getTag(), "internet connection ok. sending to backend");

            JsonObject req = new JsonObject();
            // Envelope fields that select the backend operation. checkUser and both setAgenda
            // calls repeat the same dom, app and srv values.
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "MATCHMAKING");
            req.addProperty("op", "setAgenda");

            JsonObject header = new JsonObject();
            // Status "1", an empty CodiceEspositoreExpoPage and FlagAppuntamentoExtra "0" mark
            // this as a confirmation of an existing, non-extra meeting.
            header.addProperty("CodExpopage", CommonMethods.showExpoCode);
            header.addProperty("Status", "1");
            header.addProperty("CodiceEspositoreExpoPage", "");
            // A null note is sent as an empty string so the "Note" key is always present.
            if(meeting.getNote()!=null){
                header.addProperty("Note", meeting.getNote());
            }else{
                header.addProperty("Note", "");
            }

            // The meeting id is sent as a string.
            header.addProperty("idMeeting", ""+meeting.getId());
            header.addProperty("CheckCode", "");
            // The buyer code saved by a successful CHECK_USER. If it is missing from preferences,
            // no value is added for this key.
            header.addProperty("CodBuyer", CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));

            // The current time is turned into text and parsed back so it can be reformatted in the
            // layout the backend receives.
            Calendar c = Calendar.getInstance();
            java.util.Date utilDate = c.getTime();
            java.sql.Timestamp timestamp = new java.sql.Timestamp(utilDate.getTime());

            SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //provide destination formatting pattern
            DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            //source date
            java.util.Date sourceDate = null;

            try {
                // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss" plus fractional seconds. parse
                // reads only the leading part that matches the pattern, so the fraction is
                // dropped, and the value is rewritten as day/month/year with the same time. If
                // parsing fails, the header has no Timestamp key.
                sourceDate = formatter.parse(timestamp.toString());
                header.addProperty("Timestamp", "" + targetFormat.format(sourceDate).toString());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // "0" here versus "1" in extraNote is the only flag that tells the two setAgenda
            // requests apart.
            header.addProperty("FlagAppuntamentoExtra", "0");
            // The scanned code fills CodEspositore, while CodBuyer comes from preferences.
            header.addProperty("CodEspositore", scannedCode);

            req.add("header", header);

            JsonObject json = new JsonObject();
            json.add("req", req);

                  // Asynchronous POST. The callback runs later and uses the final meeting and the
                  // fragment fields.
                  Ion.with(getActivity())
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            // Logging only. Error handling is done below by checkException.
                            if (result != null) {

                                Log.e(getTag(), "" + result.toString());

                            } else {

                              Log.e(getTag(), "setAgenda: null");

                            }

                            // Only when checkException accepts the error value is the body read.
                            // Otherwise the toast shows an error and the user goes to
                            // AppointmentFragment.
                            if(CommonMethods.checkException(getActivity(),e)){



                                    if (result != null) {

                                        loadToast.success();

                                        // Assumes the body has a "res" object. A missing "header"
                                        // or "response" object just ends the callback without
                                        // navigating.
                                        JsonObject res = result.getAsJsonObject("res");
                                        JsonObject header = res.getAsJsonObject("header");

                                       if (header != null) {

                                            JsonObject response = header.getAsJsonObject("response");
                                            if (response != null) {

                                                JsonElement status = response.get("status");

                                                // The comparison uses the JSON text of the element,
                                                // so a number -1 matches. A quoted string value
                                                // would keep its quotes and fall through to the
                                                // final branch.
                                                if (status.toString().equals("-1")) {

                                                    //Appuntamento inesistente
                                                    meeting.setStatus("-1");

                                                    // Status -1 is written onto the meeting and stored
                                                    // locally before returning to the appointment list.
                                                    // addMeeting returning more than 0 is treated as
                                                    // success and is only logged.
                                                    if (DatabaseManager.getInstance().addMeeting(meeting) > 0) {

                                                        Log.e(getTag(),"saved locally. because l'appuntamento e' inesistente" + status);
                                                    }

                                                    // Status 2 follows the same path as -1: status is
                                                    // stored, the meeting is saved locally and the user
                                                    // returns to AppointmentFragment.
                                                    mListener.setContentFragment(new AppointmentFragment(), true);
                                                } else if (status.toString().equals("2")) {

                                                    //Appuntamento confermato, codice espositore non verificato
                                                    meeting.setStatus("2");
                                                    if (DatabaseManager.getInstance().addMeeting(meeting) > 0) {

                                                        Log.e(getTag(),"confermato e espositore non verificato" + status);
                                                    }

                                                    mListener.setContentFragment(new AppointmentFragment(), true);

                                                }

                                                else {
                                                    //Appuntamento verificato

                                                    Log.e(getTag(),"sync to backend: " + status);


                                                    // Any other status opens the meeting details,
                                                    // flagged as confirmed, and passes on the option
                                                    // received by this fragment.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("option", option);
                                                    bundle.putBoolean("appointment_confirmed", true);
                                                    bundle.putParcelable("meeting", meeting);

                                                    AppointmentDetailsFragment appointmentDetailsFragment;
                                                    appointmentDetailsFragment = new AppointmentDetailsFragment();

                                                    appointmentDetailsFragment.setArguments(bundle);


                                                    mListener.setContentFragment(appointmentDetailsFragment, true);

                                                }

                                            }


                                        }
                                    }





                            }else{

                                //Errore di comunicazione con il backend


                                loadToast.error();
                                // A failed request still leaves the scanner and shows the
                                // appointment list. Unlike the offline path, nothing is saved
                                // locally.
                                mListener.setContentFragment(new AppointmentFragment(), true);
                            }



                        }


                    });

        } else {

            //Appuntamento non sincronizzato con il backend: salvato in locale


            Log.e(getTag(), "internet connection not ok. saving locally to sync later");
            // Offline, the scanned code is stored in the meeting's code-buyer field with extra 0,
            // and addMeeting persists the meeting so the confirmation can be sent later.
            meeting.setCodeBuyer(scannedCode);
            meeting.setExtra(0);
            int res = DatabaseManager.getInstance().addMeeting(meeting);

            if (res > 0) {
                Log.e(getTag(), "saved");
            } else {
                Log.e(getTag(), "not saved");
            }

            mListener.setContentFragment(new AppointmentFragment(), true);

        }

    }



    /**
     * Asks the backend whether the scanned code belongs to a known user. Gson maps the reply into
     * the nested CheckUser, Res, Header and Response models. On a positive status, the code is
     * saved as "qr_code" and the user is sent to UserIdentificationFragment. Each missing level of
     * the reply shows an error toast, while a status of 0 or less shows the "ticket isn't
     * associated" dialog and navigates back.
     */
    private void CHECK_USER( final String qr_code){


        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "MATCHMAKING");
        req.addProperty("op", "checkUser");

        JsonObject header = new JsonObject();
        header.addProperty("CodExpopage",CommonMethods.showExpoCode);
        // String concatenation means a null code is sent as the text "null".
        header.addProperty("CodBuyer","" + qr_code);
        Calendar c = Calendar.getInstance();
        java.util.Date utilDate = c.getTime();
        java.sql.Timestamp timestamp = new java.sql.Timestamp(utilDate.getTime());

        // Unlike setAgenda, this request sends Timestamp.toString unchanged, including fractional
        // seconds.
        header.addProperty("Timestamp","" + timestamp.toString());
        Log.e(getTag(), "Timestamp: " + timestamp.toString());


        req.add("header",header);

        JsonObject json = new JsonObject();
        json.add("req",req);

        // The TypeToken makes Ion parse the body straight into CheckUser instead of a raw
        // JsonObject.
        Ion.with(getActivity())
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(json)
                .as(new TypeToken<CheckUser>(){})
                .setCallback(new FutureCallback<CheckUser>() {
                    @Override
                    public void onCompleted(Exception e, CheckUser result) {

                        if(CommonMethods.checkException(getActivity(),e)){

                            if (result != null) {

                                Res res = result.getRes();

                                if (res != null) {
                                    Header header = res.getHeader();

                                    if (header != null) {
                                        Response response = header.getResponse();

                                        if (response != null) {

                                            // Any status above 0 counts as a known user. Zero and
                                            // negative values go to the rejection dialog.
                                            if (response.getStatus() > 0) {
                                                Infouser infouser = response.getInfouser();
                                                if(infouser!=null) {
                                                    Infouser infouserDB = DatabaseManager.getInstance().getInfouser();

                                                    // Infouser is inserted only when the database has
                                                    // none, so a later scan does not replace the one
                                                    // already stored.
                                                    if(infouserDB==null) {
                                                        DatabaseManager.getInstance().addInfoUser(infouser);
                                                    }
                                                    loadToast.success();

                                                    // Saving the code here is what later setAgenda
                                                    // requests read as CodBuyer.
                                                    CommonMethods.writeToDefaults(getActivity(),"qr_code",qr_code);

                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("infouser", infouser);

                                                    UserIdentificationFragment userIdentificationFragment;
                                                    userIdentificationFragment = new UserIdentificationFragment();

                                                    userIdentificationFragment.setArguments(bundle);

                                                    // Navigates with false as the second argument, where
                                                    // every other navigation in this fragment passes
                                                    // true.
                                                    mListener.setContentFragment(userIdentificationFragment, false);
                                                }else{
                                                    Log.e(getTag(), "Infouser is null");
                                                    loadToast.error();
                                                }

                                            } else {

                                                // Shown for a valid reply with status 0 or less. OK
                                                // closes the dialog and navigates back.
                                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                                                alertDialogBuilder
                                                        .setTitle(getString(R.string.Attention))
                                                        .setMessage(getString(R.string.This_ticket_isnt_associated_to_a_Buyer_or_Exhibitor_Ask_your_service_personnel_in_Buyer_Lounge))
                                                        .setCancelable(false)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                               dialog.cancel();

                                                                getActivity().onBackPressed();


                                                            }
                                                        });

                                                // create alert dialog
                                                AlertDialog alertDialog = alertDialogBuilder.create();

                                                // show it
                                                alertDialog.show();


                                            }
                                        }else{
                                            Log.e(getTag(), "Response is null");
                                            loadToast.error();

                                        }
                                    } else {
                                        Log.e(getTag(), "Header is null");
                                        loadToast.error();
                                    }
                                } else {
                                    Log.e(getTag(), "Res is null");
                                    loadToast.error();
                                }
                            } else {
                                Log.e(getTag(), "CheckUser is null");
                                loadToast.error();
                            }
                        } else {
                            // checkException rejected the error value; only the error toast is
                            // shown and the user stays on the stopped scanner.
                            loadToast.error();
                        }


                    }

                });
    }


    /**
     * Opens a note dialog for an extra appointment with the given exhibitor. When online, Save
     * sends setAgenda with FlagAppuntamentoExtra "1". When offline, it stores a new local Meeting.
     * In both cases a success sets "extra_note_show" to true, navigates back and closes the
     * dialog. A failure leaves the dialog open so the user can try again.
     */
    private void extraNote(final String scanned_code, final Exibitor exibitor) {

        // The dialog is kept in the field so the asynchronous callback below can cancel it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_note);
        dialog.show();

        // The views are looked up after show(), when the content view set above has been inflated.
        final EditText editTextNote = (EditText)dialog.findViewById(R.id.editTextNote);



        View btnOk= dialog.findViewById(R.id.buttonSave);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonMethods.closeKeyBoard(getActivity(),editTextNote);

                // Read on each click, so every retry sends the current text.
                final String noteStr = editTextNote.getText().toString();

                if (CommonMethods.isConnectingToInternet(getActivity())) {

                    ///backend

                    loadToast.show();

                    JsonObject req = new JsonObject();
                    req.addProperty("dom", "FVME");
                    req.addProperty("app", "fieraVME");
                    req.addProperty("srv", "MATCHMAKING");
                    req.addProperty("op", "setAgenda");
                    JsonObject header = new JsonObject();

                    header.addProperty("CodExpopage", CommonMethods.showExpoCode);
                    header.addProperty("Status", "1");
                    // Unlike the meeting confirmation, this request carries the exhibitor's own
                    // code and an empty idMeeting, because there is no existing meeting.
                    header.addProperty("CodiceEspositoreExpoPage", exibitor.getCodice());

                    if (noteStr != null) {
                        header.addProperty("Note", noteStr);
                        // The note is also saved as "extra_note" before the request is sent,
                        // whatever the reply turns out to be.
                        CommonMethods.writeToDefaults(getActivity(),"extra_note",noteStr);

                    } else {
                        header.addProperty("Note", "");
                    }

                    // No meeting id exists yet for an extra appointment.
                    header.addProperty("idMeeting", "");
                    header.addProperty("CheckCode", "");
                    header.addProperty("CodBuyer", CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));
                    Calendar c = Calendar.getInstance();
                    java.util.Date utilDate = c.getTime();

                    java.sql.Timestamp timestamp = new java.sql.Timestamp(utilDate.getTime());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                     //provide destination formatting pattern
                    DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                     //source date
                    java.util.Date sourceDate = null;

                    try {
                        // Same conversion as in SET_AGENDA: fractional seconds are dropped and the
                        // date becomes day/month/year with the time in seconds.
                        sourceDate = formatter.parse(timestamp.toString());
                        header.addProperty("Timestamp", "" + targetFormat.format(sourceDate).toString());

                    } catch (ParseException ee) {
                        ee.printStackTrace();
                    }


                     // "1" marks the agenda entry as an extra appointment.
                     header.addProperty("FlagAppuntamentoExtra", "1");
                     header.addProperty("CodEspositore", scanned_code);

                    req.add("header", header);
                    JsonObject json = new JsonObject();

                    json.add("req", req);


                    // Asynchronous POST. The dialog stays open until the callback decides whether
                    // it succeeded.
                    Ion.with(getActivity())
                            .load("POST", CommonMethods.baseURL)
                            .setJsonObjectBody(json)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {

                                    if(CommonMethods.checkException(getActivity(),e)){


                                        // Read without a null check on result or "res". Only
                                        // "header" and "response" are checked below.
                                        JsonObject res = result.getAsJsonObject("res");
                                        JsonObject header = res.getAsJsonObject("header");

                                        if(header!=null) {

                                            JsonObject response = header.getAsJsonObject("response");
                                            if (response != null) {

                                                JsonElement status = response.get("status");
                                                // Only a JSON value whose text is exactly 1 counts
                                                // as success. Any other status, or a missing
                                                // response, keeps the dialog open.
                                                if (status.toString().equals("1")) {
                                                    loadToast.success();

                                                    Log.e("","BACKEND");



                                                    // Set before navigating back, so the screen that
                                                    // receives focus can read it.
                                                    CommonMethods.writeToDefaults(getActivity(),"extra_note_show",true);

                                                    try {
                                                        Thread.sleep(1);
                                                    } catch(InterruptedException ee) {
                                                        ee.printStackTrace();
                                                    }

                                                    ((HomeActivity) getActivity()).onBackPressed();
                                                    // The dialog is cancelled after onBackPressed, which
                                                    // uses the fragment's activity.
                                                    dialog.cancel();


                                                } else {
                                                    loadToast.error();
                                                }

                                            }
                                        }else{
                                            loadToast.error();
                                        }
                                    }else{
                                        loadToast.error();

                                    }

                                }

                            });


                } else {

                    ///aggiunto meeting in locale

                    final Meeting meeting = new Meeting();
                    // The offline record is built from the exhibitor's description and code, the
                    // note, the scanned code and extra 1.
                    meeting.setCompany(exibitor.getDescrizione());
                    meeting.setNote(noteStr);
                    meeting.setExtra(1);
                    meeting.setCodeBuyer(scanned_code);
                    meeting.setCodiceEspositoreExpoPage(exibitor.getCodice());

                    // The local record's time comes from the same text-and-parse conversion, with
                    // a shorter output layout.
                    java.util.Date date = Calendar.getInstance().getTime();
                    java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(date.getTime());

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    //provide destination formatting pattern
                    DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    DateFormat targetFormat2 = new SimpleDateFormat("HH:mm");

                    //source date
                    java.util.Date sourceDate = null;

                    try {
                        sourceDate = formatter.parse(currentTimestamp.toString());

                        // Both halves come from the same instant, so a save at 14:05 gives a value
                        // ending in "14:05 - 14:05". If parsing fails, no time is set on the
                        // meeting.
                        String time = targetFormat.format(sourceDate).toString() + " - " + targetFormat2.format(sourceDate).toString();

                        meeting.setTime("" + time);

                    } catch (ParseException ee) {
                        ee.printStackTrace();
                    }


                    // Saved before the insert, so the note is kept even if addMeeting fails.
                    CommonMethods.writeToDefaults(getActivity(),"extra_note",noteStr);
                    // A result above 0 means the meeting was stored. Only then does the flag turn
                    // true, the screen go back and the dialog close.
                    if (DatabaseManager.getInstance().addMeeting(meeting) > 0) {

                        Log.e("","LOCAL");

                        CommonMethods.writeToDefaults(getActivity(),"extra_note_show",true);


                        Log.e(getTag(), "extra agenda saved");


                        try {
                            Thread.sleep(1);
                        } catch(InterruptedException ee) {
                            ee.printStackTrace();
                        }

                        ((HomeActivity) getActivity()).onBackPressed();
                        loadToast.success();
                        dialog.cancel();


                    }else{


                        // On a failed insert the flag is cleared and the dialog stays open for
                        // another try.
                        CommonMethods.writeToDefaults(getActivity(),"extra_note_show",false);

                        Log.e(getTag(), "extra agenda not saved");
                        loadToast.error();


                    }




                }
            }
        });

    }


}
