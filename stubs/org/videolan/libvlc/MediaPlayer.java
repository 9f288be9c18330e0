// Stand-in for LibVLC's org.videolan.libvlc.MediaPlayer (the native VLC engine cannot load on a
// JVM). Written for this project from the app's calls only. It decodes nothing: it remembers the
// media, the play state, the position, the aspect ratio and the scale it is given and reports
// them; it has no subtitle tracks, no audio or video tracks but those a test puts in its fields
// audioTracks and videoTrack, and a length of 0. Events are posted to the main
// looper, as the real player delivers them: Opening and Playing when a media starts, Playing when
// it resumes, PositionChanged after a seek, then EndReached when that seek reaches the end
// (position 1: playback is over), Stopped when playback stops. Nothing is delivered after
// release(), and every call on a released player is accepted and ignored.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int PositionChanged = 0x10c;

        public final int type;
        private final float buffering;

        Event(int type) {
            this(type, 0f);
        }

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final TrackDescription[] NO_TRACKS = new TrackDescription[0];

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private IMedia media;
    private VLCVideoLayout videoLayout;
    private boolean playing;
    private boolean paused;
    private boolean released;
    private float position;
    private String aspectRatio;
    private float scale;
    private TrackDescription[] audioTracks = NO_TRACKS;
    private int audioTrack = -1;
    private IMedia.VideoTrack videoTrack;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    /**
     * Keeps only the layout; the display manager and the subtitle and texture-view flags are
     * ignored, and no video surface is attached as the real player does.
     */
    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm,
                            boolean subtitles, boolean textureView) {
        if (released) return;
        this.videoLayout = surfaceFrame;
    }

    public void setEventListener(EventListener listener) {
        if (released) return;
        this.listener = listener;
    }

    public void setMedia(IMedia media) {
        if (released) return;
        playing = false;
        paused = false;
        position = 0f;
        this.media = media;
    }

    public IMedia getMedia() {
        return media;
    }

    public void play() {
        if (released || media == null || playing) return;
        boolean resuming = paused;
        playing = true;
        paused = false;
        if (!resuming) post(new Event(Event.Opening));
        post(new Event(Event.Playing));
    }

    /**
     * Posts no Paused event, where LibVLC's player reports a pause to its listener; only the flags
     * change.
     */
    public void pause() {
        if (released || !playing) return;
        playing = false;
        paused = true;
    }

    public void stop() {
        if (released) return;
        boolean wasActive = playing || paused;
        playing = false;
        paused = false;
        position = 0f;
        if (wasActive) post(new Event(Event.Stopped));
    }

    public void release() {
        if (released) return;
        stop();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        videoLayout = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Always false here, while the real player answers from the loaded media, so every media looks
     * unseekable.
     */
    public boolean isSeekable() {
        return false;
    }

    public long getTime() {
        return (long) (position * getLength());
    }

    public long getLength() {
        return 0L;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float pos) {
        if (released || media == null) return;
        position = Math.max(0f, Math.min(1f, pos));
        if (playing || paused) post(new Event(Event.PositionChanged));
        if ((playing || paused) && position == 1f) {
            playing = false;
            paused = false;
            post(new Event(Event.EndReached));
        }
    }

    public int getSpuTracksCount() {
        return 0;
    }

    public TrackDescription[] getSpuTracks() {
        return NO_TRACKS;
    }

    public boolean setSpuTrack(int index) {
        return false;
    }

    public int getAudioTracksCount() {
        return audioTracks.length;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    /**
     * Takes any index, even one with no track, and reports success, where the real player returns
     * false when the track cannot be set.
     */
    public boolean setAudioTrack(int index) {
        if (released) return false;
        audioTrack = index;
        return true;
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        return videoTrack;
    }

    public void setAspectRatio(String aspect) {
        if (released) return;
        this.aspectRatio = aspect;
    }

    public void setScale(float scale) {
        if (released) return;
        this.scale = scale;
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener current = listener;
                if (!released && current != null) current.onEvent(event);
            }
        });
    }
}
