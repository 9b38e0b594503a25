/*
 * Starts the app on a 360x640 dp screen and checks the first screen: login content, five side-menu
 * actions, the colorCode default, and cached category and map JSON files. It then prints the
 * title, the menu labels and the visible screen texts collected by texts. Finally it saves PNG
 * snapshots of the window, first closed and then with the side menu open.
 */
package it.dortevio.mobile.plast18.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.view.registration.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1, and the app's start command (README): prints what the first screen shows and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    @Test
    public void startReachesHomeWithTheServersMenuAndLoginFirst() throws Exception {
        final HomeActivity home = AppRun.start();
        AppRun.waitForContent(home, LoginFragment.class);
        // Each action must have a side-menu entry; the action name is the assertion message, so a
        // missing one is named.
        for (String action : new String[]{"action_espositori", "action_eventi", "action_visita", "action_mappa", "action_lingua"}) {
            assertNotNull(action, AppRun.menuEntry(home, action));
        }
        assertEquals("#0A4D8C", AppRun.waitFor(() -> CommonMethods.getStringFromDefaults(home, "colorCode")));
        File cache = StorageUtils.getCacheDirectory(home);
        // Both files must exist and have content. length() is 0 for a missing file, so the wait
        // covers both creating and writing them.
        assertTrue(AppRun.waitFor(() -> new File(cache, "category.json").length() > 0 && new File(cache, "map.json").length() > 0));

        TextView title = (TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle);
        System.out.println("Title: " + title.getText());
        StringBuilder menu = new StringBuilder();
        texts(home.getWindow().getDecorView(), menu, true);
        System.out.println("Menu entries: " + menu);
        StringBuilder screen = new StringBuilder();
        texts(AppRun.content(home).getView(), screen, false);
        System.out.println("Screen: " + screen);
        View decor = home.getWindow().getDecorView();
        save(AppRun.snapshot(decor), "target/start.png");

        // the side menu on the server's menuBackground picture (dark), its labels in menu_text (white): target/menu.png
        home.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
        // The open animation is waited out by sampling a pixel 4 px from the bottom-left corner
        // until its luminance drops under 0.2, meaning the dark menu background shows.
        Bitmap menuShown = AppRun.waitFor(() -> {
            Bitmap b = AppRun.snapshot(decor);
            return Color.luminance(b.getPixel(4, decor.getHeight() - 4)) < 0.2f ? b : null;
        });
        save(menuShown, "target/menu.png");
    }

    /**
     * Writes the bitmap as PNG; try-with-resources closes the stream even if compress throws.
     */
    private static void save(Bitmap bitmap, String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * With menuOnly, collects every TextView whose parent has a tag, shown or not. Otherwise it
     * collects only shown TextViews and skips hidden groups entirely.
     */
    private static void texts(View view, StringBuilder out, boolean menuOnly) {
        if (view instanceof TextView && (menuOnly || view.isShown()) && (!menuOnly || view.getParent() instanceof View && ((View) view.getParent()).getTag() != null)) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup && (menuOnly || view.isShown())) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, menuOnly);
            }
        }
    }
}
