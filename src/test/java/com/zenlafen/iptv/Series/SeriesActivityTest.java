/*
 * Robolectric tests for SeriesActivity, which shows one grid of series chosen by the idCat extra.
 * A sub-category id reads its cached list, -2 asks the content service for the latest series, and
 * -1 lists favourites from the database. Before each test the login code and the series section
 * are written to preferences as the menu's download would leave them. The static helpers here are
 * shared with SearchSeriesActivityTest: cells are reached by scrolling and idling the main looper,
 * and favourites toggle through a long-press dialog or the bound colour key.
 */
package com.zenlafen.iptv.Series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.Activities.SerieDetailsActivity;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Serie;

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

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    /**
     * Started before each test and stopped after, the service answers series_latest and demand
     * requests and records them.
     */
    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This code is sent with the demand request and checked in demandReachesTheService.
        context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        storeSeriesSection(context);
    }

    /** What MenuActivity stores after downloading the series section: the answer texts of series_cat and series_list. */
    static void storeSeriesSection(Context context) throws Exception {
        // The cache is built from the same catalog file the service serves, so cached and served
        // data agree.
        JsonObject catalog = JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
        JsonArray categories = catalog.getAsJsonObject("categories").getAsJsonArray("series_cat");
        SharedPreferences.Editor cache = context.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit();
        cache.putString("CAT_SERIES", categories.toString());
        for (JsonElement category : categories) {
            for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("sub_cats")) {
                String subId = sub.getAsJsonObject().get("sub_id").getAsString();
                JsonArray list = new JsonArray();
                for (JsonElement serie : catalog.getAsJsonArray("series_list")) {
                    // A series belongs to the sub-category whose sub_id equals its catid; for
                    // example, every series with catid 41 goes under CAT_41_SERIES.
                    if (serie.getAsJsonObject().get("catid").getAsString().equals(subId)) list.add(serie);
                }
                // Every sub-category gets a key, holding an empty array if no series matched.
                cache.putString("CAT_" + subId + "_SERIES", list.toString());
            }
        }
        // commit writes synchronously, so an activity built right after reads the full cache.
        cache.commit();
    }

    static View cell(RecyclerView grid, int position) {
        // RecyclerView binds only the rows it lays out. Scrolling and idling the main looper gets
        // the requested position bound, so it has a view holder to return.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.name)).getText().toString();
    }

    /** Long-presses a cell and answers the favourites dialog with its positive button. */
    static void toggleFavorite(RecyclerView grid, int position) {
        // The long click opens a dialog, the positive button performs the toggle, and idling lets
        // the grid rebind with the new mark.
        cell(grid, position).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SeriesActivity open(String idCat) {
        // idCat is a string extra, so -1 and -2 are passed as text too.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class).putExtra("idCat", idCat);
        return Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
    }

    @Test
    public void subCategoryGridShowsItsSeriesAndOpensDetails() {
        SeriesActivity activity = open("41");
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals(View.VISIBLE, grid.getVisibility());
        // Sub-category 41 holds two series; the first is not a favourite, so its mark is hidden.
        assertEquals(2, grid.getAdapter().getItemCount());
        View first = cell(grid, 0);
        assertEquals("Office Days", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("Comedy", ((TextView) first.findViewById(R.id.type)).getText().toString());
        assertEquals("2020-01-01", ((TextView) first.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.fav).getVisibility());

        // A click starts SerieDetailsActivity with the series serialised as JSON under "serie";
        // decoding it with Gson gives 3002, the second cell.
        cell(grid, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerieDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3002", new Gson().fromJson(next.getStringExtra("serie"), Serie.class).getId());
    }

    @Test
    public void latestComesFromTheServiceNewestFirst() throws Exception {
        SeriesActivity activity = open("-2");
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // -2 loads over the network, so the test waits until the answer has filled three rows.
        Service.await(() -> grid.getAdapter().getItemCount() == 3);

        // Only one series_latest request is sent while the grid loads.
        assertEquals(1, service.received("series_latest").size());
        // Newest first puts Cold Case at the top and Office Days last.
        assertEquals("Cold Case", title(grid, 0));
        assertEquals("Office Days", title(grid, 2));
    }

    @Test
    public void favouriteOfAFilteredGridIsTheClickedSeries() {
        SeriesActivity activity = open("41");
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The search icon reveals the SearchView, and "family" leaves one of 41's two series.
        activity.findViewById(R.id.ic_search).performClick();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("family", false);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The dialog acts on the filtered row, 3002, and the grid keeps showing only that row.
        toggleFavorite(grid, 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("3002", new DatabaseHelper(activity).getSerieFavorites().get(0).getId());
        assertEquals(1, new DatabaseHelper(activity).getSerieFavorites().size());

        // The favourites grid (-1) reads the database, marks its row, and a second toggle there
        // removes the favourite.
        RecyclerView favourites = open("-1").findViewById(R.id.recycler);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Family Dinner", title(favourites, 0));
        assertEquals(View.VISIBLE, cell(favourites, 0).findViewById(R.id.fav).getVisibility());

        toggleFavorite(favourites, 0);
        assertTrue(new DatabaseHelper(activity).getSerieFavorites().isEmpty());
    }

    @Test
    public void colourKeyTogglesOnlyTheFocusedSeriesAndKeepsTheSearch() {
        SeriesActivity activity = open("41");
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Before any cell has focus, red stores nothing.
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(new DatabaseHelper(activity).getSerieFavorites().isEmpty());

        activity.findViewById(R.id.ic_search).performClick();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("family", false);
        // Focusing the only filtered cell gives red a target: it stores 3002 and leaves the filter
        // in place.
        assertTrue(cell(grid, 0).requestFocus());
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertEquals("3002", new DatabaseHelper(activity).getSerieFavorites().get(0).getId());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** A whole key press, as a remote sends it: down, then up. */
    static void press(android.app.Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void demandReachesTheService() throws Exception {
        SeriesActivity activity = open("41");
        // The demand button opens a dialog with a text field. The positive button posts the text,
        // and the "Success" toast appears once the service has answered.
        activity.findViewById(R.id.demand).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Old Sitcom");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Service.await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        // The request carries the typed title and the login code written in store().
        assertEquals("Old Sitcom", service.received("demand").get(0).get("title").getAsString());
        assertEquals("777", service.received("demand").get(0).get("code").getAsString());
    }

    /**
     * Depth-first search of a view tree for the first EditText; returns null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
