// Stand-in for Google Mobile Ads (not served): a load completes on the main looper (or fails when
// MobileAds.loadsFail); show() grants MobileAds.rewardAmount at once, as if watched to the end.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !MobileAds.loadsFail;
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onRewardedVideoAdLoaded();
                } else {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            if (mListener != null) {
                mListener.onRewarded(new RewardItem(MobileAds.rewardAmount));
            }
        }
    }

    /**
     * An empty body in this stub, unlike the Google Mobile Ads SDK, where resume and pause carry
     * the ad along with the activity's lifecycle; here they change no state.
     */
    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        mListener = null;
        mLoaded = false;
    }
}
