package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Class for specifying requests for the {@link ParallelAsyncService}. Set a {@link ResultProcessor} to define the
 * processing; its result is handed to the listeners attached in the {@link AsyncManager}.
 */
public final class ResultRequest implements Parcelable {

	public static final String TAG = "ResultRequest";

	/**
	 * Null when the class name read from a parcel could not be resolved; writeToParcel would then
	 * throw.
	 */
	Class<? extends ResultProcessor> clazz;
	Bundle arguments;

	/**
	 * A value set to tell requests of different kinds apart
	 */
	int requestCode;

	/**
	 * Whether the {@link AsyncManager} keeps the result after the request has finished
	 */
	boolean storeLastResult = true;

	// Parcelable
	ResultRequest(Parcel in) {

		try {
			clazz = (Class<? extends ResultProcessor>) Class.forName(in.readString());
		} catch (Exception e) {
			e.printStackTrace();
			clazz = null;
		}
		requestCode = in.readInt();
		arguments = in.readBundle(ResultRequest.class.getClassLoader());
		// Read in the same order that writeToParcel writes: class name, request code, bundle,
		// store flag.
		storeLastResult = in.readInt() != 0;
	}

	/**
	 * Creates a new instance
	 * @param clazz Class that extends {@link ResultProcessor}
	 * @param requestCode code to tell the request apart in the listeners
	 * @param args arguments handed to {@link ResultProcessor#process(Bundle)}
	 */
	public ResultRequest(Class<? extends ResultProcessor> clazz, int requestCode, Bundle args) {
		this.clazz = clazz;
		this.arguments = args;
		this.requestCode = requestCode;
	}

	/**
	 * Set to <code>false</code> if the {@link AsyncManager} should not keep the result of this request
	 * once it has finished. Defaults to <code>true</code>.
	 */
	public void setStoreLastResult(boolean storeLastResult) {
		this.storeLastResult = storeLastResult;
	}

	public ResultProcessor getRequestProcessor() throws InstantiationException, IllegalAccessException {
		if (clazz == null) return null;
		// Needs a public no-argument constructor in the processor class.
		return clazz.newInstance();
	}
	public Bundle getArguments() {
		return arguments;
	}
	public int getRequestCode() {
		return requestCode;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clazz.getName());
		dest.writeInt(requestCode);
		dest.writeBundle(arguments);
		dest.writeInt(storeLastResult ? 1 : 0);
	}
	public static final Parcelable.Creator<ResultRequest> CREATOR = new Parcelable.Creator<ResultRequest>() {
		@Override
		public ResultRequest createFromParcel(Parcel in) {
			return new ResultRequest(in);
		}

		@Override
		public ResultRequest[] newArray(int size) {
			return new ResultRequest[size];
		}
	};


	/**
	 * Two requests are the same if they have identical class and request code, and all their
	 * {@link #arguments} are the same (<i>deep</i> check, as for {@link PendingRequest}). Whether the result is stored does not count.
	 * @param o
	 * @return <code>true</code> if requests are identical
	 */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof ResultRequest)){
			return false;
		} else {
			ResultRequest that = (ResultRequest)o;
			// A request with a null clazz is never equal to anything, not even to itself.
			if (clazz == null || !clazz.equals(that.clazz)){
				return false;
			}
			else if (requestCode!=that.requestCode){
				return false;
			}
			else if (!PendingRequest.equalBundles(arguments, that.arguments)){
				return false;
			}
		}

		return true;
	}



	@Override
	public int hashCode() {
		ArrayList<Object> hash_args = new ArrayList<Object>();

		if (clazz!=null)hash_args.add(clazz.getName());
		hash_args.add(requestCode);

		if (arguments==null) return hash_args.hashCode();

		PendingRequest.addAllFromBundle(hash_args,arguments);

		return hash_args.hashCode();
	}
}
