/*
 * Robolectric tests for the sections of SettingsActivity: account, language, remote key
 * configuration, player choice, about and logout. setUp writes the login code, activation code and
 * MAC address into preferences as activation would, and each test starts the screen directly; the
 * content service answers the account check with a refusal. Key presses are sent down then up and
 * followed by idling the main looper, so the UI updates and toasts the keys cause are in place
 * before the assertions.
 */
package com.zenlafen.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Started for each test, the service receives the "active" request the account section sends
     * on start.
     */
    @Rule
    public final Service service = new Service();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // What activation leaves behind (the screen is started directly: the licence check never passes).
        context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        // LoginType and CODELYNX carry the same code.
        context.getSharedPreferences("CODELYNX", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        context.getSharedPreferences("MyMAC", Context.MODE_PRIVATE).edit().putString("mac", "00:1A:2B:3C:4D:5E").commit();
    }

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // The account dialog appears only after the service answers, so this waits until it is
        // showing.
        Service.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void press(SettingsActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountShowsMacAndTheServiceRefusal() throws Exception {
        SettingsActivity activity = start();
        // Account is the section shown on start, and it displays the stored MAC address.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_account).getVisibility());
        assertEquals("00:1A:2B:3C:4D:5E", text(activity, R.id.mac_adress));

        // The service refuses the code, so its message fills the dialog and both the code and
        // expiry fields show the text "null".
        AlertDialog dialog = awaitDialog();
        assertEquals("777", service.received("active").get(0).get("code").getAsString());
        assertEquals("Code not recognised by this service",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("null", text(activity, R.id.code_activation));
        assertEquals("null", text(activity, R.id.expire_date));
    }

    @Test
    public void languageIsPersistedAndTheScreenAndMenuFollowIt() throws Exception {
        SettingsActivity activity = start();
        // The language button opens its section. Choosing English stores "en" under the locale key
        // in the default preferences, finishes the screen and starts it again.
        activity.findViewById(R.id.language).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_language).getVisibility());

        activity.findViewById(R.id.langue_en).performClick();

        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Locale.Helper.Selected.Language", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted screen uses English strings, and only the English button carries the check
        // drawable at index 2, the right-hand slot.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Change", restarted.getString(R.string.changer));
        assertEquals("Account", text(restarted, R.id.account));
        assertEquals("Settings", text(restarted, R.id.settings));
        assertNotNull(((Button) restarted.findViewById(R.id.langue_en)).getCompoundDrawables()[2]);
        assertNull(((Button) restarted.findViewById(R.id.langue_es)).getCompoundDrawables()[2]);

        // A freshly built menu follows the same stored language.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(menu.getString(R.string.english), ((TextView) menu.findViewById(R.id.langue)).getText().toString());
        assertEquals("Live TV", ((TextView) menu.findViewById(R.id.textTV)).getText().toString());
        assertEquals("Download", ((TextView) menu.findViewById(R.id.download_tv)).getText().toString());
    }

    @Test
    public void nextColourKeyIsSavedForEachEntryOnce() throws Exception {
        SettingsActivity activity = start();
        SharedPreferences keys = context.getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);
        // With no stored configuration, the favourites entry defaults to red.
        assertEquals(Color.RED, keys.getInt("favorites", -1));
        activity.findViewById(R.id.remote).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_remote).getVisibility());

        // The config button asks for confirmation. Accepting hides the button and lets colour key
        // presses assign entries.
        activity.findViewById(R.id.config_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.config_btn).getVisibility());

        // The first key is assigned to favourites, and the favourites label takes that colour.
        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(Color.BLUE, keys.getInt("favorites", -1));
        assertEquals(Color.BLUE, ((TextView) activity.findViewById(R.id.favorites)).getCurrentTextColor());

        // Blue is already used, so it is refused with a toast and search keeps its green default.
        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(activity.getString(R.string.already_used), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, keys.getInt("search", -1));

        // Each accepted key fills the next entry once: yellow goes to search, red to epg and green
        // to settings. After the last entry a toast reports the change and the config button
        // returns.
        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(Color.YELLOW, keys.getInt("search", -1));
        assertEquals(Color.RED, keys.getInt("epg", -1));
        assertEquals(Color.GREEN, keys.getInt("settings", -1));
        assertEquals(activity.getString(R.string.configuration_is_modified), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.config_btn).getVisibility());
    }

    @Test
    public void playerChoiceIsStored() throws Exception {
        SettingsActivity activity = start();
        activity.findViewById(R.id.update).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_update).getVisibility());
        SharedPreferences player = context.getSharedPreferences("LYNXPLAYER", Context.MODE_PRIVATE);

        // exo_player stores 1 and vlc_player stores 0 under "player" in LYNXPLAYER, and the chosen
        // button gets the check drawable.
        activity.findViewById(R.id.exo_player).performClick();
        assertEquals(1, player.getInt("player", -1));
        assertNotNull(((Button) activity.findViewById(R.id.exo_player)).getCompoundDrawables()[2]);
        activity.findViewById(R.id.vlc_player).performClick();
        assertEquals(0, player.getInt("player", -1));

        // Opening another section hides the one shown before.
        activity.findViewById(R.id.about).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_about).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_update).getVisibility());
    }

    @Test
    public void logoutClearsTheCodeAndBackReturnsToTheMenu() throws Exception {
        SettingsActivity back = start();
        // Back leads to MenuActivity.
        back.onBackPressed();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(back).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity activity = start();
        activity.findViewById(R.id.deconnexion).performClick();
        // Logout asks for confirmation, and the negative button is the one that logs out. It
        // empties the stored code, starts AuthenticationActivity and finishes the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure_you_want_to_logout),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).getString("code", ""));
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
