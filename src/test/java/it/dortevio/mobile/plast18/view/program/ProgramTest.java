package it.dortevio.mobile.plast18.view.program;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.dortevio.mobile.plast18.AppRun;
import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.event.EventsFragment;
import it.dortevio.mobile.plast18.view.event.EventsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void programmeListsSavedEventsFiltersOpensAndRemoves() {
        HomeActivity home = AppRun.start();
        AppRun.openMenu(home, "action_programma");
        ProgramFragment program = AppRun.waitForContent(home, ProgramFragment.class);
        EventsProgramFragment events = AppRun.waitFor(() -> child(program, EventsProgramFragment.class));
        assertEquals(View.VISIBLE, events.getView().findViewById(R.id.textViewMessage).getVisibility());

        Event saved = saveFirstEvent(home);
        AppRun.openMenu(home, "action_programma");
        ProgramFragment program2 = AppRun.waitForContent(home, ProgramFragment.class);
        EventsProgramFragment events2 = AppRun.waitFor(() -> child(program2, EventsProgramFragment.class));
        EventsListProgramFragment2 day = AppRun.waitFor(() -> child(events2, EventsListProgramFragment2.class));
        assertEquals(View.GONE, events2.getView().findViewById(R.id.textViewMessage).getVisibility());
        ListView list = day.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(it(home) ? saved.getNome() : saved.getNomeAlt(), ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        EditText search = day.getView().findViewById(R.id.editTextSearch);
        search.setText("zz-none");
        AppRun.waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText("");
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        LinearLayout tags = day.getView().findViewById(R.id.linearLayoutTag);
        assertEquals(saved.getDescrizioneTipoEvento(), ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);

        list.getAdapter().getView(0, null, list).findViewById(R.id.textViewArrow).performClick();
        AppRun.waitForContent(home, EventDetailsFragment.class);
        home.onBackPressed();
        EventsListProgramFragment2 back = AppRun.waitFor(() -> AppRun.content(home) instanceof ProgramFragment
                ? child(child((ProgramFragment) AppRun.content(home), EventsProgramFragment.class), EventsListProgramFragment2.class) : null);
        ListView list2 = back.getView().findViewById(R.id.listView);
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.imageViewPreference).performClick(); // swipe action: remove
        AppRun.idle();
        assertEquals(0, list2.getAdapter().getCount());
        assertEquals(0, DatabaseManager.getInstance().getAllEvent().size());
    }

    static boolean it(HomeActivity home) {
        return CommonMethods.getStringFromDefaults(home, "language").contains("it");
    }

    // the events screen's swipe action "add to programme" on the first event of the first day
    public static Event saveFirstEvent(HomeActivity home) {
        AppRun.openMenu(home, "action_eventi");
        ListView list = AppRun.waitFor(() -> {
            EventsFragment events = AppRun.content(home) instanceof EventsFragment ? (EventsFragment) AppRun.content(home) : null;
            EventsListFragment day = events == null ? null : child(events, EventsListFragment.class);
            ListView l = day == null ? null : (ListView) day.getView().findViewById(R.id.listView);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        Event event = (Event) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewPreference).performClick();
        AppRun.idle();
        assertTrue(DatabaseManager.getInstance().getEvent(event) != null);
        return event;
    }

    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        if (parent == null) {
            return null;
        }
        for (Fragment f : parent.getChildFragmentManager().getFragments() == null ? java.util.Collections.<Fragment>emptyList() : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }
}
