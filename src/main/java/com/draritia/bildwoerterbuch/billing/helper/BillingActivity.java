/*
 * Base activity for screens that sell or restore in-app items through a billing helper shared
 * across the app. It starts the helper's setup once if needed and refreshes the inventory after
 * setup, on every resume and on each purchases-updated broadcast. Every inventory result goes
 * through saveInventory, which syncs the local database and stored purchases and then calls
 * onInventoryUpdated. Subclasses react through the empty hooks onBuySuccess, onRestoreSuccess and
 * onInventoryUpdated. onActivityResult must keep forwarding to the helper so that a started
 * purchase flow can report back.
 */
package com.draritia.bildwoerterbuch.billing.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.billing.IabHelper;
import com.draritia.bildwoerterbuch.billing.IabResult;
import com.draritia.bildwoerterbuch.billing.Inventory;
import com.draritia.bildwoerterbuch.billing.Purchase;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.model.sql.SQLHelper;

import org.json.JSONException;

public abstract class BillingActivity extends Activity {

	public static final String TAG = BillingActivity.class.getSimpleName();
	protected IabHelper billingHelper;
	ProgressDialog restorePurchasesDialog;

    private BroadcastReceiver onPromoReceiver = null;
    private final IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

    /**
     * Extra passed to restore_purchases, kept until the asynchronous restore finishes and then
     * handed to onBuySuccess. A second restore started before the first ends overwrites it.
     */
    private Object storedExtraForRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		billingHelper = PonsApp.getBillingHelper();
		// The setup listener refreshes whatever the result is; updateInventory checks the setup
		// state again before it queries.
		if (!billingHelper.checkSetupDone()) {
			try {
				billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
					    updateInventory();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	protected void onResume() {
		super.onResume();

		// On the first resume, setup may still be running, so the setup listener does the refresh
		// instead.
		if(billingHelper.checkSetupDone()){
			updateInventory();
		}

		// A new receiver is made on each resume and dropped in onPause, so updates are only
		// handled while the activity is in the foreground.
		onPromoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateInventory();
			}
		};
		registerReceiver(onPromoReceiver, promoFilter);
    }

	protected void onPause() {
		super.onPause();

		if(onPromoReceiver != null){
			unregisterReceiver(onPromoReceiver);
			onPromoReceiver = null;
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (billingHelper != null) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public final void buyItem(final String itemID, final Object extraForSuccess) {

        if (billingHelper == null || !billingHelper.isBillingSupported()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.billing_not_supported);
			builder.setNegativeButton(android.R.string.ok, null);
			builder.show();
			return;
		}

		final IabHelper.OnIabPurchaseFinishedListener onPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// response 1: user canceled
				if (result.isFailure() && result.getResponse() != 1) {
					Log.d(TAG, "Error purchasing: " + result);
					return;
				}

				// response 7: the item was already bought, so restore the inventory.
				if (result.getResponse() == 7) {
					Log.d(TAG, "Already Owned ==> restore Inventory");
					restore_purchases();
					return;
				}

				if (result.isSuccess()) {
					Log.d(TAG, "Payment successfull");
					try {
						// The purchase is stored before the hook runs; a JSON error is only
						// logged, and onBuySuccess still runs.
						BillingPreferences.putPurchase(purchase);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    onBuySuccess(purchase, extraForSuccess, false);
                }
			}
        };

		try {
            billingHelper.launchPurchaseFlow(this, itemID, 3, onPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

	public void onBuySuccess(Purchase purchase, Object extraForSuccess, boolean restored){

    }

    /**
     * A refresh is skipped, not queued, when there is no helper, setup is not done or another
     * request is running.
     */
    public void updateInventory(){
        if (billingHelper != null
                && billingHelper.checkSetupDone()
                && !billingHelper.isRequestRunning())
        {
            billingHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    saveInventory(inv);
                    }
            });
        }
    }

    /**
     * The database sync receives the inventory even when it is null; only the preference copy and
     * the hook's argument depend on it being non-null. Each purchase is stored separately, so one
     * failure does not stop the rest.
     */
    private void saveInventory(Inventory inv){
        SQLHelper sqlHelper = PonsApp.getSQLHelper();

        // restore and sync purchases with local database
        sqlHelper.restorePurchases(inv);

        if(inv!= null){
            for (Purchase p : inv.getAllPurchases()) {
                try {
                    BillingPreferences.putPurchase(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        onInventoryUpdated(inv);

    }

	public void restore_purchases() {
		restore_purchases(null);
	}

	public void restore_purchases(Object extraForSuccess) {
        storedExtraForRefresh = extraForSuccess;

		if (!billingHelper.isBillingSupported()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.billing_not_supported);
			builder.setNegativeButton(android.R.string.ok, null);
			builder.show();
			return;
		}

		if (restorePurchasesDialog == null) {
			restorePurchasesDialog = new ProgressDialog(this);
			restorePurchasesDialog.setTitle(getString(R.string.restore_purchases_dialog_title));
		}
		restorePurchasesDialog.show();

		if (billingHelper.checkSetupDone()) {
			try {
				billingHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						onRestorePurchasesFinished(result, inv);
					}
				});
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * On success the order is fixed: saveInventory, which also fires onInventoryUpdated, then the
	 * dialog closes, then onRestoreSuccess, then onBuySuccess with a null purchase and restored
	 * set to true. The stored extra is cleared last.
	 */
	private void onRestorePurchasesFinished(IabResult result, Inventory inv) {
		if (result.isFailure()) {
			restorePurchasesDialog.dismiss();
            Log.e(TAG, "" + result.getMessage());

            new AlertDialog.Builder(this)
					.setMessage(R.string.restore_purchases_failed)
					.setNeutralButton(android.R.string.ok, null)
					.create().show();
			return;
		}


        saveInventory(inv);
		restorePurchasesDialog.dismiss();
		onRestoreSuccess(inv);
		onBuySuccess(null, storedExtraForRefresh, true);
        storedExtraForRefresh = null;
	}

	public void onRestoreSuccess(Inventory inventory){}

	public void onInventoryUpdated(Inventory inventory){}
}
