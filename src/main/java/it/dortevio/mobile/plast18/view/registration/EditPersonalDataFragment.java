/*
 * Shows a screen where a signed-in user edits their profile and changes their password, with the
 * profile loaded from and saved to a token-authenticated HTTP backend. onActivityCreated binds the
 * views, sets up two forms and the avatar tap, then calls getProfile, whose callback fills the
 * form fields asynchronously. The first confirm button validates name, surname and email and calls
 * updateProfile without an image. The avatar tap starts the camera, and onActivityResult encodes
 * the captured picture and calls updateProfile with it. The second confirm button validates the
 * three password fields and calls updatePassword. Every request shows the progress dialog first
 * and closes it in its callback.
 */
package it.dortevio.mobile.plast18.view.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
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
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.registration.Message;
import it.dortevio.mobile.plast18.models.registration.Person;
import it.dortevio.mobile.plast18.models.registration.Registration;
import it.dortevio.mobile.plast18.models.registration.User;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Views are looked up once in onActivityCreated and read again by the click listeners and the
 * request builders, so those fields must be bound before any request or click can run.
 */
public class EditPersonalDataFragment extends BaseFragment {

    /**
     * The request methods read these fields as the source of truth, and getProfile's callback
     * overwrites them, so anything typed before that callback runs is replaced by the server
     * values.
     */
    EditText editTextName, editTextSurname, editTextDOB, editTextEmail, editTextCompany, editTextRole, editTextCurrentPassword, editTextNewPassword,
            editTextConfirmPassword ;
    /**
     * Gender is read from these two buttons only. When neither is checked, updateProfile sends no
     * gender key.
     */
    RadioButton radioButtonM, radioButtonF;

    /**
     * Shows the avatar from the profile URL or the freshly captured file. Tapping it starts the
     * camera.
     */
    private SimpleDraweeView imageViewAvatar;
    String imageEncoded = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_data, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so the fields survive a
        // rotation, but onActivityCreated still runs again and rebinds them and calls getProfile
        // again.
        setRetainInstance(true);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        imageViewAvatar = (SimpleDraweeView)getView().findViewById(R.id.imageViewAvatar);
        editTextName = (EditText)getView().findViewById(R.id.editTextName);
        editTextSurname = (EditText)getView().findViewById(R.id.editTextSurname);
        editTextDOB = (EditText)getView().findViewById(R.id.editTextDOB);
        editTextEmail = (EditText)getView().findViewById(R.id.editTextEmail);
        editTextCurrentPassword = (EditText)getView().findViewById(R.id.editTextCurrentPassword);
        editTextConfirmPassword = (EditText)getView().findViewById(R.id.editTextConfirmPassword);
        editTextNewPassword = (EditText)getView().findViewById(R.id.editTextNewPassword);
        editTextCompany = (EditText)getView().findViewById(R.id.editTextCompany);
        editTextRole = (EditText)getView().findViewById(R.id.editTextRole);
        radioButtonM = (RadioButton)getView().findViewById(R.id.radioButtonM);
        radioButtonF = (RadioButton)getView().findViewById(R.id.radioButtonF);

        // Both confirm buttons share a color stored in defaults. When the key is missing they stay
        // gray. A stored value Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        String backgroundColorName = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int backgroundColor = Color.GRAY;
        if (backgroundColorName != null){
            backgroundColor = Color.parseColor(backgroundColorName);
        }
        getView().findViewById(R.id.buttonConfirm).setBackgroundColor(backgroundColor);
        getView().findViewById(R.id.buttonConfirm2).setBackgroundColor(backgroundColor);


        TextView textViewForgotPassword = (TextView)getView().findViewById(R.id.textViewFindMore);
        // Html.fromHtml turns the markup inside the string resource into styled text.
        textViewForgotPassword.setText(Html.fromHtml(getString(R.string.Find_out_more_click_here)));

        // Fields are checked in the order name, surname, email. Only the first empty one gets the
        // snackbar and focus. Text is trimmed first, so a field holding only spaces counts as
        // empty.
        getView().findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextName.getText().toString().trim().length() == 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Mandatory));
                    SnackbarManager.show(snackbar);
                    editTextName.requestFocus();
                } else if (editTextSurname.getText().toString().trim().length() == 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Mandatory));
                    SnackbarManager.show(snackbar);
                    editTextSurname.requestFocus();
                } else if (editTextEmail.getText().toString().trim().length() == 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Mandatory));
                    SnackbarManager.show(snackbar);
                    editTextEmail.requestFocus();
                } else {
                    // Passing null selects the branch of updateProfile that sends deviceIdentity
                    // and leaves out avatarImg.
                    updateProfile(null);
                }
            }
        });

        // Each password field must be non-empty after trimming before the match is tested, so an
        // empty form reports Mandatory rather than a mismatch.
        getView().findViewById(R.id.buttonConfirm2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextCurrentPassword.getText().toString().trim().length() == 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Mandatory));
                    SnackbarManager.show(snackbar);
                    editTextCurrentPassword.requestFocus();
                } else if (editTextNewPassword.getText().toString().trim().length() == 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Mandatory));
                    SnackbarManager.show(snackbar);
                    editTextNewPassword.requestFocus();
                } else if (editTextConfirmPassword.getText().toString().trim().length() == 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Mandatory));
                    SnackbarManager.show(snackbar);
                    editTextConfirmPassword.requestFocus();
                } else if (!editTextConfirmPassword.getText().toString().contentEquals(editTextNewPassword.getText().toString())) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .color(Color.RED)
                            .textColor(Color.BLACK)
                            .text(getString(R.string.Password_mismatch));
                    SnackbarManager.show(snackbar);
                } else {
                    updatePassword();
                }
            }
        });

        // Called after both forms are wired, so the fields exist when the asynchronous callback
        // writes into them.
        getProfile();

        // EXTRA_OUTPUT makes the camera app write the full-size picture to avatar.png in the cache
        // directory instead of returning it in the result intent, and onActivityResult reads that
        // same path.
        imageViewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(StorageUtils.getCacheDirectory(getActivity()), "/" + "avatar" + ".png")));
                // This request code must match the one tested in onActivityResult, or the capture
                // result is ignored.
                startActivityForResult(intent, 101);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture returns a code other than RESULT_OK, so the avatar and the
        // profile stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // The decoding, compression and upload start all happen inside this Runnable on
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            // Builds the same path the capture intent wrote to, because
                            // "/avatar.png" equals "/" + "avatar" + ".png".
                            File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/avatar.png");
                            // The return value is treated as a file path and used for both the
                            // preview and the upload below, so the image shown is the image sent.
                            String fileCrop = CommonMethods.decodeFile(getActivity(), file.getAbsolutePath(), 300, 300, "avatar");
                            Uri uri = Uri.parse("file://" + fileCrop);
                            imageViewAvatar.setImageURI(uri);

                            // BitmapFactory.decodeFile returns null when the file cannot be
                            // decoded, and the compress call then throws, which the catch below
                            // absorbs after the preview has already been set.
                            Bitmap bm = BitmapFactory.decodeFile(fileCrop);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG at quality 100 goes into an in-memory buffer, and its bytes are
                            // Base64-encoded next. Base64.DEFAULT inserts line breaks into the
                            // output.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                            byte[] b = baos.toByteArray();

                            String ImageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
                            // A non-null image selects the branch of updateProfile that adds
                            // avatarImg and sends the current form fields along with it.
                            updateProfile(ImageEncoded);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Only logs whether the camera returned an intent, and the result handling above does
            // not depend on it.
            if (data != null){
                Log.e(getTag(), "not null");
            }
        }
    }


    /**
     * The action bar is rebuilt on every start, so returning to this fragment restores its title
     * and buttons after another fragment changed them.
     */
    @Override
    public void onStart() {
        super.onStart();

        initActionBar();
        mListener.showTab(-1);
    }


    /**
     * The host must be HomeActivity, because both the support action bar and the side menu are
     * taken from it by cast.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // A new custom view is inflated on each call and registered with the side menu as an
        // ignored view before it is installed in the action bar.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.edi_personal_data));

        // Closes the soft keyboard first, so it does not stay over the opened side menu.
        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                // open the side menu from the left
                ((HomeActivity)getActivity()).getResideMenu().openMenu(0);
            }
        });

        // INVISIBLE hides the help button but keeps its space in the layout. Its listener does
        // nothing.
        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Loads the signed-in user's profile and copies it into the form. The stored token is trimmed
     * and stripped of double quotes before use, so a stored "\"abc\" " becomes the header value
     * Token abc. The JSON reply is parsed into User. On success the progress dialog closes with
     * false. A null user or person leaves the fields as they are. On any exception the dialog
     * closes with true and the fragment is replaced by LoginFragment.
     */
    private void getProfile() {
        showProgressDialog();
        Log.e("login", "*** authctoken loaded");
        Ion.with(this)
                .load("GET", CommonMethods.URL +  "/private/person/")
                .setHeader("Cache-Control", "nocache")
                .setHeader("Content-Type", "application/json")
                .setHeader("Accept", "application/json")
                .setHeader("WWW-Authenticate", "Token")
                .setHeader("Authorization", "Token " + CommonMethods.getStringFromDefaults(getActivity(), "authctoken").trim().replace("\"",""))
                .as(new TypeToken<User>() {})
                .setCallback(new FutureCallback<User>() {
                    @Override
                    public void onCompleted(Exception e, User user) {
                        if (e == null) {
                            if (user != null) {
                                Person person = user.getPerson();
                                if (person != null) {
                                    editTextName.setText(person.getFirstName());
                                    editTextSurname.setText(person.getLastName());
                                    editTextDOB.setText(person.getBirthday());
                                    editTextEmail.setText(person.getEmail());
                                    editTextCompany.setText(person.getCompany());
                                    editTextRole.setText(person.getCompanyRole());
                                    if (person.getGender() != null){
                                        // Only the lower-cased text is compared with "m" and "f".
                                        // The longer words are compared against the value as
                                        // returned. For example, "M" becomes "m" and checks the M
                                        // button, and "female" matches the second test and checks
                                        // F.
                                        String gender = person.getGender().toString().toLowerCase(Locale.getDefault());
                                        if (gender.equals("m") || person.getGender().equals("male") || person.getGender().equals("uomo")) {
                                            radioButtonM.setChecked(true);
                                        }
                                        if (gender.equals("f") || person.getGender().equals("female")|| person.getGender().equals("donna")) {
                                            radioButtonF.setChecked(true);
                                        }
                                    }

                                    // A null avatar string leaves the view unchanged, and any
                                    // other string is parsed as a URI and handed to the view to
                                    // load.
                                    String avatarImg =  person.getAvatarImg();
                                    if (avatarImg != null) {
                                        Uri uri = Uri.parse(avatarImg);
                                        imageViewAvatar.setImageURI(uri);
                                    }

                                }

                            }
                            closeProgressDialog(false);
                        } else {
                            closeProgressDialog(true);
                            Log.e("login", "*** exception: " + e.toString());
                            mListener.setContentFragment(new LoginFragment(), true);
                        }
                    }
                });
    }

    /**
     * Builds the update body from the current form text. With an image it adds avatarImg and omits
     * deviceIdentity, and with null it adds deviceIdentity "Android" and no avatar. Gender is
     * added only for a checked button. If both were checked, the F value replaces M because
     * addProperty overwrites an existing key. The reply is parsed into Registration. The dialog
     * closes with false on any parsed reply and with true on an exception, which is only logged.
     * Unlike getProfile, the user stays on this screen.
     */
    private void updateProfile(String image) {
        showProgressDialog();
        Log.e("login", "*** authctoken loaded");
        JsonObject jsonObject = new JsonObject();
        if (image != null) {
            jsonObject.addProperty("firstName", editTextName.getText().toString());
            jsonObject.addProperty("lastName", editTextSurname.getText().toString());
            jsonObject.addProperty("email", editTextEmail.getText().toString());
            jsonObject.addProperty("birthday", editTextDOB.getText().toString());
            jsonObject.addProperty("company", editTextCompany.getText().toString());
            jsonObject.addProperty("companyRole", editTextRole.getText().toString());
            if (radioButtonM.isChecked()) {
                jsonObject.addProperty("gender", "M");
            }
            if (radioButtonF.isChecked()) {
                jsonObject.addProperty("gender", "F");
            }
            jsonObject.addProperty("avatarImg", image);
        } else {
            jsonObject.addProperty("firstName", editTextName.getText().toString());
            jsonObject.addProperty("lastName", editTextSurname.getText().toString());
            jsonObject.addProperty("email", editTextEmail.getText().toString());
            jsonObject.addProperty("birthday", editTextDOB.getText().toString());
            jsonObject.addProperty("company", editTextCompany.getText().toString());
            jsonObject.addProperty("companyRole", editTextRole.getText().toString());
            jsonObject.addProperty("deviceIdentity", "Android");
            if (radioButtonM.isChecked()) {
                jsonObject.addProperty("gender", "M");
            }
            if (radioButtonF.isChecked()) {
                jsonObject.addProperty("gender", "F");
            }
        }

        // Uses the same header set as getProfile, including the cleaned token, so all three
        // requests authenticate the same way.
        Ion.with(this)
                .load("POST", CommonMethods.URL +  "/private/updateuser")
                .setHeader("Cache-Control", "nocache")
                .setHeader("Content-Type", "application/json")
                .setHeader("Accept", "application/json")
                .setHeader("WWW-Authenticate", "Token")
                .setHeader("Authorization", "Token " + CommonMethods.getStringFromDefaults(getActivity(), "authctoken").trim().replace("\"",""))
                .setJsonObjectBody(jsonObject)
                .as(new TypeToken<Registration>() {})
                .setCallback(new FutureCallback<Registration>() {
                    @Override
                    public void onCompleted(Exception e, Registration registration) {
                        if (e == null) {
                            // Status "200" shows the server message on white, and any other status
                            // shows it on red. The language is matched by substring, testing "it"
                            // before "en". A value such as "it_IT" shows the Italian text, and a
                            // language containing neither shows nothing.
                            if (registration.getStatus().equals("200")) {
                                Message m = registration.getMessage();
                                if (m != null) {
                                    String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                    if (language.contains("it")) {
                                        Snackbar snackbar = Snackbar.with(getActivity())
                                                .type(SnackbarType.MULTI_LINE)
                                                .color(Color.WHITE)
                                                .textColor(Color.BLACK)
                                                .text(m.getIt());
                                        SnackbarManager.show(snackbar);
                                    } else if (language.contains("en")) {
                                        Snackbar snackbar = Snackbar.with(getActivity())
                                                .type(SnackbarType.MULTI_LINE)
                                                .color(Color.WHITE)
                                                .textColor(Color.BLACK)
                                                .text(m.getEn());
                                        SnackbarManager.show(snackbar);
                                    }
                                }
                            } else {
                                Message m = registration.getMessage();
                                if (m != null) {
                                    String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                    if (language.contains("it")) {
                                        Snackbar snackbar = Snackbar.with(getActivity())
                                                .type(SnackbarType.MULTI_LINE)
                                                .color(Color.RED)
                                                .textColor(Color.BLACK)
                                                .text(m.getIt());
                                        SnackbarManager.show(snackbar);
                                    } else if (language.contains("en")) {
                                        Snackbar snackbar = Snackbar.with(getActivity())
                                                .type(SnackbarType.MULTI_LINE)
                                                .color(Color.RED)
                                                .textColor(Color.BLACK)
                                                .text(m.getEn());
                                        SnackbarManager.show(snackbar);
                                    }
                                }

                            }
                            // Reached for both the success and the error status, so the dialog
                            // closes the same way whichever message was shown.
                            closeProgressDialog(false);
                        } else {
                            closeProgressDialog(true);
                            Log.e("login", "*** updateProfile exception: " + e.toString());
                        }
                    }
                });

    }

    /**
     * Sends the three password fields exactly as typed, untrimmed, and parses the reply into
     * Registration. Status "100" shows the message on white and then replaces this screen with
     * ExhibitorsFragment. Any other status shows it on red and keeps the form.
     */
    private void updatePassword() {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("currentPassword", editTextCurrentPassword.getText().toString());
        jsonObject.addProperty("password", editTextNewPassword.getText().toString());
        jsonObject.addProperty("confirmPassword", editTextConfirmPassword.getText().toString());

        Ion.with(this)
                .load("POST", CommonMethods.URL +  "/private/updatepassword")
                .setHeader("Cache-Control", "nocache")
                .setHeader("Content-Type", "application/json")
                .setHeader("Accept", "application/json")
                .setHeader("WWW-Authenticate", "Token")
                .setHeader("Authorization", "Token " + CommonMethods.getStringFromDefaults(getActivity(), "authctoken").trim().replace("\"",""))
                .setJsonObjectBody(jsonObject)
                .as(new TypeToken<Registration>() {})
                .setCallback(new FutureCallback<Registration>() {
                    @Override
                    public void onCompleted(Exception e, Registration registration) {
                        if (e == null) {
                            // A null reply skips all messages and navigation, but the dialog is
                            // still closed with false below.
                            Log.e(getTag(), "*** get updatePassword: " + registration);
                            if (registration != null) {
                                // This branch tests the string "100", while updateProfile tests
                                // "200", so each method follows its own status value.
                                if (registration.getStatus().equals("100")) {
                                    Message m = registration.getMessage();
                                    if (m != null) {
                                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                        if (language.contains("it")) {
                                            Snackbar snackbar = Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.WHITE)
                                                    .textColor(Color.BLACK)
                                                    .text(m.getIt());
                                            SnackbarManager.show(snackbar);
                                        } else if (language.contains("en")) {
                                            Snackbar snackbar = Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.WHITE)
                                                    .textColor(Color.BLACK)
                                                    .text(m.getEn());
                                            SnackbarManager.show(snackbar);
                                        }
                                    }
                                    // Navigation happens after the snackbar is queued, and
                                    // ExhibitorsFragment replaces this screen only in the "100"
                                    // branch.
                                    mListener.setContentFragment(new ExhibitorsFragment(), false);
                                } else {
                                    Message m = registration.getMessage();
                                    if (m != null) {
                                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                        if (language.contains("it")) {
                                            Snackbar snackbar = Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.RED)
                                                    .textColor(Color.BLACK)
                                                    .text(m.getIt());
                                            SnackbarManager.show(snackbar);
                                        } else if (language.contains("en")) {
                                            Snackbar snackbar = Snackbar.with(getActivity())
                                                    .type(SnackbarType.MULTI_LINE)
                                                    .color(Color.RED)
                                                    .textColor(Color.BLACK)
                                                    .text(m.getEn());
                                            SnackbarManager.show(snackbar);
                                        }
                                    }
                                }
                            }
                            closeProgressDialog(false);
                        } else {
                            // On a network or parse exception the dialog closes with true, the
                            // error is logged, and the user stays on the form with what they
                            // typed.
                            closeProgressDialog(true);
                            Log.e(getTag(), "*** updatePassword exception: " + e.toString());
                        }
                    }
                });

    }

}
