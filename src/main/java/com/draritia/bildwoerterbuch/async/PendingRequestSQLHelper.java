package com.draritia.bildwoerterbuch.async;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import com.draritia.bildwoerterbuch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores {@link PendingRequest}s that could not run yet, each with the time it was added, in a
 * database of its own. All methods are synchronized, as services, runnables and receivers use the
 * single instance from different threads.
 */
public class PendingRequestSQLHelper extends SQLiteOpenHelper {

	private static final String TAG = "PendingRequestSQLHelper";

	private static final String DATABASE_NAME = "async_pending_requests.sql";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE = "pending_request";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_CLASS = "class";
	private static final String COLUMN_REQUEST_CODE = "request_code";
	private static final String COLUMN_ARGUMENTS = "arguments";
	private static final String COLUMN_CRITERIA = "criteria";
	private static final String COLUMN_TIME_ADDED = "time_added";

	private static PendingRequestSQLHelper instance;

	private PendingRequestSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the single instance, bound to the application context
	 */
	public static synchronized PendingRequestSQLHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PendingRequestSQLHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
				COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMN_CLASS + " TEXT, " +
				COLUMN_REQUEST_CODE + " INTEGER, " +
				COLUMN_ARGUMENTS + " TEXT, " +
				COLUMN_CRITERIA + " TEXT, " +
				COLUMN_TIME_ADDED + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Stores a request together with the current time
	 * @param request request to store
	 */
	public synchronized void add(PendingRequest request) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CLASS, request.clazz.getName());
		values.put(COLUMN_REQUEST_CODE, request.requestCode);
		// Utils.serializeBundle can't take null, a request without arguments keeps a NULL column
		values.put(COLUMN_ARGUMENTS, request.arguments == null ? null : Utils.serializeBundle(request.arguments));
		values.put(COLUMN_CRITERIA, TextUtils.join(",", request.connectivity_criteria));
		values.put(COLUMN_TIME_ADDED, System.currentTimeMillis());
		getWritableDatabase().insert(TABLE, null, values);
		AsyncLog.d(TAG, "stored request " + request.requestCode);
	}

	/**
	 * Returns all stored requests, oldest first; they stay in the store
	 */
	public synchronized List<PendingRequest> getPendingRequestList() {
		List<PendingRequest> pending_request_list = new ArrayList<PendingRequest>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			PendingRequest request = readRequest(cursor);
			if (request != null) pending_request_list.add(request);
		}
		cursor.close();
		return pending_request_list;
	}

	/**
	 * Returns all stored requests, oldest first, and removes them from the store
	 */
	public synchronized List<PendingRequest> getAndRemovePendingRequestList() {
		List<PendingRequest> pending_request_list = new ArrayList<PendingRequest>();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(TABLE, null, null, null, null, null, COLUMN_ID);
			while (cursor.moveToNext()) {
				PendingRequest request = readRequest(cursor);
				if (request != null) pending_request_list.add(request);
			}
			cursor.close();
			// Every row read above goes, also one whose processor class can't be loaded; it could
			// never run.
			db.delete(TABLE, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return pending_request_list;
	}

	/**
	 * Retrieves the time at which the request was added to the store. Requests are matched with
	 * {@link PendingRequest#equals(Object)}; of several equal requests the oldest counts.
	 * @param request request to look for
	 * @return time in milliseconds, or <code>-1</code> if no such request is stored
	 */
	public synchronized long getTimeStampWhenAddedToQueue(PendingRequest request) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, COLUMN_CLASS + " = ? AND " + COLUMN_REQUEST_CODE + " = ?",
				new String[]{request.clazz.getName(), String.valueOf(request.requestCode)}, null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				if (request.equals(readRequest(cursor))) {
					return cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME_ADDED));
				}
			}
		} finally {
			cursor.close();
		}
		return -1;
	}

	/**
	 * Builds the request of the current row
	 * @return the request, or <code>null</code> if its processor class can't be loaded
	 */
	private PendingRequest readRequest(Cursor cursor) {
		Class<? extends PendingProcessor> clazz;
		try {
			clazz = (Class<? extends PendingProcessor>) Class.forName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLASS)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		int request_code = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REQUEST_CODE));
		String serialized_arguments = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ARGUMENTS));
		Bundle arguments = serialized_arguments == null ? null : Utils.deserializeBundle(serialized_arguments);

		PendingRequest request = new PendingRequest(clazz, request_code, arguments);
		String criteria = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CRITERIA));
		if (!TextUtils.isEmpty(criteria)) {
			for (String criterion : criteria.split(",")) {
				request.addRunCriteria(Integer.parseInt(criterion));
			}
		}
		return request;
	}
}
