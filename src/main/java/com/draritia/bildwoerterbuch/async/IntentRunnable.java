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
		
		// A missing request makes the next line throw; the catch below only logs it.
		ResultRequest request = (ResultRequest) intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_RECEIVER);

		// Any failure is only printed, so the receiver never gets a result and the request stays
		// marked as running in AsyncManager.
		try {
			ResultProcessor processor = request.getRequestProcessor();
			processor.setResultReceiver(receiver);
			processor.startProcessing(mContext,request.getArguments());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}
