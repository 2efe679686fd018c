package idu.com.ad.admanager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Banners, interstitials and rewarded videos; none of them once the user has Pro. When an
 * interstitial or rewarded video is due is up to the app.
 */
public abstract class AdManager {

    private final Context mContext;
    private final Billing.BillingManager mBillingManager;
    private final String mRewardedVideoUnitId;
    private final String[] mTestDevices;
    private final InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private AdManagerRewardedVideoListener mRewardedVideoListener;

    public AdManager(Context context, Billing.BillingManager billingManager, String appId, String publisherId,
                     String interstitialUnitId, String rewardedVideoUnitId, String[] testDevices) {
        mContext = context;
        mBillingManager = billingManager;
        mRewardedVideoUnitId = rewardedVideoUnitId;
        mTestDevices = testDevices;

        MobileAds.initialize(context, appId);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(interstitialUnitId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(newAdRequest());
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract void resetInterstitialCounters();

    protected abstract boolean isTimeForNextInterstitial();

    protected abstract boolean isTimeForNextRewardedVideo();

    protected abstract boolean handleReward(int reward);

    private AdRequest newAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String device : mTestDevices) {
            builder.addTestDevice(device);
        }
        return builder.build();
    }

    // Banner

    public void showBanner(AdView adView) {
        if (adView == null) {
            return;
        }
        if (mBillingManager.hasPro()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(newAdRequest());
        }
    }

    public void resumeBanner(AdView adView) {
        if (adView != null) {
            adView.resume();
        }
    }

    public void pauseBanner(AdView adView) {
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroyBanner(AdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void hideBannerView(AdView adView) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void showBannerView(AdView adView) {
        if (adView != null && !mBillingManager.hasPro()) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    // Interstitial

    /**
     * Shows a loaded interstitial when one is due; without one loaded, it starts loading it.
     */
    public void showInterstitial() {
        if (mBillingManager.hasPro()) {
            return;
        }
        if (mInterstitialAd.isLoaded()) {
            if (isTimeForNextInterstitial()) {
                mInterstitialAd.show();
                resetInterstitialCounters();
            }
        } else if (!mInterstitialAd.isLoading()) {
            mInterstitialAd.loadAd(newAdRequest());
        }
    }

    // Rewarded video

    public interface AdManagerRewardedVideoListener {
        void onRewardedVideoAdLoaded();

        void onRewarded();

        void onRewardedVideoAdFailed();
    }

    public void setRewardedVideoListener(AdManagerRewardedVideoListener listener) {
        mRewardedVideoListener = listener;
    }

    public void loadRewardedVideo(Activity activity) {
        if (mBillingManager.hasPro()) {
            return;
        }
        if (mRewardedVideoAd == null) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (mRewardedVideoListener != null) {
                        mRewardedVideoListener.onRewardedVideoAdLoaded();
                    }
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    if (handleReward(reward.getAmount()) && mRewardedVideoListener != null) {
                        mRewardedVideoListener.onRewarded();
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if (mRewardedVideoListener != null) {
                        mRewardedVideoListener.onRewardedVideoAdFailed();
                    }
                }
            });
        }
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(mRewardedVideoUnitId, newAdRequest());
        }
    }

    public boolean isRewardedVideoLoaded() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }

    public void showRewardedVideo(Activity activity) {
        if (!mBillingManager.hasPro() && isTimeForNextRewardedVideo() && isRewardedVideoLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    public void resumeRewardedVideo(Context context) {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(context);
        }
    }

    public void pauseRewardedVideo(Context context) {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(context);
        }
    }

    public void destroyRewardedVideo(Context context) {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(context);
            mRewardedVideoAd = null;
        }
    }
}
