/*
 * Shows the login screen. On activity creation it colours its views from stored preferences and
 * wires links to password recovery, registration and the exhibitor list. The login button checks
 * that both fields are filled, then sends the credentials as an HTTP Basic header in a POST to the
 * private endpoint through Ion. The response callback saves the token and credentials, sets the
 * skip flag and switches to the exhibitor list. All screen changes go through the inherited
 * mListener.
 */
package it.dortevio.mobile.plast18.view.registration;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsFragment;

import java.io.UnsupportedEncodingException;

public class LoginFragment extends BaseFragment {

    private SimpleDraweeView imageViewThumb;
    /**
     * Package-private fields read later by the login button listener and by login(), so they must
     * be assigned before either runs.
     */
    EditText editTextEmail;
    EditText editTextPassword;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes, but the views below are still
        // looked up again on every call.
        setRetainInstance(true);

        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        String strImage = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        // A null value means no background was stored, so the drawee keeps whatever its layout
        // sets.
        if(strImage != null) {
            Uri imageFromUrl = Uri.parse(strImage);
            imageViewThumb.setImageURI(imageFromUrl);
        }

        editTextEmail = (EditText) getView().findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) getView().findViewById(R.id.editTextPassword);

        String colorCode = CommonMethods.getStringFromDefaults(getActivity(), "colorCode");
        int textViewColor;
        if(colorCode != null) {
            // The stored string must be in a form Color.parseColor accepts, such as "#RRGGBB", or
            // the call throws IllegalArgumentException.
            textViewColor = Color.parseColor(colorCode);
        } else {
            textViewColor = Color.GRAY;
        }
        getView().findViewById(R.id.buttonLogin).setBackgroundColor(textViewColor);
        getView().findViewById(R.id.buttonRegister).setBackgroundColor(textViewColor);

        TextView textViewForgetPassword = ((TextView)getView().findViewById(R.id.textViewForgetPassword));
        // Passed through Html.fromHtml so the string resource can carry markup, such as an
        // underline, into the text view.
        textViewForgetPassword.setText(Html.fromHtml(getString(R.string.Did_you_forget_your_password)));
        getView().findViewById(R.id.textViewForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery and registration pass true, while the skip links and a
                // successful login pass false; what the flag does is decided by
                // setContentFragment.
                mListener.setContentFragment(new PasswordRecoveryFragment(), true);
            }
        });

        ((TextView)getView().findViewById(R.id.textViewSkip)).setTextColor(textViewColor);
        ((TextView)getView().findViewById(R.id.textViewSkip1)).setTextColor(textViewColor);
        getView().findViewById(R.id.textViewSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip flag is written before the screen changes, so it is already saved when
                // the exhibitor list opens.
                CommonMethods.writeToDefaults(getActivity(), "skip", true);
                mListener.setContentFragment(new ExhibitorsFragment(), false);
            }
        });

        getView().findViewById(R.id.textViewSkip1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.writeToDefaults(getActivity(), "skip", true);
                mListener.setContentFragment(new ExhibitorsFragment(), false);
            }
        });

        getView().findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setContentFragment(new RegistrationFragment(), true);
            }
        });

        getView().findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim applies only to this check: "   " counts as empty, but login() sends
                // the fields untrimmed.
                if(editTextEmail.getText().toString().trim().length() == 0 ) {
                    SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                            .color(Color.RED).textColor(Color.BLACK).text(getString(R.string.Mandatory)));
                    editTextEmail.requestFocus();
                } else if( editTextPassword.getText().toString().trim().length() == 0) {
                    SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                            .color(Color.RED).textColor(Color.BLACK).text(getString(R.string.Mandatory)));
                    editTextPassword.requestFocus();
                } else {
                    login();
                }
            }
        });
    }


    // region [ Life cycle ]

    @Override
    public void onStart() {
        super.onStart();
        initActionBar();
        // Passes -1 to showTab when the login screen starts.
        mListener.showTab(-1);
    }

    // endregion

    public void initActionBar(){
        ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false );
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // A new action bar view is inflated on every onStart and added to the reside menu's
        // ignored views before it becomes the custom view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(view);
        actionBar.setCustomView(view);
        // The Toolbar parent exists only after setCustomView has attached the view, so this lookup
        // must stay after that call.
        Toolbar parent = (Toolbar)view.getParent();

        TextView textViewTitle = ((TextView)view.findViewById(R.id.textViewTitle));
        textViewTitle.setText(getString(R.string.Login));
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Zero insets let the custom view span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);

        ImageButton imageButtonLeftMenu =(ImageButton)view.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);

        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity)getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu =(ImageButton)view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is hidden and its click handler does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void login() {

        // basic authentication
        String authentication = editTextEmail.getText().toString()+":" +editTextPassword.getText().toString();
        // If the UTF-8 conversion throws, this empty array is what gets encoded, giving just
        // "Basic " as the header value.
        byte[] data = new byte[0];

        try {
            data = authentication.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 output on one line so it fits in a header, for example "a:b"
        // becomes "Basic YTpi".
        String authenticationBase64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);

        // A missing identity is null, and the "" + identity concatenation below then sends the
        // text "null".
        String identity = CommonMethods.getStringFromDefaults(getActivity(), "identity");

        // Binding the request to this fragment through Ion.with(this) ties the callback to its
        // lifecycle. The callback then handles three outcomes: a failure, a result that carries
        // authctoken, and a result that lacks it.
        Ion.with(this)
                .load("POST", CommonMethods.URL + "/private")

                .setHeader("Cache-Control", "nocache")
                .setHeader("Content-Type", "application/json")
                .setHeader("Accept", "application/json")
                .setHeader("Authorization", authenticationBase64.toString().trim())
                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                .setHeader("deviceIdentity", "" + identity)
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // A null exception with a null result falls through both branches and does
                        // nothing.
                        if (e == null) {
                            if (result != null) {
                                // Logs at error level even though this is the success path.
                                Log.e("login", "*** result received");
                                JsonElement authctoken = result.get("authctoken");
                                if (authctoken != null) {
                                    // JsonElement.toString gives the JSON form, so a string token
                                    // is stored with its quotes, for example "abc" is saved as
                                    // "\"abc\"".
                                    CommonMethods.writeToDefaults(getActivity(), "authctoken", authctoken.toString());
                                    // The same Basic header sent here is saved, so later requests
                                    // can reuse it without asking for the password again.
                                    CommonMethods.writeToDefaults(getActivity(), "Authorization", authenticationBase64.toString().trim());
                                    CommonMethods.writeToDefaults(getActivity(), "skip", true);
                                    ((HomeActivity)getActivity()).refreshMenu();
                                    // The menu is refreshed first, so it reflects the logged-in
                                    // state when the exhibitor list opens.
                                    mListener.setContentFragment(new ExhibitorsFragment(), false);
                                } else {
                                    // With no authctoken in the response, only the skip flag is
                                    // set; no message appears and the screen stays on login.
                                    CommonMethods.writeToDefaults(getActivity(), "skip", true);
                                }
                            }
                        } else {
                            // On a request failure the skip flag is still set before the
                            // access-denied message is shown.
                            CommonMethods.writeToDefaults(getActivity(), "skip", true);
                            SnackbarManager.show(Snackbar.with(getActivity()).type(SnackbarType.MULTI_LINE)
                                    .color(Color.RED).textColor(Color.BLACK).text(getString(R.string.Acces_denied)));
                            Log.e("login", "*** exception: " + e.toString());
                        }
                    }
                });
    }
}
