package com.draritia.bildwoerterbuch.async;

import android.content.Intent;
import android.os.ResultReceiver;

/**
 * IntentRunnables are run by the {@link ParallelAsyncService}.
 *
 */
public class IntentRunnable implements Runnable {

	AsyncService mContext;
	Intent intent;
	
	public IntentRunnable(AsyncService context,Intent intent) {
		this.intent = intent;
		this.mContext = context;
	}

	@Override
	public void run() {
		
		// A missing request makes the try below throw; the catch then reports the failure.
		ResultRequest request = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);
		ResultReceiver receiver = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_RECEIVER);

		// A failure ends the request with a null result, so AsyncManager no longer marks it as
		// running.
		try {
			ResultProcessor processor = request.getRequestProcessor();
			processor.setResultReceiver(receiver);
			processor.startProcessing(mContext,request.getArguments());
		} catch (Exception e) {
			e.printStackTrace();
			if (receiver != null) receiver.send(-1, null);
		}
		
	}

	
}
