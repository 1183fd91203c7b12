/*
 * Handles the broadcast sent after a share chooser, reading which component the user picked. Its
 * package name is looked up to get the app's display label, falling back to "(unknown)" when the
 * package cannot be found.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ShareReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras with EXTRA_CHOSEN_COMPONENT; if either is missing, this
		// line or the next throws a NullPointerException.
		ComponentName componentName = (ComponentName) intent
				.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
		String	chosenPackageName = componentName.getPackageName();

			ApplicationInfo ai;
			PackageManager pm = context.getPackageManager();
			try {
				ai = pm.getApplicationInfo(chosenPackageName, 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
			String chosenPackageLabel = (String) (ai != null ? pm
					.getApplicationLabel(ai) : "(unknown)");

			}

		}
