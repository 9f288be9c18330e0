/*
 * Test helpers for the live screens, built on stubs/catalog.json. store writes each live
 * sub-category's channels into preferences, intent and favourites build the launch intents, and
 * the rest read list rows and text or feed keys and drawer closes. Every driver idles the main
 * looper afterwards so posted work has run. Tests call store before any launch, then one of the
 * intents, then the readers and drivers on the launched activity.
 */
package com.zenlafen.iptv.LIVE;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Channel;
import com.zenlafen.iptv.objects.Category;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Test helper: what the menu leaves for the live screens, the intent the sub-category carousel sends, and reading and driving a live screen. */
final class LiveStore {

    private LiveStore() {
    }

    private static JsonObject catalog() throws IOException {
        // The file is read again on every call, with its path resolved against the working
        // directory, so each caller gets its own tree.
        return JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
    }

    /** The activation code and, per live sub-category, the live_list answer as MenuActivity stores it. */
    static void store() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Requests sent by the live screens carry this code, and the report test checks it as
        // "777".
        context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        JsonObject catalog = catalog();
        for (JsonElement category : catalog.getAsJsonObject("categories").getAsJsonArray("live_cat")) {
            for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("sub_cats")) {
                String subId = sub.getAsJsonObject().get("sub_id").getAsString();
                JsonArray channels = new JsonArray();
                for (JsonElement channel : catalog.getAsJsonArray("live_list")) {
                    // Each channel in live_list is kept only under the sub-category whose sub_id
                    // equals its catid, so a sub-category with no channels stores "[]".
                    if (channel.getAsJsonObject().get("catid").getAsString().equals(subId)) channels.add(channel);
                }
                // The key is built from the sub_id; for example, sub_id 11 gives CAT_11_LIVE.
                // commit writes it synchronously, before any activity is built.
                context.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE).edit()
                        .putString("CAT_" + subId + "_LIVE", channels.toString()).commit();
            }
        }
    }

    /** As SwipeViewSub opens a live sub-category: the Category as JSON under Cat, the sub-category index under Position. */
    static Intent intent(Class<? extends Activity> screen, int categoryIndex, int position) throws IOException {
        Gson gson = new Gson();
        // The catalog entry is converted to a Category and back to JSON, so the extra holds only
        // what Category maps, in Gson's compact form.
        Category category = gson.fromJson(catalog().getAsJsonObject("categories").getAsJsonArray("live_cat")
                .get(categoryIndex), Category.class);
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("Cat", gson.toJson(category)).putExtra("Position", position);
    }

    /** As SwipeView opens the live favourites page: a Category with id "0" and no sub-categories. */
    static Intent favourites(Class<? extends Activity> screen) {
        Category category = new Category();
        category.setCat_id("0");
        // No Position extra is put here, since the favourites page has no sub-categories to pick
        // from.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Cat", new Gson().toJson(category));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listChaines)).getAdapter();
        StringBuilder names = new StringBuilder();
        // Each name is followed by ';', so two rows give "A;B;" and an empty list gives "".
        for (int i = 0; i < adapter.getCount(); i++) names.append(((Channel) adapter.getItem(i)).getStream_name()).append(';');
        return names.toString();
    }

    static void key(Activity activity, int keyCode) {
        // onKeyDown is called directly rather than dispatched, so only the activity's own handler
        // sees the key and no key-up follows.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void closeDrawer(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.activity_main_drawer_layout)).closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A search plays its first match; closing it lists and plays the first channel again. */
    static void searchThenClose(Activity activity, Callable<String> playing) throws Exception {
        SearchView search = activity.findViewById(R.id.search);
        key(activity, KeyEvent.KEYCODE_PROG_GREEN);
        search.setQuery("direct", true);
        assertEquals("http://streams.test/live/1002.ts", playing.call());
        // Clearing the query without submitting and then iconifying the view closes the search.
        // The asserts that follow expect the full list and the first channel again.
        search.setQuery("", false);
        search.setIconified(true); // closes the search
        assertEquals("France Info;Le Direct;", rows(activity));
        assertEquals("http://streams.test/live/1001.ts", playing.call());
    }

    /** From the second row, a search down to one row, then to none: keys and details find no row past the list. */
    static void searchShrinksThenEmpties(Activity activity) {
        SearchView search = activity.findViewById(R.id.search);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN); // drawer open: Le Direct selected
        key(activity, KeyEvent.KEYCODE_PROG_GREEN);
        search.setQuery("info", true);
        // No KeyConfig colour is stored in this test, and RED is the key that stores a favourite
        // here.
        key(activity, KeyEvent.KEYCODE_PROG_RED); // favourite of the listed channel
        // The selection sat on row 1 before the filter left one row. Storing 1001 shows that the
        // favourite key acted on the single listed row, not on an index past it.
        assertEquals("1001", new DatabaseHelper(activity).getChannels().get(0).getId());
        search.setQuery("nothing", true);
        closeDrawer(activity);
        // A query with no match empties the list. Closing the drawer afterwards must not reach for
        // a row that no longer exists.
        assertEquals("", rows(activity));
    }
}
