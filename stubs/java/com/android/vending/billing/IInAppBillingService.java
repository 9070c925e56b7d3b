// STAND-IN: stands in for Google Play's In-app Billing v3 service interface
// (com.android.vending.billing.IInAppBillingService, normally generated from Google's AIDL file).
// It is not Google's code: only the methods the app's IabHelper calls, with a Stub that works as a
// local binder in one process (enough under Robolectric); a remote binder is not supported.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** Returns 0 when the given API version and item type are supported, else an error code. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds ITEM_ID_LIST; the answer holds RESPONSE_CODE and, on 0, DETAILS_LIST
     * (one JSON string per known SKU).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    /** The answer holds RESPONSE_CODE and, on 0, BUY_INTENT (a PendingIntent). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * The answer holds RESPONSE_CODE and, on 0, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
     * INAPP_DATA_SIGNATURE_LIST and, when more follow, INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the service behind a local binder, or null (also for a null binder). */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
