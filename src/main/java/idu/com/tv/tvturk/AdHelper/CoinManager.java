package idu.com.tv.tvturk.AdHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.R;

import java.util.HashMap;

/**
 * Keeps the user's coin balance in private shared preferences and the coin fee of each action.
 */
public class CoinManager extends idu.com.ad.admanager.CoinManager {

    public static final String CAST_ACTION = "idu.com.tv.tvturk.ACTION.CAST";

    private static final Integer MAX_COINS = 50;
    private static final Integer CAST_ACTION_FEE = 3;

    private final HashMap<String, Integer> mCoinsPerAction;
    private final Context mContext;

    public CoinManager(Context context, BillingManager billingManager) {
        super(billingManager);
        mContext = context;

        // coin fee of each application action
        mCoinsPerAction = new HashMap<String, Integer>();
        // Only the cast action costs coins; an action missing from this map has no fee.
        mCoinsPerAction.put(CAST_ACTION, CAST_ACTION_FEE);
    }

    @Override
    protected HashMap<String ,Integer> getCoinsPerAction() {
        return(mCoinsPerAction);
    }

    /**
     *
     * @return the maximum number of coins you can have
     */
    @Override
    public int getMaxCoins() {
        return (MAX_COINS);
    }

    /**
     * Store the number of coins of the user
     */
    @Override
    protected void setCoins(int coinsCount) {

        // don't set the number of coins if Pro edition is installed
        if ((super.getBillingManager() != null) && super.getBillingManager().hasPro()) {
            // With Pro the stored balance is left untouched, since getCoins reports the maximum
            // anyway.
            return;
        }

        // don't allow to have more than the granted number of coins
        int coins = coinsCount > getMaxCoins() ? getMaxCoins() : coinsCount;

        // Values above the cap are clamped, e.g. 60 becomes 50; negative values are stored as
        // given.
        SharedPreferences.Editor edit = mContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        edit.putInt(Constants.PREFERENCES_COINS_COUNT, coins);
        edit.apply();
    }

    /**
     *
     * @return the number of coins the user has
     */
    @Override
    public int getCoins() {

        // Pro users get Integer.MAX_VALUE, so any fee check passes.
        if ((super.getBillingManager() != null) && super.getBillingManager().hasPro()) {
            // if Full edition, user has MAX value of coins.
            return (Integer.MAX_VALUE);
        }
        else {
            // A user with no stored balance starts with 15 coins.
            int coins = mContext.getSharedPreferences(Constants.PREFERENCES,
                    Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_COINS_COUNT, 15);
            return (coins);
        }
    }

    /**
     * Generate the dialog for the user when he hasn't enough coins to execute an action
     * @return the dialog builder, or null if the action has no coin fee
     */
    public AlertDialog.Builder getCoinsNotEnoughDialogBuilder(Activity activity, String actionName) {
        AlertDialog.Builder builder = null;

        // A null activity or a null or empty action name yields null.
        if ((activity != null) && (actionName != null) && !actionName.isEmpty()) {

            // check if action is defined with its coin fee value
            int coinsRequired = 0;
            // The fee stays 0 for an unknown action, so no dialog is built.
            if ((getCoinsPerAction() != null) && getCoinsPerAction().containsKey(actionName)) {
                coinsRequired = getCoinsPerAction().get(actionName);
            }

            // the dialog is only built if the coins fee is above 0
            if (coinsRequired > 0) {
                int coinsAvailable = getCoins();

                // The format string gets the required coins first, then the available coins.
                String message = String.format(activity.getResources().getText(R.string.AdManager_CoinsNotEnough_Desc).toString(),
                        coinsRequired, coinsAvailable);

                // The Material dialog theme is only used from API 21 up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder =  new AlertDialog.Builder(activity,
                            android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
                }
                else {
                    builder = new AlertDialog.Builder(activity);
                }

                // Not cancelable, so the caller must add a button that closes the dialog.
                builder.setTitle(activity.getResources().getText(R.string.AdManager_CoinsNotEnough_Title))
                        .setMessage(message)
                        .setIcon(R.drawable.ic_coin)
                        .setCancelable(false);
            }
        }

        return (builder);
    }

    /**
     * Event sent when not enough coins for the CAST action
     */
    public static class NotEnoughCoinsForCastActionEvent {
    }
}
