package com.draritia.bildwoerterbuch.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one item (SKU), read from one entry of the service's DETAILS_LIST.
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }

    /** The formatted price with its currency, as the store shows it. */
    public String getPrice() { return mPrice; }
}
