/*
 * Draws the image clipped to a rectangle with rounded corners. The three constructors all share
 * one path object, which is refilled on every draw.
 */
package com.zenlafen.iptv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {
 
    /**
     * Corner radius in canvas units, which are pixels. The same value is used for both the x and y
     * radius, so the corners are circular.
     */
    private float radius = 18.0f;
    private Path path;
    private RectF rect;
 
    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }
 
    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
 
    public RoundRectCornerImageView(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
 
 
    private void init() {
        path = new Path();
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        rect  = new RectF(0,0,this.getWidth(), this.getHeight());
        // The path is cleared before each draw so that shapes from earlier frames do not pile up.
        // The view's current size is read on every draw, so the clip follows any resize.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before the parent draws. Without it, the image would paint its
        // square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
 
}
