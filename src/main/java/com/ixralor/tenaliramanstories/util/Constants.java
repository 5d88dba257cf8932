/*
 * Collects the app's fixed settings in one place: per-language server folders built from one
 * configurable host, API paths that Retrofit resolves against those folders, switches that pick
 * the fetch worker, Realm field and key strings, ad counters, and subscription product IDs with
 * their labels.
 */
package com.ixralor.tenaliramanstories.util;

public class Constants {

    /**
     * The server's address, taken from the "stories.server" setting (a Java system property).
     */
    private static final String SERVER = System.getProperty("stories.server", "https://stories.example");

    /**
     * Each folder ends in a slash because Retrofit requires a base URL ending in "/"; a relative
     * path such as CATEGORY_LINK then resolves to SERVER + "/apps/android/tamil/api.php?cat_list".
     * BASE_URL equals URL0.
     */
    public static final String BASE_URL = SERVER + "/apps/android/tamil/";
    public static final String URL0 = SERVER + "/apps/android/tamil/";
    public static final String URL1 = SERVER + "/apps/android/english/";
    public static final String URL2 = SERVER + "/apps/android/hindi/";
    public static final String URL3 = SERVER + "/apps/android/malayalam/";


    /**
     * LANGn pairs with URLn by index, and NO_OF_LANG must equal the number of pairs
     * FetchWorkMultiLanguage loops over.
     */
    public static final String LANG0 = "tamil";
    public static final String LANG1 = "english";
    public static final String LANG2 = "hindi";
    public static final String LANG3 = "malayalam";

    public static final int NO_OF_LANG = 4;


    //All API links
    public static final String CATEGORY_LINK = "api.php?cat_list";
    public static final String ALL_VIDEOS_LINK = "api.php?all_videos";
    public static final String ABOUT_LINK = "api.php";
    public static final String BANNER_LINK = "api.php?home_banner";
    public static final String ALL_VIDEOS_URL0 = "api.php?cat_id=5";
    public static final String ALL_VIDEOS_URL1 = "api.php?cat_id=6";
    public static final String ALL_VIDEOS_URL2 = "api.php?cat_id=3";
    public static final String ALL_VIDEOS_URL3 = "api.php?cat_id=3";

    public static final boolean APP_HAS_CATEGORY = true;

    /**
     * Decides whether MyApplication queues FetchWorkMultiLanguage or FetchWork.
     */
    public static final boolean APP_HAS_MULTI_LANGUAGES = true;

    //Category Title
    public static String CATEGORY_NAME = "VideoCategory";

    public static final String FAV_CLICKED = "FAV";
    public static final String THUMBNAIL_CLICKED = "THUMBNAIL";

    public static String IS_FAV = "isFavourite";
    /**
     * Used as the Realm field name when the workers look up videos by id.
     */
    public static String ID = "id";

    //Intent
    public static String INTENT_CATEGORY = "category";
    public static String INTENT_ID = "id";

    //AD VARIABLES
    public static int CLICKS = 0;
    public static int FULL_AD_CLICK = 2;
    public static int NATIVE_AD_COUNT = 4;

    //inapp details
    public static final String SKU_MONTH_1_ID = "sub_1month";
    public static final String SKU_MONTH_1 = "1 Month";
    public static final String SKU_WEEK_1_ID = "sub_1week";
    public static final String SKU_WEEK_1 = "1 Week";
    public static final String SKU_MONTH_6_ID = "sub_6month";
    public static final String SKU_MONTH_6 = "6 Months";
    public static final String SKU_YEAR_1_ID = "sub_1year";
    public static final String SKU_YEAR_1 = "1 Year";

}
