/*
 * Holds the app-wide keys and codes shared between screens, preferences and the player service,
 * plus three enums that map stored numbers back to constants. The service base URL can be
 * overridden by a JVM system property, and the disclaimer address is derived from it. Each enum
 * builds a reverse lookup map in a static block, so a number read from preferences or the database
 * can be turned back into its constant.
 */
package idu.com.tv.tvturk;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Read once when the class loads; with no tvturk.baseUrl property set the default below is
     * used. It must end with a slash, because other URLs are built by appending to it.
     */
    public static final String BASE_URL = System.getProperty("tvturk.baseUrl", "https://tvapp-service.example/WebServices/tvturk/");

    /**
     * Follows BASE_URL, so overriding the base also moves the disclaimer page.
     */
    public static final String DISCLAIMER_URL = BASE_URL + "disclaimer.html";

    /**
     * Name of the SharedPreferences file; the PREFERENCES_ values below are keys inside it.
     */
    public static final String PREFERENCES = "COMIDUTVTVTURK";
    public static final String PREFERENCES_CURRENT_STATION_ID = "CURRENTSTATIONID";
    public static final String PREFERENCES_CURRENT_CATEGORY = "CURRENTCATEGORY";
    public static final String PREFERENCES_CURRENT_SUB_CATEGORY = "CURRENTSUBCATEGORY";
    public static final String PREFERENCES_LASTSYNC = "LastSync";
    public static final String PREFERENCES_APP_STARTS_COUNTER = "AppStartsCounter";
    public static final String PREFERENCES_INTERSTITIALINTERVALCOUNT = "InterstitialIntervalCount";
    public static final String PREFERENCES_INTERSTITIALINTERVALTIME = "InterstitialIntervalTime";
    public static final String PREFERENCES_LASTINTERSTITIALTIME = "LastInterstitialTime";
    public static final String PREFERENCES_INTERSTITIALFORCETIME = "InterstitialForceTime";
    public static final String PREFERENCES_NUMBERPAGEVIEWS = "NumberPageviews";
    public static final String PREFERENCES_DISCLAIMER_AGREED = "DisclaimerAgreed";
    public static final String PREFERENCES_IMAGEURL = "ImageUrl";
    public static final String PREFERENCES_AUTOSTOPBYAPPCLOSE = "autoStopByAppClose";
    public static final String PREFERENCES_AUTOPLAYBYAPPSTART = "autoPlayByAppStart";
    public static final String PREFERENCES_AUTOENTERPIPMODE = "autoEnterPipMode";
    public static final String PREFERENCES_SEARCHACTIVE = "SearchActive";
    public static final String PREFERENCES_ADD_CA_CERT = "AddCaCert";

    // Shared Prefs Coins
    public static final String PREFERENCES_COINS_COUNT = "CoinsCount";

    /**
     * Extra keys that the choose screens put their selected id under and that the caller reads
     * back.
     */
    public static final String INTENT_CHOOSE_CITY_EXTRA_CITYID = "CITYID";
    public static final String INTENT_CHOOSE_GENRE_EXTRA_GENREID = "GENREID";

    public static final String INTENT_MAIN_AUTOCHOOSE_STATION = "AUTOCHOOSESTATION";
    public static final String INTENT_MAIN_AUTOCHOOSE_STATION_ID = "AUTOCHOOSESTATIONID";

    /**
     * Request codes passed to startActivityForResult; they must stay distinct so onActivityResult
     * can tell the results apart.
     */
    public static final int INTENT_CHOOSE_CITY = 1;
    public static final int INTENT_CHOOSE_GENRE = 2;
    public static final int INTENT_PLAY_ACTIVITY = 3;

    /**
     * Intent action strings; sender and receiver must use the same string for an action to be
     * matched.
     */
    public static final String NOTIFICATION_STOP_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.stop";
    public static final String NOTIFICATION_MAIN_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.main";
    public static final String NOTIFICATION_PLAY_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.play";
    public static final String NOTIFICATION_PAUSE_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.pause";
    public static final String NOTIFICATION_PREV_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.prev";
    public static final String NOTIFICATION_NEXT_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.next";
    public static final String NOTIFICATION_CLOSE_ACTION = "idu.com.tv.tvturk.service.stationplayerservice.action.close";
    public static final String SERVICE_REFRESH_METADATA = "idu.com.tv.tvturk.service.stationplayerservice.action.refreshmetadata";

    // Custom Metadata
    public static final String METADATA_KEY_WEBSITE = "METADATA.KEY.WEBSITE";
    public static final String METADATA_KEY_BITRATE = "METADATA.KEY.BITRATE";
    public static final String METADATA_KEY_IMAGEBACKCOLOR = "METADATA.KEY.IMAGEBACKCOLOR";
    public static final String METADATA_KEY_LASTFMSEARCHKEY = "METADATA.KEY.LASTFMSEARCHKEY";
    public static final String METADATA_KEY_TIMESTAMP = "METADATA.KEY.TIMESTAMP";

    /**
     * Maps the number stored for the current category to a constant, e.g. valueOf(2) gives CITIES.
     */
    public enum CATEGORY {
        ALL(0),
        GENRES(1),
        CITIES(2);

        private final int value;
        /**
         * Enum constructors cannot touch this static map, so it is filled in the static block
         * below, which runs after every constant exists.
         */
        private static Map<Integer, CATEGORY> map = new HashMap<Integer, CATEGORY>();

        CATEGORY(int value) {
            this.value = value;
        }

        static {
            for (CATEGORY category : CATEGORY.values()) {
                map.put(category.value, category);
            }
        }

        /**
         * Overloads the built-in valueOf(String); an unknown number such as 5 returns null, not an
         * exception.
         */
        public static CATEGORY valueOf(int category) {
            return map.get(category);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sub-categories of ALL keyed by Long, e.g. valueOf(1L) gives ALL and an unknown value gives
     * null.
     */
    public enum SUBCATEGORYALL {
        FAVOURITES(0L),
        ALL(1L),
        LASTPLAYED(2L);

        private final Long value;
        private static Map<Long, SUBCATEGORYALL> map = new HashMap<Long, SUBCATEGORYALL>();

        SUBCATEGORYALL(Long value) {
            this.value = value;
        }

        static {
            for (SUBCATEGORYALL subCategoryAll : SUBCATEGORYALL.values()) {
                map.put(subCategoryAll.value, subCategoryAll);
            }
        }

        /**
         * Map keys are boxed Long values, so lookups match by Long.equals, e.g. valueOf(2L) gives
         * LASTPLAYED.
         */
        public static SUBCATEGORYALL valueOf(Long subCategoryAll) {
            return map.get(subCategoryAll);
        }

        public Long getValue() {
            return value;
        }
    }

    /**
     * Keyed by short; valueOf((short) 3) boxes to a Short that matches the map key and gives
     * STATICPATTERN, while an unknown code gives null.
     */
    public enum CONNTYPE {
        DIRECT((short) 0),
        SCANM3U8((short) 1),
        PATTERN((short) 2),
        STATICPATTERN((short) 3);

        private final short value;
        private static Map<Short, CONNTYPE> map = new HashMap<Short, CONNTYPE>();

        CONNTYPE(short value) {
            this.value = value;
        }

        static {
            for (CONNTYPE connType : CONNTYPE.values()) {
                map.put(connType.value, connType);
            }
        }

        public static CONNTYPE valueOf(short connType) {
            return map.get(connType);
        }

        public short getValue() {
            return value;
        }
    }
}
