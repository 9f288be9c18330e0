/*
 * Plays one stream through LibVLC into a VLCVideoLayout for one of three kinds of content, chosen
 * by intent extras: a lesson (any "type" other than -1), a movie, or one episode out of a series
 * list. onCreate reads the extras and views, then playMovie calls initPlayer, which releases any
 * earlier player, installs the listeners, builds LibVLC and the MediaPlayer, and calls loadMedia
 * to start playback or offer to resume. An overlay of controls is hidden by hideHandler after
 * hideDelayMillis, and each interaction restarts that countdown; progressHandler refreshes the
 * seek bar and time once a second. Saved positions are fractions of the length, kept in
 * SharedPreferences under a key built from the content id. savePosition in onDestroy stores the
 * fraction, records the item as watched past two thirds, and releases the player.
 */
package com.zenlafen.iptv.Activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.objects.Episode;
import com.zenlafen.iptv.objects.LearnQuran;
import com.zenlafen.iptv.objects.Movie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

public class VLCPlayer extends AppCompatActivity {
    // Aspect modes cycled by the ratio button (fill, 2, is skipped)
    private static int[] RATIO_MODES = {0, 1, 3, 4, 5};
    /**
     * releasePlayer sets this back to null but leaves mediaPlayer pointing at the released player,
     * so a non-null libVlc is what marks a live player.
     */
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer = null;
    ProgressBar progressBar;
    /**
     * The mode value applyAspectRatio switches on, taken from RATIO_MODES at ratioIndex.
     */
    int ratioMode = 0 ;
    int ratioIndex = 0 ;
    private int screenWidth, screenHeight;
    String streamUrl;
    /**
     * Read only when type is -1, so it stays false for lessons.
     */
    boolean isMovie ;
    Movie movie;
    Episode  episode;
    String serieId;
    TextView   titleView  ;
    /**
     * Filled only for series; the movie and lesson paths never set it.
     */
    ArrayList<Episode> episodes;
    ArrayList<String>  historyList ;
    LearnQuran learnQuran;
    DatabaseHelper  store  ;
    /**
     * Written by savePosition: the length in ms, the played time in ms and the played fraction.
     */
    Long durationMillis;
    float timeMillis, position;
    /**
     * episodeIndex is also part of the series resume key; type comes from the "type" extra, where
     * -1 means movie or series.
     */
    int episodeIndex, type;
    /**
     * Holds the played fraction, 0 to 1, per content key; loadMedia reads it and savePosition
     * writes it.
     */
    SharedPreferences prefs  ;

    private VLCVideoLayout videoLayout;
    private FrameLayout overlay, surfaceFrame;
    private ImageButton playPauseButton, audioButton, subtitleButton, nextButton,previousButton   , forwardButton,backwardButton, ratioButton;
    private SeekBar seekBar;
    private TextView durationView;
    /**
     * Every control that wants the overlay to stay removes hideRunnable and posts it again,
     * restarting the 5000 ms countdown.
     */
    private Handler hideHandler, progressHandler;
    private Runnable hideRunnable, progressRunnable;
    final long hideDelayMillis = 5000;
    /**
     * onProgressChanged seeks only while one of these is set, since the once-a-second progress
     * update comes through the same callback.
     */
    boolean isSeekTouching = false;
    boolean isSeekFocused = false;
    /**
     * Takes the track id from the subtitle dialog; when the media has no subtitle tracks it shows
     * a toast and changes nothing.
     */
    private void setSubtitleTrack(int index){
        int size = mediaPlayer.getSpuTracksCount() ;
        if (size == 0) {
            Toast.makeText(this, "NO SPU", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setSpuTrack(index);
    }

    /**
     * Runs from onCreate after titleView and episode are set, because findEpisodeIndex compares
     * against episode and the matching title is written here. Each element is turned back into
     * text and given to Gson as an Episode.
     */
    private void loadEpisodes(String json) {

        try {
            episodes = new ArrayList<>();
            JSONArray array = new JSONArray(json) ;
            Gson   gson  = new Gson();
            for (int i = 0  ; i < array.length() ; i++){
                episodes.add(gson.fromJson(array.getJSONObject(i).toString(), Episode.class));
            }
            // This overwrites the "index" extra with the position found by season and episode
            // number. If parsing throws, the list stays partly filled and the title is not set.
            titleView.setText(episodes.get(findEpisodeIndex()).getEpisode_name());
        } catch (JSONException e) {
            // A parse error is only logged; onCreate goes on with whatever list was built.
            Log.d("Error", e.toString());
        }
    }

    /**
     * Called with true by hideRunnable each time the overlay hides; immersive sticky lets
     * swiped-in system bars hide again on their own.
     */
    private void setFullscreen( boolean full) {
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        if (full) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            surfaceFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Clears only FLAG_FULLSCREEN and keeps every other window flag.
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        this.getWindow().setAttributes(attributes);
    }

    /**
     * Sets episodeIndex as well as returning it, so the resume key and next/previous start from
     * the matched episode.
     */
    private int findEpisodeIndex(){
        for (int i = 0  ; i < episodes.size() ; i ++){
            // Matches by season and episode number, not by position; when nothing matches the
            // first episode is used.
            if (episodes.get(i).getEpisode_num().equals(episode.getEpisode_num()) && episodes.get(i).getSeason_num().equals(episode.getSeason_num())){
                episodeIndex = i ;
                return i ;
            }
        }
        episodeIndex = 0 ;
        return 0 ;
    }

    /**
     * Takes the track id from the audio dialog; with no audio tracks it shows a toast and returns.
     */
    private void setAudioTrack(int index){

        int size = mediaPlayer.getAudioTracksCount() ;
        if (size == 0) {
            Toast.makeText(this, "NO TRACk", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setAudioTrack(index);
    }

    /**
     * Builds the Media with hardware decoding enabled but not forced, hands it to the player and
     * drops this method's own reference. Errors are only logged, and the resume step below still
     * runs.
     */
    private void loadMedia(String data) {
        try {
            Media media = new Media(libVlc, Uri.parse(data));
            media.setHWDecoderEnabled(true, false);
            mediaPlayer.setMedia(media);
            media.release();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("EXEPTION VLC" , e.toString());
        }
        // Same key choice as savePosition: the lesson id for type 3, the movie id, otherwise
        // serieId and index joined by "_", e.g. series "42" at index 3 gives "42_3".
        float  savedPosition = 0 ;
        if (type == 3)
         savedPosition  = prefs.getFloat(learnQuran.getId(), 0);
        else if (isMovie)
            savedPosition  = prefs.getFloat(movie.getId(), 0);
        else
            savedPosition  = prefs.getFloat(serieId+"_"+episodeIndex , 0 );
        // Zero means nothing was saved, so playback starts at once; any other value asks whether
        // to resume.
        if (savedPosition == 0 ) mediaPlayer.play();
        else {
            float finalSavedPosition = savedPosition;
            AlertDialog.Builder builder = new AlertDialog.Builder(VLCPlayer.this);
            builder.setMessage("Voulez vous continuez ?");
            // Cancelling with back or an outside touch runs neither button, so play is not called
            // from this dialog.
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Oui",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.e("STATYS" , finalSavedPosition+"");
                            mediaPlayer.play();
                            // Positions are fractions of the length. Just after play the current
                            // position is near 0, so a saved 0.4 lands about 40 percent in, e.g.
                            // minute 20 of 50.
                            mediaPlayer.setPosition(mediaPlayer.getPosition() + finalSavedPosition);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(
                    "Non",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mediaPlayer.play();
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Called for every buffering event below 100 percent. Only the seek buttons stay usable, and
     * only when the media reports itself seekable. Play/pause is disabled but keeps its focus
     * state.
     */
    private void lockControls() {
        playPauseButton.setEnabled(false);
        audioButton.setEnabled(false);
        subtitleButton.setEnabled(false);
        ratioButton.setEnabled(false);
        if (mediaPlayer.isSeekable()){
            forwardButton.setEnabled(true);
            backwardButton.setEnabled(true);
            forwardButton.setFocusable(true);
            backwardButton.setFocusable(true);
        }else{
            forwardButton.setEnabled(false);
            backwardButton.setEnabled(false);
            forwardButton.setFocusable(false);
            backwardButton.setFocusable(false);
        }

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);

        audioButton.setFocusable(false);
        subtitleButton.setFocusable(false);
        ratioButton.setFocusable(false);

        previousButton.setFocusable(false);
        nextButton.setFocusable(false);
    }

    /**
     * Called on Playing and on full buffering. Next and previous are enabled only for a series
     * (type -1, not a movie) and depend on where the episode sits in the list.
     */
    private void unlockControls() {
        playPauseButton.setEnabled(true);
        audioButton.setEnabled(true);
        subtitleButton.setEnabled(true);
        ratioButton.setEnabled(true);
        forwardButton.setEnabled(true);
        backwardButton.setEnabled(true);


        audioButton.setFocusable(true);
        subtitleButton.setFocusable(true);
        ratioButton.setFocusable(true);
        forwardButton.setFocusable(true);
        backwardButton.setFocusable(true);
        if (type == -1 ){
            nextButton.setEnabled(true);
            previousButton.setEnabled(true);
            nextButton.setFocusable(true);
            previousButton.setFocusable(true);
            // For a movie the buttons are disabled but keep the focusable state set just above.
            if (isMovie) {
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                return;
            }
            if (episodeIndex == 0)
            {
                previousButton.setEnabled(false);
                previousButton.setFocusable(false);
            }
            // With 10 episodes, index 9 disables next; a one-episode list disables both buttons.
            if (episodeIndex == episodes.size() - 1){
                nextButton.setEnabled(false);
                nextButton.setFocusable(false);
            }
        }else{
            nextButton.setEnabled(false);
            nextButton.setFocusable(false);
            previousButton.setEnabled(false);
            previousButton.setFocusable(false);
        }
    }

    /**
     * Does not touch the hide timer; each caller restarts or cancels it as it needs.
     */
    private void  showOverlay(){
        overlay.setVisibility(View.VISIBLE);
        playPauseButton.setFocusable(true);
        playPauseButton.requestFocus();
    }

    /**
     * Lists the names returned by getAudioTracks and passes the chosen entry's id to
     * setAudioTrack. Both a pick and a dismiss restart the hide countdown that the audio button
     * cancelled.
     */
    private void showAudioTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_audio);


        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getAudioTracks();

        ArrayAdapter<String> trackNames = new  ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        for (int i = 0 ; i < mediaPlayer.getAudioTracksCount() ; i ++){
            trackNames.add(tracks[i].name);
        }
        builder.setAdapter(trackNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As for subtitles, the track's id is passed, not its position in the list.
                setAudioTrack(tracks[which].id);
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            }
        });
        builder.show();
    }

    /**
     * Same flow as the audio dialog. A pick only dismisses, and the dismiss listener restarts the
     * hide countdown.
     */
    private void showSubtitleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_subtitle);

        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();

        ArrayAdapter<String> trackNames = new  ArrayAdapter<>(this, android.R.layout.select_dialog_item);

        for (int i = 0 ; i < mediaPlayer.getSpuTracksCount() ; i ++){
            trackNames.add(tracks[i].name);
        }
        builder.setAdapter(trackNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSubtitleTrack(tracks[which].id);
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            }
        });
        builder.show();
    }

    /**
     * initPlayer calls this for every new player. That sets all listeners again, starts a new
     * progress loop and creates a fresh hideHandler.
     */
    private void setupListeners() {
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0 to 4 give modes 0, 1, 3, 4 and 5. The first click moves to mode 1, and
                // a click at index 4 wraps back to best fit.
                ratioIndex ++;

                if (ratioIndex > (RATIO_MODES.length - 1)) ratioIndex = 0;

                ratioMode = RATIO_MODES[ratioIndex];
                applyAspectRatio();
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            }
        });
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHandler.removeCallbacks(hideRunnable);
                showOverlay();
                showSubtitleDialog();
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHandler.removeCallbacks(hideRunnable);
                showOverlay();
                showAudioTrackDialog();
            }
        });

        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by 0.003 of the length, e.g. 10.8 s of a 60-minute video.
                mediaPlayer.setPosition(mediaPlayer.getPosition() - 3f / 1000);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last episode the index stays, so the click reloads the same episode;
                // unlockControls normally disables the button there.
                if (episodeIndex < episodes.size() - 1)
                    episodeIndex ++ ;
                streamUrl =  episodes.get(episodeIndex).getStream_url();
                titleView.setText(episodes.get(episodeIndex).getEpisode_name());
                // releasePlayer nulls libVlc, so playMovie's guard does not stop it and a new
                // player is built for the new streamUrl.
                releasePlayer();
                playMovie();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episodeIndex > 0)
                    episodeIndex -- ;

                streamUrl =  episodes.get(episodeIndex).getStream_url();
                titleView.setText(episodes.get(episodeIndex).getEpisode_name());
                releasePlayer();
                playMovie();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPosition(mediaPlayer.getPosition() + 3f / 1000);
            }
        });
        playPauseButton.setOnClickListener(v -> {
            // Pausing cancels the hide timer so the overlay stays up; playing restarts it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_player));
                hideHandler.removeCallbacks(hideRunnable);
                showOverlay();
            } else {
                mediaPlayer.play();
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_player));
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            }
        });

        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Checks libVlc rather than mediaPlayer, because mediaPlayer keeps its released
                // reference. On the first run, from setupListeners inside initPlayer, libVlc has
                // just been cleared, so that run only schedules the next one.
                if (libVlc != null){
                    long currentTime = mediaPlayer.getTime();
                    long totalDuration = mediaPlayer.getLength();
                    float percentProgress = mediaPlayer.getPosition();

                    // Minutes are not wrapped into hours, e.g. 3,725,000 ms shows as "62:05".
                    int elapsedMinutes = (int) (currentTime / 60000);
                    int elapsedSeconds = (int) ((currentTime / 1000) % 60);
                    int totalMinutes = (int) (totalDuration / 60000);
                    int totalSeconds = (int) ((totalDuration / 1000) % 60);

                    String durationText = String.format("%02d:%02d / %02d:%02d",
                            elapsedMinutes, elapsedSeconds, totalMinutes, totalSeconds);

                    // Update SeekBar and TextView
                    seekBar.setProgress((int) (percentProgress * 100));
                    durationView.setText(durationText);
                }

                // Repeat every second
                progressHandler.postDelayed(this, 1000);
            }
        };

// Start the Runnable
        progressRunnable.run();

        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isSeekFocused = hasFocus;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("NEW POS", "pos is : "+ progress);
                // Seeks to progress / 100, e.g. 37 gives 0.37. A progress of 0 never seeks.
                if ((progress != 0 && isSeekTouching) || (progress != 0 && isSeekFocused)) mediaPlayer.setPosition((float) progress / 100);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekTouching = true;
                Log.e("TRAK Start" , isSeekTouching+"");

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekTouching = false;
                Log.e("TRAK end" , isSeekTouching+"");
            }
        });

        hideHandler = new Handler();
        // Hides the controls and switches the window to immersive full screen.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(View.GONE);
                setFullscreen(true);
            }
        };
        hideHandler.postDelayed(hideRunnable, hideDelayMillis);


        // Shows the overlay without moving focus to play/pause, unlike showOverlay.
        surfaceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(View.VISIBLE);
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            }
        });

        // Keeps next and previous off for movies before the first Playing or Buffering event
        // reaches unlockControls.
        if (isMovie) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        }
    }

    /**
     * mediaPlayer is null only until the first initPlayer, e.g. when onCreate stopped at the
     * connection check and onPause or onResume still run.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
    }

    /**
     * Called only from onDestroy. Stores the played fraction, marks the item watched past two
     * thirds, then stops and releases the player.
     */
    private void savePosition() {
        if (mediaPlayer == null) return;
        durationMillis = mediaPlayer.getLength();
        // E.g. 0.7 of 3,000,000 ms gives 2,100,000 ms. When the length is 0 this is 0 too, so
        // neither the position nor a watch record is stored.
        timeMillis = mediaPlayer.getPosition() * durationMillis;
        position = mediaPlayer.getPosition();
        if (timeMillis < durationMillis) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(type == 3 ? learnQuran.getId() : isMovie ? movie.getId() : serieId + "_" + episodeIndex, position);
            editor.commit();
            editor.apply();
        }
        Log.e("STAT   ", position+"   "+durationMillis);
        if ((type == -1 || type == 3) && durationMillis != 0){
            // Uses long division, e.g. 3,000,000 / 3 * 2 = 2,000,000, so 2,100,000 counts as
            // watched.
            if (timeMillis >= ((durationMillis / 3) * 2)){
                if (type == 3){
                    store.insertLearnWatch(learnQuran.getId());
                }else {
                    if (isMovie) {
                        store.insertVod(movie.getId());
                    }else {
                        store.insertSerie(serieId, episodes.get(episodeIndex).getSeason_num() + "_" + episodes.get(episodeIndex).getEpisode_num());
                    }
                    Log.e("STAT  2 " , "ADDED");

                }
            }
        }
        stopPlayback();
        releasePlayer();
    }

    /**
     * The order matters: release first, so libVlc is null while setupListeners starts the progress
     * loop, then build the new player, then load the media.
     */
    private void initPlayer() {
        // Release existing player and LibVLC
        releasePlayer();

        // Listeners
        setupListeners();
        // Initialize LibVLC and MediaPlayer
        try
        {

            ArrayList<String> options = new ArrayList<>();
            // "--avcodec-hw=any" lets VLC's codec use any hardware decoder, and "-vv" turns on
            // verbose logging.
            options.add("--avcodec-hw=any");
            options.add("-vv");
            libVlc = new LibVLC(this, options);
            // Sets the application name and the HTTP user agent used for network streams.
            libVlc.setUserAgent("Lynx Player", "LYNX/Player");
            mediaPlayer = new MediaPlayer(libVlc);
            // Draws into videoLayout with subtitles enabled and a TextureView surface.
            mediaPlayer.attachViews(videoLayout, null, true, true);

            mediaPlayer.setEventListener(event -> {
                switch (event.type)
                {

                    case MediaPlayer.Event.Buffering: {

                        float percent = event.getBuffering();
                        // Only a full 100 percent hides the spinner and unlocks; any lower value
                        // shows it and locks the controls.
                        if (percent == 100f) {
                            progressBar.setVisibility(View.GONE);
                            unlockControls();
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            lockControls();
                        }
                    }break;
                    case MediaPlayer.Event.Opening:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.Event.Playing:
                        unlockControls();
                        progressBar.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.Event.Stopped:
                        progressBar.setVisibility(View.GONE);
                        break;
                    // For type -1 or 3 the end is recorded as watched. A series then moves to the
                    // next episode and rebuilds the player; after the last episode nothing more
                    // plays.
                    case MediaPlayer.Event.EndReached :
                        if (type == -1 || type == 3){
                            if (type == 3){
                                store.insertLearnWatch(learnQuran.getId());
                            }else {
                                if (isMovie) {
                                    store.insertVod(movie.getId());
                                    Log.e("STAT  2 " , "ADDED");

                                }else {
                                    store.insertSerie(serieId, episodes.get(episodeIndex).getSeason_num() + "_" + episodes.get(episodeIndex).getEpisode_num());
                                    Log.e("STAT  2 " , "ADDED");
                                    if (episodeIndex < episodes.size() - 1) {
                                        episodeIndex++;
                                        streamUrl = episodes.get(episodeIndex).getStream_url();
                                        titleView.setText(episodes.get(episodeIndex).getEpisode_name());
                                        Toast.makeText(this, episodes.get(episodeIndex).getEpisode_name(), Toast.LENGTH_SHORT).show();
                                        releasePlayer();
                                        playMovie();
                                    }
                                }
                            }

                        }
                        break ;
                    // Nothing is done for position changes.
                    case MediaPlayer.Event.PositionChanged:
                        if (mediaPlayer == null) return ;
                        if (mediaPlayer.isPlaying()){

                        }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Tapping the video shows the overlay, focuses play/pause and restarts the hide countdown.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay();
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            }
        });

        // Load the media
        loadMedia(streamUrl);
    }

    /**
     * Always stops the progress loop. If no player is live it returns there, so repeated calls do
     * nothing more. mediaPlayer is not set back to null.
     */
    private void releasePlayer() {
        if (progressHandler != null && progressRunnable != null) progressHandler.removeCallbacks(progressRunnable);
        if (libVlc == null) return ;
        mediaPlayer.stop();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Applies ratioMode and shows a toast with its name. Modes 1 and 2 need the current video
     * track and return silently without one, e.g. before playback has started.
     */
    private void applyAspectRatio() {
        String text = null;

        switch (ratioMode) {
            case 0: // best fit
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0f);
                text = "SURFACE_BEST_FIT";
                break;
            case 1: // fit screen
            case 2: { // fill
                IMedia.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // orientations 5 and 6 are rotated by a quarter turn
                final boolean videoSwapped = vtrack.orientation == 5
                        || vtrack.orientation == 6;
                if (ratioMode == 1) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Applies the sample aspect ratio with integer math, e.g. 720 wide at 16:15
                    // gives 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float videoAR = (float) videoW / (float) videoH;
                    float screenAR = (float) screenWidth / (float) screenHeight;

                    // Picks the larger scale so the video covers the screen. E.g. 1920x1080 on a
                    // 2340x1080 screen: 2.17 >= 1.78, so scale = 2340 / 1920 ≈ 1.22 and the height
                    // is cropped.
                    if (screenAR >= videoAR)
                        mediaPlayer.setScale((float) screenWidth / (float) videoW);
                    else
                        mediaPlayer.setScale((float) screenHeight / (float) videoH);

                    mediaPlayer.setAspectRatio(null);
                    text = "SURFACE_FILL";
                } else {
                    // Scale 0 lets VLC fit the video, and forcing the screen's ratio stretches the
                    // picture to fill.
                    mediaPlayer.setScale(0f);
                    if (!videoSwapped)
                        mediaPlayer.setAspectRatio(""+screenWidth + ":" + screenHeight);
                    else
                        mediaPlayer.setAspectRatio("" + screenHeight + ":" + screenWidth);
                    text = "SURFACE_FILL";
                }
                break;
            }
            case 3: // 16:9
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0f);
                text = "16:9";
                break;
            case 4: // 4:3
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0f);
                text = "4:3";
                break;
            case 5: // original
                mediaPlayer.setAspectRatio(null);
                // Scale 1 shows the video at its own pixel size.
                mediaPlayer.setScale(1f);
                text = "SURFACE_ORIGINAL";
                break;
            default:
                return;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * The first centre press only shows the overlay and consumes the key. When the overlay is
     * already up, the key passes on to the focused control.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (overlay == null) return super.dispatchKeyEvent(event);
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!overlay.isShown()) {
                        // Show overlay only if it's not already visible
                        overlay.setVisibility(View.VISIBLE);
                        playPauseButton.setFocusable(true);
                        playPauseButton.requestFocus();
                        hideHandler.removeCallbacks(hideRunnable);
                        hideHandler.postDelayed(hideRunnable, hideDelayMillis);
                        return true;
                    }
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Re-applies the current mode, using the screen size read in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyAspectRatio();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // When the check fails, onCreate stops with no player and no views found, and the
        // lifecycle methods rely on their null checks.
        if (!AppUtils.checkVpnAndWarn(this)) {
            return;
        }
        prefs = getSharedPreferences("PLAYERSTATUS" , MODE_PRIVATE);
        store = new DatabaseHelper(getApplicationContext());
        videoLayout = findViewById(R.id.video_layout1);
        titleView = findViewById(R.id.name);
        Gson gson = new Gson();
        // -1 when the extra is absent. Any other value loads a lesson, but only type 3 has its own
        // resume key and watch record.
        type = getIntent().getIntExtra("type", -1);
        Log.e("TYPE    " , type+"");
        if (type != - 1) {
            learnQuran = gson.fromJson(getIntent().getStringExtra("learnquran"), LearnQuran.class);
            streamUrl = learnQuran.getStream_url();
        } else {
            isMovie = getIntent().getBooleanExtra("ismovie", false);
            if (isMovie) {
                movie = gson.fromJson(getIntent().getStringExtra("movie"), Movie.class);
                streamUrl = movie.getStream_url();
                historyList = store.getVodIds();
            } else {
                serieId = getIntent().getStringExtra("id_serie");
                // episode must be set before loadEpisodes, which matches against it and overwrites
                // episodeIndex.
                episode = gson.fromJson(getIntent().getStringExtra("episode"), Episode.class);
                episodeIndex = getIntent().getIntExtra("index", 0);
                loadEpisodes(getIntent().getStringExtra("episodes"));
                streamUrl = episode.getStream_url();
                historyList = store.getSerieIds();
            }
        }
        progressBar = findViewById(R.id.progress);
        surfaceFrame = findViewById(R.id.video_surface_frame);
        overlay = findViewById(R.id.vlc_overlay);
        playPauseButton = findViewById(R.id.vlc_button_play_pause);

        audioButton = findViewById(R.id.vlc_button_audio);
        subtitleButton = findViewById(R.id.vlc_button_sub);
        backwardButton = findViewById(R.id.vlc_button_backward);
        forwardButton = findViewById(R.id.vlc_button_forward);
        nextButton = findViewById(R.id.vlc_button_next);
        previousButton = findViewById(R.id.vlc_button_pred);
        seekBar = findViewById(R.id.vlc_seekbar);
        durationView = findViewById(R.id.vlc_duration);
        // The screen size is read once here and used by applyAspectRatio for modes 1 and 2; it is
        // the display's, as the decor view has no size before its first layout.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ratioButton = findViewById(R.id.vlc_button_ratio);
        // The series title is set by loadEpisodes and the lesson title just below.
        if (isMovie) titleView.setText(movie.getTitle());
        if (type != - 1) {
            Log.e("NAMEE  " , learnQuran.getTitle());
            titleView.setText(learnQuran.getTitle());
        }
        // Initialize and play the movie
        playMovie();
    }

    /**
     * Saves the position before super. savePosition also stops and releases the player.
     */
    @Override
    protected void onDestroy() {
        savePosition();
        super.onDestroy();
    }

    /**
     * Media play/pause works the other way round from the on-screen button: resuming shows the
     * overlay, while pausing schedules it to hide.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    resumePlayback();
                    showOverlay();
                }
                else if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    pausePlayback();
                    hideHandler.postDelayed(hideRunnable, hideDelayMillis);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    resumePlayback();
                    hideHandler.postDelayed(hideRunnable, hideDelayMillis);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (mediaPlayer != null) {
                    stopPlayback();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Also runs right after onCreate, so play is called on the player that onCreate just built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Returns only while a live player is playing; otherwise shows the surface and rebuilds the
     * player for the current streamUrl.
     */
    public void playMovie() {
        if (libVlc != null && mediaPlayer.isPlaying())
            return ;
        // Display the video surface and initialize the player
        surfaceFrame.setVisibility(View.VISIBLE);
        initPlayer();
    }
}
