/*
 * Shows one matchmaking meeting passed in the arguments and lets the user act on it: mark that no
 * visitor came, rate the meeting, add a note, scan a QR code to confirm, or open the exhibitor's
 * page or pavilion map. onActivityCreated reads the "meeting" parcel and the stored user role,
 * fills in the texts, and decides which panels are visible, with buyers and other roles seeing
 * different controls. The no-visitor and rating actions change the meeting's status and rating and
 * pass it to setAgenda. setAgenda POSTs a setAgenda request, then updates the view or navigates
 * when the reply status is 1. Stored defaults read through CommonMethods, such as "mm_note",
 * "qr_code", "mm_open_meeting_id" and "mm_open_meeting_id_back", carry state between this
 * fragment, the note screen and the back handling.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseCommon;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.map.MapSize;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.models.matchmaking.DateTime;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.MeetingEnd;
import it.dortevio.mobile.plast18.models.matchmaking.MeetingStart;
import it.dortevio.mobile.plast18.models.matchmaking.user.Infouser;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.properratingbar.ProperRatingBar;
import it.dortevio.mobile.plast18.properratingbar.RatingListener;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.MapPavilionFragment;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Fragment for a single meeting's details. Nearly every step in onActivityCreated goes through
 * getView(), so the inflated view must exist before that method runs.
 */
public class AppointmentDetailsFragment extends BaseFragment {
    /** The load toast. */
    private LoadToast loadToast;
    /** The user. */
    Infouser user;
    /** Option passed in the arguments; 4 enables the QR code confirmation. */
    private int option = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container. All binding happens later in
        // onActivityCreated, where getView() is available.
        return inflater.inflate(R.layout.fragment_match_making_appointment_details, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment instance across activity re-creation, so fields such as option and
        // user survive while the view is rebuilt and onActivityCreated runs again.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // The toast is created here and reused by setAgenda, which shows it before each request
        // and ends it with success or error. setAgenda therefore must not run before this method.
        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        // Gray is the fallback accent when no "exhibitor_background" colour is stored. A stored
        // value must be a string that Color.parseColor accepts, such as "#RRGGBB".
        int cat_second_backgroundColor = Color.GRAY;
        if(cat_second_background != null){
            cat_second_backgroundColor = Color.parseColor(cat_second_background);

        }
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);

        ((TextView) getView().findViewById(R.id.textViewNote)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewScanQRCode)).setTextColor(cat_second_backgroundColor);

        ((TextView) getView().findViewById(R.id.textViewNessunVisitatore)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewValutaAppuntamento)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewLaTuaValuta)).setTextColor(cat_second_backgroundColor);

        // The header image comes from the stored "exhibitorBackground" URI. Without one, the
        // drawee keeps whatever the layout gives it.
        SimpleDraweeView imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        if(defaultUrl != null) {
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        // Starts with the rating, message and header panels hidden. The role checks further down
        // switch on only the ones that apply.
        getView().findViewById(R.id.llVisitRate).setVisibility(View.GONE);
        getView().findViewById(R.id.textViewMessage).setVisibility(View.GONE);
        getView().findViewById(R.id.linearLayout5).setVisibility(View.GONE);
        getView().findViewById(R.id.rlRateView).setVisibility(View.GONE);

        // May be null. The role branches below treat a null user as a separate case.
        user =  DatabaseManager.getInstance().getInfouser();

        Bundle bundle = getArguments();
        // All the binding below needs arguments. Without a bundle, only the back-key handling at
        // the end of the method runs.
        if (bundle != null) {

            String header_background  = CommonMethods.getStringFromDefaults(getActivity(),  "header_background");
            if( header_background != null){
                getView().findViewById(R.id.linearLayout5).setBackgroundColor(Color.parseColor(header_background));
            }

            // A stored header text colour overrides the accent set above on the note and QR
            // labels.
            String header_text  = CommonMethods.getStringFromDefaults(getActivity(),  "header_text");
            if( header_text != null){
               ((TextView) getView().findViewById(R.id.textViewNote)).setTextColor(Color.parseColor(header_text));
               ((TextView) getView().findViewById(R.id.textViewScanQRCode)).setTextColor(Color.parseColor(header_text));
            }

            // Kept in the field so the QR confirm action can forward it to the scanner fragment.
            option = bundle.getInt("option");
            final Meeting meeting = bundle.getParcelable("meeting");
            if (meeting != null) {
                Log.e(getTag(), "exp id: "+meeting.getIdEspositoreExpoPage());
                // The exhibitor and map links appear only when the meeting carries a non-blank
                // expo page id. The click handlers repeat this test before looking the exhibitor
                // up.
                if (meeting.getIdEspositoreExpoPage() != null && meeting.getIdEspositoreExpoPage().trim().length() != 0) {
                    getView().findViewById(R.id.textViewShowExhibitor).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.textViewShowOnMap).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.textViewShowExhibitor).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewShowOnMap).setVisibility(View.GONE);
                }

                getView().findViewById(R.id.textViewShowExhibitor).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meeting.getIdEspositoreExpoPage() != null && meeting.getIdEspositoreExpoPage().trim().length() != 0) {
                            // Looks the exhibitor up in the local database. If none is found, the
                            // click does nothing.
                            final Exibitor exhibitor = DatabaseCommon.getExibitor(getActivity(), meeting.getIdEspositoreExpoPage());
                            if( exhibitor != null ) {
                                ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("exibitor", exhibitor);
                                fragment.setArguments(bundle);
                                mListener.setContentFragment(fragment, true);
                            }
                        }
                    }
                });

                getView().findViewById(R.id.textViewShowOnMap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(meeting.getIdEspositoreExpoPage() != null && meeting.getIdEspositoreExpoPage().trim().length() != 0) {
                            final Exibitor exhibitor = DatabaseCommon.getExibitor(getActivity(), meeting.getIdEspositoreExpoPage());
                            if (exhibitor != null) {
                                // Finds the pavilion whose code equals the exhibitor's pavilion
                                // code. It then looks for that pavilion's cached file named
                                // "map_info_<code>.json" in the cache directory.
                                ArrayList<Padiglioni> listPav = ((HomeActivity) getActivity()).getPadiglioni();
                                if (listPav != null && listPav.size() > 0) {
                                    for (final Padiglioni padiglioni : listPav) {
                                        if (padiglioni.getCodice().equals(exhibitor.getCodicePadiglione())) {
                                            File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/" + "map_info_" + padiglioni.getCodice() + ".json");
                                            if (file.exists()) {
                                                // Reads the cached JSON through Ion as a MapSize.
                                                // The map fragment opens only when the load finishes
                                                // without an exception and with a non-null result;
                                                // the world width and height are passed on in its
                                                // arguments.
                                                Ion.with(getActivity())
                                                        .load("file://"+ file.getAbsolutePath())
                                                        .as(new TypeToken<MapSize>() { })
                                                        .setCallback(new FutureCallback<MapSize>() {
                                                            @Override
                                                            public void onCompleted(Exception e, MapSize result) {
                                                                if(e == null) {
                                                                    if (result != null) {
                                                                        // Resets "already_open" to false before opening the
                                                                        // map fragment.
                                                                        CommonMethods.writeToDefaults(getActivity(), "already_open", false);
                                                                        MapPavilionFragment fragment = new MapPavilionFragment();
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putParcelable("padiglioni", padiglioni);
                                                                        bundle.putParcelable("exibitor", exhibitor);
                                                                        bundle.putDouble("world_width", result.getWorldWidth());
                                                                        bundle.putDouble("world_height", result.getWorldHeight());
                                                                        fragment.setArguments(bundle);
                                                                        mListener.setContentFragment(fragment, true);
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                            // Returns after the first matching pavilion whether or
                                            // not its map file exists, so no later pavilion in the
                                            // list is examined.
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });


                // The rated panel stays hidden until a rating is picked, or until the check at the
                // end of the method finds an existing rating.
                getView().findViewById(R.id.llUserRated).setVisibility(View.GONE);

                if( header_background != null ) {
                    getView().findViewById(R.id.llVote2).setBackgroundColor(Color.parseColor(header_background));
                    getView().findViewById(R.id.llUserRated).setBackgroundColor(Color.parseColor(header_background));
                }

                meeting.getStatus();

                // Asks for confirmation, then records that no visitor came: it sets status "3" and
                // the buyer code from the stored "qr_code", and calls setAgenda with option 1. On
                // a status 1 reply, option 1 makes these buttons unclickable.
                View.OnClickListener noVisitor = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity());
                        // set title
                        alertDialogBuilder.setTitle(getString(R.string.Attention));
                        // set dialog message
                        alertDialogBuilder.setMessage(getString(R.string.Are_you_sure)).setCancelable(false).setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                meeting.setCodeBuyer(CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));
                                meeting.setStatus("3");
                                setAgenda(meeting, 1);
                                
                            }
                        }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                };

                // The row and its image button share the same handler, so tapping either opens the
                // dialog.
                getView().findViewById(R.id.llVisitore).setOnClickListener(noVisitor);
                getView().findViewById(R.id.imageButtonVisitore).setOnClickListener(noVisitor);

                // Slides the rating panel up. The panel is made visible when the animation starts,
                // so it appears while sliding in.
                View.OnClickListener rattingAction = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                getView().findViewById(R.id.rlRateView).setVisibility(View.VISIBLE);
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
                        }).playOn(getView().findViewById(R.id.rlRateView));
                    }
                };

                getView().findViewById(R.id.llValuta).setOnClickListener(rattingAction);
                getView().findViewById(R.id.imageButtonValuta).setOnClickListener(rattingAction);

                // Picking a rating hides the message panels and slides the rating panel down. Only
                // when that animation ends does it update the meeting and call setAgenda.
                ProperRatingBar properRatingBar = (ProperRatingBar) getView().findViewById(R.id.lowerRatingBar);
                properRatingBar.setListener(new RatingListener() {
                    @Override
                    public void onRatePicked(final ProperRatingBar ratingBar) {
                        Log.e(getTag(), "Rate: "+ratingBar.getRating());
                        getView().findViewById(R.id.textViewMessage).setVisibility(View.GONE);
                        getView().findViewById(R.id.linearLayout5).setVisibility(View.GONE);
                        getView().findViewById(R.id.textViewRateMessage).setVisibility(View.GONE);

                        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                getView().findViewById(R.id.llVisitRate).setVisibility(View.GONE);
                                getView().findViewById(R.id.rlRateView).setVisibility(View.GONE);
                                // Shows the read-only rating bar with the picked value in place of
                                // the rating controls.
                                getView().findViewById(R.id.llUserRated).setVisibility(View.VISIBLE);
                                ((ProperRatingBar) getView().findViewById(R.id.lowerRatingBarRated)).setRating(ratingBar.getRating());


                                meeting.setCodeBuyer(CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));
                                // A buyer's rating sets status "1"; any other role, or a missing
                                // user, sets "3". The rating is stored as text, so a picked 4
                                // becomes "4".
                                if( user != null && user.getUserRole().toLowerCase(Locale.getDefault()).toString().equals("buyer") ) {
                                    meeting.setStatus("1");
                                } else{
                                    meeting.setStatus("3");
                                }

                                meeting.setRatting(""+ratingBar.getRating());

                                // A pending note stored under "mm_note" is moved onto the meeting
                                // and then cleared, so it is sent once with this rating.
                                if(CommonMethods.getStringFromDefaults(getContext(), "mm_note") != null){
                                    meeting.setNote(CommonMethods.getStringFromDefaults(getContext(), "mm_note"));
                                    CommonMethods.writeToDefaults(getActivity(), "mm_note", null);
                                }

                                // With option 2, setAgenda replaces this screen with the
                                // appointment list once the reply status is 1.
                                setAgenda(meeting, 2);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).playOn(getView().findViewById(R.id.rlRateView));

                    }
                });

                // Opens the note screen. onResume shows any note found under "mm_note" when this
                // fragment comes back.
                getView().findViewById(R.id.tvTitleRateNote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent( getActivity(),NoteMatchMakingActivity.class);
                        startActivity(intent);
                    }
                });
                // Builds the time text. With both a start and an end DateTime it reads "<date>
                // <start>-<end>", for example "<date> 10:00-10:30". A second line "Confirmed:
                // <date> - <time>" is added when the meeting has a timestamp with a DateTime.
                // Without start and end DateTimes, the plain time string is used, and the text is
                // empty when there is no time either.
                MeetingStart ms =  meeting.getMeetingStart();
                MeetingEnd me = meeting.getMeetingEnd();
                if((ms != null & me != null)){
                    DateTime dt = ms.getDateTime();
                    DateTime dtEnd = me.getDateTime();
                    if((dt != null & dtEnd != null)){

                        if(meeting.getTimestamp() != null){
                            DateTime dt1 = meeting.getTimestamp().getDateTime();
                            if(dt1 != null){
                                ((TextView) getView().findViewById(R.id.textViewDateTime)).setText(dt.getDate()+" "+dt.getTime()+"-"+dtEnd.getTime()+"\n"+getString(R.string.Confirmed)+": "+dt1.getDate()+" - "+ dt1.getTime());
                            } else
                              ((TextView) getView().findViewById(R.id.textViewDateTime)).setText(dt.getDate()+" "+dt.getTime()+"-"+dtEnd.getTime());
                        }
                        else
                          ((TextView) getView().findViewById(R.id.textViewDateTime)).setText(dt.getDate()+" "+dt.getTime()+"-"+dtEnd.getTime());
                    }
                }else if(meeting.getTime() != null){
                    if(meeting.getTimestamp() != null){
                        DateTime dt1 = meeting.getTimestamp().getDateTime();
                        if(dt1 != null){
                            ((TextView) getView().findViewById(R.id.textViewDateTime)).setText(meeting.getTime()+"\n"+getString(R.string.Confirmed)+": "+dt1.getDate()+" - "+ dt1.getTime());
                        }
                    }
                    else
                        ((TextView) getView().findViewById(R.id.textViewDateTime)).setText(""+meeting.getTime());
                } else
                    ((TextView) getView().findViewById(R.id.textViewDateTime)).setText("");

                // The title prefers the company name. Without one it uses "name surname", or empty
                // text when the name is null or blank.
                if(meeting.getCompany() != null)
                   ((TextView) getView().findViewById(R.id.textViewTitle)).setText(""+meeting.getCompany());
                else {
                    if(meeting.getName() == null || meeting.getName().trim().length() == 0)
                        ((TextView) getView().findViewById(R.id.textViewTitle)).setText("");
                    else
                        ((TextView) getView().findViewById(R.id.textViewTitle)).setText(meeting.getName()+" "+meeting.getSurname());
                }

                if(meeting.getStand() != null)
                    ((TextView) getView().findViewById(R.id.textViewPavilion)).setText(""+meeting.getStand());
                else
                    ((TextView) getView().findViewById(R.id.textViewPavilion)).setText("");


                // The name line is empty for a null or blank name; otherwise it shows the name
                // followed by the surname.
                String getName = meeting.getName();
                if(getName !=null){
                    if(meeting.getName().trim().length() == 0)
                        ((TextView) getView().findViewById(R.id.textViewName)).setText("");
                    else
                        ((TextView) getView().findViewById(R.id.textViewName)).setText(""+meeting.getName() + " " + meeting.getSurname());
                }else
                    ((TextView) getView().findViewById(R.id.textViewName)).setText("");


                if(meeting.getEmail() != null)
                    ((TextView) getView().findViewById(R.id.textViewEmail)).setText(""+meeting.getEmail());
                else
                    ((TextView) getView().findViewById(R.id.textViewEmail)).setText("Email address not available");

                // Without a note, the note text and its divider view4 are hidden. onResume shows
                // them again if a note is found under "mm_note".
                if(meeting.getNote() != null)
                    ((TextView) getView().findViewById(R.id.textViewUserNote)).setText(""+meeting.getNote());
                else{
                    ((TextView) getView().findViewById(R.id.textViewUserNote)).setText("");
                    getView().findViewById(R.id.textViewUserNote).setVisibility(View.GONE);
                    getView().findViewById(R.id.view4).setVisibility(View.GONE);
                }
            }


            // Opens the QR scanner with process 2, the stored option and the meeting, after
            // copying any pending "mm_note" onto the meeting. It is wired to the QR controls only
            // when option is 4.
            View.OnClickListener qrCodeConfirm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.flurry("MatchMaking", "mm_set_agenda", "conferma appuntamento");


                    QRCodeScannerFragment fragment = new QRCodeScannerFragment();
                    Bundle bundle = new Bundle();

                    String note = CommonMethods.getStringFromDefaults(getActivity(), "mm_note");
                    if(note != null){
                        meeting.setNote(note);
                    }
                    bundle.putInt("process", 2);
                    bundle.putInt("option", option);
                    bundle.putParcelable("meeting", meeting);
                    fragment.setArguments(bundle);
                    mListener.setContentFragment(fragment, true);
                }
            };

            // Opens the note screen with an empty extras bundle.
            View.OnClickListener noteConfirm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent( getActivity(),NoteMatchMakingActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            };


            // Sets visibility by role. Buyers see the message and header panel, or the rating row
            // instead when "appointment_confirmed" is true. Other roles see the vote and rating
            // rows. With no user, the message panel is made INVISIBLE, so it still takes up its
            // space.
            if( user != null ) {
                if(user.getUserRole().toLowerCase(Locale.getDefault()).toString().equals("buyer")){
                    Log.e(getTag()," "+user.getUserRole());
                    getView().findViewById(R.id.llUserRated).setVisibility(View.GONE);
                    getView().findViewById(R.id.rlRateView).setVisibility(View.GONE);

                    getView().findViewById(R.id.llVisitRate).setVisibility(View.GONE);
                    getView().findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.linearLayout5).setVisibility(View.VISIBLE);

                if(bundle.getBoolean("appointment_confirmed")){
                    getView().findViewById(R.id.textViewMessage).setVisibility(View.GONE);
                    getView().findViewById(R.id.linearLayout5).setVisibility(View.GONE);
                    getView().findViewById(R.id.llVisitore).setVisibility(View.GONE);
                    getView().findViewById(R.id.llVisitRate).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.llValuta).setVisibility(View.VISIBLE);
                }

                    // Option 4 binds the QR and note actions and shows the message panel again.
                    // Because it runs after the confirmed-state block, it overrides that block's
                    // hiding of the panel.
                    if(bundle.getInt("option") == 4){
                        getView().findViewById(R.id.linearLayoutQRCode).setOnClickListener(qrCodeConfirm);
                        getView().findViewById(R.id.imageButtonScanQRCode).setOnClickListener(qrCodeConfirm);
                        getView().findViewById(R.id.textViewScanQRCode).setOnClickListener(qrCodeConfirm);

                        getView().findViewById(R.id.linearLayoutNote).setOnClickListener(noteConfirm);
                        getView().findViewById(R.id.imageButtonNote).setOnClickListener(noteConfirm);
                        getView().findViewById(R.id.textViewNote).setOnClickListener(noteConfirm);

                        getView().findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
                        LinearLayout linearLayout5 = (LinearLayout) getView().findViewById(R.id.linearLayout5);
                        linearLayout5.setVisibility(View.VISIBLE);

                        // The help overlay appears once per activity class. hideHelp stores the
                        // "<class>Help" flag, which stops it from appearing afterwards.
                        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help"))
                            showHelp();

                        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHelp(v);
                            }
                        });
                    }
                } else {
                    getView().findViewById(R.id.textViewMessage).setVisibility(View.GONE);
                    getView().findViewById(R.id.linearLayout5).setVisibility(View.GONE);

                    getView().findViewById(R.id.llVote2).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.llVisitRate).setVisibility(View.VISIBLE);
                }
            }
            else {
                getView().findViewById(R.id.textViewMessage).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.linearLayout5).setVisibility(View.INVISIBLE);
            }

            // An existing positive rating overrides every panel choice made above: the rating
            // controls are hidden and the read-only bar shows the stored value. The stored text is
            // parsed as an integer, so "3" sets a rating of 3.
            if(meeting != null && meeting.getRatting() != null && meeting.getRatting().trim().length() != 0 && Integer.parseInt(meeting.getRatting()) > 0 ){
                getView().findViewById(R.id.linearLayout5).setVisibility(View.GONE);
                getView().findViewById(R.id.llVisitRate).setVisibility(View.GONE);
                getView().findViewById(R.id.rlRateView).setVisibility(View.GONE);
                getView().findViewById(R.id.llUserRated).setVisibility(View.VISIBLE);

                ((ProperRatingBar) getView().findViewById(R.id.lowerRatingBarRated)).setRating(Integer.parseInt(meeting.getRatting()));
            }
        }

        // The back key is handled here only when "mm_open_meeting_id_back" is already true at this
        // point. The view must be focusable in touch mode and focused to receive key events.
        if(CommonMethods.getBooleanFromDefaults(getActivity(), "mm_open_meeting_id_back")){
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Clears both keys before leaving, so the next details screen does not
                        // inherit this back behaviour.
                        CommonMethods.writeToDefaults(getActivity(),  "mm_open_meeting_id", null);
                        CommonMethods.writeToDefaults(getActivity(),  "mm_open_meeting_id_back", false);
                        AppointmentFragment fragment = new AppointmentFragment();
                        Bundle bundle = new Bundle();
                        // The list fragment gets a Menu labelled "MyMatching" as its "menu"
                        // argument, the same as with the toolbar back button.
                        Menu menuTmp = new Menu();
                        menuTmp.setLabel("MyMatching");
                        menuTmp.setLabelAlt("MyMatching");
                        bundle.putParcelable("menu", menuTmp);
                        fragment.setArguments(bundle);
                        mListener.setContentFragment(fragment, true);
                        return true;
                    }
                    return false;
                }
            });
        }
        Log.e(getTag(), "ID: "+CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
        // When a pending "mm_open_meeting_id" is present, it is consumed and the back flag is set.
        // The check above reads that flag on a later run of this method.
        if(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id") != null ) {
            CommonMethods.writeToDefaults(getActivity(), "mm_open_meeting_id", null);
            CommonMethods.writeToDefaults(getActivity(), "mm_open_meeting_id_back", true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The custom action bar is inflated and bound again on every start.
        initActionBar();
        /** hide the tab */
        mListener.hideTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a note left under "mm_note" while the note screen was open. It shows the note
        // and its divider even if onActivityCreated hid them.
        String note = CommonMethods.getStringFromDefaults(getActivity(),  "mm_note");
        if(note != null) {
            getView().findViewById(R.id.textViewUserNote).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view4).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.textViewUserNote)).setText(""+note);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the back flag when the view goes away; onDestroy clears it again when the
        // fragment itself is destroyed.
        CommonMethods.writeToDefaults(getActivity(), "mm_open_meeting_id_back", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonMethods.writeToDefaults(getActivity(), "mm_open_meeting_id_back", false);
    }

    /**
     * Inflates the custom action bar and adds it to the reside menu's ignored views. It then
     * colours the toolbar and sets the "MyMatching" title.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = getActivity().getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(v);
        actionBar.setCustomView(v);
        Toolbar parent = (Toolbar) v.getParent();
        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Removes the toolbar's content insets so the custom view spans its full width.
        parent.setContentInsetsAbsolute(0, 0);
        textViewTitle.setText(getString(R.string.MyMatching));

        ImageButton imageButtonLeftMenu = (ImageButton) v.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        // The back button clears the open-meeting keys and returns to the appointment list, like
        // the hardware back handler.
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.writeToDefaults(getActivity(),  "mm_open_meeting_id", null);
                CommonMethods.writeToDefaults(getActivity(),  "mm_open_meeting_id_back", false);
                AppointmentFragment fragment = new AppointmentFragment();
                Bundle bundle = new Bundle();
                Menu menu = new Menu();
                menu.setLabel("MyMatching");
                menu.setLabelAlt("MyMatching");
                bundle.putParcelable("menu", menu);
                fragment.setArguments(bundle);
                mListener.setContentFragment(fragment, true);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) v.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is hidden, and its click handler does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Show help.
     */
    private void showHelp() {
        // Makes the help overlay visible as it starts sliding up. The null check on getView()
        // covers the case where the view is gone by the time the animation starts.
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (getView() != null)
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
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
        }).playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * Hide help.
     */
    private void hideHelp(View v) {
        // Stores the dismissed flag first, so the help stays dismissed even if the animation does
        // not finish. The overlay is set INVISIBLE only when the slide ends.
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getView() != null)
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(v);

    }

    /**
     * Sends the meeting status update (setAgenda) to the server.
     */
    private void setAgenda(final Meeting meeting, final int option) {
        // Builds the request envelope: fixed domain, app, service and operation names, with the
        // meeting fields under "header" and the whole object wrapped as {"req": ...}.
        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app","fieraVME");
        req.addProperty("srv", "MATCHMAKING");
        req.addProperty("op", "setAgenda");

        JsonObject header = new JsonObject();
        header.addProperty("CodExpopage", CommonMethods.showExpoCode);
        // The status goes out as text: "1" after a buyer's rating, and "3" for no visitor or for
        // another role's rating.
        header.addProperty("Status", ""+meeting.getStatus());

        // A missing exhibitor code or note is sent as an empty string rather than left out.
        if(meeting.getCodiceEspositoreExpoPage() == null)
            header.addProperty("CodiceEspositoreExpoPage", "");
        else
            header.addProperty("CodiceEspositoreExpoPage", ""+meeting.getCodiceEspositoreExpoPage());

        if(meeting.getNote() != null)
            header.addProperty("Note", ""+meeting.getNote());
        else
            header.addProperty("Note", "");

        header.addProperty("idMeeting", ""+meeting.getId());
        header.addProperty("CheckCode", "");
        header.addProperty("CodBuyer", CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));

        // Formats the current time as "dd/MM/yyyy HH:mm:ss". Timestamp.toString gives "yyyy-mm-dd
        // hh:mm:ss.fffffffff"; sdf parses only the leading part, dropping the fraction, and df
        // rewrites it with the day first. For example, a time part "14:05:09.123" becomes
        // "14:05:09". If parsing fails, the Timestamp property is left out.
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        Timestamp currentTimestamp = new Timestamp(now.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(currentTimestamp.toString());
            header.addProperty("Timestamp", ""+df.format(date).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        header.addProperty("FlagAppuntamentoExtra", ""+meeting.getExtra());
        // Both callers set the meeting's code buyer from the same stored "qr_code" before calling,
        // so on those paths CodBuyer and CodEspositore carry the same value.
        header.addProperty("CodEspositore", meeting.getCodeBuyer());
        // The rating is sent only when it is non-blank, so the no-visitor call leaves it out
        // unless the meeting already had one.
        if(meeting.getRatting() != null && meeting.getRatting().toString().trim().length() != 0 )
            header.addProperty("Rating", ""+meeting.getRatting());
        req.add("header", header);

        JsonObject json = new JsonObject();
        json.add("req", req);
        Log.e(getTag(),"Header "+json.toString());

        // Shown before the call. The callback ends it with success or error.
        loadToast.show();

        // POSTs to the base URL and reads the reply as a JsonObject.
        Ion.with(getActivity())
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if( result != null) {
                            Log.e(getTag(), "Status 3/Rate "+result.toString());
                        }

                        // The toast reports success whenever there is no exception. The follow-up
                        // action runs only when res.header.response.status is 1.
                        if(e == null) {
                            loadToast.success();
                            JsonObject res = result.getAsJsonObject("res");
                            JsonObject header = res.getAsJsonObject("header");
                            if (header != null) {
                                JsonObject response = header.getAsJsonObject("response");
                                if (response != null) {
                                    JsonElement codice = response.get("status");
                                    // Accepts the status both as a number and as a string: a JSON
                                    // 1 prints as 1, while a JSON "1" prints with its quotes.
                                    if (codice.toString().equals("1") || codice.toString().equals("\"1\"")) {


                                        // Option 1 (no visitor) makes the visitor buttons
                                        // unclickable and hides the rating row. The view changes
                                        // go through runOnUiThread so they run on the UI thread.
                                        if (option == 1) {
                                            Log.e(getTag(), "REMOTE valuta");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getView().findViewById(R.id.llVisitore).setClickable(false);
                                                    getView().findViewById(R.id.imageButtonVisitore).setClickable(false);
                                                    getView().findViewById(R.id.llValuta).setVisibility(View.GONE);
                                                }
                                            });
                                        }

                                        // Option 2 (rating) replaces this screen with a new
                                        // appointment list, passing false as the second argument.
                                        if (option == 2)
                                            mListener.setContentFragment(new AppointmentFragment(), false);
                                    }
                                }
                            }
                        }
                        else
                            loadToast.error();

                    }
                });

    }
}
