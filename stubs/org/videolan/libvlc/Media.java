// Stand-in for LibVLC's org.videolan.libvlc.Media (the native VLC engine cannot load on a JVM).
// Written for this project from the app's calls only: it remembers its Uri (reported by getUri, as
// the real API does), options and decoder setting and decodes nothing, so it has no tracks.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class Media implements IMedia {

    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoderEnabled;
    private boolean hwDecoderForced;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /**
     * Only records the two flags, which nothing here reads; LibVLC's Media turns them into decoder
     * options.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
        this.hwDecoderForced = force;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public Uri getUri() {
        return uri;
    }

    /** Drops the caller's hold; the player keeps its own, and there is nothing native to free here. */
    public void release() {
    }

    @Override
    public Track getTrack(int idx) {
        return null;
    }

    @Override
    public String toString() {
        return "Media{uri=" + uri + ", options=" + options + "}";
    }
}
