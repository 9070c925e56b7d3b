/*
 * Supplies empty bodies for both progress-listener callbacks, so a subclass overrides only the
 * callbacks it needs.
 */
package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;

public abstract class AsyncListenerAdapter implements AsyncProgressListener {

	@Override
	public void onRequestFinished(ResultRequest request, Bundle result) {}

	@Override
	public void onRequestProgress(ResultRequest request, Bundle result) {}
	
	
}
