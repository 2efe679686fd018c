/*
 * Shows a no-title consent dialog about personalized ads, using either English strings or the
 * default resource strings, plus a disclaimer text rendered from HTML. newInstance stores the
 * language code and link text as arguments, and onViewCreated reads them, picks the strings and
 * wires the Yes and No buttons. Yes reports onAccepted, while No or the back key report
 * onRejected, and each then dismisses the dialog. The host activity must implement
 * OnGdprConsentListener, because onAttach casts the context to it.
 */
package idu.com.ad.admanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import idu.com.ad.admanager.R;

public class GdprDialogFragment extends DialogFragment {

    private OnGdprConsentListener mListener;

    /**
     * Matched case-insensitively, so "en" or "En" also select the English strings.
     */
    private static final String LANGUAGE = "language";
    private static final String URLLINK = "urllink";
    private static final String LANGUAGE_EN = "EN";

    public static GdprDialogFragment newInstance(String language, String urlLink) {
        GdprDialogFragment fragment = new GdprDialogFragment();
        Bundle args = new Bundle();
        args.putString(LANGUAGE, language);
        args.putString(URLLINK, urlLink);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same listener pattern as the host cast: whichever overload runs first assigns it, and a host
     * lacking the interface fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null) {
            mListener = (OnGdprConsentListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListener == null) {
            mListener = (OnGdprConsentListener) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Pressing back counts as a rejection, so closing the dialog always yields an explicit
        // answer.
        Dialog d = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                reject();
            }
        };

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gdpr_dialog, container);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mTvSubline = view.findViewById(R.id.tvAdManagerSubline);
        TextView mTvConsent = view.findViewById(R.id.tvAdManagerShowPersonalizedAds);
        TextView mTvDescription = view.findViewById(R.id.tvAdManagerShowPersonalizedAdsDescription);
        TextView mTvDisclaimerLink = view.findViewById(R.id.tvAdManagerDisclaimerLink);
        Button mBtnYes = view.findViewById(R.id.btnAdManagerShowPersonalizedAdsYes);
        Button mBtnNo = view.findViewById(R.id.btnAdManagerShowPersonalizedAdsNo);

        // Requires the fragment to be created through newInstance, since getArguments returns null
        // otherwise; keys that are missing fall back to an empty string.
        String languageLocal = getArguments().getString(LANGUAGE, "");
        String urlLinkLocal = getArguments().getString(URLLINK, "");

        String sublineLocal = this.getString(R.string.AdManager_FragmentGdprSubline);
        String showPersonalizedAdsLocal = this.getString(R.string.AdManager_FragmentGdprAskForConsent);
        String showPersonalizedAdsDescriptionLocal = this.getString(R.string.AdManager_FragmentGdprDescription);
        String consentYesLocal = this.getString(R.string.AdManager_FragmentGdprConsentYes);
        String consentNoLocal = this.getString(R.string.AdManager_FragmentGdprConsentNo);
        // Any value other than EN, including empty or null, keeps the default resource strings.
        if (languageLocal != null && !languageLocal.trim().isEmpty() && languageLocal.equalsIgnoreCase(LANGUAGE_EN)) {
            sublineLocal = this.getString(R.string.AdManager_FragmentGdprSubline_EN);
            showPersonalizedAdsLocal = this.getString(R.string.AdManager_FragmentGdprAskForConsent_EN);
            showPersonalizedAdsDescriptionLocal = this.getString(R.string.AdManager_FragmentGdprDescription_EN);
            consentYesLocal = this.getString(R.string.AdManager_FragmentGdprConsentYes_EN);
            consentNoLocal = this.getString(R.string.AdManager_FragmentGdprConsentNo_EN);
        }

        mTvSubline.setText(sublineLocal);
        mTvConsent.setText(showPersonalizedAdsLocal);
        mTvDescription.setText(showPersonalizedAdsDescriptionLocal);
        // urlLink is parsed as HTML, so an anchor tag inside it becomes tappable text;
        // LinkMovementMethod is what makes taps on it open the link.
        mTvDisclaimerLink.setMovementMethod(LinkMovementMethod.getInstance());
        // From API 24 the mode-taking fromHtml is used, because the single-argument form is
        // deprecated there; older devices only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvDisclaimerLink.setText((Html.fromHtml(urlLinkLocal, Html.FROM_HTML_MODE_LEGACY)));
        } else {
            mTvDisclaimerLink.setText(Html.fromHtml(urlLinkLocal));
        }

        mBtnYes.setText(consentYesLocal);
        mBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });

        mBtnNo.setText(consentNoLocal);
        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reject();
            }
        });
    }

    /**
     * Notifies first and then dismisses, so the dialog closes even when no listener is attached.
     */
    private void accept() {
        if (mListener != null) {
            mListener.onAccepted();
        }
        finishDialog();
    }

    private void reject() {
        if (mListener != null) {
            mListener.onRejected();
        }
        finishDialog();
    }

    private void finishDialog(){
        this.dismiss();
    }

    /**
     * Contract the host activity implements to receive the consent answer.
     */
    public interface OnGdprConsentListener {
        void onAccepted();

        void onRejected();
    }

}
