/*
 * Robolectric tests for MenuActivity. Its download buttons request the category lists and then
 * every per-sub-category list from the service, writing each into the CACHELYNX preferences while
 * a progress layout shows. Section buttons open the next screen only once the matching CAT_ key is
 * stored. launchMenu commits the activation code before building the menu. serve starts a
 * ContentService on an edited copy of stubs/catalog.json for tests that need other data. The
 * Service rule records each request by action for the assertions.
 */
package com.zenlafen.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.Activities.MatchesActivity;
import com.zenlafen.iptv.Activities.SwipeView;
import com.zenlafen.iptv.Radio.SwipeViewRadio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import standin.ContentService;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Rule
    public final Service service = new Service();

    /** The menu as activation leaves it: the stored code. */
    static MenuActivity launchMenu() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        // The code goes into both preference files before setup() runs the menu's start-up.
        context.getSharedPreferences("CODELYNX", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Starts another stand-in on the sample catalog as edit leaves it; the app's requests then go to it. */
    public static ContentService serve(Consumer<JsonObject> edit) throws IOException {
        // The catalog is read as UTF-8 into a fresh tree, so edit changes only this copy.
        JsonObject catalog = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8")).getAsJsonObject();
        edit.accept(catalog);
        Path file = Files.createTempFile("catalog", ".json");
        // The temp file is deleted only when the JVM exits. The caller stops the returned service
        // itself, as the test using it does at its end.
        file.toFile().deleteOnExit();
        Files.write(file, catalog.toString().getBytes("UTF-8"));
        return ContentService.start(file);
    }

    private static List<String> catids(List<JsonObject> requests) {
        List<String> ids = new ArrayList<>();
        // Every request passed in must carry catid; otherwise get returns null and getAsString
        // throws.
        for (JsonObject request : requests) ids.add(request.get("catid").getAsString());
        return ids;
    }

    @Test
    public void downloadStoresCategoriesAndEveryList() throws Exception {
        MenuActivity menu = launchMenu();
        SharedPreferences cache = menu.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        View progressLayout = menu.findViewById(R.id.download_l);

        // The progress layout becomes visible as soon as the click is handled, before any reply.
        menu.findViewById(R.id.download_tv).performClick();
        assertEquals(View.VISIBLE, progressLayout.getVisibility());
        // Waits for all three live sub-category lists (11, 12 and 21) to be cached, since they
        // arrive as separate replies.
        Service.await(() -> cache.contains("CAT_11_LIVE") && cache.contains("CAT_12_LIVE") && cache.contains("CAT_21_LIVE"));

        assertEquals("777", service.received("live_cat").get(0).get("code").getAsString());
        // One live_list request is sent per sub-category, in catalog order.
        assertEquals(List.of("11", "12", "21"), catids(service.received("live_list")));
        assertTrue(cache.getString("CAT_LIVE", "").contains("Sport HD"));
        assertTrue(cache.getString("CAT_11_LIVE", "").contains("France Info"));
        // Each sub-category's cache entry holds only its own channels, so World News stays out of
        // 11.
        assertFalse(cache.getString("CAT_11_LIVE", "").contains("World News"));
        assertEquals(View.GONE, menu.findViewById(R.id.download_tv).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.update_tv).getVisibility());

        // Advancing the main looper by 2 s runs the delayed hiding of the progress layout and the
        // success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, progressLayout.getVisibility());
        assertEquals(menu.getString(R.string.success_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressReachesFullAndAnUnreachableServiceShowsTheError() throws Exception {
        MenuActivity menu = launchMenu();
        SharedPreferences cache = menu.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        menu.findViewById(R.id.download_learn).performClick();
        Service.await(() -> cache.contains("CAT_71_LEARN"));
        // The indicator exposes its percentage as content description, which reads "100%" once
        // every learn list is stored.
        assertEquals("100%", menu.findViewById(R.id.download_indicator).getContentDescription().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.download_learn).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.update_learn).getVisibility());

        // With the service stopped and the cache cleared, the update click fails, shows the error
        // toast and hides the progress. CAT_LEARN stays unwritten.
        service.stop();
        cache.edit().clear().commit();
        menu.findViewById(R.id.update_learn).performClick();
        Service.await(() -> menu.getString(R.string.error_download_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, menu.findViewById(R.id.download_l).getVisibility());
        assertFalse(cache.contains("CAT_LEARN"));
    }

    @Test
    public void categoriesWithoutSubCategoriesStillFinishTheDownload() throws Exception {
        // One category has an empty sub_cats array, and the next has only a cat_id and no sub_cats
        // at all. Both must still let the download reach its end.
        JsonObject empty = JsonParser.parseString("{\"cat_id\":\"8\",\"cat_name\":\"Empty\",\"sub_cats\":[]}").getAsJsonObject();
        ContentService edited = serve(catalog -> {
            catalog.getAsJsonObject("categories").getAsJsonArray("udemy_cat").add(empty);
            catalog.getAsJsonObject("categories").getAsJsonArray("udemy_cat").add(JsonParser.parseString("{\"cat_id\":\"9\"}"));
            JsonArray quran = new JsonArray();
            quran.add(empty);
            catalog.getAsJsonObject("categories").add("quran_cat", quran);
        });
        MenuActivity menu = launchMenu();
        SharedPreferences cache = menu.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        menu.findViewById(R.id.download_learn).performClick();
        Service.await(() -> cache.contains("CAT_71_LEARN"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, menu.findViewById(R.id.download_l).getVisibility());

        menu.findViewById(R.id.download_quran).performClick();
        // quran_cat now holds only the empty category, so no per-sub-category list is requested
        // and completion comes from the category list alone.
        Service.await(() -> cache.contains("CAT_QURAN"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, menu.findViewById(R.id.download_l).getVisibility());
        assertEquals(menu.getString(R.string.success_download), ShadowToast.getTextOfLatestToast());
        edited.stop();
    }

    @Test
    public void newsDialogDateAndLanguageBadge() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Locale.Helper.Selected.Language", "es").commit();
        MenuActivity menu = launchMenu();
        assertEquals(menu.getString(R.string.espagnol), ((TextView) menu.findViewById(R.id.langue)).getText().toString());
        // The date is compared against today, formatted the same way in the default locale, so the
        // test does not depend on the day it runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) menu.findViewById(R.id.date)).getText().toString());
        // News arrives asynchronously, and the dialog is opened only once both items are in
        // newsList.
        Service.await(() -> menu.newsList.size() == 2);

        menu.findViewById(R.id.news).performClick();
        TableLayout table = ShadowDialog.getLatestDialog().findViewById(R.id.tableInfo);
        // Three rows: a header, then the two news items starting at index 1.
        assertEquals(3, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("2026-12-01", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("New channels added to Sport", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("Maintenance on Sunday night", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(1)).getText().toString());
    }

    @Test
    public void sectionsOpenOnlyWithStoredData() {
        MenuActivity menu = launchMenu();
        menu.findViewById(R.id.live).performClick();
        // With nothing stored, no activity starts and a toast asks for a download; radio behaves
        // the same way.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.click_download), ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.radio).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());

        SharedPreferences.Editor cache = menu.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"CAT_LIVE", "CAT_VOD", "CAT_SERIES", "CAT_RADIOS", "CAT_QURAN", "CAT_LEARN"}) {
            // "[]" is enough to open each section, so only the key's presence is checked, not its
            // content.
            cache.putString(key, "[]");
        }
        cache.commit();
        int[] buttons = {R.id.live, R.id.quraan, R.id.learn, R.id.movies, R.id.series};
        // types lines up with buttons by index: live 0, quran 2, learn 3, movies 4, series 5.
        // Radio, with type 1, opens SwipeViewRadio instead.
        int[] types = {0, 2, 3, 4, 5};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(SwipeView.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra("type", -1));
        }
        menu.findViewById(R.id.radio).performClick();
        Intent radio = shadowOf(menu).getNextStartedActivity();
        assertEquals(SwipeViewRadio.class.getName(), radio.getComponent().getClassName());
        assertEquals(1, radio.getIntExtra("type", -1));

        menu.findViewById(R.id.events).performClick();
        assertEquals(MatchesActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is checked only after the settings click, so this test does not show which
        // click finished the menu.
        assertTrue(menu.isFinishing());
    }
}
