// Stand-in for Google Mobile Ads (not served): rewarded video events.
package com.google.android.gms.ads.reward;

/**
 * The real listener has more callbacks than these three.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
