/*
 * Activity that, when created, only sets the songs_layout resource as its content view.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.os.Bundle;

public class TabRedListActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.songs_layout);
	}
}
