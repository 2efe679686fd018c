// Stand-in for Google Mobile Ads (not served). Loads complete on the main looper; test hooks:
// loadsFail makes every load report error 3 (no fill), rewardAmount is what a watched video grants.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static boolean loadsFail;
    public static int rewardAmount = 10;

    public static void initialize(Context context, String appId) {
    }

    /**
     * Returns a new ad each call, unlike the real SDK's singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
