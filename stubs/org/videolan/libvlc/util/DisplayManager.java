// Stand-in for LibVLC's org.videolan.libvlc.util.DisplayManager (the native VLC engine cannot load
// on a JVM). Written for this project: only the type of MediaPlayer.attachViews's second
// parameter, which the app always passes as null.
package org.videolan.libvlc.util;

public class DisplayManager {

    /**
     * Cannot be built here, unlike LibVLC's class, which has a public constructor.
     */
    private DisplayManager() {
    }
}
