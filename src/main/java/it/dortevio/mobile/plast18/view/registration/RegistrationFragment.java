/*
 * Collects sign-up details in a form, checks them in a fixed order, and posts them as JSON to the
 * register endpoint. onActivityCreated looks up the views and attaches the click handlers. The
 * confirm handler only calls registration() when every check passes. registration()'s callback
 * shows the server message in the stored language and, on status "100", moves to the login screen.
 * onStart rebuilds the action bar with a titled custom view and a back button each time the
 * fragment starts; screen changes go through mListener.
 */
package it.dortevio.mobile.plast18.view.registration;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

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
import it.dortevio.mobile.plast18.models.registration.Message;
import it.dortevio.mobile.plast18.models.registration.Registration;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.info.WebviewFragment;

public class RegistrationFragment extends BaseFragment{

    /**
     * Form inputs, looked up again in onActivityCreated; the confirm handler checks them and
     * registration() copies their raw text into the request.
     */
    EditText editTextName, editTextSurname, editTextDOB, editTextEmail, editTextPassword, editTextConfirmPassword;
    EditText editTextCompany, editTextRole;
    TextView tvGender;
    /**
     * The two gender options; the form passes only if at least one is checked, and registration()
     * turns the choice into "M" or "F".
     */
    RadioButton radioButtonM, radioButtonF;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The retained instance outlives configuration changes, but its views are new each time,
        // so every lookup below must run again here rather than be cached elsewhere.
        setRetainInstance(true);

        editTextName = (EditText)getView().findViewById(R.id.editTextName);
        editTextSurname = (EditText)getView().findViewById(R.id.editTextSurname);
        editTextDOB = (EditText)getView().findViewById(R.id.editTextDOB);
        editTextEmail = (EditText)getView().findViewById(R.id.editTextEmail);
        editTextPassword = (EditText)getView().findViewById(R.id.editTextPassword);
        editTextConfirmPassword = (EditText)getView().findViewById(R.id.editTextConfirmPassword);
        editTextCompany = (EditText)getView().findViewById(R.id.editTextCompany);
        editTextRole = (EditText)getView().findViewById(R.id.editTextRole);
        tvGender = (TextView)getView().findViewById(R.id.tvGender);
        radioButtonM = (RadioButton)getView().findViewById(R.id.radioButtonM);
        radioButtonF = (RadioButton)getView().findViewById(R.id.radioButtonF);
        // Gray is the confirm button's colour unless a "colorCode" preference exists;
        // Color.parseColor throws on text it cannot read, so the stored value must be a colour
        // string it accepts.
        int cat_second_backgroundColor = Color.GRAY;
        String colorCode = CommonMethods.getStringFromDefaults(getActivity(), "colorCode");
        if (colorCode != null) {
            cat_second_backgroundColor = Color.parseColor(colorCode);
        }
        getView().findViewById(R.id.buttonConfirm).setBackgroundColor(cat_second_backgroundColor);

        ((TextView)getView().findViewById(R.id.textViewFindMore)).setText(Html.fromHtml(getString(R.string.Find_out_more_click_here)));

        ((TextView)getView().findViewById(R.id.textViewFindMore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no "registration_privacy" URL stored, the tap does nothing; otherwise the
                // URL goes to a WebviewFragment through its "url" argument.
                String url = CommonMethods.getStringFromDefaults(getActivity(),"registration_privacy");
                if (url != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);

                    WebviewFragment fragment = new WebviewFragment();
                    fragment.setArguments(bundle);
                    mListener.setContentFragment(fragment, true);
                }
            }
        });

        getView().findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run top to bottom and stop at the first failure, so only one message
                // shows at a time. Empty means empty after trimming, so a name of only spaces
                // fails and its field takes focus.
                if(editTextName.getText().toString().trim().length() == 0) {
                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Mandatory))); // text to display
                    editTextName.requestFocus();
                    return;
                }
                else if(editTextSurname.getText().toString().trim().length() == 0) {
                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Mandatory))); // text to display
                    editTextSurname.requestFocus();
                    return;
                }
                else if(!radioButtonM.isChecked() && !radioButtonF.isChecked()) {
                    // The label stays red after the user picks a gender; it goes back to dark gray
                    // only when every check passes and the request is sent.
                    tvGender.setTextColor(Color.RED);

                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Mandatory) + ": " + getString(R.string.Gender))); // text to display
                    return;
                }
                else if(editTextEmail.getText().toString().trim().length() == 0) {
                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Mandatory))); // text to display
                    editTextEmail.requestFocus();
                    return;
                }
                else if(editTextPassword.getText().toString().trim().length() == 0) {
                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Mandatory))); // text to display
                    editTextPassword.requestFocus();
                    return;
                }
                else if(editTextConfirmPassword.getText().toString().trim().length() == 0) {
                    // Even without a return here, the else-if chain ends at this branch, so
                    // registration() is not called.
                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Mandatory))); // text to display
                    editTextConfirmPassword.requestFocus();
                } else if (!editTextConfirmPassword.getText().toString().contentEquals(editTextPassword.getText().toString())) {

                    SnackbarManager.show(Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED) // change background color
                            .textColor(Color.BLACK) // change text color
                            .text(getString(R.string.Password_mismatch))); // text to display
                    return;
                } else {

                    // Every check has passed, so any red from an earlier gender failure is cleared
                    // before the request is sent.
                    tvGender.setTextColor(Color.DKGRAY);

                    registration();
                }


            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        initActionBar();
        // Passes -1 to the listener each time the fragment starts, together with the action bar
        // setup above.
        mListener.showTab(-1);
    }

    /**
     * Assumes the host activity is a HomeActivity; the casts fail otherwise. Called from onStart,
     * so a new custom view replaces the old one on every start.
     */
    public void initActionBar() {

        ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false); //hide the icon
        actionBar.setDisplayShowCustomEnabled(true); //enable for custom view
        actionBar.setDisplayShowTitleEnabled(false); //disable the title

        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        // modify or manipulate the customView
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // Once set as the custom view, the bar sits inside the action bar's Toolbar. Its insets
        // are set to zero so the bar can fill the full width, and its background is styled
        // together with the title.
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView)customView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.Registration));
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        parent.setContentInsetsAbsolute(0,0);

        ImageButton imageButtonLeftMenu = (ImageButton)customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Back returns to the previous back-stack entry instead of going to a fixed
                // screen.
                fm.popBackStack();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton)customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE rather than GONE keeps the button's space in the layout. Its click handler is
        // empty, so it does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Sends the form as raw, untrimmed text; trimming was used only to check for empty fields. The
     * server, not this code, checks email format, birthday text and password rules.
     */
    private void registration() {

        String identity = CommonMethods.getStringFromDefaults(getActivity(), "identity");

        JsonObject req = new JsonObject();
        req.addProperty("firstName", editTextName.getText().toString());
        req.addProperty("lastName", editTextSurname.getText().toString());
        req.addProperty("email", editTextEmail.getText().toString());
        req.addProperty("password", editTextPassword.getText().toString());
        req.addProperty("passwordConfirmation", editTextConfirmPassword.getText().toString());
        req.addProperty("birthday", editTextDOB.getText().toString());
        req.addProperty("company", editTextCompany.getText().toString());
        req.addProperty("companyRole", editTextRole.getText().toString());
        // Joining with "" means a missing "identity" preference is sent as the text "null" instead
        // of leaving the property out.
        req.addProperty("deviceIdentity", "" + identity);
        // If both options were checked, the second addProperty replaces the first and "F" is sent;
        // if neither is, no gender property is sent, though validation requires one.
        if (radioButtonM.isChecked()) {
            req.addProperty("gender", "M");
        }
        if (radioButtonF.isChecked()) {
            req.addProperty("gender", "F");
        }

        // POSTs the JSON body to CommonMethods.URL plus "/register", with the expo code header,
        // and Ion parses the reply into a Registration through the TypeToken.
        Ion.with(this)
                .load("POST", CommonMethods.URL + "/register")
                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                .setJsonObjectBody(req)
                .as(new TypeToken<Registration>() {
                })
                .setCallback(new FutureCallback<Registration>() {
                    @Override
                    public void onCompleted(Exception e, Registration result) {

                        // On a network or parse error, or a null result, nothing is shown and the
                        // "skip" flag is left unchanged, so the user stays on the form.
                        if (e == null) {

                            if (result != null) {

                                // The server signals success with the status text "100"; any other
                                // status is treated as a rejection, and its message is shown in
                                // red on the form.
                                if (result.getStatus().equals("100")) {

                                    Message message = result.getMessage();
                                    if (message != null) {

                                        // The message has one text per language. "it" is checked
                                        // before "en", so a stored value containing both shows
                                        // Italian; a value containing neither shows nothing.
                                        // Either way the screen still changes below.
                                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                        if (language.contains("it")) {
                                            SnackbarManager.show(Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.WHITE) // change background color
                                                    .textColor(Color.BLACK) // change text color
                                                    .text(message.getIt())); // text to display
                                        } else if (language.contains("en")) {
                                            SnackbarManager.show(Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.WHITE) // change background color
                                                    .textColor(Color.BLACK) // change text color
                                                    .text(message.getEn())); // text to display
                                        }

                                    }

                                    // Success always moves to LoginFragment, even when no message
                                    // came back. The false flag passed here differs from the true
                                    // used for the privacy page.
                                    mListener.setContentFragment(new LoginFragment(), false);

                                } else {

                                    // On rejection the fragment stays, so the user can correct the
                                    // fields and confirm again.
                                    Message message = result.getMessage();
                                    if (message != null) {

                                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                        if (language.contains("it")) {
                                            SnackbarManager.show(Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.RED) // change background color
                                                    .textColor(Color.BLACK) // change text color
                                                    .text(message.getIt())); // text to display
                                        } else if (language.contains("en")) {
                                            SnackbarManager.show(Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.RED) // change background color
                                                    .textColor(Color.BLACK) // change text color
                                                    .text(message.getEn())); // text to display
                                        }

                                    }
                                }

                                // Runs for every non-null result, success or rejection, so "skip"
                                // is set to true after any answer from the server.
                                CommonMethods.writeToDefaults(getActivity(), "skip", true);
                            }

                        }
                    }
                });
    }
}
