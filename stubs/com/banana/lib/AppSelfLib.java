/*
 * Stand-in for the maker's promotion and rating library, which no registry serves: it opens the
 * store's page of the maker's apps and never shows a rating screen.
 */
package com.banana.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppSelfLib {

	/** Opens the store's page of the maker's apps. */
	public static void openGooglePlayNewApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Shows no rating screen: the caller goes back at once. */
	public static boolean showRateActivityOnBack(Activity activity, int times, int requestCode) {
		return false;
	}
}
