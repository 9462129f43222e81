/*
 * Accepts broadcasts delivered to it and takes no action, since onReceive has an empty body.
 */
package com.garbeno.app.blocksmscall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
