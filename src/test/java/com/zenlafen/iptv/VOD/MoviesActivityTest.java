/*
 * Drives MoviesActivity under Robolectric against a movie catalog cached in SharedPreferences and
 * a Service rule that records the requests it gets. Before each test storeMovies writes the cache
 * the activity reads. open then builds the activity for one category id. The static helpers cell,
 * title, latestDialog and longPressFavourite drain the main looper before they read views, so
 * pending layout and dialog work has already run. favouriteIds reads the stored favourites back
 * from DatabaseHelper, and press sends key pairs, so each test can check both the grid and the
 * database. Several helpers are static and package-visible because SearchVODActivityTest reuses
 * them.
 */
package com.zenlafen.iptv.VOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Movie;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest {

    /**
     * One Service per test. received(name) lists the requests recorded under that name as JSON
     * objects, and stop() makes later fetches fail, as the error test uses.
     */
    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        storeMovies();
    }

    /** What MenuActivity's movies download leaves in CACHELYNX: the answer texts of movies_cat and of each sub-category's movies_list. */
    public static void storeMovies() throws Exception {
        // The sample catalog holds both the category tree under categories.movies_cat and one flat
        // movies_list that every sub-category draws from.
        JsonObject catalog = JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
        JsonArray categories = catalog.getAsJsonObject("categories").getAsJsonArray("movies_cat");
        // CAT_VOD receives the whole category array unchanged, so the activity sees the same
        // category tree as the catalog file.
        android.content.SharedPreferences.Editor cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit().putString("CAT_VOD", categories.toString());
        for (JsonElement category : categories) {
            // Each sub-category gets its own key. For example, sub_id "31" collects every movie
            // whose catid is "31" into CAT_31_VOD. A sub-category with no matching movie still
            // gets a key, holding "[]".
            for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("sub_cats")) {
                String subId = sub.getAsJsonObject().get("sub_id").getAsString();
                JsonArray movies = new JsonArray();
                for (JsonElement movie : catalog.getAsJsonArray("movies_list")) {
                    if (movie.getAsJsonObject().get("catid").getAsString().equals(subId)) movies.add(movie);
                }
                cache.putString("CAT_" + subId + "_VOD", movies.toString());
            }
        }
        // commit writes synchronously, so the values are in place before any activity built
        // afterwards reads them.
        cache.commit();
    }

    public static MoviesActivity open(String idCat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesActivity.class).putExtra("idCat", idCat);
        // setup takes the activity through create, start, resume and visible. The idle afterwards
        // runs the main-thread tasks those steps posted, such as the grid's first layout.
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static View cell(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // which is why the looper is drained first.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.name)).getText().toString();
    }

    static List<String> favouriteIds() {
        List<String> ids = new ArrayList<>();
        for (Movie movie : new DatabaseHelper(RuntimeEnvironment.getApplication()).getMovieFavorites()) ids.add(movie.getId());
        return ids;
    }

    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog returns the last dialog shown in this test, so this must be called right
        // after the action that opens the dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses a cell and confirms the favourite dialog. */
    static void longPressFavourite(RecyclerView grid, int position) {
        cell(grid, position).performLongClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subCategoryGridShowsItsStoredMoviesWithWatchedMarks() {
        // Marks movie 2002 as watched before the screen opens. The assertions below expect the
        // mark on position 1, Night Chase, and not on position 0.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertVod("2002");
        RecyclerView grid = open("31").findViewById(R.id.recycler);

        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Fast Road", title(grid, 0));
        assertEquals("Night Chase", title(grid, 1));
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.watched).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.watched).getVisibility());
        // The sub-category grid is built from the cache alone: no request may reach the service.
        assertTrue(service.received().isEmpty());
    }

    @Test
    public void latestAsksTheServiceAndShowsNewestFirst() throws Exception {
        // Category id -2 is the latest listing, which is fetched from the service rather than read
        // from the cache. The grid is filled later, so the test waits until it holds 4 items.
        RecyclerView grid = open("-2").findViewById(R.id.recycler);
        Service.await(() -> grid.getAdapter().getItemCount() == 4);

        assertEquals(1, service.received("movies_latest").size());
        assertEquals("Long Winter", title(grid, 0));
        assertEquals("Quiet River", title(grid, 1));
    }

    @Test
    public void favouriteOfAFilteredGridIsTheClickedMovieAndShowsUnderFavourites() {
        MoviesActivity activity = open("31");
        RecyclerView grid = activity.findViewById(R.id.recycler);
        activity.findViewById(R.id.ic_search).performClick();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("night", false);
        assertEquals(1, grid.getAdapter().getItemCount());

        longPressFavourite(grid, 0);
        assertEquals(List.of("2002"), favouriteIds());
        assertEquals(activity.getString(R.string.add_to_favorites), ShadowToast.getTextOfLatestToast());
        // The filter is still applied after the favourite change: the grid still shows the one
        // match.
        assertEquals(1, grid.getAdapter().getItemCount());

        // Category id -1 lists the favourites. Its cell must show the fav mark for the movie saved
        // above.
        RecyclerView favourites = open("-1").findViewById(R.id.recycler);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Night Chase", title(favourites, 0));
        assertEquals(View.VISIBLE, cell(favourites, 0).findViewById(R.id.fav).getVisibility());
    }

    @Test
    public void onlyTheConfiguredColourKeyTogglesTheFocusedMovie() {
        // Makes green the favourites key. The indicator text takes that colour, and red, pressed
        // first below, must change nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE)
                .edit().putInt("favorites", Color.GREEN).commit();
        MoviesActivity activity = open("31");
        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.favorites_ind)).getCurrentTextColor());
        // Focus on the cell is what chooses the movie a colour key toggles. Here that is position
        // 1, movie 2002.
        assertTrue(cell(grid, 1).requestFocus());

        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(favouriteIds().isEmpty());
        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(List.of("2002"), favouriteIds());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.fav).getVisibility());

        assertTrue(cell(grid, 1).requestFocus());
        // A second press of the same key removes the favourite again, and the toast says so.
        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        assertTrue(favouriteIds().isEmpty());
        assertEquals(activity.getString(R.string.remove_from_favorites), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourKeyWithNoMovieFocusedTogglesNothing() {
        MoviesActivity activity = open("31");
        // Clicking the search icon takes focus away from the grid, so no movie cell is focused
        // when red is pressed.
        activity.findViewById(R.id.ic_search).performClick();
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(favouriteIds().isEmpty());
        // The favourites screen is empty at this point, so there is no cell that could hold focus.
        press(open("-1"), KeyEvent.KEYCODE_PROG_RED);
        assertTrue(favouriteIds().isEmpty());
    }

    @Test
    public void latestThatCannotBeFetchedHidesTheProgressAndSaysSo() throws Exception {
        // With the service stopped, the latest fetch fails. The test waits for the progress bar to
        // go, then expects the grid shown and an error toast.
        service.stop();
        MoviesActivity activity = open("-2");
        Service.await(() -> activity.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler).getVisibility());
        assertEquals(activity.getString(R.string.error_download_data), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the view tree depth-first and returns the first EditText found, or null when there is
     * none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void demand(MoviesActivity activity, String title) throws Exception {
        // The count taken before the click lets the wait below tell this request apart from
        // earlier ones.
        int before = service.received("demand").size();
        activity.findViewById(R.id.demand).performClick();
        AlertDialog dialog = latestDialog();
        field(dialog.getWindow().getDecorView()).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing toasts here keeps the previous call's toast from satisfying the wait. The wait
        // ends only once a new request has arrived and a new toast is shown.
        ShadowToast.reset();
        Service.await(() -> service.received("demand").size() > before && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void demandSendsTheTypedTitleAndShowsTheAnswer() throws Exception {
        MoviesActivity activity = open("31");

        demand(activity, "The Lost Film");
        assertEquals("The Lost Film", service.received("demand").get(0).get("title").getAsString());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // An empty title is still sent, and the toast shows the error text that comes back, not a
        // fixed message.
        demand(activity, "");
        assertEquals("", service.received("demand").get(1).get("title").getAsString());
        assertEquals("Error : The title of the request is empty", ShadowToast.getTextOfLatestToast());
    }

    /** A whole key press, as a remote sends it: down, then up. */
    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
