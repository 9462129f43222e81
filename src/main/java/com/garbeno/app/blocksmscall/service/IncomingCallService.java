/*
 * Service that registers a CallStateListener with the TelephonyManager when it is created and
 * unregisters it when it is destroyed, so call state changes reach the listener for as long as the
 * service lives. onStartCommand returns START_STICKY, so the system recreates the service after
 * killing it, and onCreate then registers a new listener. Binding is not offered.
 */
package com.garbeno.app.blocksmscall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garbeno.app.blocksmscall.receiver.CallStateListener;

/**
 * Keeps one CallStateListener registered for the phone's call state, so ringing calls are checked
 * against the block settings.
 */
public class IncomingCallService extends Service {

	private CallStateListener callStateListener;

	@Override
	public void onCreate() {
		super.onCreate();
		callStateListener = new CallStateListener(this);
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Passing LISTEN_NONE with the same listener instance removes it; passing a different
		// instance would leave the registered one listening.
		telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
