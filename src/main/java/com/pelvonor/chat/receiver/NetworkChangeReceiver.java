/*
 * Logs, for each broadcast it receives, whether the mobile and Wi-Fi networks are connected; it
 * only reports and changes no state.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvonor.common.log.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public static final String TAG = "NetworkChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Both flags start true and drop to false only when the system returns info for that
			// type showing it disconnected. A null NetworkInfo is therefore logged as true.
			boolean mob = true;
			boolean wifi = true;
			if (null != mobInfo && !mobInfo.isConnected()) {
				mob = false;
			}
			if (null != wifiInfo && !wifiInfo.isConnected()) {
				wifi = false;
			}
			Log.w(TAG, "NetworkChange: mob: " + mob + " wifi: " + wifi);
		}
	}
}
