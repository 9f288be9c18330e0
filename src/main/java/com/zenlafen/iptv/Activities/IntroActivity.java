/*
 * Plays a bundled intro video and then opens the authentication screen. The video ending, any
 * touch on the video or the D-pad center key all lead to the same hand-off, and the touch and key
 * paths pause playback first. Every path calls finish, so Back from the authentication screen does
 * not return to the intro.
 */
package com.zenlafen.iptv.Activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlafen.iptv.AuthenticationActivity;
import com.zenlafen.iptv.R;

public class IntroActivity extends AppCompatActivity {


    VideoView videoView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        videoView = findViewById(R.id.videoView);
        // The android.resource scheme addresses the raw resource by its generated id inside this
        // package, so VideoView streams it straight from the APK.
        Uri introVideoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.lynx);
        videoView.setVideoURI(introVideoUri);
        // Draws the video surface above the window so the layout cannot cover the playing video.
        videoView.setZOrderOnTop(true);
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent(getApplicationContext(),AuthenticationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                videoView.pause();
                Intent intent = new Intent(getApplicationContext(),AuthenticationActivity.class);
                startActivity(intent);
                finish();
                // Returning false leaves the touch unconsumed, though the activity is already
                // finishing.
                return false;
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            // Runs for every key press, not only the ones handled here.
            Log.d("debug", "we are here");
            // Only the center key skips the video; every other key, including Back, falls through
            // to the default handling below.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                videoView.pause();
                Intent intent = new Intent(getApplicationContext(),AuthenticationActivity.class);                startActivity(intent);
                finish();
                return true;
            }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

}
