/*
 * Checks that casting a station costs coins. With enough coins the fee is taken and
 * StationPlayerService switches its static Player to a CastPlayer. With too few, the cast session
 * ends, the local player stays and a dialog offers coins for a rewarded video. Each test uses
 * cast() to sync the database, open VideoPlayerActivity on station 1 with the bound player service
 * and click the cast menu item. The web service starts once per class, before Constants loads.
 */
package idu.com.tv.tvturk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;

import idu.com.ad.admanager.ui.CoinsByRewardedVideoDialogFragment;
import idu.com.tv.tvturk.service.StationPlayerService;
import idu.com.tv.tvturk.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CastCoinsTest {
    private StationPlayerService service;
    private ActivityController<VideoPlayerActivity> player;

    @BeforeClass
    public static void server() {
        Fixtures.server();
    }

    @After
    public void tearDown() {
        // rewardAmount is static and one test changes it, so it is set back to 10 before the next
        // test.
        MobileAds.rewardAmount = 10;
        // The activity is run down first and the service second, the reverse of the order cast()
        // creates them in.
        player.pause().stop().destroy();
        service.onDestroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the player on station 1 and picks the cast menu item. */
    private VideoPlayerActivity cast() {
        // Syncing comes first so that station 1 exists in the database when the player opens it.
        Fixtures.sync();
        Utils.setCurrentStationId(Fixtures.app(), 1L);
        // The service binder is registered before the activity starts, so the activity's
        // bindService reaches this instance.
        service = Fixtures.playerService();
        player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        idle();
        // The click starts the cast attempt, and the following idle lets the session and coin
        // checks finish before anything is asserted.
        player.get().findViewById(R.id.media_route_menu_item).performClick();
        idle();
        return player.get();
    }

    // job 12: enough coins pays the cast fee (15 - 3) and playback moves to the cast player
    @Test
    public void castWithEnoughCoins() {
        cast();
        assertTrue(StationPlayerService.Player instanceof CastPlayer);
        assertEquals(12, Fixtures.app().getCoinManager().getCoins());
    }

    /** Casts with too few coins and takes the offer of the not-enough-coins dialog. */
    private CoinsByRewardedVideoDialogFragment coinsDialog() {
        // Spends 13 coins with a negative amount; the remaining balance is then below the fee of
        // 3, so the cast cannot be paid.
        Fixtures.app().getCoinManager().addCoins(-13); // 2 of the 15 left
        VideoPlayerActivity activity = cast();
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertTrue(notEnough.isShowing());
        ((AlertDialog) notEnough).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (CoinsByRewardedVideoDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CoinsByRewardedVideoDialogFragment");
    }

    // job 12: too few coins ends the session, charges nothing and offers the coins dialog
    @Test
    public void castWithTooFewCoins() {
        CoinsByRewardedVideoDialogFragment coins = coinsDialog();
        // No cast session remains and the player is still the local SimpleExoPlayer, so playback
        // never moved.
        assertFalse(CastContext.getSharedInstance(Fixtures.app()).getSessionManager().isSessionStarted());
        assertTrue(StationPlayerService.Player instanceof SimpleExoPlayer);
        assertTrue(coins.getDialog().isShowing());
        // The fragment shows the unchanged balance of 2, so nothing was charged.
        assertEquals("2", ((TextView) coins.getView().findViewById(R.id.tv_coinsbyrewarded_coin_count)).getText().toString());
    }

    // job 13: a watched rewarded video adds its coins, but never past the maximum of 50
    @Test
    public void rewardedVideoAddsCoinsUpToMax() {
        // With 2 coins left and a reward of 49 the sum would be 51; the expected 50 shows the
        // balance is capped.
        MobileAds.rewardAmount = 49;
        coinsDialog().getView().findViewById(R.id.btn_coinsbyrewarded_show_rewarded_video).performClick();
        assertEquals(50, Fixtures.app().getCoinManager().getCoins());
    }
}
