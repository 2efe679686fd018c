/*
 * Shows a no-title dialog that offers coins for watching a rewarded video, buying the full
 * version, or aborting. newInstance packs the coin count and pro flag into the arguments, and
 * onViewCreated reads them back to fill the texts and wire the three buttons. The host activity
 * must implement OnCoinsByRewardedVideoListener, because onAttach casts the context to it. Each
 * button, and the back key, reports to the listener and then dismisses the dialog. While the view
 * exists, the host can switch a loading state with enableRewardedVideoLoadAnimation and
 * disableRewardedVideoLoadAnimation.
 */
package idu.com.ad.admanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import idu.com.ad.admanager.R;

public class CoinsByRewardedVideoDialogFragment extends DialogFragment {

    /**
     * Taken from the host on the first attach, and every user choice is reported through it; while
     * it is null, the choices only close the dialog.
     */
    private OnCoinsByRewardedVideoListener mListener;

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String COINSCOUNT = "coins_count";
    private static final String HASPRO = "has_pro";

    /**
     * Kept as fields so the public enable and disable methods can change them after the view is
     * built; they stay null until onViewCreated runs.
     */
    private Button mBtnShowRewardedVideo;
    private ProgressBar mProgressbar;

    /**
     * coinsCount is displayed verbatim, so passing "50" shows the text 50.
     */
    public static CoinsByRewardedVideoDialogFragment newInstance(String coinsCount, boolean hasPro) {
        CoinsByRewardedVideoDialogFragment fragment = new CoinsByRewardedVideoDialogFragment();
        Bundle args = new Bundle();
        args.putString(COINSCOUNT, coinsCount);
        args.putBoolean(HASPRO, hasPro);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both onAttach overloads cast the host; the null check means only the first one to run
     * assigns the listener, and a host not implementing the interface fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null) {
            mListener = (OnCoinsByRewardedVideoListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListener == null) {
            mListener = (OnCoinsByRewardedVideoListener) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous subclass routes the back key through abort, so the host gets onAbort
        // instead of a silent cancel.
        Dialog d = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                abort();
            }
        };

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coins_by_rewarded_video_dialog, container);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mTvCoinCount = view.findViewById(R.id.tv_coinsbyrewarded_coin_count);
        TextView mTvCoinName = view.findViewById(R.id.tv_coinsbyrewarded_coin_name);
        TextView mTvDescription = view.findViewById(R.id.tv_coinsbyrewarded_coin_description);
        mBtnShowRewardedVideo = view.findViewById(R.id.btn_coinsbyrewarded_show_rewarded_video);
        Button mBtnBuyPro = view.findViewById(R.id.btn_coinsbyrewarded_buy_pro);
        Button mBtnAbort = view.findViewById(R.id.btn_coinsbyrewarded_abort);

        mProgressbar = view.findViewById(R.id.pb_coinsbyrewarded_show_rewarded_video);

        // Without arguments the dialog shows "0" coins and treats the user as not pro.
        String coinCountLocal = "0";
        boolean isProLocal = false;
        if (getArguments() != null) {
            //get coins count
            coinCountLocal = getArguments().getString(COINSCOUNT, "0");
            //get isproversion
            isProLocal = getArguments().getBoolean(HASPRO, false);
        }
        CharSequence coinNameLocal = this.getText(R.string.AdManager_CoinsByRewarded_CoinName);
        CharSequence descriptionLocal = this.getText(R.string.AdManager_CoinsByRewarded_Description);
        CharSequence showRewardedVideoLocal = this.getText(R.string.AdManager_CoinsByRewarded_ShowRewardedVideo);
        CharSequence buyProLocal = this.getText(R.string.AdManager_CoinsByRewarded_BuyPro);
        CharSequence abortLocal = this.getText(R.string.AdManager_CoinsByRewarded_Abort);

        mTvCoinCount.setText(coinCountLocal);
        mTvCoinName.setText(coinNameLocal);
        mTvDescription.setText(descriptionLocal);
        mBtnShowRewardedVideo.setText(showRewardedVideoLocal);
        mBtnBuyPro.setText(buyProLocal);
        mBtnAbort.setText(abortLocal);

        mBtnShowRewardedVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReward();
            }
        });

        mBtnBuyPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPro();
            }
        });

        mBtnAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abort();
            }
        });

        //if full version is bought, deactivate button and hide progress bar for loading rewarded video
        if (isProLocal) {
            mBtnShowRewardedVideo.setEnabled(false);
            mProgressbar.setVisibility(View.GONE);
        }

        // Fires only after every view field is assigned, so the host can react by calling the
        // loading-state methods and they will find the button and progress bar.
        if(mListener!=null){
            mListener.onShown();
        }
    }

    /**
     * Puts the dialog into a loading state, with the progress bar visible and the video button
     * disabled; disableRewardedVideoLoadAnimation reverses both, and before onViewCreated both are
     * no-ops.
     */
    public void enableRewardedVideoLoadAnimation() {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.VISIBLE);
        }
        disableShowRewardButton();
    }

    public void disableRewardedVideoLoadAnimation() {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.GONE);
        }
        enableShowRewardButton();
    }

    /**
     * The getActivity check is there because getResources needs an attached fragment; green marks
     * the button as usable and gray marks it as disabled.
     */
    public void enableShowRewardButton() {
        if (this.getActivity() != null && mBtnShowRewardedVideo != null) {
            mBtnShowRewardedVideo.setEnabled(true);
            mBtnShowRewardedVideo.setTextColor(ResourcesCompat.getColor(getResources(), R.color.AdManager_colorActivityCoinsByRewardedVideoGreen, null));
        }
    }

    public void disableShowRewardButton() {
        if (this.getActivity() != null && mBtnShowRewardedVideo != null) {
            mBtnShowRewardedVideo.setEnabled(false);
            mBtnShowRewardedVideo.setTextColor(ResourcesCompat.getColor(getResources(), R.color.AdManager_colorActivityCoinsByRewardedVideoGray, null));
        }
    }

    /**
     * The dialog is dismissed after the callback regardless of what the listener does, so the host
     * must not expect it to stay open.
     */
    private void showReward() {
        if (mListener != null) {
            mListener.onShowRewardedVideo();
        }
        finishDialog();
    }

    private void buyPro() {
        if (mListener != null) {
            mListener.onBuyPro();
        }
        finishDialog();

    }

    private void abort() {
        if (mListener != null) {
            mListener.onAbort();
        }
        finishDialog();
    }

    private void finishDialog() {
        this.dismiss();
    }

    /**
     * Contract the host activity implements; onShown is called once for each time the view is
     * created.
     */
    public interface OnCoinsByRewardedVideoListener {
        void onShowRewardedVideo();

        void onBuyPro();

        void onAbort();

        void onShown();
    }

}
