/*
 * Robolectric tests of the movie details screen, which gets a movie through the "movie" extra and
 * loads the rest from a movies_info request. Each test first stores the movie list through
 * MoviesActivityTest.storeMovies. The tests cover an answer with no details, a rate that is no
 * number, and the full path: a grid cell opens details, the fields and stars fill, the poster's
 * failed load blurs the cover, and Play starts VLCPlayer with the movie. Waits poll the screen
 * because the answers arrive off the main thread.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.VOD.MoviesActivity;
import com.zenlafen.iptv.VOD.MoviesActivityTest;
import com.zenlafen.iptv.objects.Movie;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import standin.ContentService;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        // Runs before each test so the details screen finds the stored movie list.
        MoviesActivityTest.storeMovies();
    }

    private static String text(MovieDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int star(MovieDetailsActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static MovieDetailsActivity details(String movieId) {
        // The extra carries only the id as JSON. Everything shown on screen must come from the
        // movies_info answer.
        return Robolectric.buildActivity(MovieDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MovieDetailsActivity.class).putExtra("movie", "{\"id\":\"" + movieId + "\"}")).setup().get();
    }

    @Test
    public void movieTheServiceHasNoDetailsForLeavesTheScreenBlank() throws Exception {
        MovieDetailsActivity activity = details("9999");
        // the answer ([]) is handled once Volley's queue holds no request
        Set<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "requestQueue"), "mCurrentRequests");
        // mCurrentRequests is read once through reflection, and the poll then watches that live
        // set until it empties.
        Service.await(pending::isEmpty);
        // With no details, the name field keeps its empty text instead of failing.
        assertEquals("", text(activity, R.id.movie_name));
    }

    @Test
    public void rateThatIsNoNumberShowsFiveWhiteStarsAsNA() throws Exception {
        // Reads the shared catalog, sets every movies_info rate to "", and writes the copy to a
        // temporary file deleted when the JVM exits.
        JsonObject catalog = JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
        for (JsonElement info : catalog.getAsJsonArray("movies_info")) info.getAsJsonObject().addProperty("rate", "");
        Path file = Files.createTempFile("catalog", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, catalog.toString());
        // A separate ContentService serves the edited copy and is stopped in finally, even when an
        // assertion fails.
        ContentService unrated = ContentService.start(file);
        try {
            MovieDetailsActivity activity = details("2004");
            Service.await(() -> text(activity, R.id.movie_name).length() > 0);
            // A rate that is no number gives five white stars, star0 through star4.
            for (int star : new int[] {R.id.star0, R.id.star1, R.id.star2, R.id.star3, R.id.star4}) {
                assertEquals(R.drawable.ic_star_white_1svg, star(activity, star));
            }
        } finally {
            unrated.stop();
        }
    }

    @Test
    public void gridMovieOpensDetailsFromTheServiceAndPlaysInVlc() throws Exception {
        // Opens the grid for category 32 and clicks cell 1, which starts the details screen with
        // its own intent.
        MoviesActivity grid = MoviesActivityTest.open("32");
        MoviesActivityTest.cell((RecyclerView) grid.findViewById(R.id.recycler), 1).performClick();
        Intent details = shadowOf(grid).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());

        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, details).setup().get();
        Service.await(() -> text(activity, R.id.movie_name).length() > 0);

        // The request asks movies_info for movie_id 2004, the id the grid passed on.
        assertEquals("2004", service.received("movies_info").get(0).get("movie_id").getAsString());
        assertEquals("Long Winter", text(activity, R.id.movie_name));
        assertEquals("Drama", text(activity, R.id.genreM));
        assertEquals("A. Actor, B. Actress", text(activity, R.id.castM));
        // The length is shown as hours, minutes and seconds: 01:35:00.
        assertEquals("01:35:00", text(activity, R.id.duration));
        assertEquals("The story of Long Winter.", text(activity, R.id.plotM));
        // rate 8 of 10: four gold stars, the fifth white
        assertEquals(R.drawable.ic_star_gold_1svg, star(activity, R.id.star3));
        assertEquals(R.drawable.ic_star_white_1svg, star(activity, R.id.star4));

        // The poster address answers 404: Glide's error path blurs the screen into the cover.
        ImageView cover = activity.findViewById(R.id.cover);
        // Waits until the cover holds a bitmap that was not created from the newbg1 resource, so
        // it has been replaced.
        Service.await(() -> cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.newbg1);

        activity.findViewById(R.id.play_now).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VLCPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("ismovie", false));
        // getIntExtra returns the default -1 when "type" is absent, so this passes whether the
        // extra is missing or set to -1.
        assertEquals(-1, play.getIntExtra("type", -1));
        // The player gets the movie as JSON, including the stream address built for id 2004.
        Movie movie = new Gson().fromJson(play.getStringExtra("movie"), Movie.class);
        assertEquals("2004", movie.getId());
        assertEquals("http://streams.test/movie/2004.mp4", movie.getStream_url());
    }
}
