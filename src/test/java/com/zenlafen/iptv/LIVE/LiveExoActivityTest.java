/*
 * Robolectric tests drive LiveExoActivity over channel lists that LiveStore writes into shared
 * preferences before each test. Each test launches the activity with the intent a sub-category
 * carousel sends, then checks the list rows, the title, the URI of the playing media item, and the
 * detail and guide panels. Most tests launch, optionally close the drawer, then press keys or
 * click through LiveStore helpers that idle the main looper, so the assertions see settled state.
 * The Service rule answers the screen's requests and records them by action. The favourites tests
 * share the app's DatabaseHelper tables across two activity instances.
 */
package com.zenlafen.iptv.LIVE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenlafen.iptv.LIVE.LiveStore.closeDrawer;
import static com.zenlafen.iptv.LIVE.LiveStore.key;
import static com.zenlafen.iptv.LIVE.LiveStore.rows;
import static com.zenlafen.iptv.LIVE.LiveStore.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Channel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveExoActivityTest {

    /**
     * The rule answers the listings and error-report requests and keeps each request body, so a
     * test can read what was sent by action name.
     */
    @Rule
    public final Service service = new Service();

    @Before
    public void start() throws Exception {
        // Must run before every launch, because the activity reads its channel list from the
        // CACHELYNX entry CAT_<sub_id>_LIVE as it starts. Without that entry it takes the
        // no-channels path tested near the end.
        LiveStore.store();
    }

    /**
     * categoryIndex picks the live category in the catalog and position picks the sub-category
     * inside it. setup() runs the whole start-up, so the list and the player exist when this
     * returns.
     */
    private static LiveExoActivity launch(int categoryIndex, int position) throws Exception {
        return Robolectric.buildActivity(LiveExoActivity.class, LiveStore.intent(LiveExoActivity.class, categoryIndex, position)).setup().get();
    }

    private static String playing(LiveExoActivity activity) {
        // Reads the URI of the player's current item, so it tells which channel was last handed to
        // the player, not whether playback has begun.
        return activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void listsTheStoredSubCategoryAndPlaysItsFirstChannel() throws Exception {
        LiveExoActivity activity = launch(0, 0);

        assertEquals("France Info;Le Direct;", rows(activity));
        assertEquals("News FR", text(activity, R.id.navTitleTV));
        assertEquals("http://streams.test/live/1001.ts", playing(activity));
        closeDrawer(activity);
        assertEquals("1", text(activity, R.id.ch_nbr));
        assertEquals("France Info", text(activity, R.id.ch_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail).getVisibility());
    }

    @Test
    public void channelAndSubCategoryChange() throws Exception {
        LiveExoActivity activity = launch(0, 0);
        // The drawer opens together with the list. While it is open, up and down move the list
        // selection; once it is closed, they change the playing channel.
        closeDrawer(activity);

        // Up goes to the next row in list order, from France Info (row 0) to Le Direct (row 1). A
        // second up on the last row keeps Le Direct, so the channel index stops at the end, while
        // sub-categories wrap.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("http://streams.test/live/1002.ts", playing(activity));
        assertEquals("2", text(activity, R.id.ch_nbr));
        assertEquals("Le Direct", text(activity, R.id.ch_name));
        key(activity, KeyEvent.KEYCODE_DPAD_UP); // last channel: stays
        assertEquals("http://streams.test/live/1002.ts", playing(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("http://streams.test/live/1001.ts", playing(activity));

        // Next steps through the two sub-categories of the first category and wraps: index 0 to 1
        // (News EN), then back to 0. Pred goes from 0 back to 1.
        activity.findViewById(R.id.next).performClick();
        assertEquals("News EN", text(activity, R.id.navTitleTV));
        assertEquals("World News;", rows(activity));
        activity.findViewById(R.id.next).performClick(); // past the last sub-category: back to the first
        assertEquals("News FR", text(activity, R.id.navTitleTV));
        activity.findViewById(R.id.pred).performClick();
        assertEquals("News EN", text(activity, R.id.navTitleTV));
        // The player still holds the France Info stream after two sub-category changes, so
        // switching lists does not by itself start another channel.
        assertEquals("http://streams.test/live/1001.ts", playing(activity));
    }

    @Test
    public void epgPanelShowsTheChannelsListings() throws Exception {
        LiveExoActivity activity = launch(0, 0);
        TextView epg = activity.findViewById(R.id.epg);
        // Listings arrive asynchronously from the service, and waiting for a known title keeps the
        // guide assertions from racing that request.
        Service.await(() -> epg.getText().toString().contains("Weather"));

        // Guide toggles the listings panel: this press shows it, and the later press hides it
        // again before the drawer is closed.
        key(activity, KeyEvent.KEYCODE_GUIDE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epg_layout).getVisibility());
        assertTrue(epg.getText().toString().contains("Morning news"));
        assertTrue(epg.getText().toString().contains("The headlines of the day."));
        assertTrue(text(activity, R.id.ch_epg).contains("2026-12-15 09:00:00 - 2026-12-15 09:15:00 : Weather"));

        key(activity, KeyEvent.KEYCODE_GUIDE);
        closeDrawer(activity);
        key(activity, KeyEvent.KEYCODE_DPAD_UP); // Le Direct has no listings: the panel is emptied
        assertEquals("", epg.getText().toString());
    }

    @Test
    public void favouriteColourKeyStoresTheChannelShownInFavourites() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The favourite key colour is read from KeyConfig, so it is committed before launch. With
        // yellow stored, PROG_YELLOW acts as the favourite key.
        context.getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit().putInt("favorites", Color.YELLOW).commit();
        LiveExoActivity activity = launch(0, 0);

        key(activity, KeyEvent.KEYCODE_DPAD_DOWN); // drawer open: selects Le Direct
        key(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(activity.getString(R.string.add_to_favorites), ShadowToast.getTextOfLatestToast());
        // A new DatabaseHelper opens the same app database. A single stored row with id 1002 shows
        // that the drawer-selected row was saved, not the France Info channel that was playing.
        List<Channel> stored = new DatabaseHelper(context).getChannels();
        assertEquals(1, stored.size());
        assertEquals("1002", stored.get(0).getId());

        // A Category with id "0" makes the screen list favourites from the database instead of the
        // cache, and it plays the first stored row.
        LiveExoActivity favourites = Robolectric.buildActivity(LiveExoActivity.class, LiveStore.favourites(LiveExoActivity.class)).setup().get();
        assertEquals(activity.getString(R.string.favorites), text(favourites, R.id.navTitleTV));
        assertEquals("Le Direct;", rows(favourites));
        assertEquals("http://streams.test/live/1002.ts", playing(favourites));
        // PROG_GREEN opens the search box, and the second press below closes it.
        key(favourites, KeyEvent.KEYCODE_PROG_GREEN);
        ((SearchView) favourites.findViewById(R.id.search)).setQuery("nothing", true);
        assertEquals("", rows(favourites));
        key(favourites, KeyEvent.KEYCODE_PROG_GREEN); // closing a search that left no rows brings the favourites back
        assertEquals("Le Direct;", rows(favourites));
    }

    @Test
    public void reportNamesTheTappedChannelOfAnotherSubCategory() throws Exception {
        // Starts on sub-category 1 (News EN), so next wraps to News FR. Tapping row 1 then plays
        // Le Direct, and the report must name this tapped channel.
        LiveExoActivity activity = launch(0, 1);
        activity.findViewById(R.id.next).performClick(); // News EN -> News FR
        ListView list = activity.findViewById(R.id.listChaines);
        // performItemClick needs a row view, so one is built from the adapter directly without
        // waiting for layout.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("http://streams.test/live/1002.ts", playing(activity));

        activity.findViewById(R.id.error).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first reason offered is read back from the dialog, so the assertion compares against
        // whatever text the app lists.
        String error = (String) dialog.getListView().getAdapter().getItem(0);
        dialog.getListView().performItemClick(null, 0, 0);
        Service.await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        List<JsonObject> sent = service.received("liveError");
        assertEquals(1, sent.size());
        assertEquals("Le Direct", sent.get(0).get("stream").getAsString());
        assertEquals(error, sent.get(0).get("error").getAsString());
        // The code is the activation code that LiveStore.store commits under LoginType.
        assertEquals("777", sent.get(0).get("code").getAsString());
    }

    @Test
    public void nextOnTheFavouritesListKeepsTheList() throws Exception {
        ListView list = launch(0, 0).findViewById(R.id.listChaines);
        // Saves the first two rows of the first sub-category through the app's own DatabaseHelper,
        // so the favourites screen lists those two channels.
        for (int i = 0; i < 2; i++) new DatabaseHelper(list.getContext()).insertChannel((Channel) list.getAdapter().getItem(i));
        LiveExoActivity favourites = Robolectric.buildActivity(LiveExoActivity.class, LiveStore.favourites(LiveExoActivity.class)).setup().get();
        // The favourites page is built with no sub-categories, so next must leave both the list
        // and the playing first channel as they were.
        favourites.findViewById(R.id.next).performClick();
        assertEquals("France Info;Le Direct;", rows(favourites));
        assertEquals("http://streams.test/live/1001.ts", playing(favourites));
    }

    @Test
    public void closingReleasesTheOnlyPlayerItMade() throws Exception {
        // Playback threads are counted before the launch, so threads still alive from earlier
        // tests do not count against this one.
        long before = playbackThreads();
        Robolectric.buildActivity(LiveExoActivity.class, LiveStore.intent(LiveExoActivity.class, 0, 0)).setup().destroy();
        long after = playbackThreads();
        // Release ends the thread asynchronously. The loop polls up to 50 times at 100 ms, about 5
        // s in all, and stops as soon as the count falls back.
        for (int i = 0; i < 50 && after > before; i++, after = playbackThreads()) Thread.sleep(100); // a released player's thread ends on its own
        assertTrue(after <= before);
    }

    private static long playbackThreads() {
        // Thread.getAllStackTraces covers only live threads, so a thread that has ended drops out
        // of the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void aCategoryWithIdMinusOneListsAndPlaysItsSubCategory() throws Exception {
        Intent intent = LiveStore.intent(LiveExoActivity.class, 0, 0);
        // The cat_id in the serialized Category is changed from "1" to "-1" by a plain text
        // replace. This relies on the compact form Gson writes, with no spaces around the colon.
        intent.putExtra("Cat", intent.getStringExtra("Cat").replace("\"cat_id\":\"1\"", "\"cat_id\":\"-1\""));
        LiveExoActivity activity = Robolectric.buildActivity(LiveExoActivity.class, intent).setup().get();
        assertEquals("France Info;Le Direct;", rows(activity));
        assertEquals("http://streams.test/live/1001.ts", playing(activity));
    }

    @Test
    public void aSubCategoryWithNoStoredListSaysSoAndCloses() throws Exception {
        // Removes the list of sub-category 11, the one launch(0, 0) opens, so the start-up finds
        // no stored list.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit().remove("CAT_11_LIVE").commit();
        LiveExoActivity activity = launch(0, 0);
        assertEquals(activity.getString(R.string.no_channels), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchPlaysTheFirstMatchAndClosingItTheFirstChannel() throws Exception {
        LiveExoActivity activity = launch(0, 0);
        // playing is private to this class, so it is passed to the shared helper as a Callable.
        LiveStore.searchThenClose(activity, () -> playing(activity));
    }

    @Test
    public void aSearchThatShrinksOrEmptiesTheListLeavesNoIndexPastIt() throws Exception {
        LiveStore.searchShrinksThenEmpties(launch(0, 0));
    }
}
