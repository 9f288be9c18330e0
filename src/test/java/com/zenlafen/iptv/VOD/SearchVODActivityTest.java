package com.zenlafen.iptv.VOD;

import static com.zenlafen.iptv.VOD.MoviesActivityTest.favouriteIds;
import static com.zenlafen.iptv.VOD.MoviesActivityTest.longPressFavourite;
import static com.zenlafen.iptv.VOD.MoviesActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.adapter.MovieAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchVODActivityTest {

    /** No request is sent here; the posters' image requests go to the stand-in (404). */
    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        MoviesActivityTest.storeMovies();
    }

    @Test
    public void searchesEveryStoredSubCategoryAndFavouritesTheClickedMovie() throws Exception {
        SearchVODActivity activity = Robolectric.buildActivity(SearchVODActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        MovieAdapter adapter = (MovieAdapter) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getMovie(i).getTitle());
        assertEquals(List.of("Fast Road", "Night Chase", "Quiet River", "Long Winter"), titles);

        ((SearchView) activity.findViewById(R.id.search)).setQuery("WINTER", false);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Long Winter", title(grid, 0));

        longPressFavourite(grid, 0);
        assertEquals(List.of("2004"), favouriteIds());
    }
}
