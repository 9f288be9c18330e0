/*
 * Robolectric tests for ActivityLearnQuran. It requests a quran list (type 2) or a learn list
 * (type 3) for the category in idCat, shows it in a grid, and lists database favourites instead
 * when idCat is "0". Each test stores the activation code, opens the activity with an intent, and
 * waits for the grid to fill. It then clicks, long-clicks or presses keys and checks the started
 * intent, the favourites tables or the recorded requests. The db field shares the app database, so
 * favourites stored by one activity are read by the next.
 */
package com.zenlafen.iptv.LearnQuran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenlafen.iptv.Activities.VLCPlayer;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.LearnQuran;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityLearnQuranTest {

    @Rule
    public final Service service = new Service();
    /**
     * Opened on the application context, so it reads and writes the same tables as the activities
     * under test.
     */
    private DatabaseHelper db;

    @Before
    public void store() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        db = new DatabaseHelper(context);
    }

    private static ActivityLearnQuran open(String idCat, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLearnQuran.class)
                .putExtra("idCat", idCat).putExtra("type", type);
        return Robolectric.buildActivity(ActivityLearnQuran.class, intent).setup().get();
    }

    private static RecyclerView grid(ActivityLearnQuran activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The grid fills after the asynchronous reply. Waiting for it to be visible with at least
        // one child keeps getChildAt from returning null.
        Service.await(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        return grid;
    }

    private static String title(RecyclerView grid, int row) {
        // row is a child index, which matches the adapter position only while every item fits on
        // screen, as with these short lists.
        return ((TextView) grid.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ArrayList<String> ids(ArrayList<LearnQuran> items) {
        ArrayList<String> ids = new ArrayList<>();
        for (LearnQuran item : items) ids.add(item.getId());
        return ids;
    }

    @Test
    public void learnListShowsWatchedMarksAndAClickOpensThePlayer() throws Exception {
        // Marking 7002 as watched before launch means the second row shows the watched mark and
        // the first does not.
        db.insertLearnWatch("7002");
        ActivityLearnQuran activity = open("71", 3);
        RecyclerView grid = grid(activity);

        assertEquals("71", service.received("udemy_list").get(0).get("catid").getAsString());
        assertEquals(R.drawable.ic_learn, shadowOf(((ImageView) activity.findViewById(R.id.indicatif)).getDrawable()).getCreatedFromResId());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("English lesson 1", title(grid, 0));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.watched).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.watched).getVisibility());

        // Clicking the first row starts VLCPlayer with the same type and the item's JSON under
        // learnquran.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VLCPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("type", -1));
        assertEquals("7001", new Gson().fromJson(started.getStringExtra("learnquran"), LearnQuran.class).getId());
    }

    @Test
    public void favouritesOfEachKindLandInTheirTableAndShowUnderZero() throws Exception {
        // quran: filter first, so the grid's position differs from the full list's
        ActivityLearnQuran quran = open("61", 2);
        RecyclerView grid = grid(quran);
        assertEquals("61", service.received("quran_list").get(0).get("catid").getAsString());
        assertEquals(R.drawable.ic_quran, shadowOf(((ImageView) quran.findViewById(R.id.indicatif)).getDrawable()).getCreatedFromResId());
        ((SearchView) quran.findViewById(R.id.search)).setQuery("baqara", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Al-Baqara", title(grid, 0));
        // A long click asks for confirmation, and the positive button stores the item. The grid
        // still holds one item afterwards, so storing changes neither the list nor the filter. The
        // stored id 6002 shows the item was taken from the filtered list.
        grid.getChildAt(0).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());

        // learn: the colour key toggles the focused item
        ActivityLearnQuran learn = open("71", 3);
        grid = grid(learn);
        // The colour key acts on the focused child, so focusing row 1 makes the press store 7002.
        grid.getChildAt(1).requestFocus();
        press(learn, KeyEvent.KEYCODE_PROG_RED);

        assertEquals("[6002]", ids(db.getQurans()).toString());
        assertEquals("[7002]", ids(db.getLearns()).toString());
        // With idCat "0", each type lists only favourites from its own table.
        assertEquals("English lesson 2", title(grid(open("0", 3)), 0));
        assertEquals("Al-Baqara", title(grid(open("0", 2)), 0));
    }

    @Test
    public void colourKeyOtherThanTheConfiguredOneIsIgnored() throws Exception {
        // With GREEN stored as the favourite colour, RED is ignored, GREEN toggles the item, and
        // the indicator text takes that colour.
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE)
                .edit().putInt("favorites", Color.GREEN).commit();
        ActivityLearnQuran learn = open("71", 3);
        RecyclerView grid = grid(learn);
        grid.getChildAt(0).requestFocus();

        press(learn, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(db.getLearns().isEmpty());
        press(learn, KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals("[7001]", ids(db.getLearns()).toString());
        assertEquals(Color.GREEN, ((TextView) learn.findViewById(R.id.favorites_ind)).getCurrentTextColor());
    }

    @Test
    public void noFavouritesShowsTheAlertAndClosesWithoutARequest() {
        ActivityLearnQuran activity = open("0", 3);
        AlertDialog alert = dialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.no_favorites), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(service.received().isEmpty());
    }

    @Test
    public void colourKeyWithNoFocusedItemTogglesNothing() throws Exception {
        ActivityLearnQuran learn = open("71", 3);
        grid(learn);
        // Nothing has focus after launch, so this press stores nothing. Category 79 gives an empty
        // list, and the press there is sent only after the progress bar is hidden.
        press(learn, KeyEvent.KEYCODE_PROG_RED);
        ActivityLearnQuran empty = open("79", 3);
        Service.await(() -> empty.findViewById(R.id.pBar).getVisibility() == View.GONE);
        press(empty, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(db.getLearns().isEmpty());
    }

    @Test
    public void aFailedRequestHidesTheProgressAndShowsTheError() throws Exception {
        // With the service stopped before launch, the request fails, the progress bar is hidden
        // and the download error toast is shown.
        service.stop();
        ActivityLearnQuran learn = open("71", 3);
        Service.await(() -> learn.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(learn.getString(R.string.error_download_data), ShadowToast.getTextOfLatestToast());
    }

    /** A whole key press, as a remote sends it: down, then up. */
    private static void press(ActivityLearnQuran activity, int keyCode) {
        // Goes through dispatchKeyEvent, so the focused views and the activity both see the down
        // and the up, unlike LiveStore.key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
