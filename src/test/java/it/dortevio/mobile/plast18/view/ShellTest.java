/*
 * Tests the home shell through AppRun. The language entry toggles the stored "language" default
 * between en and it and relabels the side menu. Later restarts of TestApp first register with GCM
 * and then send the registration id, which FairServer records against the saved identity.
 */
package it.dortevio.mobile.plast18.view;

import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.TestApp;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.view.registration.LoginFragment;
import server.FairServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 (language switch) and 4 (push registration). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Reads an entry's label from its second child, taken as a TextView. It returns null when no
     * entry has that action, which waitFor treats as not yet.
     */
    private static String label(HomeActivity home, String action) {
        View entry = AppRun.menuEntry(home, action);
        return entry == null ? null : String.valueOf(((TextView) ((android.view.ViewGroup) entry).getChildAt(1)).getText());
    }

    @Test
    public void languageEntrySwitchesBetweenEnglishAndItalianAndRebuildsTheMenu() {
        final HomeActivity home = AppRun.start();
        assertEquals("en", CommonMethods.getStringFromDefaults(home, "language"));
        assertEquals("Exhibitors", label(home, "action_espositori"));

        AppRun.openMenu(home, "action_lingua");
        assertEquals("it", CommonMethods.getStringFromDefaults(home, "language"));
        // The menu is rebuilt asynchronously, so the label is awaited; the wait returns the string
        // itself so the assert shows it.
        assertEquals("Espositori", AppRun.waitFor(() -> "Espositori".equals(label(home, "action_espositori")) ? "Espositori" : null));
        assertEquals("English", label(home, "action_lingua"));
        AppRun.waitFor(() -> { // the first entry opened again: the login screen, in Italian
            View login = AppRun.content(home) instanceof LoginFragment ? AppRun.content(home).getView() : null;
            return login != null && "Accedi Registrati".equals(((TextView) login.findViewById(R.id.buttonLogin)).getText() + " "
                    + ((TextView) login.findViewById(R.id.buttonRegister)).getText());
        });

        // A second tap toggles back to English.
        AppRun.openMenu(home, "action_lingua");
        assertEquals("en", CommonMethods.getStringFromDefaults(home, "language"));
        AppRun.waitFor(() -> "Exhibitors".equals(label(home, "action_espositori")));
    }

    @Test
    public void laterStartsRegisterForPushThenSendTheTokenWithTheIdentity() {
        AppRun.start();
        final TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        // The identity appears in defaults only after the first start's exchange with the server,
        // hence the wait.
        final String identity = AppRun.waitFor(() -> CommonMethods.getStringFromDefaults(app, "identity"));
        assertFalse(GCMRegistrar.isRegistered(app));

        app.restart(); // second start: registers with the push service
        assertTrue(GCMRegistrar.isRegistered(app));
        // Registered but not yet sent: the server still holds an empty token for this identity.
        assertEquals("", FairServer.pushToken(identity));

        app.restart(); // a later start: BEACONS/enablePush with the registration id
        String token = GCMRegistrar.getRegistrationId(app);
        // The token is sent in the background, so the server's value is polled until it matches.
        assertEquals(token, AppRun.waitFor(() -> token.equals(FairServer.pushToken(identity)) ? token : null));
    }
}
