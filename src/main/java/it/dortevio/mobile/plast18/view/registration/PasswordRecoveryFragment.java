/*
 * Lets a user ask for a password reset by email. When the activity is created, it takes a header
 * image and a button colour from stored defaults and wires the confirm button. A non-blank email
 * is posted as JSON to the reset endpoint. The reply's status picks the path: "100" shows the
 * server message in white and swaps in the exhibitors screen, while any other status shows it in
 * red and stays here. On every start the action bar is rebuilt with a back button that pops the
 * back stack.
 */
package it.dortevio.mobile.plast18.view.registration;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.registration.Message;
import it.dortevio.mobile.plast18.models.registration.Registration;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsFragment;

public class PasswordRecoveryFragment extends BaseFragment {

    private SimpleDraweeView imageViewThumb;
    /**
     * Read by the confirm button's blank check and again by recoverPassword to build the request
     * body.
     */
    EditText editTextEmail;

    public PasswordRecoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the fragment instance across configuration changes, but the view is rebuilt each
        // time, so every view reference below is looked up again.
        setRetainInstance(true);

        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        
        // The key "exhibitorBackground" holds an image URI. When it is absent the thumbnail keeps
        // whatever the layout gives it.
        String strImage = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        if(strImage != null) {
            Uri imageFromUrl = Uri.parse(strImage);
            imageViewThumb.setImageURI(imageFromUrl);
        }

        editTextEmail = (EditText) getView().findViewById(R.id.editTextEmail);

        // This key differs from the one above and holds a colour string. For example, "#FF0000"
        // gives red; when the key is absent the button falls back to gray. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        String strBackground = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int imageViewColor;
        if(strBackground != null) {
            imageViewColor = Color.parseColor(strBackground);
        } else {
            imageViewColor = Color.GRAY;
        }

        getView().findViewById(R.id.buttonConfirm).setBackgroundColor(imageViewColor);
        getView().findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace count as empty: "   " has length 0, so a red snackbar
                // appears, focus returns to the field and no request is sent.
                if(editTextEmail.getText().toString().trim().length() == 0 ) {
                    SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                            .color(Color.RED).textColor(Color.BLACK).text(getString(R.string.Mandatory)));
                    editTextEmail.requestFocus();
                } else {
                    // The request uses the field text as typed, without the trim applied in the
                    // check above.
                    recoverPassword();
                }
            }
        });
    }


    // region [ Life cycle]

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the back stack, so the shared action bar
        // always shows this screen's title and buttons.
        initActionBar();
        mListener.hideTab();
    }

    // endregion

    public void initActionBar(){
        ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false );
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated with no parent, so it has none until setCustomView attaches it. That is why
        // getParent is called only after that step.
        View view = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(view);
        actionBar.setCustomView(view);
        // The cast assumes the action bar hosts custom views inside a Toolbar. Called before
        // setCustomView it would return null.
        Toolbar parent = (Toolbar)view.getParent();

        TextView textViewTitle = ((TextView)view.findViewById(R.id.textViewTitle));
        textViewTitle.setText(getString(R.string.Recover_password));
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Zeroes the toolbar's default start and end insets so the custom view spans the full
        // width.
        parent.setContentInsetsAbsolute(0, 0);

        ImageButton imageButtonLeftMenu =(ImageButton)view.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);

        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Goes back by popping the top back-stack entry rather than by replacing content
                // through the listener.
                fm.popBackStack();
            }
        });

        ImageButton imageButtonRightMenu =(ImageButton)view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE, not GONE, so the button still takes up layout space. Its click handler is
        // empty.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void recoverPassword() {

        JsonObject req = new JsonObject();
        // The body is a single-field object, {"email": "<text>"}. The reply is parsed into
        // Registration through the TypeToken below.
        req.addProperty("email", editTextEmail.getText().toString());

        Ion.with(this)
                .load("POST", CommonMethods.URL + "/register/reset")
                .setHeader("Cache-Control", "nocache")
                .setHeader("Content-Type", "application/json")
                .setHeader("Accept", "application/json")
                .setJsonObjectBody(req)
                .as(new TypeToken<Registration>() {
                })
                .setCallback(new FutureCallback<Registration>() {
                    @Override
                    public void onCompleted(Exception e, Registration result) {

                        // A non-null exception covers both network and parsing failures. It is
                        // only logged, so the user sees no message in that case.
                        if(e == null) {
                            // The status is compared as the string "100", not as a number. Any
                            // other value takes the failure branch.
                            if(result.getStatus().equals("100")) {
                                Message message = result.getMessage();
                                if(message != null) {
                                    String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                    // The language is matched by substring and checked in order.
                                    // "it_IT" picks Italian and "en_US" picks English. A value
                                    // containing neither shows no snackbar, although navigation
                                    // still happens.
                                    if(language.contains("it")) {
                                        SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                                                .color(Color.WHITE).textColor(Color.BLACK).text(message.getIt()));
                                    } else if(language.contains("en")) {
                                        SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                                                .color(Color.WHITE).textColor(Color.BLACK).text(message.getEn()));
                                    }
                                }
                                // Runs on success whether or not a message was present. The false
                                // argument is passed to the listener unchanged.
                                mListener.setContentFragment(new ExhibitorsFragment(), false);
                            } else {
                                // Same language choice as on success, but red and without
                                // navigation, so the user can correct the email and retry.
                                Message message = result.getMessage();
                                if(message != null) {
                                    String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                    if(language.contains("it")) {
                                        SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                                                .color(Color.RED).textColor(Color.BLACK).text(message.getIt()));
                                    } else if(language.contains("en")) {
                                        SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                                                .color(Color.RED).textColor(Color.BLACK).text(message.getEn()));
                                    }
                                }
                            }
                        } else {
                            Log.e("login", "*** exception: " + e.toString());
                        }
                    }
                });
    }
}
