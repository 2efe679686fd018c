/*
 * Gives the base billing screen the BillingManager obtained from MainApplication, so it uses the
 * application's instance.
 */
package idu.com.tv.tvturk.AdHelper;

import idu.com.tv.tvturk.MainApplication;

public class BillingActivity extends idu.com.ad.admanager.Billing.BillingActivity {

    @Override
    public idu.com.ad.admanager.Billing.BillingManager getBillingManager() {
        return ((MainApplication)getApplication()).getBillingManager();
    }
}
