package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.os.Bundle;

/**
 * Override this class to specify the processing of a {@link PendingRequest}.
 */
public abstract class PendingProcessor{

	public static final int RESULT_CODE_SUCCESS=0;
	public static final int RESULT_CODE_ERROR=-1;
	
	protected Context mContext;
	protected Bundle arguments;
	
	/**
	 * Package-private and final, so only this package can start processing; the arguments are
	 * stored before process runs.
	 */
	final int startProcessing(Context context, Bundle arguments) {
		mContext=context;
		this.arguments=arguments;
		return process(arguments);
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
	 * @return result code -- return <code>0</code> for success, <code>-1</code> for error
	 */
	public abstract int process(Bundle args);

}
