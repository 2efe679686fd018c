// Stand-in for the Play Billing client (not served). It answers unpaid: queryPurchases reports only
// the purchases a test put in ownedPurchases (none by default), and every purchase flow ends,
// on the main looper, as cancelled by the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedPurchases));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * There is no listener check here. The library's build() throws IllegalArgumentException
         * without one.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
