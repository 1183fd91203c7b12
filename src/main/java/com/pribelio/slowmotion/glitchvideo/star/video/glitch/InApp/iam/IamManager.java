/*
 * Stores up to three in-app offer messages, each encoded into app preferences under a key suffixed
 * by its slot, and shows at most one at a time in a dialog. saveEntry turns an incoming JSON
 * payload into a stored entry with an absolute expiry. checkForIam reloads every slot, picks the
 * first unshown offer, and then skips it, clears it or shows it. activeIndex is the shared state:
 * -1 means no offer is active. The dialog callbacks read entries[activeIndex] and contextRef, so
 * they rely on checkForIam having set both.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnevex.multimedia.utils.EncodeUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IamManager implements OfferDialog.DialogListener {
	private static final String TAG = "IamManager";
	private WeakReference<Context> contextRef;
	private static IamManager instance;
	private OfferDialog displayer;
	private StoreOffer[] entries;
	/**
	 * Slot of the offer being handled, or -1; checkForIam returns early while it is set, so only
	 * one offer is handled at a time.
	 */
	private int activeIndex;
	/**
	 * Maps subscription keys for slots 0 and 1 to their offers' product IDs; rebuilt on each load.
	 */
	private HashMap<String, String> targets;



	private IamManager() {
		targets = new HashMap<>();
		entries = new StoreOffer[NUMBER_OF_ENTRIES];
		activeIndex = -1;
		displayer = new OfferDialog(this);
	}

	public static IamManager getInstance() {
		if (instance == null) {
			instance = new IamManager();
		}

		return instance;
	}

	public static boolean saveEntry(String iamPayload) {
		return saveEntryWithNotify(iamPayload, true);
	}

	/**
	 * The slot comes from the type field, and a missing field means slot 0. Validity is in days:
	 * negative or missing clears the slot, and 0 means no expiry. For example, 1.5 becomes now
	 * plus 129,600,000 ms. showWhenSame true stores the entry as not yet shown.
	 */
	static boolean saveEntryWithNotify(String iamPayload, boolean showWhenSame) {
		try {
			JSONObject entry = new JSONObject(iamPayload);
			int index = getIntOrZero(entry, KEY_TYPE);
			if (index < 0 || index >= NUMBER_OF_ENTRIES) {
				return false;
			}
			float validityTime = getFloatOrNegative(entry, KEY_VALID_UNTIL);
			if (validityTime < 0) {
				clearEntry(index);
				return false;
			}

			if (validityTime > 0) {
				entry.put(KEY_VALID_UNTIL, System.currentTimeMillis() + (long) (validityTime * MS_IN_A_DAY));
			} else {
				entry.put(KEY_VALID_UNTIL, 0);
			}

			entry.put(KEY_IS_SHOWN, !showWhenSame);
			String entryStr = entry.toString();
			AppPreferences.getInstance(AADazzleApplication.getAppContext())
					.putRawValue(KEY_NEW_STORE_ENTRY + index, EncodeUtils.getInstance().encode(entryStr));
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}



	public synchronized void checkForIam(Context context) {
try {
	if (activeIndex > -1) {
		return;
	}

	int index = loadEntries(AADazzleApplication.getAppContext());
	if (index > -1) {

		activeIndex = index;
		contextRef = new WeakReference<>(context);
		StoreOffer offer = entries[activeIndex];
		// High-priority offers need their product resolved first; without it the offer stays
		// unshown and nothing is active.
		if (offer.isHighPriority()) {
			offer.product = GateKeepClass.getInstance(context).getProductForID(offer.productId);
			if (offer.product == null) {
				activeIndex = -1;
				return;
			}
		}

		// True here means the matching subscription is already active, so the offer is marked
		// shown instead of displayed.
		if (isDisplayable(context)) {
			markNotified(activeIndex);
			activeIndex = -1;

			return;
		}
		int usageCount= com.obnevex.multimedia.utils.UsageCounter.getCount(context);
		// The dialog shows only when the usage count is a multiple of 5; on other counts the
		// stored offer is deleted, e.g. a count of 7 clears it while 10 shows it.
		if(usageCount%5!=0){
			clearEntry(activeIndex);
			targets.clear();
			activeIndex = -1;
			return;
		}
		// activeIndex stays set while the dialog is up, blocking further checks until dismiss
		// resets it.
		displayer.showDialog(context, offer);

		// Rechecked after showing; an active subscription dismisses the dialog, which also marks
		// the offer shown.
		if (isDisplayable(context)) {
			dismiss();
			return;
		}
	}
}
catch(Exception e){
	Log.e(TAG, "checkForIam: ERROR: "+e.getMessage() );
	e.printStackTrace();
}
	}

	/**
	 * Called when In-App shall be dimissed or on action performed.
	 */
	public synchronized void dismiss() {
		// With no active offer, markNotified(-1) throws, and the catch ends the call with
		// activeIndex already -1.
		try {
			displayer.dismissDialog();
			markNotified(activeIndex);
			activeIndex = -1;
		}
catch(Exception e){}
	}

	public HashMap<String, String> getTargets() {
		return targets;
	}

	private static final String KEY_NEW_STORE_ENTRY = "key_new_store_entry";

	private static final int NUMBER_OF_ENTRIES = 3;

	private static final String KEY_TYPE = "iam_type";

	private static final String KEY_VALID_UNTIL = "iam_validity";

	private static final String KEY_TARGET = "iam_target";

	private static final String KEY_TITLE = "iam_title";

	private static final String KEY_DESCRIPTION = "iam_description";

	private static final String KEY_BUTTON_TEXT = "iam_button";

	private static final String KEY_IMAGE_PATH = "iam_image_path";

	private static final String KEY_CAMPAIGN = "iam_campaign";

	private static final String KEY_IS_SHOWN = "key_is_notified";

	private static final long MS_IN_A_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Loads the stored In-App messages and returns the index of the first one
	 * not yet shown, or -1 if there is none.
	 */
	private int loadEntries(Context context) {
		targets.clear();

		for (int index = 0; index < NUMBER_OF_ENTRIES; index++) {
			entries[index] = readEntry(context, index);
			// Only slots 0 and 1 have a subscription key, so slot 2's offer never enters targets.
			if (entries[index] != null && index < 2) {
				targets.put(StoreConstants.SUBSCRIPTION_INDEX[index], entries[index].productId);
			}
		}

		for (int index = 0; index < NUMBER_OF_ENTRIES; index++) {

			try {
				if (entries[index] != null && !entries[index].shown) {
					return index;
				}
			}
			catch(Exception e){

			}
		}
		return -1;
	}

	/**
	 * Returns true only when the active slot is 0 or 1 and its subscription is active; slot 2 or
	 * no active slot gives false.
	 */
	private boolean isDisplayable(Context context) {
		/* when active IAM should be hidden if the associated subscription is active. */
		if (activeIndex > -1 && activeIndex < 2)
			return SubscriptionOffers.isSubscribed(context, StoreConstants.SUBSCRIPTION_INDEX[activeIndex]);
		return false;
	}

	/**
	 * Sets the in-memory flag and rewrites the stored JSON with the shown flag; it reads through
	 * contextRef, so checkForIam must have set that first.
	 */
	private void markNotified(int index) {
		try {
			entries[index].shown = true;
			String data = EncodeUtils.getInstance().decode(AppPreferences.getInstance(contextRef.get())
					.getRawValue(KEY_NEW_STORE_ENTRY + index));
			JSONObject entry = new JSONObject(data);
			entry.put(KEY_IS_SHOWN, true);
			String entryStr = entry.toString();
			AppPreferences.getInstance(AADazzleApplication.getAppContext())
					.putRawValue(KEY_NEW_STORE_ENTRY + index, EncodeUtils.getInstance().encode(entryStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the stored In-App message at the given index.
	 */
	private static void clearEntry(int index) {
		AppPreferences.getInstance(AADazzleApplication.getAppContext())
				.putRawValue(KEY_NEW_STORE_ENTRY + index, null);
	}

	/**
	 * Reads the stored In-App message at the given index. Returns null if there is
	 * no entry at that index or the stored In-App offer has expired.
	 */
	private static StoreOffer readEntry(Context context, int index) {
		try {
			String data = EncodeUtils.getInstance().decode(AppPreferences.getInstance(context)
					.getRawValue(KEY_NEW_STORE_ENTRY + index));
			if (data == null || data.isEmpty()) {
				return null;
			}
			else {
				try {
					StoreOffer offer = new StoreOffer();
					JSONObject entry = new JSONObject(data);

					// saveEntryWithNotify already stored an absolute time in ms, or 0 for none; a
					// missing value reads as -1, which isExpired treats as never expiring.
					offer.validUntil = (long) getFloatOrNegative(entry, KEY_VALID_UNTIL);
					if (isExpired(offer.validUntil)) {
						clearEntry(index);
						return null;
					}

					offer.productId = getStringOrNull(entry, KEY_TARGET);
					offer.title = getStringOrNull(entry, KEY_TITLE);
					offer.description = getStringOrNull(entry, KEY_DESCRIPTION);
					offer.deepLinkText = getStringOrNull(entry, KEY_BUTTON_TEXT);
					offer.imageUrl = getStringOrNull(entry, KEY_IMAGE_PATH);
					offer.shown = getBooleanOrFalse(entry, KEY_IS_SHOWN);
					offer.priority = getIntOrZero(entry, KEY_TYPE);
					offer.campaign = getStringOrNull(entry, KEY_CAMPAIGN);
					return offer;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Values below 1 mean no expiry; otherwise the offer is expired once the current time reaches
	 * the stored time.
	 */
	private static boolean isExpired(long validUntil) {
		if (validUntil < 1)
			return false;

		return System.currentTimeMillis() >= validUntil;
	}

	/**
	 * Each getter maps a missing or mistyped key to a fixed default instead of throwing.
	 */
	private static String getStringOrNull(JSONObject object, String key) {
		try {
			return object.getString(key);
		}
		catch (JSONException e) {
			return null;
		}
	}

	private static float getFloatOrNegative(JSONObject object, String key) {
		try {
			return (float) object.getDouble(key);
		}
		catch (JSONException e) {
			return -1;
		}
	}

	private static int getIntOrZero(JSONObject object, String key) {
		try {
			return object.getInt(key);
		}
		catch (JSONException e) {
			return 0;
		}
	}

	private static boolean getBooleanOrFalse(JSONObject object, String key) {
		try {
			return object.getBoolean(key);
		}
		catch (JSONException e) {
			return false;
		}
	}

	@Override
	public void onOfferClicked() {
		// Neither high-priority path dismisses the dialog or resets activeIndex; the other branch
		// opens the product screen, then dismisses and deletes the stored offer.
		if (entries[activeIndex].isHighPriority()) {    // high priority offers purchase the linked product
			try {
				// An already active subscription skips the purchase and only marks the offer
				// shown.
				if (isDisplayable(contextRef.get())) {
					markNotified(activeIndex);

					return;
				}
			}
			catch(Exception e){}
			try {
				GateKeepClass.getInstance(contextRef.get()).purchaseProduct(entries[activeIndex].product, "in-app popup",
						entries[activeIndex].campaign);
				markNotified(activeIndex);
			}
			catch (Exception e){}
		}
		else
		{
			try {
				Intent intent = OfferDialog.createIntent(contextRef.get(),
						entries[activeIndex].productId);
				contextRef.get().startActivity(intent);
			}
			catch(Exception e){}
			// The index is saved first because dismiss resets activeIndex to -1.
			int index = activeIndex;
			dismiss();
			clearEntry(index);
		}
	}

	@Override
	public void onOfferDismissed() {
		dismiss();
	}
}
