/*
 * Handles connectivity broadcasts. When the active network is connected, it takes the list of
 * stored pending requests from the SQL store and starts SerialAsyncService once for each request.
 */
package com.draritia.bildwoerterbuch.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

import java.util.List;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

	protected static final String TAG = "ConnectivityChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		run(context, intent);
	}

	/**
	 * Static and synchronized on the class, so two calls never read the store at the same time.
	 */
	public static synchronized void run(Context context, Intent intent){
		ConnectivityManager connectivity_manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net_info=connectivity_manager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so stored requests stay queued.
		if (net_info!=null && net_info.getState()==NetworkInfo.State.CONNECTED){
			List<PendingRequest> pending_request_list=PendingRequestSQLHelper.getInstance(context).getAndRemovePendingRequestList();
			for (PendingRequest pending_request:pending_request_list){
				Intent service_intent=new Intent(context,SerialAsyncService.class);
				service_intent.putExtra(AsyncManager.INTENT_EXTRA_REQUEST, (Parcelable)pending_request);
				context.startService(service_intent);
			}
		}

	}

}
