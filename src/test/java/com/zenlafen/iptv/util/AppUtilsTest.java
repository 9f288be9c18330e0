/*
 * Checks that the login screen still shows its first form, interface1, when the device reports no
 * Wi-Fi network info.
 */
package com.zenlafen.iptv.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.zenlafen.iptv.AuthenticationActivity;
import com.zenlafen.iptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void loginFormOpensOnADeviceWithoutWifi() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the Wi-Fi entry is removed. Robolectric's default active network stays, so the
        // check covers a device that is connected but not over Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.interface1).getVisibility());
    }
}
