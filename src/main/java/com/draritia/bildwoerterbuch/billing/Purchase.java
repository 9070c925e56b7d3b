package com.draritia.bildwoerterbuch.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase JSON exactly as received (kept for
 * the chapter server, which checks it against the signature) and the values read from it.
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mToken;

    /** Throws when the JSON is unreadable or lacks productId or purchaseToken. */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
