/*
 * Picasso transformation that pads the bitmap into a square filled with a hex background color and
 * centers it there. With no color, the source is returned untouched and is not recycled.
 */
package idu.com.tv.tvturk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class ImageBackcolorTransformation implements Transformation {


    private String _backcolor;

    public ImageBackcolorTransformation(String backcolor){
        _backcolor=backcolor;
    }

    @Override public Bitmap transform(Bitmap source) {
        if(_backcolor==null || _backcolor.trim().isEmpty()) {
            return source;
        }


        int w=source.getWidth();
        int h=source.getHeight();
        int r= Math.max(w, h);


        // The padding is 5 percent of the longer edge on each side. A 100x60 source gives r 100,
        // margin 5 and size 110, and the image is drawn at left 5, top 25.
        int shadowMargin = (int)(r * 0.05d);
        int size = r + 2*shadowMargin;

        Bitmap output = Bitmap.createBitmap(size,size, source.getConfig());


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#"+_backcolor));


        Canvas canvas = new Canvas(output);
        canvas.drawPaint(paint);

        int left = (r/2-w/2+shadowMargin);
        int top = (r/2-h/2+shadowMargin);
        canvas.drawBitmap(source, left,top,null);

        if (output != source) {
            source.recycle();
        }


        return output;


    }

    @Override public String key() {

        return "ImageBackcolorTransformation(" + _backcolor + ")";

    }



}
