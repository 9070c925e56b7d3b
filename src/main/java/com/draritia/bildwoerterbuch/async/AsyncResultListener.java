package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;

/**
 * Listener to be called when a request is finished.
 * 
 */
public interface AsyncResultListener {
	
	/**
	 * Called when a request has finished. The method is
	 * called on the UI thread.
	 * 
	 * @param request Request that has finished
	 * @param result  Result to the request
	 */
	public void onRequestFinished(ResultRequest request, Bundle result);
	
}
