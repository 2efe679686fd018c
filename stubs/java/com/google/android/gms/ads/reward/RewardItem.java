// Stand-in for Google Mobile Ads (not served): the reward of a watched video.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final int mAmount;

    RewardItem(int amount) {
        mAmount = amount;
    }

    public int getAmount() {
        return mAmount;
    }
}
