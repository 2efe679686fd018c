/*
 * Holds the process-wide objects that screens reach by casting getApplication(): the database
 * session, an image loader, user-agent strings and the ad, coin and billing managers. onCreate
 * opens or upgrades the database and builds the DAO session, so getDaoSession only returns it
 * after onCreate has run. The image loader and the three managers are created on first use and
 * then reused. AdManager and CoinManager are both given the one BillingManager instance, created
 * eagerly in onCreate.
 */
package idu.com.tv.tvturk;

import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.exoplayer2.util.Util;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import idu.com.tv.tvturk.AdHelper.AdManager;
import idu.com.tv.tvturk.AdHelper.BillingManager;
import idu.com.tv.tvturk.AdHelper.CoinManager;
import idu.com.tv.tvturk.model.DaoMaster;
import idu.com.tv.tvturk.model.DaoSession;
import idu.com.tv.tvturk.util.DatabaseUpgradeHelper;
import idu.com.tv.tvturk.util.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class MainApplication extends MultiDexApplication {

    private DaoSession daoSession;
    private Picasso picasso;
    private String userAgent;
    private AdManager adManager;
    private CoinManager coinManager;
    private BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Built once from the app context and exposed through getUserAgent.
        userAgent = Util.getUserAgent(this, "TVClient");

        // Upgrade database if tables changed
        DatabaseUpgradeHelper helper = new DatabaseUpgradeHelper(this, "TVTurkDEV.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();

        // Creates the billing manager at startup so it exists before any screen asks for ads or
        // coins.
        getBillingManager();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Built on first call; later calls reuse the same instance and its disk cache.
     */
    public Picasso getPicasso() {
        if (picasso == null) {

            // Replaces the server's Cache-Control on every network response so OkHttp caches
            // images for 3024000 seconds, which is 35 days (3024000 / 86400).
            Interceptor cacheControlInterceptor = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .header("Cache-Control", "max-age=" + 3024000)
                            .build();
                }
            };

            // Integer.MAX_VALUE bytes, about 2 GB, leaves the image cache practically unbounded.
            Cache cache = new Cache(new File(getCacheDir(), "images"), Integer.MAX_VALUE);

            OkHttpClient.Builder client =
                    Utils
                            .getOkHttpClient(getApplicationContext())
                            .addNetworkInterceptor(cacheControlInterceptor)
                            .cache(cache);

            OkHttp3Downloader downloader = new OkHttp3Downloader(client.build());
            picasso = new Picasso.Builder(getApplicationContext())
                    .downloader(downloader)
                    .build();
        }

        return picasso;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Creation order matters: getBillingManager and getCoinManager run first, so every manager
     * shares the same BillingManager.
     */
    public AdManager getAdManager() {
        if (adManager == null) {
            adManager = new AdManager(
                    getApplicationContext(),
                    getBillingManager(),
                    getCoinManager());
        }

        return adManager;
    }

    public CoinManager getCoinManager() {
        if (coinManager == null) {
            coinManager = new CoinManager(
                    getApplicationContext(),
                    getBillingManager());
        }

        return coinManager;
    }

    public BillingManager getBillingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager(
                    getApplicationContext());
        }

        return billingManager;
    }

    /**
     * A fixed desktop-browser user agent, unlike getUserAgent, which names this app's client.
     */
    public String getAnonymousUserAgent() {
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36";
    }

}
