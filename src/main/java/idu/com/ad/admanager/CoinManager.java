package idu.com.ad.admanager;

import java.util.HashMap;

/**
 * Coin balance rules: each action may have a coin fee; storage of the balance is up to the app.
 */
public abstract class CoinManager {

    private final Billing.BillingManager mBillingManager;

    public CoinManager(Billing.BillingManager billingManager) {
        mBillingManager = billingManager;
    }

    public Billing.BillingManager getBillingManager() {
        return mBillingManager;
    }

    protected abstract HashMap<String, Integer> getCoinsPerAction();

    public abstract int getMaxCoins();

    protected abstract void setCoins(int coinsCount);

    public abstract int getCoins();

    public boolean hasEnoughCoins(String action) {
        return getCoins() >= getFee(action);
    }

    public void useCoin(String action) {
        setCoins(getCoins() - getFee(action));
    }

    public void addCoins(int coins) {
        setCoins(getCoins() + coins);
    }

    /**
     * An action without a fee costs nothing.
     */
    private int getFee(String action) {
        Integer fee = getCoinsPerAction() != null ? getCoinsPerAction().get(action) : null;
        return fee != null ? fee : 0;
    }
}
