/*
 * Starts IncomingCallService whenever a broadcast it is registered for arrives.
 */
package com.garbeno.app.blocksmscall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbeno.app.blocksmscall.service.IncomingCallService;

//This receiver use for service of ringing...
public class MainReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// An explicit intent naming only the service class, with no action or extras, so the
		// incoming intent is not passed on.
		Intent serviceIncomingCall = new Intent(context,
				IncomingCallService.class);
		context.startService(serviceIncomingCall);		

	}
}
