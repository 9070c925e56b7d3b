package com.draritia.bildwoerterbuch.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's In-app Billing service (API version 3) for one-time items ("inapp"): binds
 * the service, checks that billing is supported, queries owned items and prices, starts the
 * purchase flow and reads its result. Purchases are not verified here: their JSON and signature go
 * to the chapter server, which checks them.
 */
public class IabHelper {

    // response codes of the billing service
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // the helper's own codes, negative so they never clash with the service's
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String SERVICE_PACKAGE = "com.android.vending";

    // keys of the service's bundles and of the purchase result intent
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String DETAILS_LIST = "DETAILS_LIST";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    /** True once the service is bound and supports in-app billing; false again on disconnect. */
    boolean mSetupDone = false;
    boolean mBillingSupported = false;

    /** Asynchronous inventory queries started and not yet delivered (changed on the main thread). */
    int mRunningRequests = 0;

    /** The purchase flow waiting for its activity result, with the request code it was started with. */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is null unless result is a success. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        /** inv is null unless result is a success. */
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context context) {
        mContext = context;
    }

    /**
     * Binds the billing service and checks that it supports in-app items. The listener hears the
     * outcome: at once when the service cannot be bound, else when the connection is made. Where no
     * service answers (no binder), setup ends with billing unavailable and is not done.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful." : "In-app billing not supported.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing.");
                    }
                }
                mBillingSupported = result.isSuccess();
                mSetupDone = result.isSuccess();
                if (!mSetupDone) {
                    mService = null;
                    mContext.unbindService(this);
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                mSetupDone = false;
                mBillingSupported = false;
            }
        };

        Intent serviceIntent = new Intent(SERVICE_ACTION);
        serviceIntent.setPackage(SERVICE_PACKAGE);
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean checkSetupDone() {
        return mSetupDone;
    }

    public boolean isBillingSupported() {
        return mBillingSupported;
    }

    /** True while a queryInventoryAsync has not yet delivered its result. */
    public boolean isRequestRunning() {
        return mRunningRequests > 0;
    }

    /**
     * Queries the owned items and, if querySkuDetails, the details of the owned items and of
     * moreSkus (may be null). Blocks while the service answers.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        try {
            String continueToken = null;
            do {
                Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));

            if (querySkuDetails) {
                ArrayList<String> skus = new ArrayList<>();
                for (Purchase p : inv.getAllPurchases()) {
                    skus.add(p.getSku());
                }
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) skus.add(sku);
                    }
                }
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList(ITEM_ID_LIST, skus);
                    Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                    int response = details.getInt(RESPONSE_CODE);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(response, "Error refreshing inventory (querying item details).");
                    }
                    for (String json : details.getStringArrayList(DETAILS_LIST)) {
                        inv.addSkuDetails(new SkuDetails(json));
                    }
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Runs queryInventory (without further SKUs) on a background thread and hands its outcome to
     * the listener on the main thread. Call from the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        mRunningRequests++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRunningRequests--;
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the service for the buy intent of sku and starts it from act with requestCode; the
     * outcome reaches the listener through handleActivityResult. A refusal by the service (or a
     * failure to start the intent) reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send the purchase intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting the purchase flow."), null);
        }
    }

    /**
     * Reads the result of the purchase flow started by launchPurchaseFlow and tells its listener.
     * Returns false when the result is not for that flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // a missing RESPONSE_CODE counts as OK
        int response = data != null ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                : BILLING_RESPONSE_RESULT_OK;
        if (resultCode == Activity.RESULT_OK && data != null && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(INAPP_PURCHASE_DATA),
                        data.getStringExtra(INAPP_DATA_SIGNATURE));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse the purchase data."), null);
            }
            return true;
        }

        if (response == BILLING_RESPONSE_RESULT_OK) {
            response = resultCode == Activity.RESULT_CANCELED
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
        return true;
    }
}
