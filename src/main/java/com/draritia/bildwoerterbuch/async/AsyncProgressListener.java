package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;

/**
 * A listener with additional callback methods for ongoing progress 
 *
 */
public interface AsyncProgressListener extends AsyncResultListener {

	/**
	 * Advances on the progress of a request
	 * @param request
	 * @param progress
	 */
	public void onRequestProgress(ResultRequest request,Bundle progress);


}
