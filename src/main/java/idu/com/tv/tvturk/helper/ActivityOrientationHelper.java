package idu.com.tv.tvturk.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * rotateView() switches the requested orientation between portrait and landscape. While enabled,
 * the orientation is handed back to the user (SCREEN_ORIENTATION_USER) once the device is turned
 * to the requested orientation.
 */
public class ActivityOrientationHelper extends OrientationEventListener {
    private final Activity mActivity;

    public ActivityOrientationHelper(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public void rotateView() {
        boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mActivity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Degrees from the natural (portrait) position: around 90 and 270 the device is held landscape.
        boolean deviceLandscape = (orientation >= 45 && orientation < 135) || (orientation >= 225 && orientation < 315);
        int requested = mActivity.getRequestedOrientation();
        if ((requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && deviceLandscape)
                || (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !deviceLandscape)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
}
