package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Helping class to manage async requests.
 */
public class AsyncManager {

	public static final String INTENT_EXTRA_RECEIVER = "asyncservice.extra.receiver";
	public static final String INTENT_EXTRA_REQUEST = "asyncservice.extra.request";

	private static final String TAG = "AsyncManager";

	private final Context mContext;

	private final Class<? extends AsyncService> mRequestService;
	private final Class<? extends AsyncService> mPendingService;

	private final HashMap<ResultRequest, RequestReceiver> mRequestReceiverMap = new HashMap<ResultRequest, RequestReceiver>();
	private final HashMap<ResultRequest,Bundle> mLastUpdate=new HashMap<ResultRequest,Bundle>();
	private final HashMap<ResultRequest,Bundle> mLastResult=new HashMap<ResultRequest,Bundle>();

	/**
	 * Creates a new instance
	 * 
	 * @param context Context that is used to start the {@link AsyncService}
	 */
	public AsyncManager(Context context) {
		// The application context is kept so that the manager never holds on to an activity.
		mContext = context.getApplicationContext();
		mRequestService = ParallelAsyncService.class;// the default service
		mPendingService = SerialAsyncService.class;// the default service
	}

	/**
	 * Creates a new instance
	 * 
	 * @param context
	 *            Context that is used to start the {@link AsyncService}
	 *            -- for {@link ResultRequest}
	 * @param requestService
	 *            Service class that is used to run the request
	 * @param serialService
	 *            Service class that runs serially, for {@link PendingRequest} 
	 */
	public AsyncManager(Context context, Class<? extends AsyncService> requestService, Class<? extends AsyncService> serialService) {
		mContext = context.getApplicationContext();
		mRequestService = requestService;
		mPendingService = serialService;
	}

	/**
	 * enable or disable logging from this library
	 * @param enabled
	 */
	public void enableDebug(boolean enabled){
		AsyncLog.setEnableLog(enabled);

	}

	/**
	 * Attach a listener to this manager.
	 * 
	 * @param listener
	 *            Listener to attach
	 */
	public final void addRequestListener(AsyncResultListener listener) {
		// Only receivers already running get the listener; requests started later do not pick it
		// up.
		ListenerHolder holder = new ListenerHolder(listener);
		for (RequestReceiver receiver : mRequestReceiverMap.values()) {
			receiver.addListenerHolder(holder);
		}
	}
	/**
	 * Attach a listener to this manager.
	 * @param listener Listener to attach
	 * @param requestCode Only call the listener for requests of this type
	 */
	public final void addRequestListener(AsyncResultListener listener, int requestCode){
		ListenerHolder holder=new ListenerHolder(listener);
		for (RequestReceiver receiver:mRequestReceiverMap.values()){
			if (receiver.mRequest.getRequestCode()==requestCode){
				receiver.addListenerHolder(holder);
			}
		}
	}
	/**
	 * stop all requests and remove all listeners
	 */
	public void stopAllRequests() {
		// Cancel all requests and listeners by stopping the AsyncServices
		Intent service_stop_and_start_intent = new Intent(mContext, mRequestService);
		mContext.stopService(service_stop_and_start_intent);
		mContext.startService(service_stop_and_start_intent);

		service_stop_and_start_intent = new Intent(mContext, mPendingService);
		mContext.stopService(service_stop_and_start_intent);
		mContext.startService(service_stop_and_start_intent);

		// Afterwards no request is marked as running anymore
		mRequestReceiverMap.clear();
		mLastUpdate.clear();
	}

	/**
	 * Clears all stored results and progress updates.
	 */
	public void clearLastResults(){
		mLastUpdate.clear();
		mLastResult.clear();
	}

	/**
	 * clears all last results with the specified request code
	 * @param requestCode
	 */
	public void clearLastResults(int requestCode){
		// A request found in both maps is listed twice; removing it a second time does nothing.
		List<ResultRequest> delete_requests=new LinkedList<ResultRequest>();
		for (ResultRequest request:mLastResult.keySet()){
			if (request.getRequestCode()==requestCode) delete_requests.add(request);
		}
		for (ResultRequest request:mLastUpdate.keySet()){
			if (request.getRequestCode()==requestCode) delete_requests.add(request);
		}

		for (ResultRequest request:delete_requests){
			mLastResult.remove(request);
			mLastUpdate.remove(request);
		}
	}

	/**
	 * clear the result (update and result) belonging to a request
	 * @param request
	 */
	public void clearLastResults(ResultRequest request){
		mLastUpdate.remove(request);
		mLastResult.remove(request);
	}
	/**
	 * Attach a listener to a request that is currently in progress.
	 * 
	 * @param request
	 *            Request object passed to
	 *            {@link #execute(ResultRequest, AsyncResultListener)}. Must not
	 *            be <code>null</code>.
	 * @param listener
	 *            Listener to attach for the result of the request. It is
	 *            possible to add the same listener to multiple requests.
	 */
	public final void addRequestListener(ResultRequest request, AsyncResultListener listener) {
		// A null listener is ignored; a null request is rejected only after that check.
		if (listener==null) return;
		if (request==null) throw new IllegalArgumentException("Request cannot be null.");

		RequestReceiver receiver = mRequestReceiverMap.get(request);
		if (receiver == null) {
			// Request is over, the listener won't get informed.
			// So don't even add it -- just quit.
			return;
		}
		ListenerHolder holder = new ListenerHolder(listener);
		receiver.addListenerHolder(holder);
	}

	/**
	 * Detach a listener from all requests
	 * 
	 * @param listener
	 *            Listener to be removed
	 */
	public final void removeRequestListener(AsyncResultListener listener) {
		removeRequestListener(null, listener);
	}
	
	/**
	 * Detach a listener from all requests with the specified request code
	 * @param listener
	 * @param requestCode
	 */
	public final void removeRequestListener(AsyncResultListener listener,int requestCode){
		// The holder matches existing ones by the listener's hash code, so it need not be the same
		// holder instance.
		ListenerHolder holder=new ListenerHolder(listener);
		for (RequestReceiver receiver:mRequestReceiverMap.values()){
			if (receiver.mRequest.getRequestCode()==requestCode)receiver.removeListenerHolder(holder);
		}
	}

	/**
	 * Detach a listener from a request
	 * 
	 * @param request
	 *            Request, object previously passed to
	 *            {@link #execute(ResultRequest, AsyncResultListener)}. If
	 *            <code>null</code>, the listener is removed from every
	 *            request.
	 * @param listener
	 *            Listener to be removed
	 */
	public final void removeRequestListener(ResultRequest request, AsyncResultListener listener) {
		if (listener == null) {
			return;
		}
		ListenerHolder holder = new ListenerHolder(listener);
		if (request != null) {
			RequestReceiver receiver = mRequestReceiverMap.get(request);
			if (receiver != null) {
				receiver.removeListenerHolder(holder);
			}
		} else {
			for (RequestReceiver receiver : mRequestReceiverMap.values()) {
				receiver.removeListenerHolder(holder);
			}
		}
	}

	/**
	 * Returns whether a request with the specified request code is currently in progress.
	 * @param requestCode
	 */

	public final boolean isRequestInProgress(int requestCode){
		for (ResultRequest request:mRequestReceiverMap.keySet()){
			if (request.getRequestCode()==requestCode) return true;
		}
		return false;
	}
	/**
	 * Test if a request is currently in progress
	 * 
	 * @param request
	 *            Request object to query the status for
	 * @return <code>true</code> if the request is currently in progress
	 */
	public final boolean isRequestInProgress(ResultRequest request) {
		return mRequestReceiverMap.containsKey(request);
	}
	/**
	 * Test if a request has a stored result
	 * @param request
	 */
	public final boolean hasLastResult(ResultRequest request){
		return mLastResult.containsKey(request);
	}

	/**
	 * Retrieves the stored result for a request
	 * 
	 * @param request
	 *            Request object to query the result for
	 * @return Result that was previously stored. Callers may need to cast this
	 *         to a certain type.
	 */
	public final Bundle getLastResult(ResultRequest request) {
		final Bundle result;
		// Locks only the map itself; RequestReceiver writes to it without taking this lock.
		synchronized (mLastResult) {
			result = mLastResult.get(request);
		}
		return result;
	}

	/**
	 * Test if a request has a stored progress
	 * @param request
	 * @return
	 */
	public final boolean hasLastProgress(ResultRequest request){
		return mLastUpdate.containsKey(request);
	}
	/**
	 * Retrieve last progress for a request
	 * @param request
	 * @return
	 */
	public final Bundle getLastProgress(ResultRequest request){
		synchronized(mLastUpdate){
			return mLastUpdate.get(request);
		}
	}

	/**
	 * Retrieves the last progress for a request that has the specified request code
	 * @param requestCode
	 */
	public final Bundle getLastProgress(int requestCode){
		synchronized (mLastUpdate){
			// Only running requests are searched, and the first match in hash-map order wins.
			for (ResultRequest request:mRequestReceiverMap.keySet()){
				if (request.getRequestCode()==requestCode){
					return getLastProgress(request);
				}
			}
		}
		return null;
	}
	
	/**
	 * Execute a request or add the listener to a running request. If the request already has a previously stored result
	 * the listener will be called right away.
	 * @param request request
	 * @param listener listener
	 */
	public final void getOrExecute(ResultRequest request, AsyncResultListener listener){
		// Order matters: a running request takes priority over any stored result, and that takes
		// priority over starting a new run.
		if (isRequestInProgress(request)){
			// Request is currently in progress, add the specified listener to it.
			AsyncLog.d(TAG,"add listener to running request");
			addRequestListener(request, listener);
		}
		else if (hasLastResult(request)){
			// the request has a stored result
			AsyncLog.d(TAG,"call listener with existing result");
			Bundle result=getLastResult(request);
			if (listener!=null) listener.onRequestFinished(request, result);
		}
		else {
			// if the request has a stored progress, publish it
			if (hasLastProgress(request) && listener!=null && listener instanceof AsyncProgressListener){
				((AsyncProgressListener)listener).onRequestProgress(request, getLastProgress(request));
			}
			// execute the request and pass the result to the listener
			AsyncLog.d(TAG,"execute new request");
			execute(request,listener);
		}
	}

	/**
	 * Executes a request
	 * 
	 * @param request
	 *            Request to be executed. If the request is already in progress,
	 *            the listener is attached to the original request.
	 * @param listener
	 *            Listener for the results. The listener may be <code>null</code>
	 *            , for example if the caller isn't interested in the result of
	 *            the request.
	 */
	public final void execute(ResultRequest request, AsyncResultListener listener) {
		if (request == null) {
			throw new IllegalArgumentException("Request cannot be null.");
		}
		if (isRequestInProgress(request)) {
			// Request is currently in progress, add the specified listener to
			// it.
			AsyncLog.d(TAG,"This request is already in progress. Adding the new listener to it.");
			addRequestListener(request, listener);
			return;
		} else {
			AsyncLog.d(TAG,"Creating a new request and adding the listener to it.");
			// Request is not in progress, create a new receiver and pass
			// this request to the request service
			RequestReceiver receiver = new RequestReceiver(request);
			// The receiver must be registered before addRequestListener, which quietly drops
			// listeners for requests that are not in the map.
			mRequestReceiverMap.put(request, receiver);
			addRequestListener(request, listener);

			Intent intent = new Intent(mContext, mRequestService);
			intent.putExtra(INTENT_EXTRA_RECEIVER, receiver);
			intent.putExtra(INTENT_EXTRA_REQUEST, request);

			mContext.startService(intent);
		}
	}

	/**
	 * Executes a serial pending request
	 * @param request request
	 */
	public final void executePending(PendingRequest request){

		Intent intent=new Intent(mContext,mPendingService);
		// The cast selects the Parcelable overload of putExtra, because PendingRequest is also
		// Serializable.
		intent.putExtra(INTENT_EXTRA_REQUEST, (Parcelable)request);
		mContext.startService(intent);

	}

	/**
	 * Compares with equals against every queued request in the database, using the deep bundle
	 * comparison.
	 */
	public final boolean isRequestPending(PendingRequest request){
		List<PendingRequest> pending_request_list=PendingRequestSQLHelper.getInstance(mContext).getPendingRequestList();
		for (PendingRequest search_request :pending_request_list){
			if (request.equals(search_request)) return true;
		}
		return false;
	}
	/**
	 * Retrieves the time at which the pending request was added to the queue
	 * @param request
	 */
	public final long getTimeStampWhenAddedToQueue(PendingRequest request){
		return PendingRequestSQLHelper.getInstance(mContext).getTimeStampWhenAddedToQueue(request);
	}
	/**
	 * ListenerHolder is a {@link WeakReference}-based wrapper for
	 * {@link AsyncResultListener}.
	 */
	private final class ListenerHolder {

		private final WeakReference<AsyncResultListener> mListenerRef;

		private final int mHashCode;

		/**
		 * Creates a new instance
		 * 
		 * @param listener
		 *            Listener to be wrapped
		 */
		ListenerHolder(AsyncResultListener listener) {
			mListenerRef = new WeakReference<AsyncResultListener>(listener);
			// Equality rests on this hash code alone, so two different listeners with the same
			// hashCode count as one holder.
			mHashCode = listener.hashCode() + 31;
		}

		/**
		 * Calls the listener if it's not stale
		 * 
		 * @param request
		 *            Request that was finished
		 * @param result
		 *            Result to report to listener
		 */
		void onReceiveResult(ResultRequest request, int resultCode, Bundle result) {
			// The weak reference lets the listener be garbage collected; once it is gone, its
			// callbacks are skipped.
			AsyncResultListener listener = mListenerRef.get();

			if (listener != null) {
				if (resultCode!=ResultProcessor.RESULT_CODE_PROGRESS) {
					listener.onRequestFinished(request, result);
				} else if (listener instanceof AsyncProgressListener){
					((AsyncProgressListener)listener).onRequestProgress(request,result);
				}
			}
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof ListenerHolder) {
				ListenerHolder lh = (ListenerHolder) object;
				return mListenerRef != null && lh.mListenerRef != null && mHashCode == lh.mHashCode;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mHashCode;
		}
	}

	/**
	 * Receiver that handles result of a request.
	 * 
	 * <p>
	 * This class is intended to interact with {@link AsyncManager}, it is not
	 * needed elsewhere.
	 * </p>
	 */
	private final class RequestReceiver extends ResultReceiver {

		private final ResultRequest mRequest;

		private final Set<ListenerHolder> mListenerHolderSet;

		/**
		 * Creates a new receiver instance that delivers results on the main thread.
		 */
		RequestReceiver(ResultRequest request) {
			// Results are posted to the main looper, so listeners and the map updates below run on
			// the UI thread.
			super(new Handler(Looper.getMainLooper()));

			mRequest = request;
			mListenerHolderSet = Collections.synchronizedSet(new HashSet<ListenerHolder>());
		}

		void addListenerHolder(ListenerHolder holder) {
			synchronized (mListenerHolderSet) {
				mListenerHolderSet.add(holder);
			}
		}

		void removeListenerHolder(ListenerHolder holder) {
			synchronized (mListenerHolderSet) {
				mListenerHolderSet.remove(holder);
			}
		}

		/**
		 * Handles progress updates and finished requests. A finished request is
		 * removed from the list of request receivers; in both cases the listeners
		 * attached to the request are informed.
		 */
		@Override
		public void onReceiveResult(int resultCode, Bundle result) {
			if (resultCode!=ResultProcessor.RESULT_CODE_PROGRESS) {
				mRequestReceiverMap.remove(mRequest);

				if (mRequest.storeLastResult){
					mLastResult.put(mRequest, result);
				}				

				mLastUpdate.remove(mRequest);// the progress isn't needed anymore

			} else {
				// save the progress
				mLastUpdate.put(mRequest, result);
			}

			// A copy is iterated, so a listener may add or remove listeners from its callback.
			synchronized (mListenerHolderSet) {
				for (ListenerHolder holder : new ArrayList<ListenerHolder>(mListenerHolderSet)) {
					holder.onReceiveResult(mRequest, resultCode, result);
				}
			}
		}
	}
}
