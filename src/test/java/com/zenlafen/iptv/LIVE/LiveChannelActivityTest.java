/*
 * Robolectric tests drive LiveChannelActivity, the live screen with a drawer list of channels for
 * one sub-category at a time. The @Before step stores the cached channel lists through LiveStore,
 * and LiveStore.intent builds the start intent. LiveStore's rows, text, key and closeDrawer
 * helpers read and drive the screen. The player's media URI and state come from the private
 * mediaPlayer field. The Service rule answers the EPG and error-report requests, and
 * DatabaseHelper holds favourites across activities.
 */
package com.zenlafen.iptv.LIVE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenlafen.iptv.LIVE.LiveStore.closeDrawer;
import static com.zenlafen.iptv.LIVE.LiveStore.key;
import static com.zenlafen.iptv.LIVE.LiveStore.rows;
import static com.zenlafen.iptv.LIVE.LiveStore.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelActivityTest {

    @Rule
    public final Service service = new Service();

    @Before
    public void start() throws Exception {
        // Running before each test gives every test the same stored lists; the test for a missing
        // list removes one of them afterwards.
        LiveStore.store();
    }

    private static LiveChannelActivity launch(int categoryIndex, int position) throws Exception {
        // The tests show that position 0 starts on News FR and position 1 on News EN within
        // category 0.
        return Robolectric.buildActivity(LiveChannelActivity.class, LiveStore.intent(LiveChannelActivity.class, categoryIndex, position)).setup().get();
    }

    private static MediaPlayer player(LiveChannelActivity activity) throws Exception {
        Field field = LiveChannelActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private static String playing(LiveChannelActivity activity) throws Exception {
        // The media is cast to Media so its URI can be read.
        return ((Media) player(activity).getMedia()).getUri().toString();
    }

    @Test
    public void startedAsTheCarouselStartsItListsAndPlaysTheSubCategory() throws Exception {
        LiveChannelActivity activity = launch(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the traffic meter runs

        // rows lists each channel name followed by ";". The first channel, 1001, plays as soon as
        // the screen starts.
        assertEquals("France Info;Le Direct;", rows(activity));
        assertEquals("News FR", text(activity, R.id.navTitleTV));
        assertEquals("http://streams.test/live/1001.ts", playing(activity));
        assertTrue(player(activity).isPlaying());
        // The drawer is closed so the channel overlay, whose name is checked next, is showing.
        closeDrawer(activity);
        assertEquals("France Info", text(activity, R.id.ch_name));

        // DPAD_UP moves to the next channel in the list: stream 1002, numbered 2.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("http://streams.test/live/1002.ts", playing(activity));
        assertEquals("2", text(activity, R.id.ch_nbr));
        assertEquals("Le Direct", text(activity, R.id.ch_name));

        // The next button switches to the following sub-category and lists its channels.
        activity.findViewById(R.id.next).performClick();
        assertEquals("News EN", text(activity, R.id.navTitleTV));
        assertEquals("World News;", rows(activity));
    }

    @Test
    public void ratioButtonCyclesTheAspectModesAndTrackDialogsOpen() throws Exception {
        LiveChannelActivity activity = launch(0, 0);
        closeDrawer(activity);
        View ratio = activity.findViewById(R.id.vlc_button_ratio);

        ratio.performClick(); // best fit needs a video track: the stand-in has none, nothing changes
        ratio.performClick();
        assertEquals(3, activity.getSharedPreferences("SCREEN", Context.MODE_PRIVATE).getInt("current", -1)); // 16:9
        ratio.performClick();
        assertEquals(4, activity.getSharedPreferences("SCREEN", Context.MODE_PRIVATE).getInt("current", -1)); // 4:3

        // The English track has id 68 but sits at list position 1, behind "Disable".
        ClassParameter<Integer> id = ClassParameter.from(int.class, 68);
        ReflectionHelpers.setField(player(activity), "audioTracks", new MediaPlayer.TrackDescription[] {
                ReflectionHelpers.callConstructor(MediaPlayer.TrackDescription.class, ClassParameter.from(int.class, -1), ClassParameter.from(String.class, "Disable")),
                ReflectionHelpers.callConstructor(MediaPlayer.TrackDescription.class, id, ClassParameter.from(String.class, "English"))});
        activity.findViewById(R.id.vlc_button_audio).performClick();
        ListView tracks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("English", tracks.getAdapter().getItem(1));
        tracks.performItemClick(null, 1, 1); // the track's id is selected, not its place in the list
        assertEquals(68, (int) ReflectionHelpers.getField(player(activity), "audioTrack"));
        activity.findViewById(R.id.vlc_button_sub).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void epgColourKeyFromSettingsOpensThePanel() throws Exception {
        // The key colour is stored before launch, so the screen reads it at startup and colours
        // the EPG indicator with it.
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit()
                .putInt("epg", Color.YELLOW).commit();
        LiveChannelActivity activity = launch(0, 0);
        TextView epg = activity.findViewById(R.id.epg);
        // The EPG text only fills once the service has answered, hence the wait.
        Service.await(() -> epg.getText().toString().contains("Weather"));
        assertEquals(Color.YELLOW, ((TextView) activity.findViewById(R.id.epg_ind)).getCurrentTextColor());

        key(activity, 185); // yellow
        // The colour key must open the EPG panel and show the guide beyond the first entry.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epg_layout).getVisibility());
        assertTrue(epg.getText().toString().contains("Morning news"));
    }

    @Test
    public void longPressStoresAFavouriteShownInFavourites() throws Exception {
        LiveChannelActivity activity = launch(0, 0);
        ListView list = activity.findViewById(R.id.listChaines);
        // The long-click listener is called directly with row 1's view, and the confirmation is
        // accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.add_to_favorites), ShadowToast.getTextOfLatestToast());
        // The favourite is stored as the channel itself, so its id 1002 is read back from the
        // database.
        assertEquals("1002", new DatabaseHelper(activity).getChannels().get(0).getId());

        // A second activity started on favourites lists only the stored channel and plays it.
        LiveChannelActivity favourites = Robolectric.buildActivity(LiveChannelActivity.class, LiveStore.favourites(LiveChannelActivity.class)).setup().get();
        assertEquals("Le Direct;", rows(favourites));
        assertEquals("http://streams.test/live/1002.ts", playing(favourites));
    }

    @Test
    public void reportNamesTheTappedChannelOfAnotherSubCategory() throws Exception {
        LiveChannelActivity activity = launch(0, 1);
        activity.findViewById(R.id.next).performClick(); // News EN -> News FR
        ListView list = activity.findViewById(R.id.listChaines);
        // The tapped row is in News FR, not the News EN sub-category the screen started on.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("http://streams.test/live/1002.ts", playing(activity));

        activity.findViewById(R.id.error).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reason 2 is chosen in the report list, and the toast "Success" marks the service's
        // answer.
        dialog.getListView().performItemClick(null, 2, 2);
        Service.await(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        List<JsonObject> sent = service.received("liveError");
        assertEquals(1, sent.size());
        // The report names the channel that is playing now and carries the chosen reason text from
        // list_errors.
        assertEquals("Le Direct", sent.get(0).get("stream").getAsString());
        assertEquals(activity.getResources().getStringArray(R.array.list_errors)[2], sent.get(0).get("error").getAsString());
    }

    @Test
    public void nextOnTheFavouritesListKeepsTheList() throws Exception {
        ListView list = launch(0, 0).findViewById(R.id.listChaines);
        // The first two channels of News FR are stored as favourites.
        for (int i = 0; i < 2; i++) new DatabaseHelper(list.getContext()).insertChannel((Channel) list.getAdapter().getItem(i));
        LiveChannelActivity favourites = Robolectric.buildActivity(LiveChannelActivity.class, LiveStore.favourites(LiveChannelActivity.class)).setup().get();
        // On the favourites list, next leaves the same two channels and plays the first one.
        favourites.findViewById(R.id.next).performClick();
        assertEquals("France Info;Le Direct;", rows(favourites));
        assertEquals("http://streams.test/live/1001.ts", playing(favourites));
    }

    @Test
    public void aCategoryWithIdMinusOneListsAndPlaysItsSubCategory() throws Exception {
        Intent intent = LiveStore.intent(LiveChannelActivity.class, 0, 0);
        // Only cat_id changes, from "1" to "-1"; the screen still lists and plays the same
        // sub-category.
        intent.putExtra("Cat", intent.getStringExtra("Cat").replace("\"cat_id\":\"1\"", "\"cat_id\":\"-1\""));
        LiveChannelActivity activity = Robolectric.buildActivity(LiveChannelActivity.class, intent).setup().get();
        assertEquals("France Info;Le Direct;", rows(activity));
        assertEquals("http://streams.test/live/1001.ts", playing(activity));
    }

    @Test
    public void aSubCategoryWithNoStoredListSaysSoAndCloses() throws Exception {
        // The sub-category's list is removed after the @Before store, so startup finds nothing and
        // must toast no_channels and finish.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit().remove("CAT_11_LIVE").commit();
        LiveChannelActivity activity = launch(0, 0);
        assertEquals(activity.getString(R.string.no_channels), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStartingStreamKeepsTheSavedAspectMode() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SCREEN", Context.MODE_PRIVATE).edit().putInt("current", 4).commit();
        LiveChannelActivity activity = launch(0, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the Playing event
        // The saved mode 4 is still stored after playback starts, so starting a stream does not
        // reset it.
        assertEquals(4, activity.getSharedPreferences("SCREEN", Context.MODE_PRIVATE).getInt("current", -1));
    }

    @Test
    public void searchPlaysTheFirstMatchAndClosingItTheFirstChannel() throws Exception {
        LiveChannelActivity activity = launch(0, 0);
        // The supplier gives LiveStore the stream playing at each step.
        LiveStore.searchThenClose(activity, () -> playing(activity));
    }

    @Test
    public void aSearchThatShrinksOrEmptiesTheListLeavesNoIndexPastIt() throws Exception {
        // The whole check runs inside LiveStore on a freshly launched screen.
        LiveStore.searchShrinksThenEmpties(launch(0, 0));
    }
}
