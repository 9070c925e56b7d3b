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
	 * {@link #arguments} are the same (<i>deep</i> check). Whether the result is stored does not count.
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
			else if (!equalBundles(arguments, that.arguments)){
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

		addAllFromBundle(hash_args,arguments);

		return hash_args.hashCode();
	}
	private void addAllFromBundle(ArrayList<Object> hash_args,Bundle args){

		// Nested bundles are flattened, so their keys do not count, only their values in iteration
		// order.
		for (String key : args.keySet()){
			Object value = args.get(key);
			if (value instanceof Bundle){
				addAllFromBundle(hash_args, (Bundle)value);
			} else {
				hash_args.add(value);
			}
		}
	}

	/**
	 * Two Bundles are the same if they are not <code>null</code>, have the same number of keys and identical values.
	 * In case of bundles containing bundles, this method is called recursively.
	 * @param b1 first bundle for comparison (may be <code>null</code>)
	 * @param b2 second bundle for comparison (may be <code>null</code>)
	 * @return <code>true</code> if the bundles are identical
	 */
	private static boolean equalBundles(Bundle b1,Bundle b2){

		if (b1==null && b2==null){
			return true;
		} else if (b1==null || b2==null){
			return false;
		}

		if (b1.size()!=b2.size()) return false;


		for (String key : b1.keySet()){

			Object v1 = b1.get(key);
			Object v2 = b2.get(key);

			if (v1 instanceof Bundle && v2 instanceof Bundle){
				if (!equalBundles((Bundle)v1,(Bundle)v2)) return false;
			}
			else if (v1==null){
				// A null value counts only when b2 also holds the key; a missing key returns null
				// too.
				if (v2 == null && b2.containsKey(key)){
					continue;
				} else{
					return false;
				}
			}
			else if (!v1.equals(v2)){
				return false;
			}
		}
		return true;
	}

}
