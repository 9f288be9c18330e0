/*
 * Robolectric tests for SearchSeriesActivity. It gathers the series of every cached sub-category
 * into one grid, narrows the grid by the SearchView text, and toggles favourites in the database
 * through the long-press dialog or the bound colour key. The cache is filled with
 * SeriesActivityTest.storeSeriesSection, and grid cells are read through that class's helpers.
 */
package com.zenlafen.iptv.Series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Serie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchSeriesActivityTest {

    @Test
    public void searchesEverySubCategoryAndFavoursTheClickedResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SeriesActivityTest.storeSeriesSection(context);
        SearchSeriesActivity activity = Robolectric.buildActivity(SearchSeriesActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals(View.VISIBLE, grid.getVisibility());
        // All three series are listed in cache order: sub-category 41's two come first, then Cold
        // Case.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Office Days", SeriesActivityTest.title(grid, 0));
        assertEquals("Cold Case", SeriesActivityTest.title(grid, 2));

        ((SearchView) activity.findViewById(R.id.search)).setQuery("cold", false);
        // "cold" leaves one result, and toggling position 0 must store that result, 3003, not
        // whichever series was at position 0 before filtering.
        assertEquals(1, grid.getAdapter().getItemCount());
        SeriesActivityTest.toggleFavorite(grid, 0);

        List<Serie> favourites = new DatabaseHelper(context).getSerieFavorites();
        assertEquals(1, favourites.size());
        assertEquals("3003", favourites.get(0).getId());
        // The filter survives the toggle, so the grid still shows one row.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, SeriesActivityTest.cell(grid, 0).findViewById(R.id.fav).getVisibility());
        ((SearchView) activity.findViewById(R.id.search)).setQuery("", false);
        // Clearing the query restores all three rows. The favourite mark follows Cold Case to
        // position 2, and position 0 stays unmarked.
        assertEquals(View.VISIBLE, SeriesActivityTest.cell(grid, 2).findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, SeriesActivityTest.cell(grid, 0).findViewById(R.id.fav).getVisibility());
    }

    @Test
    public void colourKeyWithNoFocusedResultTogglesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SeriesActivityTest.storeSeriesSection(context);
        SearchSeriesActivity activity = Robolectric.buildActivity(SearchSeriesActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("nothing like it", false);

        // No result is shown, so no cell has focus and red must store nothing; red is the
        // favourites key when none is configured.
        SeriesActivityTest.press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(new DatabaseHelper(context).getSerieFavorites().isEmpty());
    }
}
