/*
 * Static helpers for an Android app: connectivity checks, an OkHttp and Retrofit setup that can
 * add a bundled CA certificate, interstitial timing checks, typed getters and setters over shared
 * preferences, banner sizing, drawable-to-bitmap conversion, list helpers, Turkish-to-ASCII
 * normalization and menu titles with centred icons. Most values live in the private file named by
 * Constants.PREFERENCES, and each getter supplies its own default. The auto-start, auto-stop and
 * picture-in-picture flags instead come from the default shared preferences. The stored
 * add-CA-cert flag decides how getOkHttpClient builds the client that getRetrofitInstance wraps,
 * and the time written by setLastInterstitialTimeToNow feeds both interstitial checks. Every
 * setter uses apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package idu.com.tv.tvturk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.LongSparseArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.helper.CustomTlsSocketFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {

    public static int getAppCodeVersion() {
        return 100;
    }

    /**
     * Returns null when context is null. Otherwise VectorDrawableCompat inflates the vector
     * resource itself, with no theme applied (the null argument).
     */
    public static Drawable getVectorDrawableFromResource(Context context, int resourceId) {
        if (context == null) return null;
        return VectorDrawableCompat.create(context.getResources(), resourceId, null);
    }

    /**
     * Same null guard; ResourcesCompat loads any drawable type, again without a theme.
     */
    public static Drawable getDrawableFromResource(Context context, int resourceId) {
        if (context == null) return null;
        return ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
    }

    /**
     * Returns true as soon as any network the system knows of is connected, not only the active
     * one. Context must be non-null because the service lookup is not guarded. API 21 and up go
     * through Network objects; older releases use getAllNetworkInfo, whose array may be null.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = manager.getAllNetworks();
            for (Network network : networks) {
                // getNetworkInfo gives null for a network that disappeared after getAllNetworks.
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        } else {
            NetworkInfo[] networks = manager.getAllNetworkInfo();

            if (networks != null) {
                for (NetworkInfo network : networks) {
                    if (network.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Parses the X.509 certificate from the bundled certificate asset. Any failure, such as a
     * missing asset or an unreadable file, is swallowed and the method returns null. The inner
     * finally closes the stream even when parsing throws.
     */
    private static Certificate getCertificate(Context context) {
        Certificate ca = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(context.getAssets().open("digicert.crt"));
                ca = cf.generateCertificate(inputStream);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Nothing todo here
        }
        return ca;
    }

    /**
     * Returns a builder, not a client, so getRetrofitInstance can add interceptors before build().
     * Only when the stored add-CA-cert flag is true does it limit connections to the MODERN_TLS
     * spec with TLS 1.1 and 1.2. In that case it also installs a CustomTlsSocketFactory built on
     * the asset certificate, together with that factory's trust manager. With the flag false, the
     * builder keeps OkHttp's defaults.
     */
    public static OkHttpClient.Builder getOkHttpClient(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        if (isAddCaCertNeeded(context)) {
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2).build();

            okHttpBuilder.connectionSpecs(Collections.singletonList(spec));

            // If the factory cannot be created, the exception is only printed. The builder then
            // keeps the TLS version limit set above but uses the platform socket factory.
            try {
                CustomTlsSocketFactory customTlsSocketFactory =
                        new CustomTlsSocketFactory(getCertificate(context));
                okHttpBuilder.sslSocketFactory(customTlsSocketFactory, customTlsSocketFactory.getX509TrustManager());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return okHttpBuilder;
    }

    /**
     * Each call builds a new OkHttpClient and a new Retrofit for Constants.BASE_URL with a Gson
     * converter; nothing is cached.
     */
    public static Retrofit getRetrofitInstance(Context context) {
        OkHttpClient.Builder okHttpBuilder = getOkHttpClient(context);
        // Full request and response bodies are logged only if a debugger is attached at the moment
        // of this call.
        if (Debug.isDebuggerConnected()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(interceptor);
        }

        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();
    }

    /**
     * True once more than the stored interval (minutes, default 10) has passed since the last
     * interstitial time. Example: a last time of 12:00 with interval 10 gives a marker of 12:10.
     * At exactly 12:10, after() is false; at 12:10:01 it is true. With no stored time the base is
     * 0, the epoch, so the result is true.
     */
    public static Boolean isNextInterstitialTimeReached(Context context) {
        Boolean nextInterstitialTimeReached = false;
        Calendar nextInterstitialTimeStampMarker = Calendar.getInstance();
        nextInterstitialTimeStampMarker.setTimeInMillis(Utils.getLastInterstitialTime(context));
        nextInterstitialTimeStampMarker.add(Calendar.MINUTE, Utils.getInterstitialIntervalTime(context));

        if (Calendar.getInstance().getTime().after(nextInterstitialTimeStampMarker.getTime())) {
            nextInterstitialTimeReached = true;
        }

        return nextInterstitialTimeReached;
    }

    /**
     * Uses the force time (minutes, default 23 * 60 = 1380, that is 23 hours) in place of the
     * interval. It returns false while no interstitial time has been stored, because a stored 0
     * counts as unset rather than as the epoch.
     */
    public static Boolean isForceInterstitialTimeReached(Context context) {
        Boolean nextInterstitialTimeReached = false;
        Long lastInterstitialTime = getLastInterstitialTime(context);

        if (lastInterstitialTime != 0L) {
            Calendar nextInterstitialTimeStampMarker = Calendar.getInstance();
            nextInterstitialTimeStampMarker.setTimeInMillis(lastInterstitialTime);
            nextInterstitialTimeStampMarker.add(Calendar.MINUTE, Utils.getInterstitialForceTime(context));

            if (Calendar.getInstance().getTime().after(nextInterstitialTimeStampMarker.getTime())) {
                nextInterstitialTimeReached = true;
            }
        }

        return nextInterstitialTimeReached;
    }

    private static Long getLastInterstitialTime(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getLong(Constants.PREFERENCES_LASTINTERSTITIALTIME, 0));
    }

    /**
     * Records the time read by both interstitial checks. It uses the wall-clock time from
     * System.currentTimeMillis.
     */
    public static void setLastInterstitialTimeToNow(Context context) {
        setLastInterstitialTime(context, System.currentTimeMillis());
    }

    private static void setLastInterstitialTime(Context context, Long currentTimeMillis) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putLong(Constants.PREFERENCES_LASTINTERSTITIALTIME, currentTimeMillis);
        sharedPrefsEditor.apply();
    }

    /**
     * A missing count starts at 0, so the first call stores 1.
     */
    public static void add1ToNumberPageViews(Context context) {
        setNumberPageViews(context, getNumberPageViews(context) + 1);
    }

    public static void resetNumberPageViews(Context context) {
        setNumberPageViews(context, 0);
    }

    private static void setNumberPageViews(Context context, int i) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt(Constants.PREFERENCES_NUMBERPAGEVIEWS, i);
        sharedPrefsEditor.apply();
    }

    public static int getNumberPageViews(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return(Prefs.getInt(Constants.PREFERENCES_NUMBERPAGEVIEWS, 0));
    }

    /**
     * Returns 0 until setLastSyncMillis has stored a value.
     */
    public static Long getLastSyncMillis(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getLong(Constants.PREFERENCES_LASTSYNC, 0));
    }

    public static void setLastSyncMillis(Context context, Long millis) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putLong(Constants.PREFERENCES_LASTSYNC, millis);
        sharedPrefsEditor.apply();
    }

    public static boolean isSearchActive(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return(Prefs.getBoolean(Constants.PREFERENCES_SEARCHACTIVE, false));
    }

    public static void setSearchToActive(Context context, Boolean searchActive) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putBoolean(Constants.PREFERENCES_SEARCHACTIVE, searchActive);
        sharedPrefsEditor.apply();
    }

    /**
     * Read by getOkHttpClient each time a builder is created, so a change affects only clients
     * built after it.
     */
    public static boolean isAddCaCertNeeded(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return(Prefs.getBoolean(Constants.PREFERENCES_ADD_CA_CERT, false));
    }

    public static void setAddCaCertToNeeded(Context context, Boolean addCaCert) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putBoolean(Constants.PREFERENCES_ADD_CA_CERT, addCaCert);
        sharedPrefsEditor.apply();
    }

    public static boolean hasDisclaimerAgreed(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return Prefs.getBoolean(Constants.PREFERENCES_DISCLAIMER_AGREED, false);
    }

    public static void setHasDisclaimerAgreed(Context context, Boolean agreed) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putBoolean(Constants.PREFERENCES_DISCLAIMER_AGREED, agreed);
        sharedPrefsEditor.apply();
    }

    public static String getImageUrl(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getString(Constants.PREFERENCES_IMAGEURL, ""));
    }

    public static void setImageUrl(Context context, String url) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putString(Constants.PREFERENCES_IMAGEURL, url);
        sharedPrefsEditor.apply();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public static Integer getInterstitialIntervalCount(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getInt(Constants.PREFERENCES_INTERSTITIALINTERVALCOUNT, 0));
    }

    public static void setInterstitialIntervalCount(Context context, Integer count) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt(Constants.PREFERENCES_INTERSTITIALINTERVALCOUNT, count);
        sharedPrefsEditor.apply();
    }

    /**
     * Read only by isNextInterstitialTimeReached, which adds it as Calendar.MINUTE, so the value
     * is in minutes.
     */
    private static Integer getInterstitialIntervalTime(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getInt(Constants.PREFERENCES_INTERSTITIALINTERVALTIME, 10));
    }

    public static void setInterstitialIntervalTime(Context context, Integer time) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt(Constants.PREFERENCES_INTERSTITIALINTERVALTIME, time);
        sharedPrefsEditor.apply();
    }

    /**
     * Also in minutes; the default 23 * 60 equals 1380.
     */
    private static Integer getInterstitialForceTime(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getInt(Constants.PREFERENCES_INTERSTITIALFORCETIME, 23 * 60));
    }
    public static void setInterstitialForceTime(Context context, Integer time) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt(Constants.PREFERENCES_INTERSTITIALFORCETIME, time);
        sharedPrefsEditor.apply();
    }

    /**
     * Returns 0 when no station has been stored.
     */
    public static Long getCurrentStationId(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getLong(Constants.PREFERENCES_CURRENT_STATION_ID, 0L));
    }

    public static void setCurrentStationId(Context context, long stationId) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putLong(Constants.PREFERENCES_CURRENT_STATION_ID, stationId);
        sharedPrefsEditor.apply();
    }

    /**
     * Returns -1 when unset, unlike the station and sub-category getters, which default to 0.
     */
    public static Integer getCurrentCategory(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getInt(Constants.PREFERENCES_CURRENT_CATEGORY, -1));
    }

    public static void setCurrentCategory(Context context, int category) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt(Constants.PREFERENCES_CURRENT_CATEGORY, category);
        sharedPrefsEditor.apply();
    }

    public static long getCurrentSubCategory(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return (Prefs.getLong(Constants.PREFERENCES_CURRENT_SUB_CATEGORY, 0L));
    }

    public static void setCurrentSubCategory(Context context, long subCategoryId) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putLong(Constants.PREFERENCES_CURRENT_SUB_CATEGORY, subCategoryId);
        sharedPrefsEditor.apply();
    }

    /**
     * These three flags are read from the default shared preferences, a different file from
     * Constants.PREFERENCES. Auto-stop defaults to true; the other two default to false.
     */
    public static Boolean isAutoStartByAppStartActive(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(Constants.PREFERENCES_AUTOPLAYBYAPPSTART, false);
    }

    public static Boolean isAutoStopByAppCloseActive(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(Constants.PREFERENCES_AUTOSTOPBYAPPCLOSE, true);
    }

    public static Boolean isAutoEnterPipModeActive(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(Constants.PREFERENCES_AUTOENTERPIPMODE, false);
    }

    /**
     * Any exception while reading or writing is swallowed, so a failure leaves the stored counter
     * unchanged.
     */
    public static void add1ToAppStartsCounter(Context context) {
        try {
            int appStartsCounter = getAppStartsCounter(context);
            setAppStartsCounter(context, appStartsCounter + 1);
        } catch (Exception ignore) {
            // Nothing todo here
        }
    }

    private static void setAppStartsCounter(Context context, int i) {
        try {
            SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit();
            sharedPrefsEditor.putInt(Constants.PREFERENCES_APP_STARTS_COUNTER, i);
            sharedPrefsEditor.apply();
        } catch (Exception ignore) {
            // Nothing todo here
        }
    }

    public static int getAppStartsCounter(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return(Prefs.getInt(Constants.PREFERENCES_APP_STARTS_COUNTER, 0));
    }

    /**
     * Picks a banner height from the screen height in dp: up to 400 gives 32 dp, up to 720 gives
     * 50 dp, and anything taller gives 90 dp. Example: 1920 px at density 3.0 is 640 dp, which
     * falls in the second band, so the wrapper becomes dpToPx(50) = 150 px. The wrapper must
     * already have layout params.
     */
    public static void setBannerWrapperHeight(WindowManager wm, View wrapper) {
        int screenHeight = pxToDp(naturalPositionScreenHeight(wm));
        ViewGroup.LayoutParams lp = wrapper.getLayoutParams();

        if (screenHeight <= 400) lp.height = dpToPx(32);
        else if (screenHeight <= 720) lp.height = dpToPx(50);
        else lp.height = dpToPx(90);

        wrapper.setLayoutParams(lp);
    }

    /**
     * Returns the side that is vertical at rotation 0 or 180, taking x when the display is turned
     * 90 or 270. The result therefore does not change as the device rotates.
     */
    private static int naturalPositionScreenHeight(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Point point = new Point();
        display.getSize(point);

        int height;

        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
            height = point.y;
        else
            height = point.x;

        return height;
    }

    /**
     * Uses the system display density, not the context's. dpToPx rounds while pxToDp truncates, so
     * a round trip can lose up to one dp.
     */
    private static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
    private static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. createBitmap rejects a
     * width or height of zero or less, so the drawable needs a positive intrinsic size. Below API
     * 21 it is wrapped and mutated first, so its state is not shared with other instances of the
     * same resource.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap getBitmapFromVectorDrawable(Drawable drawable) {
        return getBitmapFromVectorDrawable(drawable, null);
    }

    /**
     * The tint is set after the bounds and before drawing, so it colours this rendering. A null
     * tint, as passed by the one-argument overload, leaves the colours as they are.
     */
    public static Bitmap getBitmapFromVectorDrawable(Drawable drawable, Integer tintColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        if (tintColor != null) {
            DrawableCompat.setTint(drawable, tintColor);
        }
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Scales src to the reduced aspect ratio of its size, rounded up to hundreds, and centres it
     * on a transparent dstWidth × dstHeight bitmap. Example: 1080 × 1920 rounds to 1100 × 2000
     * with gcd 100, giving ratio units of 11 wide and 20 high.
     */
    private static Bitmap scaleDownLargeImageWithAspectRatio(Bitmap src, int dstWidth, int dstHeight) {
        int roundedHeight = (int) (Math.ceil(src.getHeight() / 100d) * 100); // In case last dst pixel not ends with src pixel.
        int roundedWidth = (int) (Math.ceil(src.getWidth() / 100d) * 100); // In case last dst pixel not ends with src pixel.
        int gcd = BigInteger.valueOf(roundedHeight).gcd( BigInteger.valueOf(roundedWidth)).intValue();
        int zoomFactorHeight = roundedHeight / gcd;
        int zoomFactorWidth = roundedWidth / gcd;

        int xOffset = 0;
        int yOffset = 0;
        dstWidth = dstWidth - xOffset;
        dstHeight = dstHeight - yOffset;

        float i;
        float iWidth;
        // Grow the zoom in 0.2 steps until the scaled size no longer fits
        for (i = 0; ((iWidth = zoomFactorWidth * i) <= dstWidth) && (zoomFactorHeight * i) <= dstHeight; i += 0.2f) {
        }


        // The loop leaves i at the first 0.2 step where either side exceeds the target. Example:
        // with units 11 × 20 and a 540 × 960 target, 20 × 48 = 960 still fits, and the loop stops
        // near 48.2. The scaled bitmap is then about 530 × 964.
        src = Bitmap.createScaledBitmap(src, (int) iWidth, (int) (zoomFactorHeight * i), true);

        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // A negative offset, -2 for the height in the example, centres a bitmap larger than the
        // output by cutting equally from both sides.
        int left = (dstWidth - src.getWidth()) / 2;
        int top = (dstHeight - src.getHeight()) / 2;
        canvas.drawBitmap(src, left, top, null);

        return output;
    }

    /**
     * Splits list into consecutive chunks of L items, with a shorter last chunk when the size is
     * not a multiple of L. Example: 5 items with L = 2 give [a, b], [c, d], [e]. Each chunk is
     * copied into its own ArrayList rather than kept as a view of list. An empty list yields an
     * empty result, and L must be greater than zero for i to advance.
     */
    public static <T> List<List<T>> chopList(final List<T> list, final int L) {
        List<List<T>> parts = new ArrayList<List<T>>();
        final int N = list.size();

        for (int i = 0; i < N; i += L) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(N, i + L))));
        }
        return parts;
    }

    /**
     * Returns null for null input. Otherwise it returns the values in index order, which for
     * LongSparseArray is ascending key order, so the output lines up with asKeyList for the same
     * array position by position.
     */
    public static <C>List<C> asValueList(LongSparseArray<C> longSparseArray) {
        if (longSparseArray == null) {
            return null;
        }

        final List<C> arrayList = new ArrayList<>(longSparseArray.size());

        for (int i = 0; i < longSparseArray.size(); i++) {
            arrayList.add(longSparseArray.valueAt(i));
        }

        return arrayList;
    }

    /**
     * Returns null for null input, otherwise the keys in ascending order.
     */
    public static <C>List<Long> asKeyList(LongSparseArray<C> longSparseArray) {
        if (longSparseArray == null) {
            return null;
        }

        final List<Long> arrayList = new ArrayList<>(longSparseArray.size());

        for (int i = 0; i < longSparseArray.size(); i++) {
            arrayList.add(longSparseArray.keyAt(i));
        }

        return arrayList;
    }

    /**
     * Folds the listed Turkish letters to ASCII and upper-cases the result; null and empty input
     * both give an empty string. Example: "çay" becomes "cay" and then "CAY".
     */
    public static String normalize(String str) {
        if (str == null || str.isEmpty()) return "";

        str = str
                .replace("Ç", "C")
                .replace("Ğ", "G")
                .replace("İ", "I")
                .replace("Ş", "S")
                .replace("Ö", "O")
                .replace("Ü", "U")
                .replace("ç", "c")
                .replace("ğ", "g")
                .replace("ı", "i")
                .replace("î", "i")
                .replace("ş", "s")
                .replace("ö", "o")
                .replace("ü", "u");

        // toUpperCase() uses the device's default locale; in a Turkish locale a plain i becomes İ
        // rather than I.
        return str.toUpperCase();
    }

    /**
     * Checks only the active network, unlike isConnected. A null manager or no active network
     * gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager != null && manager.getActiveNetworkInfo() != null
                && (manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI));
    }

    /**
     * Builds a context for this app's own package, applies the manifest's application theme to it
     * and reads theme_attr. A missing attribute gives default_color. If the package lookup fails,
     * the error is printed and the method returns 0 rather than default_color.
     */
    public static int getThemeColor(Context context, int theme_attr, int default_color) {
        String packageName = context.getPackageName();

        try {
            Context packageContext = context.createPackageContext(packageName, 0);
            int theme = context.getPackageManager().getApplicationInfo(packageName, 0).theme;
            packageContext.setTheme(theme);
            Resources.Theme theme1 = packageContext.getTheme();
            TypedArray arr = theme1.obtainStyledAttributes(new int[]{theme_attr});
            int themeColor = arr.getColor(0, default_color);
            // The TypedArray must be recycled once the colour has been read.
            arr.recycle();

            return themeColor;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Prefixes two spaces and places the icon span over the first one, so the second space
     * separates the icon from the title. The bounds are set to the intrinsic size first because
     * VerticalImageSpan measures and positions the icon from getBounds().
     */
    public static CharSequence getMenuIconWithText(Drawable r, String title) {
        r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight() );
        SpannableString sb = new SpannableString("  " + title);
        ImageSpan imageSpan = new VerticalImageSpan(r);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
