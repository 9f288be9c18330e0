/*
 * Robolectric tests that the intro screen leaves for AuthenticationActivity in three ways: the
 * clip ending, a touch on the video and the D-pad centre key. Each test builds IntroActivity
 * through setup and fires one event. It then checks through assertOpensActivation that the next
 * started activity is AuthenticationActivity and that the intro is finishing.
 */
package com.zenlafen.iptv.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.zenlafen.iptv.AuthenticationActivity;
import com.zenlafen.iptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private void assertOpensActivation(IntroActivity intro) {
        // getNextStartedActivity removes and returns the oldest recorded intent, so this checks
        // the first screen the intro started.
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void clipEndOpensActivation() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        VideoView clip = intro.findViewById(R.id.videoView);
        // The completion listener is called directly through the shadow with null as the
        // MediaPlayer, so the listener must not use its argument.
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        assertOpensActivation(intro);
    }

    @Test
    public void touchOpensActivation() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is enough to leave; no ACTION_UP is sent.
        intro.findViewById(R.id.videoView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertOpensActivation(intro);
    }

    @Test
    public void okKeyOpensActivation() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // onKeyDown is called directly rather than through a dispatched key event.
        intro.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertOpensActivation(intro);
    }
}
