/*
 * Robolectric tests of the series details screen. It reads the "serie" extra, fetches series_info
 * for it, and shows the text fields, star rating and one chip per season plus an "all" chip. serie
 * builds that extra from stubs/catalog.json, and chip scrolls a RecyclerView so a position is
 * bound before it is read. SeasonDetailsActivityTest reuses both helpers. One test follows a
 * season chip to SeasonDetailsActivity; another checks that a rating that is no number gives white
 * stars on both screens.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.objects.Serie;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SerieDetailsActivityTest {

    @Rule
    public final Service service = new Service();

    @Before
    public void store() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginType", Context.MODE_PRIVATE)
                .edit().putString("code", "777").commit();
    }

    /** A series of the catalog as the grid hands it on (the "serie" extra). */
    static String serie(String id) throws Exception {
        // The path is relative to the working directory of the test run.
        JsonObject catalog = JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
        for (JsonElement serie : catalog.getAsJsonArray("series_list")) {
            if (serie.getAsJsonObject().get("id").getAsString().equals(id)) return serie.toString();
        }
        // An id missing from series_list throws at once, so a test fails on the id itself rather
        // than later on a null.
        throw new IllegalArgumentException(id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int star(android.app.Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static View chip(RecyclerView row, int position) {
        // RecyclerView binds only the rows it lays out, so the row is scrolled into view and the
        // looper idled first. findViewHolderForAdapterPosition returns null for an unbound
        // position.
        row.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheSeriesAndOneChipPerSeason() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerieDetailsActivity.class)
                .putExtra("serie", serie("3001"));
        SerieDetailsActivity activity = Robolectric.buildActivity(SerieDetailsActivity.class, intent).setup().get();
        RecyclerView chips = activity.findViewById(R.id.seasons);
        // The chip list turns visible once series_info has answered, which makes it the signal to
        // stop waiting.
        Service.await(() -> chips.getVisibility() == View.VISIBLE);

        // The request asks series_info for series_id 3001, the id in the extra.
        assertEquals("3001", service.received("series_info").get(0).get("series_id").getAsString());
        assertEquals("Office Days", text(activity, R.id.serie_name));
        assertEquals("Comedy", text(activity, R.id.genre));
        assertEquals("The story of Office Days.", text(activity, R.id.plot));
        assertEquals("C. Actor", text(activity, R.id.cast));
        // rating 7 of 10: three and a half stars of five
        assertEquals(R.drawable.ic_star_gold_1svg, star(activity, R.id.star2));
        assertEquals(R.drawable.ic_star_half_goldsvg, star(activity, R.id.star3));
        assertEquals(R.drawable.ic_star_white_1svg, star(activity, R.id.star4));

        // Three chips: "all" at position 0, then Season 1 and Season 2.
        assertEquals(3, chips.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.all), ((TextView) chip(chips, 0)).getText().toString());
        View second = chip(chips, 2);
        assertEquals("Season 2", ((TextView) second).getText().toString());

        // Tapping a season chip opens SeasonDetailsActivity with that season as "2" and the same
        // series JSON.
        second.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeasonDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("season"));
        assertEquals("3001", new Gson().fromJson(next.getStringExtra("serie"), Serie.class).getId());
    }

    @Test
    public void aRatingThatIsNoNumberShowsWhiteStarsOnBothScreens() throws Exception {
        JsonObject serie = JsonParser.parseString(serie("3001")).getAsJsonObject();
        // An empty rating is set on the series itself.
        serie.addProperty("rating", "");
        // The season extra is added so the same intent can also open SeasonDetailsActivity below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerieDetailsActivity.class)
                .putExtra("serie", serie.toString()).putExtra("season", "1");
        SerieDetailsActivity details = Robolectric.buildActivity(SerieDetailsActivity.class, intent).setup().get();
        Service.await(() -> details.findViewById(R.id.seasons).getVisibility() == View.VISIBLE);
        // A rating that is no number gives a white first star on the details screen.
        assertEquals(R.drawable.ic_star_white_1svg, star(details, R.id.star0));

        SeasonDetailsActivity season = Robolectric.buildActivity(SeasonDetailsActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), SeasonDetailsActivity.class)).setup().get();
        Service.await(() -> season.findViewById(R.id.seasons).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_star_white_1svg, star(season, R.id.star0));
    }
}
