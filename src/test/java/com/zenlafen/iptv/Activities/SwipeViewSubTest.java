/*
 * Robolectric tests of SwipeViewSub, the page of sub-categories opened by pressing OK on a
 * category page in SwipeView. openFromSection stores a category list in the CACHELYNX preferences,
 * opens SwipeView for a type, presses OK on a page and builds SwipeViewSub from the resulting
 * intent. The tests then press OK or tap on sub pages through SwipeViewTest's helpers. They check
 * which screen opens and which idCat, type, Cat and Position extras it receives for the movie,
 * lesson and live types.
 */
package com.zenlafen.iptv.Activities;

import static com.zenlafen.iptv.Activities.SwipeViewTest.pressOk;
import static com.zenlafen.iptv.Activities.SwipeViewTest.screen;
import static com.zenlafen.iptv.Activities.SwipeViewTest.setPlayer;
import static com.zenlafen.iptv.Activities.SwipeViewTest.tap;
import static com.zenlafen.iptv.Activities.SwipeViewTest.titles;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.R;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeViewSubTest {

    @Rule
    public final Service service = new Service();

    /** Stores a category list, opens its section in SwipeView and OK on a category page opens SwipeViewSub. */
    private static SwipeViewSub openFromSection(String key, String mode, int type, int page) throws Exception {
        // commit writes the list before SwipeView reads it on setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE)
                .edit().putString(key, SwipeViewTest.catalogList(mode)).commit();
        SwipeView swipe = Robolectric.buildActivity(SwipeView.class, new Intent().putExtra("type", type)).setup().get();
        // Types 4 and 5 show a search field. Focus is moved down from it before OK is pressed on a
        // page.
        if (type == 4 || type == 5) swipe.findViewById(R.id.search).focusSearch(View.FOCUS_DOWN).requestFocus();
        Intent opened = pressOk(swipe, swipe.findViewById(R.id.viewpager), page);
        return Robolectric.buildActivity(SwipeViewSub.class, opened).setup().get();
    }

    @Test
    public void movieAndLessonSubPagesOpenTheirList() throws Exception {
        SwipeViewSub films = openFromSection("CAT_VOD", "movies_cat", 4, 2);
        ViewPager pager = films.findViewById(R.id.viewpager);
        // The Drama section's sub pages are Action and Drama, in that order.
        assertEquals(List.of("Action", "Drama"), titles(pager));
        // While focus is still on the search field, OK opens SearchVODActivity instead of the
        // Action category.
        assertEquals(SearchVODActivity.class.getName(), screen(pressOk(films, pager, 0)));
        // Moves focus down from the search field so the next OK reaches a page.
        films.findViewById(R.id.search).focusSearch(View.FOCUS_DOWN).requestFocus();

        Intent drama = pressOk(films, pager, 1);
        assertEquals(MoviesActivity.class.getName(), screen(drama));
        // Drama carries idCat 32 and keeps the section type 4.
        assertEquals("32", drama.getStringExtra("idCat"));
        assertEquals(4, drama.getIntExtra("type", -1));
        // A tap on page 0 opens Action, idCat 31, whatever has focus.
        Intent action = tap(films, pager, 0);
        assertEquals(MoviesActivity.class.getName(), screen(action));
        assertEquals("31", action.getStringExtra("idCat"));

        SwipeViewSub learn = openFromSection("CAT_LEARN", "udemy_cat", 3, 1);
        // For type 3 the search field is GONE, so OK goes straight to a page without a focus move.
        assertEquals(View.GONE, learn.findViewById(R.id.search).getVisibility());
        Intent languages = pressOk(learn, learn.findViewById(R.id.viewpager), 0);
        assertEquals(ActivityLearnQuran.class.getName(), screen(languages));
        // The lesson sub page passes idCat 71 and type 3 to ActivityLearnQuran.
        assertEquals("71", languages.getStringExtra("idCat"));
        assertEquals(3, languages.getIntExtra("type", -1));
    }

    @Test
    public void liveSubPageOpensThePlayerWithCategoryAndPosition() throws Exception {
        SwipeViewSub news = openFromSection("CAT_LIVE", "live_cat", 0, 1);
        ViewPager pager = news.findViewById(R.id.viewpager);
        assertEquals(List.of("News FR", "News EN"), titles(pager));

        // With the default player, OK on page 1 opens LiveChannelActivity. The whole category goes
        // as JSON in Cat, and the page index goes in Position.
        Intent vlc = pressOk(news, pager, 1);
        assertEquals(LiveChannelActivity.class.getName(), screen(vlc));
        assertEquals("1", new Gson().fromJson(vlc.getStringExtra("Cat"), Category.class).getCat_id());
        assertEquals(1, vlc.getIntExtra("Position", -1));
        // setPlayer(1) switches the stored player choice, so the same page now opens
        // LiveExoActivity.
        setPlayer(1);
        Intent exo = tap(news, pager, 1);
        assertEquals(LiveExoActivity.class.getName(), screen(exo));
        // The Cat extra keeps the sub_cats list, and entry 1 carries sub id 12.
        assertEquals("12", new Gson().fromJson(exo.getStringExtra("Cat"), Category.class).getSub_cats().get(1).getSub_id());
        assertEquals(1, exo.getIntExtra("Position", -1));
    }
}
