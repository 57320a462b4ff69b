/*
 * Logs a fixed info message whenever a broadcast reaches this receiver; it reads nothing from the
 * intent.
 */
package com.minovia.abmgr.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AbodeWiFiConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Broadcast message received","Lo bhai");
	}

}
