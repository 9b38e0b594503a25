/*
 * Checks the information section against the server: a list of three titles, one entry's details
 * with image and action bar title, one entry that opens its url in the web view, and the list
 * again with every network disconnected. openInformation and listOf navigate and wait until
 * exactly three rows are laid out, and title and actionBarTitle read the texts shown.
 */
package it.dortevio.mobile.plast18.view.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.map.InterestsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the server's information list, an entry's details, an entry with a url in the web view, the list again offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InformationTest {

    @Test
    public void informationListDetailsWebviewAndOfflineCopy() {
        HomeActivity home = AppRun.start();
        ListView list = openInformation(home);
        assertEquals("opening hours", title(list, 0));
        assertEquals("how to get there", title(list, 1));
        assertEquals("privacy", title(list, 2));

        // getChildAt counts laid-out rows, which the fixed screen size of the class configuration
        // lets the list measure.
        list.getChildAt(0).performClick();
        InformationDetailsFragment details = AppRun.waitForContent(home, InformationDetailsFragment.class);
        assertEquals("From 29 May to 1 June 2018, 9:30 am - 6 pm",
                ((TextView) details.getView().findViewById(R.id.textViewDescription)).getText().toString().trim());
        // A set controller means the details started loading the entry's image.
        assertNotNull(((SimpleDraweeView) details.getView().findViewById(R.id.imageViewThumb)).getController());
        assertEquals("opening hours", actionBarTitle(home));

        home.onBackPressed();
        list = AppRun.waitFor(() -> listOf(home));
        list.getChildAt(2).performClick();
        WebviewFragment web = AppRun.waitForContent(home, WebviewFragment.class);
        // The shadow records the last url the web view was asked to load.
        assertEquals("http://fiera.example:8080/files/docs/privacy.html", shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("privacy", actionBarTitle(home));

        // offline: the list comes from the copy the last call left in information.json
        for (NetworkInfo network : ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // Leaving for the interests screen and coming back creates the information fragment again,
        // so the list loads with the networks down.
        AppRun.openMenu(home, "action_interessi");
        AppRun.waitForContent(home, InterestsFragment.class);
        list = openInformation(home);
        assertEquals("how to get there", title(list, 1));
    }

    private static ListView openInformation(HomeActivity home) {
        AppRun.openMenu(home, "action_informazioni");
        // The help overlay is tapped away before the list is read.
        AppRun.waitForContent(home, InformationFragment.class).getView().findViewById(R.id.relativeLayoutHelp).performClick(); // the help overlay
        assertEquals("information", actionBarTitle(home));
        return AppRun.waitFor(() -> listOf(home));
    }

    private static ListView listOf(HomeActivity home) {
        View view = AppRun.content(home) instanceof InformationFragment ? AppRun.content(home).getView() : null;
        ListView list = view == null ? null : (ListView) view.findViewById(R.id.listView);
        // Returns null until the information fragment shows exactly three laid-out rows, which
        // keeps waitFor polling.
        return list != null && list.getChildCount() == 3 ? list : null;
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textViewTitle)).getText().toString();
    }

    private static String actionBarTitle(HomeActivity home) {
        return ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle)).getText().toString();
    }
}
