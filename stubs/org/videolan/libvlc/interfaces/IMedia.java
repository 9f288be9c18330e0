// Stand-in for LibVLC's org.videolan.libvlc.interfaces.IMedia (the native VLC engine cannot load
// on a JVM). Written for this project from the app's calls only: the media interface and the
// track types the app reads. Nothing is decoded, so no track is ever produced.
package org.videolan.libvlc.interfaces;

public interface IMedia {

    /**
     * The track at index idx, or null when the media has no such track (always, here: nothing is
     * decoded).
     */
    Track getTrack(int idx);

    /**
     * A track of a media; the app reads its language.
     */
    abstract class Track {
        /**
         * LibVLC's Track also carries type, id, codec, bitrate and description; only language is
         * kept here.
         */
        public String language;

        protected Track() {
        }
    }

    /**
     * A video track; the app reads its size, sample aspect ratio and orientation.
     */
    class VideoTrack extends Track {
        public int height;
        public int width;
        public int sarNum;
        public int sarDen;
        public int orientation;

        public VideoTrack() {
        }
    }
}
