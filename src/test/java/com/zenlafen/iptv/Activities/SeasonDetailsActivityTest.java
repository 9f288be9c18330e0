/*
 * Robolectric tests of the season screen, opened with a series JSON and a season number. It loads
 * the episodes through series_info and marks each one as watched or not. open builds the screen
 * and waits until the episode list becomes visible, which happens once the answer arrives. The
 * main test plays episode 2 of season 2 to the end in VLCPlayer, returns to the screen and checks
 * that only that episode is marked. Season "0" lists every episode.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.objects.Episode;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SeasonDetailsActivityTest {

    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        // Stores the login code with commit, before any screen reads the LoginType preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginType", Context.MODE_PRIVATE)
                .edit().putString("code", "777").commit();
    }

    private static ActivityController<SeasonDetailsActivity> open(String season) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeasonDetailsActivity.class)
                .putExtra("serie", SerieDetailsActivityTest.serie("3001")).putExtra("season", season);
        ActivityController<SeasonDetailsActivity> controller = Robolectric.buildActivity(SeasonDetailsActivity.class, intent).setup();
        RecyclerView episodes = controller.get().findViewById(R.id.seasons);
        // The list turns visible once the episodes are loaded, which makes it the signal to stop
        // waiting.
        Service.await(() -> episodes.getVisibility() == View.VISIBLE);
        return controller;
    }

    private static String label(View cell) {
        return ((TextView) cell.findViewById(R.id.episode)).getText().toString();
    }

    private static int mark(View cell) {
        // Reads which drawable resource the episode's mark image was set from.
        return shadowOf(((ImageView) cell.findViewById(R.id.imageView4)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void seasonEpisodesOpenThePlayerAndShowWhatItRecordsAsWatched() throws Exception {
        ActivityController<SeasonDetailsActivity> screen = open("2");
        RecyclerView episodes = screen.get().findViewById(R.id.seasons);

        assertEquals("3001", service.received("series_info").get(0).get("series_id").getAsString());
        // Season 2 has two episodes, labelled "S <season> EP <episode>".
        assertEquals(2, episodes.getAdapter().getItemCount());
        assertEquals("S 2 EP 1", label(SerieDetailsActivityTest.chip(episodes, 0)));
        View second = SerieDetailsActivityTest.chip(episodes, 1);
        assertEquals("S 2 EP 2", label(second));
        // An episode not watched yet shows the episode_play_btn mark.
        assertEquals(R.drawable.episode_play_btn, mark(second));

        second.performClick();
        Intent play = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(VLCPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("3001", play.getStringExtra("id_serie"));
        assertFalse(play.getBooleanExtra("ismovie", true));
        Episode episode = new Gson().fromJson(play.getStringExtra("episode"), Episode.class);
        assertEquals("2", episode.getSeason_num());
        assertEquals("2", episode.getEpisode_num());
        // The player gets four entries in episodes and index 1 for the tapped episode.
        assertEquals(4, new JSONArray(play.getStringExtra("episodes")).length());
        assertEquals(1, play.getIntExtra("index", -1));

        // The season screen is paused before the player starts, as it would be when the player
        // opens on top of it.
        screen.pause();
        ActivityController<VLCPlayer> player = Robolectric.buildActivity(VLCPlayer.class, play).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // seekToEnd plays to the end, which is what makes the player record the episode as
        // watched.
        VLCPlayerTest.seekToEnd(player.get());
        // The player goes through pause, stop and destroy before the season screen resumes.
        player.pause().stop().destroy();
        screen.resume();
        // One idle second lets the resumed screen refresh its marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only S2 EP2 changes to ic_watched_check, while S2 EP1 keeps the play mark.
        assertEquals(R.drawable.ic_watched_check, mark(SerieDetailsActivityTest.chip(episodes, 1)));
        assertEquals(R.drawable.episode_play_btn, mark(SerieDetailsActivityTest.chip(episodes, 0)));
        // S1 EP2 keeps the play mark, so a watched record matches on season as well as episode
        // number.
        RecyclerView seasonOne = open("1").get().findViewById(R.id.seasons);
        assertEquals("S 1 EP 2", label(SerieDetailsActivityTest.chip(seasonOne, 1)));
        assertEquals(R.drawable.episode_play_btn, mark(SerieDetailsActivityTest.chip(seasonOne, 1)));
    }

    @Test
    public void allSeasonsShowsEveryEpisode() throws Exception {
        // Season "0" lists all four episodes of both seasons, with S2 EP2 last at position 3.
        RecyclerView episodes = open("0").get().findViewById(R.id.seasons);
        assertEquals(4, episodes.getAdapter().getItemCount());
        assertEquals("S 2 EP 2", label(SerieDetailsActivityTest.chip(episodes, 3)));
    }
}
