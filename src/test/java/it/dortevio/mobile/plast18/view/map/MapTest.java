package it.dortevio.mobile.plast18.view.map;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.MapPavilionFragment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 17 (fair map) and 18 (interests): taps land on the map view at GML world points scaled as the fragment scales them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapTest {
    // master.gml / master_srv.gml / info_master.json of the stand-in server
    static final double WORLD_W = 1000, WORLD_H = 800;

    /**
     * Opens the map, checks the category strip and pin colours, the information pin's dialog in
     * both languages, and that a tap inside pavilion 6 opens that pavilion.
     */
    @Test
    public void fairMapShowsPavilionsServicesAndOpensPavilionAndServiceDialog() throws Throwable {
        HomeActivity home = AppRun.start();
        LinearLayout map = openMap(home);
        LinearLayout categories = (LinearLayout) AppRun.content(home).getView().findViewById(R.id.linearLayoutOfScroll);
        String[][] expected = {{"2", "Ristoro"}, {"2", "Servizi igienici"}, {"1", "Informazioni"}};
        for (int i = 0; i < expected.length; i++) {
            LinearLayout c = (LinearLayout) categories.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) c.getChildAt(0)).getText().toString());
            assertNotNull(((SimpleDraweeView) c.getChildAt(1)).getController());
            assertEquals(expected[i][1], ((TextView) c.getChildAt(2)).getText().toString());
            assertTrue(c.getChildAt(2).getHeight() > 0); // the strip has room for the name under count and icon
        }
        // pins in their category colour; choosing "Ristoro" highlights its pins
        assertTrue(pin(map, 275, 600, "#E53935") && pin(map, 725, 600, "#E53935") && pin(map, 500, 80, "#43A047"));
        // The strips follow the order of expected, so child 0 is "Ristoro" and only its two pins
        // should change.
        categories.getChildAt(0).performClick();
        AppRun.idle();
        // The pin at (150, 200) belongs to another category and must keep its colour, so the
        // highlight reaches only the chosen category.
        assertTrue(pin(map, 275, 600, "#fcac3a") && pin(map, 725, 600, "#fcac3a") && !pin(map, 150, 200, "#fcac3a"));

        // the information desk pin, between the pavilions: its dialog in the app's language (English here, then Italian)
        serviceDialog(map, "Information desk", "Information desk - hall 6");
        // The language action toggles the app from English to Italian; the second dialog check
        // depends on that direction.
        AppRun.openMenu(home, "action_lingua");
        AppRun.waitFor(() -> !(AppRun.content(home) instanceof MasterMapFragment2)); // the rebuilt menu reopens its first entry
        map = openMap(home);
        serviceDialog(map, "Punto informazioni", "Punto informazioni - padiglione 6");

        // Offset 0 taps the exact world point, which lies well inside the pavilion outline.
        tap(map, 275, 400, 0); // the middle of pavilion 6
        MapPavilionFragment pavilion = AppRun.waitForContent(home, MapPavilionFragment.class);
        assertEquals("6", ((Padiglioni) pavilion.getArguments().getParcelable("padiglioni")).getCodice());
    }

    @Test
    public void tapOutsideEveryPavilionOpensNothingAndInterestsOpenWithTheMenuTitle() throws Throwable {
        HomeActivity home = AppRun.start();
        LinearLayout map = openMap(home);
        MasterMapFragment2 fragment = (MasterMapFragment2) AppRun.content(home);
        tap(map, 500, 400, 0); // the lane between pavilions 6 and 8, no pin
        tap(map, 950, 700, 0); // beyond pavilion 8
        AppRun.idle();
        // The same fragment instance means neither tap navigated anywhere.
        assertSame(fragment, AppRun.content(home));
        // Null holds only because nothing earlier in this test showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        AppRun.openMenu(home, "action_interessi");
        AppRun.waitForContent(home, InterestsFragment.class);
        TextView title = (TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle);
        assertEquals("interests", title.getText().toString());
    }

    private static void serviceDialog(LinearLayout map, String name, String description) {
        // Without the reset, the wait below could return the English dialog when the Italian one
        // is expected.
        ShadowDialog.reset();
        // The tap lands 5 px right of and below the pin's point, so it must still fall inside the
        // pin for the dialog to open.
        tap(map, 500, 80, 5);
        Dialog dialog = AppRun.waitFor(ShadowDialog::getLatestDialog);
        assertTrue(dialog.isShowing());
        assertEquals(name, ((TextView) dialog.findViewById(R.id.textViewName)).getText().toString());
        assertEquals(description, ((TextView) dialog.findViewById(R.id.textViewDescription)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(!dialog.isShowing());
    }

    // opens the map from the side menu and waits until pavilions and pins are drawn on its background
    private static LinearLayout openMap(HomeActivity home) throws Throwable {
        AppRun.openMenu(home, "action_mappa");
        MasterMapFragment2 fragment = AppRun.waitForContent(home, MasterMapFragment2.class);
        LinearLayout map = AppRun.waitFor(() -> (LinearLayout) fragment.getView().findViewById(R.id.linearLayout));
        // All checks must pass together: the background must be the drawn bitmap, pavilion 6's
        // left edge at x 100 must be drawn, a pin must be drawn, and all three category strips
        // must be present.
        AppRun.waitFor(() -> map.getBackground() instanceof BitmapDrawable && border(map, 100, 400) && pin(map, 150, 200, "#1E88E5")
                && ((LinearLayout) fragment.getView().findViewById(R.id.linearLayoutOfScroll)).getChildCount() == 3);
        return map;
    }

    private static float ratio(View map) {
        // The smaller factor keeps the whole world inside the view. For example, 720 x 640 px
        // gives min(0.72, 0.8) = 0.72.
        return (float) Math.min(map.getLayoutParams().width / WORLD_W, map.getLayoutParams().height / WORLD_H);
    }

    private static int px(View map, double wx) {
        return Math.round(ratio(map) * (float) wx);
    }

    private static int py(View map, double wy) {
        // World y grows upwards and screen y grows downwards. With height 640 and ratio 0.72,
        // world y 80 gives 640 - 58 = 582.
        return map.getLayoutParams().height - Math.round(ratio(map) * (float) wy);
    }

    private static Bitmap bitmap(View map) {
        return ((BitmapDrawable) map.getBackground()).getBitmap();
    }

    // a pavilion's vertical edge drawn dark at this world point (one pixel either way)
    private static boolean border(View map, double wx, double wy) {
        for (int d = -1; d <= 1; d++) {
            // A red channel below 0x90 counts as dark. Checking x - 1 to x + 1 absorbs rounding in
            // px(). Bitmap.getPixel throws for a point outside the bitmap.
            if (Color.red(bitmap(map).getPixel(px(map, wx) + d, py(map, wy))) < 0x90) {
                return true;
            }
        }
        return false;
    }

    // a pin's disc in this colour at this world point (a corner of the pin, outside its icon, clear of pavilion edges)
    private static boolean pin(View map, double wx, double wy, String colour) {
        // The four sampled corners span x - tune + 1 to x + tune - 2. With tune 10 that is x - 9
        // to x + 8.
        int tune = map.getResources().getInteger(R.integer.pin_tune), x = px(map, wx), y = py(map, wy);
        for (int[] c : new int[][]{{x - tune + 1, y - tune + 1}, {x + tune - 2, y - tune + 1}, {x - tune + 1, y + tune - 2}, {x + tune - 2, y + tune - 2}}) {
            // The colour must match exactly, so a sampled corner that is antialiased or covered by
            // the icon does not count; one matching corner is enough.
            if (bitmap(map).getPixel(c[0], c[1]) == Color.parseColor(colour)) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View map, double wx, double wy, int offset) {
        // The offset is added in screen pixels, after scaling.
        float x = px(map, wx) + offset, y = py(map, wy) + offset;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up comes 50 ms after down at the same point, so the view sees a tap rather than a drag.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        map.dispatchTouchEvent(down);
        map.dispatchTouchEvent(up);
        // Recycling happens only after both events have been dispatched, since the events come
        // from a shared pool.
        down.recycle();
        up.recycle();
        // Lets the handlers posted by the tap run before the caller checks the result.
        AppRun.idle();
    }
}
