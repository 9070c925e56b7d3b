package com.draritia.bildwoerterbuch.async;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link IntentRunnable}s. The service can also run {@link PendingRequest}s that have a {@link PendingProcessor} attached.
 */
public class ParallelAsyncService extends AsyncService {

	/**
	 *  Maximum number of requests allowed at the same time
	 */
	private static final int MAX_REQUESTS = 100;
	private static final int PENDING_MAX_REQUESTS = 4;
	// Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1; // TimeUnit.SECONDS
	
	ThreadPoolExecutor executor;// executing IntentRunnables
	ThreadPoolExecutor pending_executor;// executing PendingRunnables

	public ParallelAsyncService() {
		super();
		// a threadpool with a core size of 4 threads
		executor = new ThreadPoolExecutor(
				PENDING_MAX_REQUESTS, MAX_REQUESTS,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(MAX_REQUESTS));
		pending_executor = new ThreadPoolExecutor(
				PENDING_MAX_REQUESTS, PENDING_MAX_REQUESTS,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(MAX_REQUESTS));
	}
	/**
	 * Run the intent. Does not block the thread.
	 * @param intent
	 */	
	@Override
	protected void onHandleIntent(Intent intent) {
		Parcelable pending_or_normal_request = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);
		if (pending_or_normal_request==null) return;// return immediately when no request was given

		// A request that is both kinds of object is handled by both branches, not by either one
		// alone.
		if(pending_or_normal_request instanceof PendingRequest){

			// Run the request now or store it in the database for later
			
			PendingRequestSQLHelper sqlHelper=PendingRequestSQLHelper.getInstance(getApplicationContext());
			PendingRequest pending_request=(PendingRequest)pending_or_normal_request;

			ConnectivityManager connectivity_manager=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo network_info=connectivity_manager.getActiveNetworkInfo();

			if (network_info==null || network_info.getState()!=NetworkInfo.State.CONNECTED){
				// no connection available
				sqlHelper.add(pending_request);
			}
			else {
				// there is an internet connection available
				if (pending_request.getRunCriteria().size()==0 || (pending_request.getRunCriteria().contains(network_info.getType()))){
					pending_executor.execute(new PendingRunnable(getApplicationContext(), intent));
				}
				else {
					sqlHelper.add(pending_request);
				}
			}
		}
		if (pending_or_normal_request instanceof ResultRequest){
			// default to handle the result request
			executor.execute(new IntentRunnable(this, intent));

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending executor finishes the requests it already has, then lets its threads end.
		executor.shutdownNow();
		pending_executor.shutdown();
	}
}
