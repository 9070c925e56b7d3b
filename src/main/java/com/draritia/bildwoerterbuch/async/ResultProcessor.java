package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Override this class to specify the processing of a {@link ResultRequest}.
 */
public abstract class ResultProcessor {

	/**
	 * result code of a finished request; anything but {@link #RESULT_CODE_PROGRESS} ends the request
	 */
	private static final int RESULT_CODE_FINISHED = 0;
	/**
	 * result code -2 marks a progress update
	 */
	static final int RESULT_CODE_PROGRESS = -2;

	protected Context mContext;
	protected Bundle arguments;

	private ResultReceiver mResultReceiver;

	/**
	 * Set by the service's onDestroy, read by the processing thread.
	 */
	private volatile boolean mDestroyed = false;

	void setResultReceiver(ResultReceiver receiver) {
		mResultReceiver = receiver;
	}

	/**
	 * Package-private and final, so only this package can start processing; the arguments are
	 * stored before process runs. The processor is registered with the service while it runs, so
	 * that the service's onDestroy reaches it. Runs on the calling thread and sends the result when
	 * process returns.
	 */
	final void startProcessing(AsyncService service, Bundle arguments) {
		mContext = service;
		this.arguments = arguments;
		service.registerResultProcessor(this);
		Bundle result;
		try {
			result = process(arguments);
		} finally {
			service.unregisterResultProcessor(this);
		}
		send(RESULT_CODE_FINISHED, result);
	}

	/**
	 * Publish a progress update; listeners that implement {@link AsyncProgressListener} receive it on the
	 * UI thread, and the {@link AsyncManager} keeps it as the last progress of the request.
	 * @param progress bundle describing the progress
	 */
	public void publishProgress(Bundle progress) {
		send(RESULT_CODE_PROGRESS, progress);
	}

	private void send(int resultCode, Bundle bundle) {
		if (mResultReceiver != null) mResultReceiver.send(resultCode, bundle);
	}

	/**
	 * Called when the service that runs this processor is destroyed.
	 */
	void onDestroy() {
		mDestroyed = true;
	}

	/**
	 * Long running processing should check this and stop once the service was destroyed
	 * @return <code>true</code> if the service running this processor was destroyed
	 */
	public boolean isDestroyed() {
		return mDestroyed;
	}

	/**
	 * Return a context here
	 * @return the current context
	 */
	public Context getContext(){
		return mContext;
	}


	/**
	 * Do the asynchronous processing here
	 * @param args bundle containing arguments specified in calling class
	 * @return result bundle handed to the listeners
	 */
	public abstract Bundle process(Bundle args);

}
