/*
 * Groups subscription product ids into families, answers whether the user owns any member of a
 * family, and seeds discounted loyalty offers for non-subscribers. isSubscribed looks up the
 * family of a key id with getProductsFor and asks GateKeepClass about that list. showLoyaltyOffers
 * subtracts known music purchases from the total spend, picks a discount tier, saves two offer
 * entries through IamManager and records OFFER_VERSION in preferences. needsOfferUpgrade reports
 * true until that version has been stored.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

public class SubscriptionOffers {

    /**
     * The unsuffixed 6- and 12-month ids, the two music ids and the 12-month trial id act as
     * family keys in getProductsFor; the offer variants and the 1-month trial only appear as
     * family members.
     */
    final private static String SIX_MONTH_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months";
    final private static String SIX_MONTH_OFFER_10_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer10";
    final private static String SIX_MONTH_OFFER_25_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer25";
    final private static String SIX_MONTH_OFFER_15_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer15";
    final private static String SIX_MONTH_OFFER_30_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer30";
    final private static String SIX_MONTH_OFFER_45_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer45";
    final private static String SIX_MONTH_OFFER_60_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer60";
    final private static String SIX_MONTH_OFFER_50_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_6months_offer50";
    final private static String TWELVE_MONTH_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_12months";
    final private static String TWELVE_MONTH_OFFER_10_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_12months_offer10";
    final private static String TWELVE_MONTH_OFFER_25_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_12months_offer25";
    final private static String TWELVE_MONTH_OFFER_16_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_12months_offer16";
    final private static String TWELVE_MONTH_SUBSCRIPTION_OFFER_33 = "com.obnevex.vizmato.prosubscription_12months_offer33";
    final private static String TWELVE_MONTH_SUBSCRIPTION_OFFER_50 = "com.obnevex.vizmato.prosubscription_12months_offer50";
    final private static String TWELVE_MONTH_SUBSCRIPTION_OFFER_60 = "com.obnevex.vizmato.prosubscription_12months_offer60";
    final private static String TWELVE_MONTH_MUSIC_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_yearly";
    final private static String TWELVE_MONTH_TRIAL_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_12months_trial7";
    final private static String ONE_MONTH_TRIAL_SUBSCRIPTION = "com.obnevex.vizmato.prosubscription_1month_trial7";
    final private static String MONTHLY_MUSIC_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_monthly";

    /**
     * Stored under offer_version once loyalty offers are saved; needsOfferUpgrade is true while
     * the stored value is lower, so raising this makes every older stored version report an
     * upgrade again.
     */
    final private static int OFFER_VERSION = 1;

    final private static ArrayList<String> sixMonthProducts = new ArrayList<>(Arrays.asList(
            SIX_MONTH_SUBSCRIPTION,
            SIX_MONTH_OFFER_15_SUBSCRIPTION,
            SIX_MONTH_OFFER_30_SUBSCRIPTION,
            SIX_MONTH_OFFER_45_SUBSCRIPTION,
            SIX_MONTH_OFFER_60_SUBSCRIPTION,
            SIX_MONTH_OFFER_50_SUBSCRIPTION,
            SIX_MONTH_OFFER_25_SUBSCRIPTION,
            SIX_MONTH_OFFER_10_SUBSCRIPTION
    ));
    /**
     * The yearly music id belongs both to this 12-month family and to its own single-item yearly
     * music family, so owning it also counts when checking the 12-month subscription.
     */
    final private static ArrayList<String> twelveMonthProducts = new ArrayList<>(Arrays.asList(
            TWELVE_MONTH_SUBSCRIPTION,
            TWELVE_MONTH_OFFER_16_SUBSCRIPTION,
            TWELVE_MONTH_SUBSCRIPTION_OFFER_33,
            TWELVE_MONTH_SUBSCRIPTION_OFFER_50,
            TWELVE_MONTH_SUBSCRIPTION_OFFER_60,
            TWELVE_MONTH_OFFER_25_SUBSCRIPTION,
            TWELVE_MONTH_OFFER_10_SUBSCRIPTION,
            TWELVE_MONTH_MUSIC_SUBSCRIPTION
    ));
    final private static ArrayList<String> trialProducts = new ArrayList<>(Arrays.asList(
            TWELVE_MONTH_TRIAL_SUBSCRIPTION,
            ONE_MONTH_TRIAL_SUBSCRIPTION
    ));
    final private static ArrayList<String> monthlyMusicProducts = new ArrayList<>(Collections.singletonList(MONTHLY_MUSIC_SUBSCRIPTION));
    final private static ArrayList<String> yearlyMusicProducts = new ArrayList<>(Collections.singletonList(
            TWELVE_MONTH_MUSIC_SUBSCRIPTION
    ));

    /**
     * For an id that is not a family key, for example an offer variant or the 1-month trial,
     * getProductsFor returns null and that null is passed on to GateKeepClass.
     */
    public static boolean isSubscribed(Context context, String productId) {
        ArrayList<String> strings = SubscriptionOffers.getProductsFor(productId);
        return GateKeepClass.getInstance(context).isSubscribedProduct(strings);
    }

    /**
     * Matches only the five family keys by exact string; the stored static list itself is
     * returned, so a caller that modifies it changes that family for every later lookup.
     */
    public static ArrayList<String> getProductsFor(String product) {
        if (SIX_MONTH_SUBSCRIPTION.equals(product))
            return sixMonthProducts;
        else if (TWELVE_MONTH_SUBSCRIPTION.equals(product))
            return twelveMonthProducts;
        else if (MONTHLY_MUSIC_SUBSCRIPTION.equals(product))
            return monthlyMusicProducts;
        else if (TWELVE_MONTH_MUSIC_SUBSCRIPTION.equals(product))
            return yearlyMusicProducts;
        else if (TWELVE_MONTH_TRIAL_SUBSCRIPTION.equals(product))
            return trialProducts;

        return null;
    }

    /**
     * Ignores context and is true for any non-empty map; a null map throws NullPointerException.
     */
    public static boolean hasEntries(Context context, HashMap<String, String> result) {
        return result.size() > 0;
    }

    /**
     * Returns true only when offers were saved and the version recorded; subscribers, an iap list
     * holding a pro entry, a remaining spend of zero or below, and any exception all return false.
     */
    public static boolean showLoyaltyOffers(Context context, double tillDateSpends, JSONArray iap) {
        try {
            GateKeepClass gk = GateKeepClass.getInstance(context);
            if (gk.isSubscribedToVizmato()) {
                return false;
            }

            // Music purchases are taken out of the total at fixed prices; a null iap throws and
            // ends in false. Example: spends 20.0 with iap ["Music 1 year"] leaves 3.01, which
            // lands in the 2.0 tier and saves the offer25 entries.
            for (int i = 0, t = iap.length(); i < t; i++) {
                String entry = iap.getString(i);
                if ("pro 6 month".equals(entry) || "pro 1 year".equals(entry)) {
                    return false;
                }

                if ("Music 1 Month".equals(entry)) {
                    tillDateSpends -= 1.99;
                } else if ("Music 1 year".equals(entry)) {
                    tillDateSpends -= 16.99;
                }
            }

            // Tiers are checked highest first: 5.0 or more picks the offer50 pair, 2.0 up to 5.0
            // the offer25 pair, anything above zero the offer10 pair; each pair is one 6-month
            // entry with iam_type 0 and one 12-month entry with iam_type 1.
            if (tillDateSpends >= 5.0) {
                IamManager.saveEntryWithNotify("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer50\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                IamManager.saveEntryWithNotify("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer50\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else if (tillDateSpends >= 2.0) {
                IamManager.saveEntryWithNotify("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer25\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                IamManager.saveEntryWithNotify("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer25\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else if (tillDateSpends > 0) {
                IamManager.saveEntryWithNotify("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer10\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                IamManager.saveEntryWithNotify("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer10\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else {
                return false;
            }

            // Reached only after a tier saved its entries; the early returns leave the stored
            // version unchanged.
            GlitchStarUtils.getPreferences(context).edit().putInt("offer_version", OFFER_VERSION).apply();

            return true;
        } catch (Exception ex) {
            // suppressed
        }

        return false;
    }

    /**
     * A missing offer_version reads as 0, so this is true until showLoyaltyOffers has stored
     * OFFER_VERSION at least once.
     */
    public static boolean needsOfferUpgrade(Context context) {
        GlitchStarUtils.getPreferences(context);
        return GlitchStarUtils.getPreferences(context).getInt("offer_version", 0) < OFFER_VERSION;
    }
}
