// Stand-in for Google Mobile Ads (not served): a load completes on the main looper (or fails when
// MobileAds.loadsFail); show() counts in shownCount and the ad is closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static int shownCount;

    private AdListener mListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Works without an ad unit ID; the real one throws.
     */
    public void loadAd(AdRequest request) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mLoaded = !MobileAds.loadsFail;
            }
        });
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            shownCount++;
            if (mListener != null) {
                mListener.onAdClosed();
            }
        }
    }
}
