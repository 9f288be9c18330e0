// Stand-in for LibVLC's org.videolan.libvlc.util.VLCVideoLayout (the native VLC engine cannot
// load on a JVM). Written for this project: an empty FrameLayout where the video would be shown.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {

    public VLCVideoLayout(Context context) {
        super(context);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
