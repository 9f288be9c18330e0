// Stand-in for LibVLC's org.videolan.libvlc.LibVLC (the native VLC engine cannot load on a JVM).
// Written for this project from the app's calls only: it keeps the options and user agent it is
// given and loads nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    private final Context context;
    private final List<String> options;
    private String userAgentName;
    private String userAgentHttp;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public void setUserAgent(String name, String http) {
        this.userAgentName = name;
        this.userAgentHttp = http;
    }

    /**
     * Only sets a flag in this stub, whereas LibVLC's release frees the native engine once its
     * last reference is released.
     */
    public void release() {
        released = true;
    }
}
