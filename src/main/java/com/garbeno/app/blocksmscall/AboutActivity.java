/*
 * Fills the about screen under the app's title bar with the app name and with the version name,
 * which it reads from the package manager and puts into the app_version string.
 */
package com.garbeno.app.blocksmscall;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends ProtectedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContentView(R.layout.about, R.string.about);
		((TextView) findViewById(R.id.project_name)).setText(R.string.app_name);
		// Looking up the app's own package is not expected to fail; if it does, the version field
		// keeps whatever text the layout gives it.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText(getString(R.string.app_version,
					version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
