// Stand-in for ExoPlayer 2.8's AspectRatioFrameLayout: sizes itself to the picture's aspect ratio by
// the resize mode. The stand-in picture is always 16:9.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    private static final float ASPECT_RATIO = 16f / 9f;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public int getResizeMode() {
        return resizeMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The real layout skips resizing when the ratios differ by at most 1%; this one always
        // resizes.
        if (resizeMode == RESIZE_MODE_FILL || width == 0 || height == 0) {
            return;
        }
        boolean wider = ASPECT_RATIO > (float) width / height;
        if (resizeMode == RESIZE_MODE_FIXED_WIDTH || (resizeMode == RESIZE_MODE_FIT && wider)
                || (resizeMode == RESIZE_MODE_ZOOM && !wider)) {
            height = (int) (width / ASPECT_RATIO);
        } else {
            width = (int) (height * ASPECT_RATIO);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
