/*
 * Base service that passes each start command to onHandleIntent and returns START_NOT_STICKY, so
 * the system does not recreate it after killing it. Subclasses register ResultProcessors, and
 * onDestroy tells each registered processor to stop. When the app's task is removed, the service
 * stops itself.
 */
package com.draritia.bildwoerterbuch.async;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashSet;

public class AsyncService extends Service {

	/**
	 * Uses the runtime class name, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	
	HashSet<ResultProcessor> processors = new HashSet<ResultProcessor>();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// Runs on the main thread, so subclasses must hand long work to other threads.
		onHandleIntent(intent);
		return Service.START_NOT_STICKY;
	}

	protected void registerResultProcessor(ResultProcessor processor) {
		processors.add(processor);
	}

	protected void unregisterResultProcessor(ResultProcessor processor) {
		processors.remove(processor);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * By the AsyncService it is possible to run multiple Intents in parallel. Thus onHandleIntent() must be
	 * executed without blocking.
	 * @param intent 
	 */
	protected void onHandleIntent(Intent intent) {
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG,"onTaskRemoved");
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		for(ResultProcessor p : processors)
			p.onDestroy();
		super.onDestroy();
	}
}
