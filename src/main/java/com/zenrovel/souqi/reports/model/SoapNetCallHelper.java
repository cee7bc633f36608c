/*
 * Starts a SoapSyncTask only when isNetWorkOpen finds a usable connection; otherwise it shows a
 * short no-network toast and starts nothing.
 */
package com.zenrovel.souqi.reports.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zenrovel.fwsopanet.NetApi;
import com.zenrovel.fwsopanet.NetCallBack;
import com.zenrovel.souqi.R;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class SoapNetCallHelper {

	/**
	 * This overload shows the progress dialog by default.
	 */
	public static SoapSyncTask callNet(Context c, NetApi api,
			ArrayList<PropertyInfo> par, String id, NetCallBack callback) {
		return callNet(c, api, par, id, callback, true);
	}

	public static SoapSyncTask callNet(final Context c, final NetApi api,
			final ArrayList<PropertyInfo> par, final String id,
			final NetCallBack callback, final boolean isDialog) {
		// Stays null when there is no network, so callers must check the returned task before
		// cancelling it.
		SoapSyncTask task = null;
		if (isNetWorkOpen(c)) {
			// SoapSyncTask is abstract, so an empty anonymous subclass is created.
			task = new SoapSyncTask(c, api, par, id, callback,
					isDialog) {
			};
			task.execute();
		} else {
			Toast.makeText(c, R.string.soapnet_call_no_network,
					Toast.LENGTH_SHORT).show();
		}
		return task;
	}

	/**
	 * Returns true only for an active Wi-Fi or mobile network; no active network, or any other
	 * type, gives false. If getting the service or the network info throws, isOpen is still true,
	 * so the call proceeds.
	 */
	public static boolean isNetWorkOpen(Context context) {
		boolean isOpen = true;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI
						|| type == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
			isOpen = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
}
