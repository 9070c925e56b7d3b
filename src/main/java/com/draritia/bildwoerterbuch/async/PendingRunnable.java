package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.content.Intent;

/**
 * PendingRunnables are run by the {@link SerialAsyncService} and the {@link ParallelAsyncService}.
 * A request whose processor returns {@link PendingProcessor#RESULT_CODE_ERROR} is stored again, to be
 * run on the next change of connectivity.
 */
public class PendingRunnable implements Runnable {

	private static final String TAG = "PendingRunnable";

	Context mContext;
	Intent intent;

	public PendingRunnable(Context context, Intent intent) {
		this.intent = intent;
		this.mContext = context;
	}

	@Override
	public void run() {

		PendingRequest request = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);

		// Any failure is only printed; the request is then neither finished nor stored again.
		try {
			PendingProcessor processor = request.getPendingProcessor();
			int result_code = processor.startProcessing(mContext, request.getArguments());
			AsyncLog.d(TAG, "request " + request.getRequestCode() + " finished with " + result_code);
			if (result_code == PendingProcessor.RESULT_CODE_ERROR) {
				// keep the request for a later try
				PendingRequestSQLHelper.getInstance(mContext).add(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
