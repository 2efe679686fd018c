/*
 * Picasso transformation that centers the bitmap on a filled circle, colored from a hex string,
 * with a red shadow around the circle; the source is recycled and the larger square bitmap is
 * returned.
 */
package idu.com.tv.tvturk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class CropSquareTransformation implements Transformation {



    private String _backcolor;

    public CropSquareTransformation(String backcolor){
        _backcolor=backcolor;
    }

    @Override public Bitmap transform(Bitmap source) {

        // The circle covers the image enlarged by 3 percent. For a 100x100 source, 103x103 has a
        // diagonal of about 145.7, giving centerRadius 72, shadowMargin 7, radius 79 and diameter
        // 158, with the image drawn at 79 - 50 = 29.
        int borderWidth=(int)(source.getWidth()*1.03);
        int borderHeight=(int)(source.getHeight()*1.03);
        //pythagoras of border result
        int centerRadius = (int) (Math.sqrt((borderWidth * borderWidth) + (borderHeight * borderHeight))/2d);

        //shadow margin
        int shadowMargin = (int)(centerRadius * 0.1d);
        int radius=centerRadius + shadowMargin;

        int diameter=radius*2;


        Bitmap output = Bitmap.createBitmap(diameter, diameter, source.getConfig());


        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Null or blank means white. Any other value gets a # prefix and must be a form
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if(_backcolor==null || _backcolor.trim().isEmpty()) {
            paint.setColor(Color.WHITE);
        }else{
            paint.setColor(Color.parseColor("#" + _backcolor));
        }
        paint.setShadowLayer(shadowMargin, 0, 0, Color.RED);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(radius, radius, centerRadius, paint);
        canvas.drawBitmap(source, radius - source.getWidth()/2,radius - source.getHeight()/2,null);

        if (output != source) {
            source.recycle();
        }


        return output;


    }

    @Override public String key() {

        return "CropSquareTransformation(" + _backcolor + ")";

    }



}
