/*
 * Configures the base billing manager with the Play Store public key and the product ids that
 * getValidSkusForPro reports for Pro.
 */
package idu.com.tv.tvturk.AdHelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingManager extends idu.com.ad.admanager.Billing.BillingManager {

    /**
     * The PlayStore public key
     */
    private static final String KEY = "YOUR_PLAY_STORE_PUBLIC_KEY";

    private List<String> mSkusForPro;

    public BillingManager(Context context) {
        super(context, KEY);
    }

    @Override
    protected List<String> getValidSkusForPro() {
        // The list is built on the first call, and the same list object is returned on later
        // calls.
        if (mSkusForPro == null) {
            mSkusForPro = new ArrayList<>();
            mSkusForPro.add("idu.com.tv.tvturk.abo.1");
            mSkusForPro.add("idu.com.tv.tvturk.abo.3");
            mSkusForPro.add("idu.com.tv.tvturk.abo.12");
        }
        return(mSkusForPro);
    }
}
