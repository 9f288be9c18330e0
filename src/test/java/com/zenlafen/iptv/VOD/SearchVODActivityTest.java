/*
 * Drives SearchVODActivity over the same cached catalog that MoviesActivityTest.storeMovies
 * writes, and reuses that class's helpers for cells, favourites and key presses. One test filters
 * the full movie list and saves a favourite by long press. Another saves a favourite with the
 * colour key while the grid is filtered. The last test checks that every screen stopped at the
 * connection check survives key presses.
 */
package com.zenlafen.iptv.VOD;

import static com.zenlafen.iptv.VOD.MoviesActivityTest.cell;
import static com.zenlafen.iptv.VOD.MoviesActivityTest.favouriteIds;
import static com.zenlafen.iptv.VOD.MoviesActivityTest.longPressFavourite;
import static com.zenlafen.iptv.VOD.MoviesActivityTest.press;
import static com.zenlafen.iptv.VOD.MoviesActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.Activities.MatchesActivity;
import com.zenlafen.iptv.Activities.SwipeView;
import com.zenlafen.iptv.Activities.SwipeViewSub;
import com.zenlafen.iptv.Activities.VLCPlayer;
import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.Radio.SwipeViewRadio;
import com.zenlafen.iptv.RadioActivity;
import com.zenlafen.iptv.Series.SearchSeriesActivity;
import com.zenlafen.iptv.Series.SeriesActivity;
import com.zenlafen.iptv.adapter.MovieAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchVODActivityTest {

    /** No request is sent here; the posters' image requests go to the stand-in (404). */
    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        // The search screen reads every cached sub-category, so both lists written by storeMovies
        // are needed.
        MoviesActivityTest.storeMovies();
    }

    private static SearchVODActivity open() {
        // No intent extra is given: unlike MoviesActivity, this screen is not opened for one
        // category.
        SearchVODActivity activity = Robolectric.buildActivity(SearchVODActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void searchesEveryStoredSubCategoryAndFavouritesTheClickedMovie() throws Exception {
        SearchVODActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        MovieAdapter adapter = (MovieAdapter) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter rather than from cells, because only cells that have
        // been laid out have view holders. The expected order follows the stored sub-categories
        // and the catalog, not newest first.
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getMovie(i).getTitle());
        assertEquals(List.of("Fast Road", "Night Chase", "Quiet River", "Long Winter"), titles);

        ((SearchView) activity.findViewById(R.id.search)).setQuery("WINTER", false);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Long Winter", title(grid, 0));

        longPressFavourite(grid, 0);
        // The favourite saved is 2004, the movie shown at filtered position 0, and the filter
        // stays applied afterwards.
        assertEquals(List.of("2004"), favouriteIds());
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void colourKeyTogglesTheFocusedMovieOfTheFilteredGridOnly() {
        SearchVODActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        SearchView search = activity.findViewById(R.id.search);
        search.setQuery("night", false);
        // With focus in the search field, no movie cell is focused, so red must save nothing. No
        // KeyConfig is set in this test, and red is expected to act as the favourites key.
        search.requestFocus();
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(favouriteIds().isEmpty());

        // Once the one filtered cell has focus, red saves that movie (2002), and the filtered
        // count is unchanged.
        assertTrue(cell(grid, 0).requestFocus());
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertEquals(List.of("2002"), favouriteIds());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** With no network the screens stop their setup at the connection check; a key must not crash them. */
    @Test
    public void screensLeftAtTheConnectionCheckTakeKeys() {
        // Without an active network, each screen's setup ends at its connection check, leaving
        // some of its fields unset.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(SearchVODActivity.class, MoviesActivity.class, VLCPlayer.class,
                SwipeView.class, SwipeViewSub.class, SwipeViewRadio.class, RadioActivity.class, ActivityLearnQuran.class,
                SeriesActivity.class, SearchSeriesActivity.class, MatchesActivity.class, LiveChannelActivity.class, LiveExoActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The test has no assertion: it passes as long as none of the three key presses throws
            // on any of the screens.
            for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_BACK}) press(activity, key);
        }
    }
}
