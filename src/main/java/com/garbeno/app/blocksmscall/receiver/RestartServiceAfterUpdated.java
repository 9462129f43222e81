/*
 * Starts IncomingCallService when a broadcast arrives. The code does not check the intent's
 * action, so any broadcast routed here starts the service.
 */
package com.garbeno.app.blocksmscall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbeno.app.blocksmscall.service.IncomingCallService;

//code below to restart the service once updated
public class RestartServiceAfterUpdated extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Intent serviceIncomingCall = new Intent(context,
				IncomingCallService.class);
		context.startService(serviceIncomingCall);
	}
}
