/*
 * Robolectric tests drive the radio section end to end. The menu downloads radio categories from
 * the per-test content service into the CACHELYNX preferences. The SwipeViewRadio carousel builds
 * one page for favourites plus one page per sub-category, and OK on a page starts RadioActivity,
 * whose list, player and colour keys are then exercised. The helpers chain in that order, so any
 * test that needs stations first calls downloadAndOpenCarousel and then openPage. Colour keys are
 * bound by writing the KeyConfig preferences before RadioActivity is built, and favourites are
 * checked through DatabaseHelper.
 */
package com.zenlafen.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;
import com.zenlafen.iptv.Radio.SwipeViewRadio;
import com.zenlafen.iptv.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    /**
     * The rule starts the content service with the sample catalog before each test and stops it
     * after, so recorded requests never carry over from one test to the next.
     */
    @Rule
    public final Service service = new Service();

    /** Downloads the radios through the menu and opens the radio carousel from it. */
    private SwipeViewRadio downloadAndOpenCarousel() throws Exception {
        MenuActivity menu = MenuActivityTest.launchMenu();
        SharedPreferences cache = menu.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        menu.findViewById(R.id.download_radio).performClick();
        // The download runs asynchronously; waiting until both sub-category keys, 51 and 52, are
        // cached makes sure every radios_list answer is stored before the carousel reads the
        // cache.
        Service.await(() -> cache.contains("CAT_51_RADIO") && cache.contains("CAT_52_RADIO"));
        List<String> catids = new ArrayList<>();
        // The menu sends one radios_list request per sub-category. Pinning their order to 51 then
        // 52 is what lets the page indices used below map to those sub-categories.
        for (JsonObject request : service.received("radios_list")) catids.add(request.get("catid").getAsString());
        assertEquals(List.of("51", "52"), catids);

        menu.findViewById(R.id.radio).performClick();
        // The carousel is built from the exact intent the menu started, so it gets whatever extras
        // the menu put there.
        return Robolectric.buildActivity(SwipeViewRadio.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** OK on a carousel page opens RadioActivity for its sub-category. */
    private RadioActivity openPage(SwipeViewRadio carousel, int page) {
        // Switching without smooth scrolling changes the current item at once, so the OK press
        // that follows targets this page.
        SwipeViewRadio.pager.setCurrentItem(page, false);
        // A whole OK press, down then up, as a remote sends it.
        carousel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        carousel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent intent = shadowOf(carousel).getNextStartedActivity();
        // totalpackage counts the carousel pages: the favourites page plus the two sub-categories
        // gives 3.
        assertEquals(3, intent.getIntExtra("totalpackage", 0));
        return Robolectric.buildActivity(RadioActivity.class, intent).setup().get();
    }

    private static String playing(RadioActivity radio) {
        // The URI of the player's current media item identifies which station is playing.
        return radio.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static int rows(RadioActivity radio) {
        return ((ListView) radio.findViewById(R.id.list_radio)).getAdapter().getCount();
    }

    private static void key(RadioActivity radio, int keyCode) {
        // onKeyDown is called directly, bypassing dispatch and focus, so only the activity's own
        // key handling is exercised.
        radio.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void carouselShowsFavouritesThenSubCategories() throws Exception {
        SwipeViewRadio carousel = downloadAndOpenCarousel();
        // Page 0 is favourites and pages 1 and 2 are sub-categories 51 and 52. Talk sitting at
        // index 2 of subCategories shows that the list lines up with page indices.
        assertEquals(3, SwipeViewRadio.pager.getAdapter().getCount());
        assertEquals("Talk", SwipeViewRadio.subCategories.get(2).getSub_name());
        SwipeViewRadio.pager.setCurrentItem(2, false);

        ViewGroup pager = SwipeViewRadio.pager;
        // The pager also keeps neighbouring pages as children, so the image to tap is chosen by
        // its tag, which holds its page index, and not by child position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image);
            if (Integer.valueOf(2).equals(image.getTag())) image.performClick();
        }
        Intent tapped = shadowOf(carousel).getNextStartedActivity();
        // Tapping the image starts RadioActivity for page 2's sub-category id, 52.
        assertEquals("52", tapped.getStringExtra("id_cat"));
        assertEquals(3, tapped.getIntExtra("totalpackage", 0));
    }

    @Test
    public void stationsOfASubCategoryPlayAndChange() throws Exception {
        // Page 1 is Music, sub-category 51, with two stations; its first station plays as soon as
        // the activity is set up.
        RadioActivity radio = openPage(downloadAndOpenCarousel(), 1);
        assertEquals(2, rows(radio));
        assertEquals("Music", ((TextView) radio.findViewById(R.id.titleRadio)).getText().toString());
        assertEquals("Music One", ((TextView) radio.findViewById(R.id.RadioName)).getText().toString());
        assertEquals("http://streams.test/radio/5001.mp3", playing(radio));

        // DOWN moves the selection to row 1 and CENTER plays it, so the stream changes from
        // station 5001 to 5002.
        key(radio, KeyEvent.KEYCODE_DPAD_DOWN);
        key(radio, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("http://streams.test/radio/5002.mp3", playing(radio));

        // RIGHT switches to the next sub-category, Talk, and plays its first station, 5003.
        key(radio, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Talk", ((TextView) radio.findViewById(R.id.titleRadio)).getText().toString());
        assertEquals("http://streams.test/radio/5003.mp3", playing(radio));
        // RIGHT from the last sub-category wraps back to Music, skipping the favourites page, and
        // reloads Music's two rows.
        key(radio, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Music", ((TextView) radio.findViewById(R.id.titleRadio)).getText().toString());
        assertEquals(2, rows(radio));
    }

    @Test
    public void favouriteIsStoredAndShownOnTheFavouritesPage() throws Exception {
        SwipeViewRadio carousel = downloadAndOpenCarousel();
        // The red key is bound to favourites before openPage builds RadioActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit()
                .putInt("favorites", Color.RED).commit();
        RadioActivity radio = openPage(carousel, 2);
        // Red stores the selected station, 5003, which is Talk's only row, and confirms with a
        // toast.
        key(radio, KeyEvent.KEYCODE_PROG_RED);
        assertEquals(radio.getString(R.string.add_to_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals("5003", new DatabaseHelper(radio).getRadios().get(0).getId());

        // The favourites page reads the database, so it lists and plays the station just stored.
        RadioActivity favourites = openPage(carousel, 0);
        assertEquals(1, rows(favourites));
        assertEquals(radio.getString(R.string.favorites), ((TextView) favourites.findViewById(R.id.titleRadio)).getText().toString());
        assertEquals("http://streams.test/radio/5003.mp3", playing(favourites));
    }

    @Test
    public void searchNarrowsAndAnEmptySearchIsUndone() throws Exception {
        SwipeViewRadio carousel = downloadAndOpenCarousel();
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit()
                .putInt("search", Color.GREEN).commit();
        RadioActivity radio = openPage(carousel, 1);
        // The search button reveals the SearchView; passing true to setQuery submits the query.
        radio.findViewById(R.id.searchButton).performClick();
        SearchView search = radio.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());

        // The query matches only one of the two names, and the remaining station, 5002, starts
        // playing.
        search.setQuery("two", true);
        assertEquals(1, rows(radio));
        assertEquals("http://streams.test/radio/5002.mp3", playing(radio));
        // A query matching nothing leaves an empty list.
        search.setQuery("none", true);
        assertEquals(0, rows(radio));

        // Green is bound to search. Pressing it hides the search, restores both rows and plays the
        // first station again.
        key(radio, KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(2, rows(radio));
        assertEquals("http://streams.test/radio/5001.mp3", playing(radio));
    }

    /** Stores both stations of the Music page as favourites with the colour key and opens the favourites page. */
    private RadioActivity openTwoFavourites() throws Exception {
        SwipeViewRadio carousel = downloadAndOpenCarousel();
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit()
                .putInt("favorites", Color.RED).putInt("search", Color.GREEN).commit();
        RadioActivity music = openPage(carousel, 1);
        // Red on row 0, DOWN, then red on row 1 stores stations 5001 and 5002.
        key(music, KeyEvent.KEYCODE_PROG_RED);
        key(music, KeyEvent.KEYCODE_DPAD_DOWN);
        key(music, KeyEvent.KEYCODE_PROG_RED);
        RadioActivity favourites = openPage(carousel, 0);
        assertEquals(2, rows(favourites));
        return favourites;
    }

    @Test
    public void leftOnTheFavouritesPageOpensTheLastSubCategory() throws Exception {
        RadioActivity radio = openTwoFavourites();
        // LEFT from the favourites page wraps to the last sub-category, Talk, which has one
        // station.
        key(radio, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Talk", ((TextView) radio.findViewById(R.id.titleRadio)).getText().toString());
        assertEquals(1, rows(radio));
        assertEquals("http://streams.test/radio/5003.mp3", playing(radio));
    }

    @Test
    public void anEmptySearchOnTheFavouritesPageIsUndone() throws Exception {
        RadioActivity radio = openTwoFavourites();
        radio.findViewById(R.id.searchButton).performClick();
        ((SearchView) radio.findViewById(R.id.search)).setQuery("zz", true);
        // "zz" matches neither favourite's name.
        assertEquals(0, rows(radio));
        // Green restores the favourites list, not a sub-category's list, and the first favourite,
        // 5001, plays again.
        key(radio, KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(2, rows(radio));
        assertEquals("http://streams.test/radio/5001.mp3", playing(radio));
    }

    @Test
    public void aMalformedRadioCacheShowsTheErrorAndCentreOpensNothing() {
        // A CAT_RADIOS value that is not JSON makes the carousel show the download error instead
        // of pages.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit()
                .putString("CAT_RADIOS", "oops").commit();
        // Built with no intent and no prior download, the carousel has only the cache to read.
        SwipeViewRadio carousel = Robolectric.buildActivity(SwipeViewRadio.class).setup().get();
        // The progress spinner is hidden even when loading fails.
        assertEquals(View.GONE, carousel.findViewById(R.id.progress).getVisibility());
        assertEquals(carousel.getString(R.string.error_download_data), ShadowToast.getTextOfLatestToast());
        // With no pages, OK starts nothing.
        carousel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertNull(shadowOf(carousel).getNextStartedActivity());
    }

    @Test
    public void aCategoryWithoutSubCategoriesAddsNoPageAndDropsNoOther() {
        // Category 6 has no sub_cats key at all, while category 5 has one sub-category, 51.
        RuntimeEnvironment.getApplication().getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit()
                .putString("CAT_RADIOS", "[{\"cat_id\":\"6\"},{\"cat_id\":\"5\",\"sub_cats\":[{\"sub_id\":\"51\"}]}]").commit();
        SwipeViewRadio carousel = Robolectric.buildActivity(SwipeViewRadio.class).setup().get();
        // Two pages, favourites and 51: the missing list neither throws nor removes 51's page.
        assertEquals(2, SwipeViewRadio.pager.getAdapter().getCount());
        assertEquals(View.GONE, carousel.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void keysAfterASearchWithFewerRowsActOnItsFirstRow() throws Exception {
        SwipeViewRadio carousel = downloadAndOpenCarousel();
        RuntimeEnvironment.getApplication().getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit()
                .putInt("favorites", Color.RED).commit();
        RadioActivity radio = openPage(carousel, 1);
        // DOWN selects row 1 before searching. The filtered list then has a single row, so that
        // index no longer exists in it.
        key(radio, KeyEvent.KEYCODE_DPAD_DOWN);
        radio.findViewById(R.id.searchButton).performClick();
        ((SearchView) radio.findViewById(R.id.search)).setQuery("one", true);
        assertEquals(1, rows(radio));
        // CENTER and red both act on row 0 of the filtered list, station 5001.
        key(radio, KeyEvent.KEYCODE_DPAD_CENTER);
        key(radio, KeyEvent.KEYCODE_PROG_RED);
        assertEquals("http://streams.test/radio/5001.mp3", playing(radio));
        assertEquals("5001", new DatabaseHelper(radio).getRadios().get(0).getId());
    }

    @Test
    public void aSubCategoryWithNoRadiosShowsAnEmptyListAndKeysDoNothing() throws Exception {
        SwipeViewRadio carousel = downloadAndOpenCarousel();
        // Replacing 52's cached list with an empty array after the download leaves Talk with no
        // stations when RadioActivity reads it.
        carousel.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit().putString("CAT_52_RADIO", "[]").commit();
        carousel.getSharedPreferences("KeyConfig", Context.MODE_PRIVATE).edit().putInt("favorites", Color.RED).commit();
        RadioActivity radio = openPage(carousel, 2);
        assertEquals(0, rows(radio));
        assertEquals(View.GONE, radio.findViewById(R.id.progress).getVisibility());
        // With no rows, CENTER and red do not throw and store nothing.
        key(radio, KeyEvent.KEYCODE_DPAD_CENTER);
        key(radio, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(new DatabaseHelper(radio).getRadios().isEmpty());
    }
}
