// Stand-in for Google Mobile Ads (not served): interstitial events (only the close is reported).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
