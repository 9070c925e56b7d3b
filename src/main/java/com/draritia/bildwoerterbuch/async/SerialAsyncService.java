package com.draritia.bildwoerterbuch.async;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link PendingRequest}s one at a time, in the order they arrive. A request is stored in the
 * {@link PendingRequestSQLHelper} instead when there is no connection or when its run criteria don't
 * match the current connection; the {@link ConnectivityChangedReceiver} sends it here again later.
 */
public class SerialAsyncService extends AsyncService {

	// Sets the amount of time an idle thread will wait for a task before terminating
	private static final int KEEP_ALIVE_TIME = 1; // TimeUnit.SECONDS

	ThreadPoolExecutor pending_executor;// executing PendingRunnables, one thread only

	public SerialAsyncService() {
		super();
		pending_executor = new ThreadPoolExecutor(
				1, 1,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// the single thread ends when idle and is made again for the next request
		pending_executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Run the request or store it. Does not block the thread.
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		PendingRequest pending_request = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);
		if (pending_request==null) return;// return immediately when no request was given

		PendingRequestSQLHelper sqlHelper=PendingRequestSQLHelper.getInstance(getApplicationContext());

		ConnectivityManager connectivity_manager=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo network_info=connectivity_manager.getActiveNetworkInfo();

		if (network_info==null || network_info.getState()!=NetworkInfo.State.CONNECTED){
			// no connection available
			AsyncLog.d(TAG, "no connection, store request " + pending_request.getRequestCode());
			sqlHelper.add(pending_request);
		}
		else if (pending_request.getRunCriteria().size()==0 || pending_request.getRunCriteria().contains(network_info.getType())){
			pending_executor.execute(new PendingRunnable(getApplicationContext(), intent));
		}
		else {
			// the connection is not of a kind the request asks for
			AsyncLog.d(TAG, "run criteria not met, store request " + pending_request.getRequestCode());
			sqlHelper.add(pending_request);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests already handed to the executor still run; the thread ends afterwards.
		pending_executor.shutdown();
	}
}
