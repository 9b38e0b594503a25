/*
 * Drives the account flows through the real HomeActivity under Robolectric, checking the server as
 * well as the screen: registration with form validation, skip and login with automatic re-login at
 * the next start, logout, password recovery, and profile editing with a camera avatar and a
 * password change. Each test starts the app with AppRun.start, then clicks and types into the
 * fragment that AppRun.waitForContent hands back. After each click it waits for the expected
 * snackbar text, a stored preference or a menu entry. The helpers at the bottom keep that order:
 * act, let the main looper idle, then wait for the result. The person helper reads the account
 * straight from the server's private person endpoint with the app's token, so server-side effects
 * are checked and not just the UI.
 */
package it.dortevio.mobile.plast18.view.registration;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Address of the account the server already knows, with password "secret" and first name
     * "Mario", as the login and profile tests rely on.
     */
    static final String EMAIL = "test@plast18.example";

    @Test
    public void registerChecksTheFormAndCreatesTheAccount() {
        HomeActivity home = AppRun.start();
        click(AppRun.waitForContent(home, LoginFragment.class), R.id.buttonRegister);
        RegistrationFragment form = AppRun.waitForContent(home, RegistrationFragment.class);
        // An empty form gets only the generic "mandatory" message. Once the names are filled in,
        // the message names the missing gender field.
        click(form, R.id.buttonConfirm);
        waitSnack(home.getString(R.string.Mandatory));
        type(form, R.id.editTextName, "Anna");
        type(form, R.id.editTextSurname, "Rossi");
        click(form, R.id.buttonConfirm);
        waitSnack(home.getString(R.string.Mandatory) + ": " + home.getString(R.string.Gender));
        click(form, R.id.radioButtonF);
        type(form, R.id.editTextEmail, EMAIL);
        type(form, R.id.editTextPassword, "pw1");
        type(form, R.id.editTextConfirmPassword, "pw2");
        click(form, R.id.buttonConfirm);
        waitSnack(home.getString(R.string.Password_mismatch));
        type(form, R.id.editTextConfirmPassword, "pw1");
        click(form, R.id.buttonConfirm);
        // EMAIL already belongs to the seeded account, so the server rejects it and the form stays
        // open with every field kept. Only the address is changed before the next confirm.
        waitSnack("Email already registered");
        assertTrue(AppRun.content(home) instanceof RegistrationFragment);

        type(form, R.id.editTextEmail, "anna@plast18.example");
        click(form, R.id.buttonConfirm);
        waitSnack("Registration completed: you can now log in");
        login(home, "anna@plast18.example", "pw1");
        AppRun.waitForContent(home, ExhibitorsFragment.class);
    }

    @Test
    public void skipLoginAutomaticLoginAtTheNextStartAndLogout() throws Exception {
        HomeActivity home = AppRun.start();
        click(AppRun.waitForContent(home, LoginFragment.class), R.id.textViewSkip);
        AppRun.waitForContent(home, ExhibitorsFragment.class);
        // Skipping stores a "skip" flag in the defaults.
        assertTrue(CommonMethods.getBooleanFromDefaults(home, "skip"));

        AppRun.openMenu(home, "action_login");
        login(home, EMAIL, "wrong");
        waitSnack(home.getString(R.string.Acces_denied));
        // Neither the token nor the credentials may be written for a refused login.
        assertNull(pref(home, "authctoken"));
        assertNull(pref(home, "Authorization")); // refused credentials are not kept

        login(home, EMAIL, "secret");
        // The token is kept so the check after the restart can tell a new token from a reused one.
        final String token = AppRun.waitFor(() -> pref(home, "authctoken"));
        menuRebuilt(home, "action_logout");
        assertNotNull(AppRun.menuEntry(home, "action_profile"));
        assertNull(AppRun.menuEntry(home, "action_login"));
        // The saved credentials are a Basic header, which the next start uses to log in again.
        assertTrue(pref(home, "Authorization").startsWith("Basic "));

        // the server forgets its tokens; the next start logs in again with the saved credentials
        final HomeActivity again = AppRun.start();
        // A token different from the earlier one shows that the second start really logged in
        // again. A token merely read back from storage would not pass.
        AppRun.waitFor(() -> pref(again, "authctoken") != null && !token.equals(pref(again, "authctoken")));
        assertEquals("Mario", person(again).get("firstName").getAsString());

        // An exhibitor is stored locally before logout so the test can check that logout empties
        // the local database.
        Exibitor saved = new Exibitor();
        saved.setId("1");
        DatabaseManager.getInstance().addExibitor(saved);
        AppRun.waitFor(() -> AppRun.menuEntry(again, "action_logout"));
        AppRun.openMenu(again, "action_logout");
        AppRun.waitFor(() -> AppRun.menuEntry(again, "action_login"));
        assertNull(pref(again, "authctoken"));
        assertNull(pref(again, "Authorization"));
        assertNull(AppRun.menuEntry(again, "action_profile"));
        assertTrue(DatabaseManager.getInstance().getAllExibitor().isEmpty());
    }

    @Test
    public void passwordRecoveryForKnownAndUnknownEmail() {
        HomeActivity home = AppRun.start();
        click(AppRun.waitForContent(home, LoginFragment.class), R.id.textViewForgetPassword);
        PasswordRecoveryFragment recovery = AppRun.waitForContent(home, PasswordRecoveryFragment.class);
        type(recovery, R.id.editTextEmail, "nobody@plast18.example");
        click(recovery, R.id.buttonConfirm);
        waitSnack("Email not registered");
        assertTrue(AppRun.content(home) instanceof PasswordRecoveryFragment);
        type(recovery, R.id.editTextEmail, EMAIL);
        click(recovery, R.id.buttonConfirm);
        waitSnack("We sent you an email to reset your password");
        AppRun.waitForContent(home, ExhibitorsFragment.class);
    }

    @Test
    public void editPersonalDataWithCameraAvatarAndChangePassword() throws Exception {
        final HomeActivity home = AppRun.start();
        login(home, EMAIL, "secret");
        menuRebuilt(home, "action_profile");
        AppRun.openMenu(home, "action_profile");
        final EditPersonalDataFragment edit = AppRun.waitForContent(home, EditPersonalDataFragment.class);
        AppRun.waitFor(() -> "Mario".equals(field(edit, R.id.editTextName).getText().toString()));
        assertEquals("Visitatori Associati S.r.l.", field(edit, R.id.editTextCompany).getText().toString());

        type(edit, R.id.editTextName, "Maria");
        click(edit, R.id.radioButtonF);
        click(edit, R.id.buttonConfirm);
        waitSnack("Personal data updated");
        assertEquals("F", person(home).get("gender").getAsString());

        // Registers MediaScanner as the media provider. This must happen before the avatar click,
        // because building the camera intent asks that provider for a content URI.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(edit, R.id.imageViewAvatar);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app chose this output file itself. The test writes a small real PNG there, as the
        // camera would.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers a RESULT_OK camera result. The app then reads the file it named and uploads it.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        JsonObject person = AppRun.waitFor(() -> { // the account starts with "avatarImg": null, which the server writes out
            JsonObject p = person(home);
            return p.has("avatarImg") && !p.get("avatarImg").isJsonNull() ? p : null;
        });
        // A stored upload path shows the image reached the server. The name change from the same
        // form is also still in place.
        assertTrue(person.get("avatarImg").getAsString().contains("/files/upload/avatar_"));
        assertEquals("Maria", person.get("firstName").getAsString());

        // The wrong current password must be refused before the correct one is tried.
        type(edit, R.id.editTextCurrentPassword, "wrong");
        type(edit, R.id.editTextNewPassword, "nuova");
        type(edit, R.id.editTextConfirmPassword, "nuova");
        click(edit, R.id.buttonConfirm2);
        waitSnack("Wrong current password");
        type(edit, R.id.editTextCurrentPassword, "secret");
        click(edit, R.id.buttonConfirm2);
        waitSnack("Password updated");
        AppRun.waitForContent(home, ExhibitorsFragment.class);

        AppRun.openMenu(home, "action_logout");
        menuRebuilt(home, "action_login");
        AppRun.openMenu(home, "action_login");
        // After the change the old password is refused, no token is stored, and only the new one
        // logs in.
        login(home, EMAIL, "secret");
        waitSnack(home.getString(R.string.Acces_denied));
        assertNull(pref(home, "authctoken"));
        login(home, EMAIL, "nuova");
        AppRun.waitFor(() -> pref(home, "authctoken"));
    }

    /** The device's media provider as far as the platform's file:// -> content:// step of a camera intent needs it. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call by returning the given path as a file URI under EXTRA_STREAM. The
         * method name and extras are ignored.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded. The remaining methods are empty stubs that
         * no step here uses.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Waits for the login screen first, so the caller must have reached it, either as the start
     * screen or through the login menu entry.
     */
    private static void login(HomeActivity home, String email, String password) {
        LoginFragment login = AppRun.waitForContent(home, LoginFragment.class);
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.buttonLogin);
    }

    /** After login/logout the menu is rebuilt and its first entry reopens (from category.json, off the main thread): let that land. */
    private static void menuRebuilt(HomeActivity home, String entry) {
        // Waits until the entry exists, then lets a further 2000 ms pass. The clock check runs
        // inside AppRun.waitFor rather than blocking, so background work can finish in the
        // meantime.
        AppRun.waitFor(() -> AppRun.menuEntry(home, entry));
        long end = System.currentTimeMillis() + 2000;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static EditText field(Fragment f, int id) {
        // Throws if the view is not an EditText, or if the fragment has no view yet.
        return (EditText) f.getView().findViewById(id);
    }

    private static void type(Fragment f, int id, String text) {
        field(f, id).setText(text);
    }

    private static void click(Fragment f, int id) {
        // Idling after the click runs the work the click posted before the test goes on.
        f.getView().findViewById(id).performClick();
        AppRun.idle();
    }

    /**
     * The assertNull checks rely on this returning null once a key has been removed.
     */
    private static String pref(HomeActivity home, String key) {
        return CommonMethods.getStringFromDefaults(home, key);
    }

    /**
     * Matches the whole text exactly. String.valueOf turns the snackbar's CharSequence into a
     * String for the compare.
     */
    private static void waitSnack(final String text) {
        AppRun.waitFor(() -> {
            Snackbar s = SnackbarManager.getCurrentSnackbar();
            return s != null && text.equals(String.valueOf(s.getText()));
        });
        // Dismissing it stops a later wait for the same text from matching a snackbar still on
        // screen.
        SnackbarManager.dismiss();
        AppRun.idle();
    }

    /** The account as the server keeps it, read with the app's current token. */
    private static JsonObject person(HomeActivity home) throws Exception {
        // Fails with a NullPointerException if no token is stored, since replace is called on the
        // value.
        HttpURLConnection c = (HttpURLConnection) new URL(CommonMethods.URL + "/private/person/").openConnection();
        // The token is stored with JSON quotes around it. They are stripped before it goes into
        // the "Token" header.
        c.setRequestProperty("Authorization", "Token " + pref(home, "authctoken").replace("\"", ""));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("person");
        }
    }
}
