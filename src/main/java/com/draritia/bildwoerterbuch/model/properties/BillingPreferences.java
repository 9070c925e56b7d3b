/*
 * Keeps purchase records and voucher data as JSON strings in the private "billing_prefs"
 * preferences file. Purchases are stored under their SKU, and the voucher is stored under one
 * fixed key. putPurchase writes the three fields that getPurchase reads back, and hasItem is
 * simply a check that getPurchase returned something. Any read that fails to parse is logged and
 * turned into null, so a damaged entry looks the same as an absent one.
 */
package com.draritia.bildwoerterbuch.model.properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.billing.Purchase;
import com.draritia.bildwoerterbuch.billing.voucher.VoucherData;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPreferences {

    public static final String UNLOCK_ALL_ITEM = "unlock_all";
    private static final String VOUCHER_DATA = "voucher";

    public static SharedPreferences getPrefs()
    {
        return PonsApp.getInstance().getSharedPreferences("billing_prefs", Context.MODE_PRIVATE);
    }

    public static boolean hasItem(String sku)
    {
        return getPurchase(sku) != null;
    }

    /**
     * Rebuilds a Purchase from the JSON stored under itemName. A missing key returns null straight
     * away. Malformed JSON, or a missing "itemType", "signature" or "originalJson" field, makes
     * getString or the constructor throw, and that is caught and returned as null.
     */
    public static Purchase getPurchase(String itemName)
    {
        Purchase pushachse;
        try
        {
            String purchase_str = getPrefs().getString(itemName, null);
            if(purchase_str == null) return null;
            JSONObject purchase_json = new JSONObject(purchase_str);
            String itemType =purchase_json.getString("itemType");
            String signature = purchase_json.getString("signature");
            String originalJson = purchase_json.getString("originalJson");
            pushachse = new Purchase(itemType, originalJson, signature);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            pushachse = null;
        }
        return pushachse;
    }

    public static void putPurchase(Purchase purchase) throws JSONException
    {
        // The SKU is the key, so getPurchase(purchase.getSku()) and hasItem find this entry;
        // apply() saves to disk asynchronously.
        String sku = purchase.getSku();
        JSONObject purchase_json = new JSONObject();
        purchase_json.put("originalJson",purchase.getOriginalJson());
        purchase_json.put("itemType",purchase.getItemType());
        purchase_json.put("signature",purchase.getSignature());
        getPrefs().edit().putString(sku, purchase_json.toString()).apply();
    }

    public static boolean hasVoucherEntries()
    {
        VoucherData ve = getVoucherEntries();
        // True only when a voucher is stored and it yields a non-empty query string; a voucher
        // with all empty fields counts as absent.
        return ve != null && !TextUtils.isEmpty(ve.toUrlQueryParameter());
    }

    public static void setVoucherEntries(VoucherData data) throws JSONException
    {
        // Putting null removes the key, so getVoucherEntries then returns null.
        if(data== null)
            getPrefs().edit().putString(VOUCHER_DATA,null).apply();
        else
        {
            JSONObject vData = new JSONObject();
            vData.put("code",data.code);
            vData.put("imei",data.imei);
            vData.put("device",data.device);
            vData.put("platform",data.platform);
            getPrefs().edit().putString(VOUCHER_DATA,vData.toString()).apply();
        }
    }


    public static VoucherData getVoucherEntries()
    {
        try
        {
            String vDataStr = getPrefs().getString(VOUCHER_DATA, null);
            if(vDataStr == null) return null;
            JSONObject vData = new JSONObject(vDataStr);
            // All four fields are required; if any one is missing, getString throws and the whole
            // voucher reads as null.
            String code =vData.getString("code");
            String imei = vData.getString("imei");
            String device = vData.getString("device");
            String platform = vData.getString("platform");
            return new VoucherData(code,imei,device,platform);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
