package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for specifying pending requests for the {@link ParallelAsyncService} and the {@link SerialAsyncService}.
 * Set a criteria when it should run, and set a {@link PendingProcessor} to define the processing.
 */
public final class PendingRequest implements Parcelable,Serializable{

	public static final String TAG = "PendingRequest";
	private static final long serialVersionUID = 1L;
	
	

	/**
	 * Null when the class name read from a parcel could not be resolved; writeToParcel would then
	 * throw.
	 */
	Class<? extends PendingProcessor> clazz;
	Bundle arguments;

	String serializedBundle;
	
	/**
	 * A value set when matching requests to requests in a store
	 */
	int requestCode;

	/**
	 * Defines a set of connectivity criteria. The PendingRequest is only run if *any* of these criteria is 
	 * satisfied -- if this is empty, the PendingRequest will run on any kind of Internet connection. 
	 */
	Set<Integer> connectivity_criteria = new HashSet<Integer>();

	// Parcelable
	PendingRequest(Parcel in) {

		try {
			clazz = (Class<? extends PendingProcessor>) Class.forName(in.readString());
		} catch (Exception e) {
			e.printStackTrace();
			clazz = null;
		}
		requestCode=in.readInt();
		arguments = in.readBundle();
		// Read in the same order that writeToParcel writes: class name, request code, bundle,
		// criteria.
		for (int criteria : in.createIntArray()){
			connectivity_criteria.add(criteria);
		}
	}
	/**
	 * Creates a new instance
	 * @param clazz Class that extends {@link PendingProcessor}
	 */
	public PendingRequest(Class<? extends PendingProcessor> clazz, int requestCode, Bundle args) {
		this.clazz = clazz;
		this.arguments = args;
		this.requestCode = requestCode;
	}

	/**
	 * Creates a new instance
	 * @param clazz Class that implements {@link PendingProcessor}
	 * @param args arguments to store
	 */
	public PendingRequest(Class<? extends PendingProcessor> clazz, Bundle args) {
		this(clazz,0,args);
	}

	/**
	 * Add a criteria when this PendingRequest should be run. 
	 * @param criteria a network type of the ConnectivityManager, e.g. TYPE_BLUETOOTH, TYPE_ETHERNET, TYPE_MOBILE, TYPE_WIFI ... 
	 */
	public void addRunCriteria(int criteria){
		connectivity_criteria.add(criteria);
	}
	/**
	 * Returns the criteria for running the Task. See also {@link #addRunCriteria(int)}
	 * @return the criteria
	 */
	public Set<Integer> getRunCriteria(){
		return connectivity_criteria;
	}

	public PendingProcessor getPendingProcessor() throws InstantiationException, IllegalAccessException{
		if (clazz==null) return null;
		// Needs a public no-argument constructor in the processor class.
		return clazz.newInstance();
	}
	public Bundle getArguments() {
		return arguments;
	}
	public int getRequestCode(){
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
		
		int[] criteria_array = new int[connectivity_criteria.size()];
		int index = 0;
		for (int criteria : connectivity_criteria){
			criteria_array[index++] = criteria;
		}
		dest.writeIntArray(criteria_array);
		
	}
	public static final Parcelable.Creator<PendingRequest> CREATOR = new Parcelable.Creator<PendingRequest>() {
		@Override
		public PendingRequest createFromParcel(Parcel in) {
			return new PendingRequest(in);
		}

		@Override
		public PendingRequest[] newArray(int size) {
			return new PendingRequest[size];
		}
	};


	/**
	 * Two pending requests are the same if they have identical class, request code and run criteria,
	 * and all their {@link #arguments} are the same (<i>deep</i> check)
	 * @param o
	 * @return <code>true</code> if requests are identical
	 */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof PendingRequest)){
			return false;
		} else {
			PendingRequest that = (PendingRequest)o;
			// A request with a null clazz is never equal to anything, not even to itself.
			if (clazz == null || !clazz.equals(that.clazz)){
				return false;
			} 
			else if (requestCode!=that.requestCode){
				return false;
			}
			else if (!connectivity_criteria.equals(that.connectivity_criteria)){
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
		
		// With null arguments the criteria are left out of the hash; equal requests still give
		// equal hashes.
		if (arguments==null) return hash_args.hashCode();
		hash_args.addAll(connectivity_criteria);
		
		addAllFromBundle(hash_args,arguments);
		
		return hash_args.hashCode();
	}
	static void addAllFromBundle(ArrayList<Object> hash_args,Bundle args){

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
	static boolean equalBundles(Bundle b1,Bundle b2){
		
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
