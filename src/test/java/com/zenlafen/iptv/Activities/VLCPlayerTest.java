/*
 * Robolectric tests drive VLCPlayer, the on-demand player for movies, series episodes and lessons.
 * Each test takes an item from stubs/catalog.json, passes it as JSON in the intent extras, builds
 * the activity and runs the main looper. It then reads the activity's private mediaPlayer through
 * reflection to check the media URI, play state and position. Some tests write track and size
 * fields into that player before pressing a button. The end of playback is reached by touching the
 * seek bar at its far right, and DatabaseHelper then shows what was recorded as watched. A
 * position stored in PLAYERSTATUS brings up the resume prompt.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VLCPlayerTest {

    private static JsonObject catalog() throws Exception {
        // The catalog is read fresh on every call, so each lookup gets its own tree.
        return JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
    }

    /**
     * The search is linear over the named array and returns the first object whose field string
     * equals the value. An unknown value throws with that value as the message, and an object
     * lacking the field throws on get().
     */
    private static JsonObject item(String list, String field, String value) throws Exception {
        for (JsonElement item : catalog().getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) return item.getAsJsonObject();
        }
        throw new IllegalArgumentException(value);
    }

    private static VLCPlayer play(Intent intent) {
        // Setting the class gives the intent an explicit component, as a real launch would have.
        intent.setClass(RuntimeEnvironment.getApplication(), VLCPlayer.class);
        VLCPlayer player = Robolectric.buildActivity(VLCPlayer.class, intent).setup().get();
        // Idling runs the work posted during startup, such as starting playback, before the test
        // looks at the player.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static MediaPlayer media(VLCPlayer player) {
        // The field is read by its name, so renaming it in VLCPlayer breaks every test that uses
        // this helper.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private static void assertPlays(VLCPlayer player, String title, String streamUrl) {
        assertEquals(title, ((TextView) player.findViewById(R.id.name)).getText().toString());
        // The trailing comma makes the check match the whole URL, not a URL that merely begins
        // with it.
        assertTrue(media(player).getMedia().toString().startsWith("Media{uri=" + streamUrl + ","));
    }

    /** Touches the seek bar at its right end: the position the player is given is its end. */
    static void seekToEnd(VLCPlayer player) {
        // x is set to the bar's full width, which the seek bar clamps to its maximum, and y is set
        // to its vertical middle. The down and up events share one timestamp, giving a single tap.
        SeekBar bar = player.findViewById(R.id.vlc_seekbar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f, 0));
        // Idling runs the end-of-playback handling that the seek posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerResume(int button) {
        // The latest dialog must be the resume prompt. The button is BUTTON_POSITIVE to resume or
        // BUTTON_NEGATIVE to start over, and idling lets the choice take effect.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Voulez vous continuez ?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void movieRunsItsControlsAndIsRecordedWatchedAtItsEnd() throws Exception {
        JsonObject movie = item("movies_list", "id", "2001");
        VLCPlayer player = play(new Intent().putExtra("ismovie", true).putExtra("movie", movie.toString()));
        assertPlays(player, "Fast Road", "http://streams.test/movie/2001.mp4");
        // Playback has already started once setup and the first idle are done.
        assertTrue(media(player).isPlaying());

        player.findViewById(R.id.vlc_button_play_pause).performClick();
        assertFalse(media(player).isPlaying());
        player.findViewById(R.id.vlc_button_play_pause).performClick();
        assertTrue(media(player).isPlaying());
        // Forward moves the position from 0 to 0.003, and backward returns it to 0.
        player.findViewById(R.id.vlc_button_forward).performClick();
        assertEquals(0.003f, media(player).getPosition(), 1e-6);
        player.findViewById(R.id.vlc_button_backward).performClick();
        assertEquals(0f, media(player).getPosition(), 1e-6);
        // The first press shows no toast here. fitScreenScalesTheVideoToTheScreen shows that press
        // producing "SURFACE_FILL" once a video track is set. The next four presses toast the
        // modes in the order listed.
        for (String shown : Arrays.asList(null, "16:9", "4:3", "SURFACE_ORIGINAL", "SURFACE_BEST_FIT")) {
            player.findViewById(R.id.vlc_button_ratio).performClick();
            assertEquals(shown, ShadowToast.getTextOfLatestToast());
        }
        for (int button : new int[] {R.id.vlc_button_audio, R.id.vlc_button_sub}) {
            player.findViewById(button).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Each dialog is dismissed so the next button's dialog is the one checked.
            ShadowDialog.getLatestDialog().dismiss();
        }

        DatabaseHelper store = new DatabaseHelper(player);
        // Nothing is recorded while the movie plays; only reaching its end stores id "2001".
        assertTrue(store.getVodIds().isEmpty());
        seekToEnd(player);
        assertEquals(Arrays.asList("2001"), store.getVodIds());
    }

    private static MediaPlayer.TrackDescription track(int id, String name) {
        // The constructor is not public, so it is called through reflection with the track id and
        // name.
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackDescription.class,
                ClassParameter.from(int.class, id), ClassParameter.from(String.class, name));
    }

    @Test
    public void audioTrackPickedInTheDialogIsSelectedByItsId() throws Exception {
        VLCPlayer player = play(new Intent().putExtra("ismovie", true).putExtra("movie", item("movies_list", "id", "2001").toString()));
        // Index 0 holds the "Disable" entry with id -1, so list position 1 holds English with id
        // 68.
        ReflectionHelpers.setField(media(player), "audioTracks",
                new MediaPlayer.TrackDescription[] {track(-1, "Disable"), track(68, "English"), track(69, "French")});

        player.findViewById(R.id.vlc_button_audio).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("English", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // The stored track is 68 and not 1, so the dialog passes the chosen track's id to the
        // player rather than its list position.
        assertEquals(68, (int) ReflectionHelpers.getField(media(player), "audioTrack"));
    }

    @Test
    public void fitScreenScalesTheVideoToTheScreen() throws Exception {
        VLCPlayer player = play(new Intent().putExtra("ismovie", true).putExtra("movie", item("movies_list", "id", "2001").toString()));
        IMedia.VideoTrack video = new IMedia.VideoTrack();
        video.width = 1920;
        video.height = 1080;
        ReflectionHelpers.setField(media(player), "videoTrack", video);

        player.findViewById(R.id.vlc_button_ratio).performClick();
        assertEquals("SURFACE_FILL", ShadowToast.getTextOfLatestToast());
        DisplayMetrics screen = player.getResources().getDisplayMetrics();
        // The scale is the larger of the width and height ratios, so the video covers the screen.
        // On a 1080x1920 screen, max(1080/1920, 1920/1080) = max(0.5625, 1.7778) = 1.7778.
        assertEquals(Math.max(screen.widthPixels / 1920f, screen.heightPixels / 1080f),
                (float) ReflectionHelpers.getField(media(player), "scale"), 1e-6);
    }

    @Test
    public void episodeOfSeasonTwoResolvesToItselfAndMovesOnWithinItsSeason() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a position stored by an earlier session of Season 2 Episode 1 (index 2 of the series' episodes)
        context.getSharedPreferences("PLAYERSTATUS", Context.MODE_PRIVATE).edit().putFloat("3001_2", 0.4f).commit();
        // Catalog order is kept, so the filtered list's positions match the ones the player
        // indexes.
        JsonArray episodes = new JsonArray();
        for (JsonElement episode : catalog().getAsJsonArray("episodes")) {
            if (episode.getAsJsonObject().get("series_id").getAsString().equals("3001")) episodes.add(episode);
        }
        // The episode passed is the list's entry 2, while the "index" extra says 0. The resume
        // prompt for the "3001_2" position shows the player located the episode itself.
        VLCPlayer player = play(new Intent().putExtra("id_serie", "3001").putExtra("ismovie", false)
                .putExtra("episode", episodes.get(2).toString()).putExtra("episodes", episodes.toString()).putExtra("index", 0));

        assertPlays(player, "Season 2 Episode 1", "http://streams.test/series/3001/2/1.mp4");
        answerResume(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0.4f, media(player).getPosition(), 1e-6);
        // Next is enabled on Episode 1 and disabled on Episode 2, so the next step stays within
        // Season 2.
        assertTrue(player.findViewById(R.id.vlc_button_next).isEnabled());

        player.findViewById(R.id.vlc_button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlays(player, "Season 2 Episode 2", "http://streams.test/series/3001/2/2.mp4");
        assertFalse(player.findViewById(R.id.vlc_button_next).isEnabled());

        player.findViewById(R.id.vlc_button_pred).performClick();
        // Going back to Episode 1 offers the stored position again; declining it starts from
        // position 0.
        answerResume(AlertDialog.BUTTON_NEGATIVE);
        assertPlays(player, "Season 2 Episode 1", "http://streams.test/series/3001/2/1.mp4");
        assertEquals(0f, media(player).getPosition(), 1e-6);

        seekToEnd(player);
        // Reaching the end records the episode as "2_1" under series 3001 and moves on to the next
        // episode, which keeps playing.
        assertEquals(Arrays.asList("2_1"), new DatabaseHelper(context).getSerieEpisodes("3001"));
        assertPlays(player, "Season 2 Episode 2", "http://streams.test/series/3001/2/2.mp4");
        assertTrue(media(player).isPlaying());
    }

    @Test
    public void lessonResumesAfterAPauseAndIsRecordedWatchedAtItsEnd() throws Exception {
        JsonObject lesson = item("udemy_list", "id", "7001");
        // A controller is kept so the test can pause and resume the activity's lifecycle.
        ActivityController<VLCPlayer> controller = Robolectric.buildActivity(VLCPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), VLCPlayer.class)
                        .putExtra("learnquran", lesson.toString()).putExtra("type", 3)).setup();
        VLCPlayer player = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlays(player, "English lesson 1", "http://streams.test/learn/7001.mp4");

        // Pausing the activity pauses playback, and resuming it starts playback again.
        controller.pause();
        assertFalse(media(player).isPlaying());
        controller.resume();
        assertTrue(media(player).isPlaying());

        // Only key-down events are sent. PLAY_PAUSE toggles playback off, and PLAY turns it back
        // on.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(media(player).isPlaying());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(media(player).isPlaying());

        seekToEnd(player);
        // Lessons go to their own watched list, with the lesson id "7001".
        assertEquals(Arrays.asList("7001"), new DatabaseHelper(player).getLearnWatchIds());
    }
}
