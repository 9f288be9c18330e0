/*
 * Robolectric tests drive the activation form of AuthenticationActivity against the Service rule,
 * which records each request under its name ("active") and answers it. Every outcome appears as an
 * AlertDialog, found through ShadowDialog once Service.await sees it showing. The tests check the
 * dialog message, the requests sent and whether the code was saved in CODELYNX.
 */
package com.zenlafen.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Rule
    public final Service service = new Service();

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Both checks are needed because the latest dialog may be missing or an earlier one that
        // has already closed.
        Service.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the TextView in which AlertDialog shows its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emptyCodeShowsErrorWithoutRequest() throws Exception {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        View form = activity.findViewById(R.id.interface1);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) activity.findViewById(R.id.editTextCode)).setText("");

        // An empty code is rejected on the device: the dialog shows empty_code and no request is
        // recorded.
        activity.findViewById(R.id.submitcode).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.empty_code), message(dialog));
        // The neutral button closes the dialog and leaves the form visible for another try.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertTrue(service.received().isEmpty());
    }

    @Test
    public void typedCodeIsRefusedByTheService() throws Exception {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        View form = activity.findViewById(R.id.interface1);
        ((EditText) activity.findViewById(R.id.editTextCode)).setText("123456");

        activity.findViewById(R.id.submitcode).performClick();
        AlertDialog dialog = awaitDialog();

        List<JsonObject> sent = service.received("active");
        assertEquals(1, sent.size());
        // The typed code is sent unchanged in the "code" field of a single "active" request.
        assertEquals("123456", sent.get(0).get("code").getAsString());
        assertEquals("Code not recognised by this service", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.getVisibility());
        // A refused code is not saved, so CODELYNX still reads empty.
        assertEquals("", activity.getSharedPreferences("CODELYNX", Context.MODE_PRIVATE).getString("code", ""));
    }

    @Test
    public void storedCodeIsCheckedAtStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both LoginType and CODELYNX hold the code, and starting the activity sends it with no
        // click.
        context.getSharedPreferences("LoginType", Context.MODE_PRIVATE).edit().putString("code", "777").commit();
        context.getSharedPreferences("CODELYNX", Context.MODE_PRIVATE).edit().putString("code", "777").commit();

        Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AlertDialog dialog = awaitDialog();

        assertEquals("777", service.received("active").get(0).get("code").getAsString());
        assertEquals("Code not recognised by this service", message(dialog));
    }
}
