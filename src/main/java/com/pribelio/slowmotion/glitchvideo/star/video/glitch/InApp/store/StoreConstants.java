/*
 * Holds the store product ids and display labels, grouped into lists by kind: products bought to
 * remove ads, products that expire monthly, semi-annually or yearly, and the full set of
 * subscription ids. The expiry lists spell their ids as literals rather than using the named
 * constants, yet several of them equal those constants. The same id can therefore appear in both a
 * subscription list and an expiry list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store;

import java.util.ArrayList;
import java.util.Arrays;

public class StoreConstants {

    public static final String CATEGORY_PRO_SUBSCRIPTION = "proSubscription";


    /**
     * Not included in sSubscriptions, so a membership check against that list does not match it.
     */
    public static final String VIZMATO_PRO_YEARLY_BASE_PRODUCT_ID = "com.obnevex.vizmato.prosubscription_12months_baseprice";

    public static final String VISUAL_FX_PACK_PRODUCT_ID = "com.obnevex.vizmato.visualfx_pack";
    public static final String PRO_VISUAL_FX_PACK_PRODUCT_ID = "com.obnevex.vizmato.provisualfx_pack";
    public static final String REMOVE_WATER_PERMANENTLY_PRODUCT_ID = "com.obnevex.vizmato.remove_watermark";
    /**
     * Unlike its neighbours it is not final and can be reassigned at runtime; it is also absent
     * from mProductIdsWithNoAds.
     */
    public static String REMOVE_WATERMARK_ONCE = "com.obnevex.vizmato.onetime_removewatermark";
    /**
     * Package-private and mutable; it holds the pro effects pack and permanent watermark removal
     * ids, but not the plain effects pack.
     */
    static ArrayList<String> mProductIdsWithNoAds = new ArrayList<String>(Arrays.asList(PRO_VISUAL_FX_PACK_PRODUCT_ID,
            REMOVE_WATER_PERMANENTLY_PRODUCT_ID));

    /**
     * The music monthly literal equals MUSIC_1_MONTH_SUBSCRIPTION, so changing that constant does
     * not update this list.
     */
    static final ArrayList<String> MONTHLY_EXPIRING_PRODUCTS = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.flicker",
            "com.obnevex.vizmato.musicpack_monthly", "com.obnevex.vizmato.trial_pack"));

    /**
     * This literal equals PRO_6_MONTH_SUBSCRIPTION and must be kept in step with it by hand.
     */
    static final ArrayList<String> SEMI_ANNUAL_EXPIRING_PRODUCTS = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.prosubscription_6months"));

    /**
     * These literals equal MUSIC_YEARLY_SUBSCRIPTION and PRO_1_YEAR_SUBSCRIPTION, which are
     * declared separately below.
     */
    static final ArrayList<String> YEARLY_EXPIRING_PRODUCTS = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.musicpack_yearly",
            "com.obnevex.vizmato.prosubscription_12months"));

    //1 month subscription
    public static final String PRO_1_MONTH_TRAIL = "com.obnevex.vizmato.prosubscription_1month_trial7";

    //6 months subscription
    public static final String PRO_6_MONTH_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months";
    public static final String PRO_6_MONTH_OFFER_15 = "com.obnevex.vizmato.prosubscription_6months_offer15";
    public static final String PRO_6_MONTH_OFFER_30 = "com.obnevex.vizmato.prosubscription_6months_offer30";
    public static final String PRO_6_MONTH_OFFER_45 = "com.obnevex.vizmato.prosubscription_6months_offer45";
    public static final String PRO_6_MONTH_OFFER_60 = "com.obnevex.vizmato.prosubscription_6months_offer60";
    public static final String PRO_6_MONTH_OFFER_50 = "com.obnevex.vizmato.prosubscription_6months_offer50";
    public static final String PRO_6_MONTH_OFFER_25 = "com.obnevex.vizmato.prosubscription_6months_offer25";
    public static final String PRO_6_MONTH_OFFER_10 = "com.obnevex.vizmato.prosubscription_6months_offer10";

    //1 year subscription
    public static final String PRO_1_YEAR_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_12months";
    public static final String PRO_1_YEAR_OFFER_16 = "com.obnevex.vizmato.prosubscription_12months_offer16";
    public static final String PRO_1_YEAR_OFFER_33 = "com.obnevex.vizmato.prosubscription_12months_offer33";
    public static final String PRO_1_YEAR_OFFER_50 = "com.obnevex.vizmato.prosubscription_12months_offer50";
    public static final String PRO_1_YEAR_OFFER_60 = "com.obnevex.vizmato.prosubscription_12months_offer60";
    public static final String PRO_1_YEAR_OFFER_25 = "com.obnevex.vizmato.prosubscription_12months_offer25";
    public static final String PRO_1_YEAR_OFFER_10 = "com.obnevex.vizmato.prosubscription_12months_offer10";
    public static final String PRO_1_YEAR_TRAIL = "com.obnevex.vizmato.prosubscription_12months_trial7";


    //Music pack subscriptions
    public static final String MUSIC_1_MONTH_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_monthly";
    public static final String MUSIC_YEARLY_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_yearly";


    /**
     * Nineteen ids: both base plans, both music plans, the seven 6-month offers, the six 1-year
     * offers and the two trials. It is public, static and not final, so any code can change its
     * contents.
     */
    public static ArrayList<String> sSubscriptions = new ArrayList<>(Arrays.asList(PRO_6_MONTH_SUBSCRIPTION, PRO_1_YEAR_SUBSCRIPTION,
            MUSIC_1_MONTH_SUBSCRIPTION, MUSIC_YEARLY_SUBSCRIPTION, PRO_6_MONTH_OFFER_15, PRO_6_MONTH_OFFER_30, PRO_6_MONTH_OFFER_45, PRO_6_MONTH_OFFER_60, PRO_6_MONTH_OFFER_50, PRO_6_MONTH_OFFER_25, PRO_6_MONTH_OFFER_10, PRO_1_YEAR_OFFER_16, PRO_1_YEAR_OFFER_33, PRO_1_YEAR_OFFER_50, PRO_1_YEAR_OFFER_60, PRO_1_YEAR_OFFER_25, PRO_1_YEAR_OFFER_10, PRO_1_YEAR_TRAIL, PRO_1_MONTH_TRAIL));



    /**
     * Only the two base plans: the 6-month plan at index 0 and the 1-year plan at index 1.
     */
    public static final String[] SUBSCRIPTION_INDEX = new String[]{PRO_6_MONTH_SUBSCRIPTION,  PRO_1_YEAR_SUBSCRIPTION};
    /**
     * Plain display labels, not product ids; none of them matches an id above.
     */
    public static final String MUSIC_1_MONTH_PRODUCT_NAME = "Music 1 Month";
    public static final String MUSIC_1_YEAR_PRODUCT_NAME = "Music 1 year";
    public static final String PRO_1_YEAR_PRODUCT_NAME = "pro 1 year";
    public static final String PRO_6_MONTH_PRODUCT_NAME="pro 6 month";
    public static final String PRO_TRIAL_PACK = "trail pack";

}
