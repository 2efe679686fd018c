// Stand-in for Google Mobile Ads (not served): a banner that shows a labelled placeholder once its
// load completes on the main looper (no placeholder when MobileAds.loadsFail).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0 && !MobileAds.loadsFail) {
                    TextView label = new TextView(getContext());
                    label.setText("Reklam");
                    label.setGravity(Gravity.CENTER);
                    label.setBackgroundColor(Color.LTGRAY);
                    label.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                    addView(label);
                }
            }
        });
    }

    /**
     * Empty in this stub; the real banner pauses and resumes its ad refresh.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        removeAllViews();
    }
}
