/*
 * Opens BillingActivity under Robolectric and checks both the subscription list it builds and how
 * it reports a purchase that does not complete. Clicking a buy button must raise a toast with the
 * not-completed message while the activity stays open.
 */
package idu.com.tv.tvturk.AdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import idu.com.tv.tvturk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    // the Pro screen lists the Pro subscriptions; a purchase the store doesn't complete is reported so
    @Test
    public void purchaseNotCompleted() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        LinearLayout skus = activity.findViewById(R.id.billing_sku_list);
        // The test depends on exactly four children here and on index 1 being the buy button for
        // idu.com.tv.tvturk.abo.1.
        assertEquals(4, skus.getChildCount());
        Button buy = (Button) skus.getChildAt(1);
        assertEquals(activity.getString(R.string.billing_buy, "idu.com.tv.tvturk.abo.1"), buy.getText().toString());
        buy.performClick();
        // Idling runs the queued purchase result, so the toast exists before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.billing_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        // A failed purchase must not close the screen.
        assertFalse(activity.isFinishing());
    }
}
