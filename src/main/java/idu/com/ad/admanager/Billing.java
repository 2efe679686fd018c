package idu.com.ad.admanager;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Pro edition: the store purchases that unlock it and the screen that sells it.
 */
public class Billing {

    public static abstract class BillingManager {

        private final String mBase64PublicKey;
        private final BillingClient mBillingClient;
        private BillingActivity mPurchaseActivity;

        public BillingManager(Context context, String base64PublicKey) {
            mBase64PublicKey = base64PublicKey;
            mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    if (mPurchaseActivity != null) {
                        mPurchaseActivity.onPurchaseFinished(responseCode == BillingClient.BillingResponse.OK && hasPro());
                        mPurchaseActivity = null;
                    }
                }
            }).build();
        }

        protected abstract List<String> getValidSkusForPro();

        /**
         * Pro needs an owned purchase of a Pro SKU signed with the store key.
         */
        public boolean hasPro() {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (result.getResponseCode() == BillingClient.BillingResponse.OK && result.getPurchasesList() != null) {
                for (Purchase purchase : result.getPurchasesList()) {
                    if (getValidSkusForPro().contains(purchase.getSku()) && isVerified(purchase)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isVerified(Purchase purchase) {
            try {
                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(key);
                signature.update(purchase.getOriginalJson().getBytes());
                return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
            } catch (Exception e) {
                return false;
            }
        }

        void purchase(BillingActivity activity, String sku) {
            mPurchaseActivity = activity;
            mBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setSku(sku)
                    .setType(BillingClient.SkuType.SUBS)
                    .build());
        }
    }

    /**
     * Lists the Pro SKUs, each with a buy button.
     */
    public static abstract class BillingActivity extends AppCompatActivity {

        public abstract BillingManager getBillingManager();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_billing);

            LinearLayout skuList = findViewById(R.id.billing_sku_list);
            for (final String sku : getBillingManager().getValidSkusForPro()) {
                Button button = new Button(this);
                button.setText(getString(R.string.billing_buy, sku));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBillingManager().purchase(BillingActivity.this, sku);
                    }
                });
                skuList.addView(button);
            }
        }

        void onPurchaseFinished(boolean completed) {
            Toast.makeText(this, completed ? R.string.billing_purchase_completed : R.string.billing_purchase_not_completed,
                    Toast.LENGTH_LONG).show();
            if (completed) {
                finish();
            }
        }
    }
}
