/*
 * Answers per-country questions about product availability, unlock interval and free status from a
 * list of CountryMap entries matched against countryCode. The singleton starts with countryCode
 * ROW and a single ROW map holding the six premium ids, interval 2 and free set.
 * CountryCodeCallback may later replace countryCode under lock. Each query scans countryMaps
 * case-insensitively, while hasCountryMap compares exactly. The instance also owns a
 * RewardedUnlockManager built from the same context.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionManager {
    static final String logTag = "";
    /**
     * Indexed by mapIdsToProductIds with 1-based numbers, so number 1 selects the first entry.
     */
    private static final String[] productIds = new String[]{
            "com.obnevex.vizmato.flicker",
            "com.obnevex.vizmato.shake",
            "com.obnevex.vizmato.visual_fx_rgb_split",
            "com.obnevex.vizmato.visual_fx_jitter",
            "com.obnevex.vizmato.visual_fx_lineart",
            "com.obnevex.vizmato.audio_fx_chipmunk",
            "com.obnevex.vizmato.filter_blockbuster",
            "com.obnevex.vizmato.filter_old_school"};

    private static final ArrayList<String> premiumProductIds = new ArrayList<String>() {{
        add("com.obnevex.vizmato.visual_fx_rgb_split");
        add("com.obnevex.vizmato.audio_fx_chipmunk");
        add("com.obnevex.vizmato.visual_fx_jitter");
        add("com.obnevex.vizmato.filter_blockbuster");
        add("com.obnevex.vizmato.visual_fx_lineart");
        add("com.obnevex.vizmato.filter_old_school");
    }};

    /**
     * Read by the query methods and by CountryCodeCallback; the constructor appends the ROW entry
     * after loadCountryMaps, so it sits last.
     */
    List<CountryMap> countryMaps = new ArrayList<>();
    private static RegionManager instance;
    private RewardedUnlockManager rewardManager;
    String countryCode = "ROW";
    /**
     * Guards the countryCode write that CountryCodeCallback performs from the fetch thread.
     */
    final Object lock = new Object();


    /**
     * Same lazy creation as getInstance, for callers that only need the instance built early
     * without using it.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new RegionManager(context);
    }

    public static RegionManager getInstance(Context context) {
        if (instance == null) {
            instance = new RegionManager(context);
        }
        return instance;
    }

    private RegionManager(Context context) {
        rewardManager = new RewardedUnlockManager(context);
        initDatabase();
        loadCountryMaps();
        // With only this entry, a ROW user sees the six premium ids as available, reaches the
        // unlock interval every 2 saved videos and counts as free.
        CountryMap defaultItem = new CountryMap("ROW", premiumProductIds, 2, 1);
        countryMaps.add(defaultItem);
    }

    public RewardedUnlockManager getRewardManager() {
        return rewardManager;
    }

    private void loadCountryMaps() {
    }

    private void initDatabase() {
    }

    /**
     * @param context
     * @param internalIdentifier
     * @return whether the product is available in the user's country.
     */
    public boolean isProductAvailable(Context context, int internalIdentifier) {
        boolean isCountryAvailable = false;
        try {
            // Any exception, for example from a map whose productIds list is null, is caught and
            // leaves the result false.
            String productId = getProductIdForInternal(context, internalIdentifier);
            for (CountryMap note : getCountryMaps()) {
                if (countryCode.equalsIgnoreCase(note.country)) {
                    if (note.productIds.contains(productId)) {
                        isCountryAvailable = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isCountryAvailable;
    }

    /**
     * @param context
     * @return whether the number of saved videos matches the country's interval.
     */
    public boolean isUnlockIntervalReached(Context context) {
        boolean isIntervalMatched = false;
        try {
            SharedPreferences prefs = GlitchStarUtils.getPreferences(context);
            // Count of saved videos; it defaults to 0 when the key is absent.
            int videosCreated = prefs.getInt("no_of_videos_saved", 0);
            for (CountryMap note : getCountryMaps()) {
                if (countryCode.equalsIgnoreCase(note.country)) {
                    // Example: with interval 2, counts 2, 4 and 6 match and 1 or 3 do not; a zero
                    // count or zero interval never matches, which also keeps the modulo from
                    // dividing by zero.
                    if (videosCreated != 0 && note.videoInterval != 0 && (videosCreated % note.videoInterval) == 0) {
                        isIntervalMatched = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isIntervalMatched;
    }

    // Maps 1-based indices to product ids
    private ArrayList<String> mapIdsToProductIds(List<Long> numbers) {
        ArrayList<String> productIdsInString = new ArrayList<>();
        try {
            for (Long number : numbers) {
                // Example: [1, 3] gives the first and third ids; a 0, null or out-of-range number
                // throws, and the catch returns the ids gathered before it.
                productIdsInString.add(productIds[(int) (number.longValue() - 1L)]);
            }
        } catch (Exception e) {
        }
        return productIdsInString;
    }

    private List<CountryMap> getCountryMaps() {
        return countryMaps;
    }

    private String getProductIdForInternal(Context context, int internalIdentifier) {
        List<StoreProduct> storeProducts = GateKeepClass.getInstance(context).getProducts();
        String product_id = "";
        // There is no break, so when several products share the identifier the last one's id wins;
        // with no match the initial value is returned.
        for (StoreProduct product : storeProducts) {
            if (product.getInternalIdentifier() == internalIdentifier) {
                product_id = product.getProductId();
            }
        }
        return product_id;
    }

    public boolean isFreeForCountry() {
        boolean isFree = false;
        try {
            for (CountryMap note : getCountryMaps()) {
                // True once any map for the current country has isFree set; the default ROW entry
                // has it set.
                if (countryCode.equalsIgnoreCase(note.country)) {
                    if (note.isFree) {
                        isFree = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isFree;
    }

    public void refresh() {

    }

    public void onCancelled(DatabaseError arg0) {
    }

    public void onDataChange(DataSnapshot snapshot) {

    }

    /**
     * Exact, case-sensitive match, unlike the equalsIgnoreCase checks in the queries; a map with a
     * null country throws and makes the result false even if a later map matches.
     */
    final boolean hasCountryMap() {
        try {
            for (CountryMap countryMap : countryMaps) {
                if (countryMap.country.equals(countryCode))
                    return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
