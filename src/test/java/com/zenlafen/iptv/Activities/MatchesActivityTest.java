/*
 * Robolectric tests of the matches screen: a list of three matches fed by one "events" request, a
 * detail panel (scroll) for the chosen match, and a SearchView that filters by team. Before each
 * test, openMatches stores a login code and opens the screen. It then waits until the list has
 * laid out three rows, so every test starts from the loaded list. Later tests swap in edited
 * catalogs or stop the service to cover an empty answer, short logo values and a failed request.
 * They also check that closing the screen ends its network threads.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlafen.iptv.MenuActivityTest;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ContentService;

@RunWith(RobolectricTestRunner.class)
public class MatchesActivityTest {

    @Rule
    public final Service service = new Service();
    private MatchesActivity activity;
    private RecyclerView list;
    private ContentService edited;

    @Before
    public void openMatches() throws Exception {
        // commit, not apply, so the code is written before the activity reads the LoginType
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginType", Context.MODE_PRIVATE)
                .edit().putString("code", "777").commit();
        activity = Robolectric.buildActivity(MatchesActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerMatches);
        // The list fills asynchronously from the events answer, so the tests poll until three rows
        // exist instead of reading at once.
        Service.await(() -> list.getChildCount() == 3);
    }

    @After
    public void stopEdited() {
        // Only the test that edits the catalog sets edited. Stopping it after each test keeps its
        // ContentService from running into the next one.
        if (edited != null) edited.stop();
    }

    private static long dispatchers() {
        // Counts live Volley NetworkDispatcher threads across the whole JVM, so the count is
        // compared before and after a screen is closed, not taken as an absolute number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private static RecyclerView rows(MatchesActivity matches) {
        return matches.findViewById(R.id.recyclerMatches);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int dot(View parent, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, which lets
        // the test compare it with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listAndTheFirstMatchsDetailsShowOnOpen() {
        // Opening the screen sends exactly one events request.
        assertEquals(1, service.received("events").size());
        assertEquals("Paris", text(list.getChildAt(0), R.id.home_name));
        assertEquals("Lyon", text(list.getChildAt(0), R.id.away_name));
        // Each row's status dot follows its match. rouge is the first match, finished as the panel
        // shows below. vert is the second, the Marseille match in its Second Half (see the search
        // test). violet is the third, Lille, not started.
        assertEquals(R.drawable.rouge, dot(list.getChildAt(0), R.id.status));
        assertEquals(R.drawable.vert, dot(list.getChildAt(1), R.id.status));
        assertEquals(R.drawable.violet, dot(list.getChildAt(2), R.id.status));

        // With matches present, the panel is visible and already shows the first match without any
        // tap.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll).getVisibility());
        assertEquals("Ligue 1", text(activity.findViewById(R.id.scroll), R.id.league));
        assertEquals("Match Finished", text(activity.findViewById(R.id.scroll), R.id.status_name));
        assertEquals("90", text(activity.findViewById(R.id.scroll), R.id.elapsed_match));
        assertEquals("2", text(activity.findViewById(R.id.scroll), R.id.score_home));
        assertEquals("1", text(activity.findViewById(R.id.scroll), R.id.score_away));
        // The home side won 2–1, so it keeps alpha 1 while the losing away side fades to 0.3.
        assertEquals(1f, activity.findViewById(R.id.team_home).getAlpha(), 0f);
        assertEquals(0.3f, activity.findViewById(R.id.team_away).getAlpha(), 0.001f);
        // For this finished match the full-time block shows and the penalty block stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l_full).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.l_penalty).getVisibility());
    }

    @Test
    public void tappedMatchShowsItsDetails() {
        // performClick runs the row's listener. Idling the main looper lets the posted panel
        // updates run before the panel is read.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lille", text(activity.findViewById(R.id.scroll), R.id.home_name));
        assertEquals("Not Started", text(activity.findViewById(R.id.scroll), R.id.status_match));
        // A match not started has null goal counts, and the score shows "-" instead of a number.
        assertEquals("-", text(activity.findViewById(R.id.scroll), R.id.score_home));
        assertEquals("Grand Stadium", text(activity.findViewById(R.id.scroll), R.id.stade));
        assertEquals("Paris", text(activity.findViewById(R.id.scroll), R.id.country));
        assertEquals("J. Referee", text(activity.findViewById(R.id.scroll), R.id.referee_name));
        // With no winner yet, neither side is faded: the away side stays at alpha 1.
        assertEquals(1f, activity.findViewById(R.id.team_away).getAlpha(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.l_half).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.l_full).getVisibility());
    }

    @Test
    public void searchFiltersByTeamAndClosingShowsAll() {
        SearchView search = activity.findViewById(R.id.search);
        // Lower-case "nice" matches the away team Nice, so the filter ignores case and looks at
        // both sides.
        search.setQuery("nice", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // The tapped position refers to the filtered list: row 0 is now the Marseille match, not
        // Paris.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Marseille", text(activity.findViewById(R.id.scroll), R.id.home_name));
        assertEquals("Second Half", text(activity.findViewById(R.id.scroll), R.id.status_name));

        // Submitting the query (true) filters as typing does.
        search.setQuery("lille", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lille", text(list.getChildAt(0), R.id.home_name));

        // The close button clears the query, and the full list of three comes back.
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void noMatchesOrShortLogosOpenWithoutACrash() throws Exception {
        // MenuActivityTest.serve hands the catalog JSON to the lambda for editing and returns a
        // ContentService. Here the events array is emptied.
        edited = MenuActivityTest.serve(catalog -> catalog.add("events", new JsonArray()));
        MatchesActivity none = Robolectric.buildActivity(MatchesActivity.class).setup().get();
        // An empty list never gets child views, so the wait is for the adapter instead.
        Service.await(() -> rows(none).getAdapter() != null);
        assertEquals(0, rows(none).getAdapter().getItemCount());
        // With no match, the panel stays INVISIBLE rather than showing an empty detail.
        assertEquals(View.INVISIBLE, none.findViewById(R.id.scroll).getVisibility());

        // The first edited service is stopped before a second edited one is started.
        edited.stop();
        edited = MenuActivityTest.serve(catalog -> {
            // The first match gets an empty home logo and a three-character away logo, to check
            // that short values load without a crash.
            JsonObject teams = catalog.getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonObject("teams");
            teams.getAsJsonObject("home").addProperty("logo", "");
            teams.getAsJsonObject("away").addProperty("logo", "abc");
        });
        MatchesActivity shortLogos = Robolectric.buildActivity(MatchesActivity.class).setup().get();
        Service.await(() -> rows(shortLogos).getChildCount() == 3);
        assertEquals("Paris", text(rows(shortLogos).getChildAt(0), R.id.home_name));
        // The panel still shows the first match's teams after the bad logos.
        assertEquals("Lyon", text(shortLogos.findViewById(R.id.scroll), R.id.away_name));
    }

    @Test
    public void closingStopsTheRequestThreadsAndSearchWorksAfterAFailedRequest() throws Exception {
        ActivityController<MatchesActivity> closed = Robolectric.buildActivity(MatchesActivity.class).setup();
        // The dispatcher count is taken while this screen's queue is running, so the wait below
        // can measure the drop.
        long dispatchers = dispatchers();
        closed.destroy();
        // Volley's RequestQueue starts four network dispatchers by default, so destroying the
        // screen should lower the count by at least four. Polling allows for threads that take
        // time to end.
        Service.await(() -> dispatchers() <= dispatchers - 4);

        // With the service stopped, the next screen's events request fails.
        service.stop();
        MatchesActivity failed = Robolectric.buildActivity(MatchesActivity.class).setup().get();
        // The failure shows the error_download_data toast, which the test waits for before
        // searching.
        Service.await(() -> failed.getString(R.string.error_download_data).equals(ShadowToast.getTextOfLatestToast()));
        SearchView search = failed.findViewById(R.id.search);
        // Submitting a query, clearing it and pressing close must all work on a list that was
        // never filled.
        search.setQuery("nice", true);
        search.setQuery("", false);
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        // The adapter stays null after a failed load, and the search steps above leave it so.
        assertNull(rows(failed).getAdapter());
    }
}
