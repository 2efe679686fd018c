/*
 * Picasso transformation that puts the bitmap on a transparent square with a blurred glow around
 * its opaque pixels, tinted by a hex color string. The glow is white when no color is given, and
 * the source is recycled.
 */
package idu.com.tv.tvturk.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.squareup.picasso.Transformation;

public class HighlightShadowTransformation implements Transformation {



    private String _backcolor;

    public HighlightShadowTransformation(String backcolor){
        _backcolor=backcolor;
    }

    @Override public Bitmap transform(Bitmap source) {


        // The default is written into the field itself, so after one transform key() reports
        // FFFFFF instead of null or blank.
        if(_backcolor==null || _backcolor.trim().isEmpty()) {
            _backcolor="FFFFFF";
        }


        Bitmap output;
        Canvas canvas;
        int w=source.getWidth();
        int h=source.getHeight();
        // The square side is the longer edge plus a 3 percent margin on each side. A 200x100
        // source gives r 200, margin 6 and size 212, with the image placed at left 6, top 56.
        int r= Math.max(w, h);
        int shadowMargin = (int)(r * 0.03d);
        int size = r + 2*shadowMargin;

        output = Bitmap.createBitmap(size,size, source.getConfig());


        canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(r*0.03f, BlurMaskFilter.Blur.NORMAL));

        int[] offsetXY = new int[2];
        // extractAlpha returns the blurred alpha mask and, in offsetXY, how far the blur grew it.
        // Adding those offsets aligns the glow with the image drawn over it afterwards.
        Bitmap bmAlpha = source.extractAlpha(ptBlur, offsetXY);

        Paint ptAlphaColor = new Paint();
        ptAlphaColor.setColor(Color.parseColor("#"+_backcolor));// "#RRGGBB"

        canvas.drawBitmap(bmAlpha, (r/2-w/2+shadowMargin) + offsetXY[0], (r/2-h/2+shadowMargin) + offsetXY[1], ptAlphaColor);
        bmAlpha.recycle();

        int left = (r/2-w/2+shadowMargin);
        int top = (r/2-h/2+shadowMargin);
        canvas.drawBitmap(source, left,top,null);


        if (output != source) {
            source.recycle();
        }


        return output;


    }

    @Override public String key() {

        return "HighlightShadowTransformation(" + _backcolor + ")";

    }



}
