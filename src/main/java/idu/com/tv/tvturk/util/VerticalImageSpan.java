/*
 * An image span that centres its drawable on the middle of the surrounding text rather than on the
 * baseline, both when measuring the line and when drawing.
 */
package idu.com.tv.tvturk.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Drawable drawable){
        super(drawable);
    }

    /**
     * The width is the drawable's right bound. When fm is given, the line metrics are widened
     * around the text centre to fit the drawable. Example: ascent -28 and descent 7 give a centre
     * of -11, so a 40-pixel drawable yields ascent -31 and bottom 9.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }

    /**
     * Shifts the canvas so the drawable's middle sits at y plus descent minus half the font
     * height.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY;
        Paint.FontMetricsInt fmPaint=paint.getFontMetricsInt();
        int fontHeight = fmPaint.descent - fmPaint.ascent;
        int centerY = y + fmPaint.descent - fontHeight / 2;
        transY = centerY - (b.getBounds().bottom - b.getBounds().top) / 2;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
