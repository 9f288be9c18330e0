/*
 * Robolectric tests drive SwipeView, the category carousel, through its launch modes. Each test
 * writes one category array from stubs/catalog.json into the CACHELYNX preferences under the
 * mode's key and starts the activity with a matching "type" extra. It then reads the page titles
 * from the ViewPager and presses OK or taps tiles on chosen pages. Each action is checked by the
 * activity intent it starts and the extras on that intent. The helpers share the application's
 * SharedPreferences and the main looper, and a preference must be written before the action that
 * reads it.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Series.SearchSeriesActivity;
import com.zenlafen.iptv.Series.SeriesActivity;
import com.zenlafen.iptv.Service;
import com.zenlafen.iptv.VOD.MoviesActivity;
import com.zenlafen.iptv.VOD.SearchVODActivity;
import com.zenlafen.iptv.objects.Category;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeViewTest {

    /**
     * JUnit wraps every test in this rule, although no test here calls it directly.
     */
    @Rule
    public final Service service = new Service();

    /** A category list of the sample catalog, as MenuActivity stores the answer text. */
    static String catalogList(String mode) throws IOException {
        // The whole file is read as UTF-8 and parsed again on each call. A mode with no array
        // under "categories" ends in an exception here rather than in the activity.
        JsonObject catalog = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8")).getAsJsonObject();
        return catalog.getAsJsonObject("categories").getAsJsonArray(mode).toString();
    }

    /** Stores a category list under its key and starts SwipeView as MenuActivity does. */
    private static SwipeView open(String key, String mode, int type) throws IOException {
        // commit() writes synchronously, so the list is in place before the activity reads it
        // while it starts on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE)
                .edit().putString(key, catalogList(mode)).commit();
        // setup() runs the activity through create, start and resume. The tests pair type 4 with
        // movies, 5 with series, 0 with live, 2 with Quran and 3 with learn.
        return Robolectric.buildActivity(SwipeView.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * The tests show that with no value stored, live favourites open LiveChannelActivity, and with
     * 1 stored they open LiveExoActivity.
     */
    static void setPlayer(int player) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LYNXPLAYER", Context.MODE_PRIVATE)
                .edit().putInt("player", player).commit();
    }

    /** The titles of the pages the pager holds, in page order. */
    static List<String> titles(ViewPager pager) {
        // The list is sized by the adapter's page count because the pager only holds child views
        // for pages it has built. Any page without a child stays null, so the equality checks in
        // the tests also prove that every page was built.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(null);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Each child's tag must hold its Integer page index; a child without a tag makes this
            // cast throw.
            titles.set((int) page.getTag(), ((TextView) page.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * A full press needs both the down and the up event. Idling the looper afterwards runs
     * anything the key handler posted, such as starting an activity, before the caller checks.
     */
    static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Shows a page and presses OK on it; returns the screen it opened. */
    static Intent pressOk(Activity activity, ViewPager pager, int page) {
        // Switching without smooth scrolling makes the page current at once. The key still goes to
        // whatever view has focus, so OK only reaches the page when the pager is focused.
        pager.setCurrentItem(page, false);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Each call removes the intent from the shadow's queue, so every check sees only the
        // launch its own action caused. It returns null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Shows a page and taps its tile; returns the screen it opened. */
    static Intent tap(Activity activity, ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        // Idling first lets the pager lay out the new page before its child is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The child is matched by its tag, not by its child index, because the pager's child
            // order need not follow page order. If no child matches, nothing is clicked.
            if ((int) child.getTag() == page) child.findViewById(R.id.image).performClick();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void moviesPagesOpenLatestFavouritesAndSubCategories() throws Exception {
        // For type 4, two fixed pages (latest and favourites) come before the catalog's
        // categories, and here the only category is "Films".
        SwipeView swipe = open("CAT_VOD", "movies_cat", 4);
        ViewPager pager = swipe.findViewById(R.id.viewpager);
        assertEquals(List.of(swipe.getString(R.string.latest_movies), swipe.getString(R.string.favorites), "Films"), titles(pager));
        assertEquals(View.GONE, swipe.findViewById(R.id.progress).getVisibility());
        assertEquals(swipe.getString(R.string.english), ((TextView) swipe.findViewById(R.id.langue)).getText().toString());
        // The search button holds the first focus: OK there opens the search, DPAD down reaches the pages.
        View search = swipe.findViewById(R.id.search);
        // OK is pressed with page 0 current, but focus is still on the search button, so the
        // search screen opens instead of the latest page.
        assertEquals(SearchVODActivity.class.getName(), screen(pressOk(swipe, pager, 0)));
        // Moving focus down lands it in the pager, so the later OK presses act on the current
        // page.
        search.focusSearch(View.FOCUS_DOWN).requestFocus();

        Intent latest = pressOk(swipe, pager, 0);
        assertEquals(MoviesActivity.class.getName(), screen(latest));
        // The latest page is marked by idCat "-2" and favourites by "-1". A real category opens
        // SwipeViewSub instead, with the whole Category as JSON under "Cat".
        assertEquals("-2", latest.getStringExtra("idCat"));
        Intent favourites = tap(swipe, pager, 1);
        assertEquals(MoviesActivity.class.getName(), screen(favourites));
        assertEquals("-1", favourites.getStringExtra("idCat"));

        Intent sub = pressOk(swipe, pager, 2);
        assertEquals(SwipeViewSub.class.getName(), screen(sub));
        assertEquals(4, sub.getIntExtra("type", -1));
        Category films = new Gson().fromJson(sub.getStringExtra("Cat"), Category.class);
        // The values "3" and "32" are the Films category id and its second sub-category id in the
        // catalog, which shows the sub-category list survives the JSON round trip.
        assertEquals("3", films.getCat_id());
        assertEquals("32", films.getSub_cats().get(1).getSub_id());
    }

    @Test
    public void seriesPagesAndSearch() throws Exception {
        SwipeView swipe = open("CAT_SERIES", "series_cat", 5);
        ViewPager pager = swipe.findViewById(R.id.viewpager);
        assertEquals(List.of(swipe.getString(R.string.latest_series), swipe.getString(R.string.favorites), "Series"), titles(pager));

        // A click on the search button works without focus; only key presses depend on focus.
        swipe.findViewById(R.id.search).performClick();
        assertEquals(SearchSeriesActivity.class.getName(), screen(shadowOf(swipe).getNextStartedActivity()));

        Intent latest = tap(swipe, pager, 0);
        assertEquals(SeriesActivity.class.getName(), screen(latest));
        assertEquals("-2", latest.getStringExtra("idCat"));
        swipe.findViewById(R.id.search).focusSearch(View.FOCUS_DOWN).requestFocus();
        Intent favourites = pressOk(swipe, pager, 1);
        assertEquals(SeriesActivity.class.getName(), screen(favourites));
        assertEquals("-1", favourites.getStringExtra("idCat"));
    }

    @Test
    public void liveFavouritesOpenThePlayerChosenInSettings() throws Exception {
        SwipeView swipe = open("CAT_LIVE", "live_cat", 0);
        ViewPager pager = swipe.findViewById(R.id.viewpager);
        // Live mode has no latest page: favourites comes first, then the catalog's categories, and
        // the search button is hidden.
        assertEquals(List.of(swipe.getString(R.string.favorites), "News", "Sport"), titles(pager));
        assertEquals(View.GONE, swipe.findViewById(R.id.search).getVisibility());

        // With no player stored in preferences, favourites opens LiveChannelActivity, and the
        // Category it carries has cat_id "0".
        Intent vlc = pressOk(swipe, pager, 0);
        assertEquals(LiveChannelActivity.class.getName(), screen(vlc));
        assertEquals("0", new Gson().fromJson(vlc.getStringExtra("Cat"), Category.class).getCat_id());
        // The activity is not restarted after the setting changes, so the player choice must be
        // read when the tile is clicked.
        setPlayer(1);
        Intent exo = tap(swipe, pager, 0);
        assertEquals(LiveExoActivity.class.getName(), screen(exo));
        assertEquals("0", new Gson().fromJson(exo.getStringExtra("Cat"), Category.class).getCat_id());

        Intent sport = tap(swipe, pager, 2);
        assertEquals(SwipeViewSub.class.getName(), screen(sport));
        // A live category with sub-categories opens the same SwipeViewSub screen as movies; "21"
        // is Sport's first sub-category id.
        assertEquals("21", new Gson().fromJson(sport.getStringExtra("Cat"), Category.class).getSub_cats().get(0).getSub_id());
    }

    @Test
    public void learnAndQuranFavouritesOpenTheirList() throws Exception {
        // In Quran mode the pages are favourites followed by the catalog categories. Favourites
        // opens ActivityLearnQuran with idCat "0" and passes the type through.
        SwipeView quran = open("CAT_QURAN", "quran_cat", 2);
        ViewPager pager = quran.findViewById(R.id.viewpager);
        assertEquals(List.of(quran.getString(R.string.favorites), "Quran"), titles(pager));
        Intent favourites = pressOk(quran, pager, 0);
        assertEquals(ActivityLearnQuran.class.getName(), screen(favourites));
        assertEquals("0", favourites.getStringExtra("idCat"));
        assertEquals(2, favourites.getIntExtra("type", -1));

        // A second activity in the same test uses its own preference key, so the Quran list stored
        // above does not affect it.
        SwipeView learn = open("CAT_LEARN", "udemy_cat", 3);
        Intent tapped = tap(learn, learn.findViewById(R.id.viewpager), 0);
        assertEquals(ActivityLearnQuran.class.getName(), screen(tapped));
        assertEquals("0", tapped.getStringExtra("idCat"));
        assertEquals(3, tapped.getIntExtra("type", -1));
    }

    @Test
    public void aBrokenCacheHidesTheProgressAndCloses() {
        // The cache is written directly because open() would store a valid list. The value
        // "{broken" is not parseable JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE)
                .edit().putString("CAT_LIVE", "{broken").commit();
        SwipeView swipe = Robolectric.buildActivity(SwipeView.class, new Intent().putExtra("type", 0)).setup().get();
        // A failed parse must still hide the progress view, show the download hint and finish the
        // activity.
        assertEquals(View.GONE, swipe.findViewById(R.id.progress).getVisibility());
        assertEquals(swipe.getString(R.string.click_download), ShadowToast.getTextOfLatestToast());
        assertTrue(swipe.isFinishing());
    }
}
