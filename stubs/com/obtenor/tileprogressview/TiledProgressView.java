// Stand-in for the com.obtenor.tileprogressview library's TiledProgressView, which no registry here
// serves. Written for this project from the app's calls only (setProgress(int)): a plain view that
// keeps a progress of 0 to 100 and draws it as a filled bar with the "NN%" text over it.
package com.obtenor.tileprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TiledProgressView extends View {

    private static final int DEFAULT_HEIGHT_DP = 24;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public TiledProgressView(Context context) {
        super(context);
        init();
    }

    public TiledProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.argb(96, 255, 255, 255));
        fillPaint.setColor(Color.rgb(33, 150, 243));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setContentDescription(progress + "%");
    }

    /**
     * Values below 0 are shown as 0 and values above 100 as 100.
     */
    public void setProgress(int progress) {
        int clamped = Math.max(0, Math.min(100, progress));
        if (clamped == this.progress) return;
        this.progress = clamped;
        setContentDescription(clamped + "%");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(Math.max(defaultHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) return;

        canvas.drawRect(left, top, right, bottom, trackPaint);
        float filledRight = left + (right - left) * progress / 100f;
        canvas.drawRect(left, top, filledRight, bottom, fillPaint);

        textPaint.setTextSize((bottom - top) * 0.6f);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(progress + "%", (left + right) / 2f, baseline, textPaint);
    }
}
