/*
 * Holds the fields sent to activate a voucher or promotion code and turns them into a URL query
 * string. PlatformVersion supplies the lowercase names meant for the platform field.
 */
package com.draritia.bildwoerterbuch.billing.voucher;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * helper class holding the data for activating an in-app voucher or promotion code
 */
public class VoucherData {

    private static final String URL_PARAMETER_COMBINATION_TOKEN = "&";
    private static final String ENCODING_CONTENT_TYPE = "UTF-8";

    public final String code;
    public final String imei;
    public final String device;
    public final String platform;

    /**
     * platform version (iOS or Android)
     */
    public enum PlatformVersion {
        ANDROID("android"), IOS("ios");

        private String stringValue;

        PlatformVersion(String stringValue) {
            this.stringValue = stringValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public VoucherData(String code, String imei, String device, String platform) {
        this.code = code;
        this.imei = imei;
        this.device = device;
        this.platform = platform;
    }

    /**
     * Builds a query from the non-empty fields only, in a fixed order, and URL-encodes each value
     * as UTF-8. The separator starts empty, so there is never a leading "&". For example, code "AB
     * 1", empty imei and device, and platform "android" give "code=AB+1&platform=android". If the
     * encoding fails, whatever was built so far is returned.
     */
    public String toUrlQueryParameter() {
        String str = "";
        try {
            String separator = "";
            if (!TextUtils.isEmpty(code)) {
                str += "code=" + URLEncoder.encode(code, ENCODING_CONTENT_TYPE);
                separator = URL_PARAMETER_COMBINATION_TOKEN;
            }
            if (!TextUtils.isEmpty(imei)) {
                str += separator + "imei=" + URLEncoder.encode(imei, ENCODING_CONTENT_TYPE);
                separator = URL_PARAMETER_COMBINATION_TOKEN;
            }
            if (!TextUtils.isEmpty(device)) {
                str += separator + "device=" + URLEncoder.encode(device, ENCODING_CONTENT_TYPE);
                separator = URL_PARAMETER_COMBINATION_TOKEN;
            }
            if (!TextUtils.isEmpty(platform)) {
                str += separator + "platform=" + URLEncoder.encode(platform, ENCODING_CONTENT_TYPE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
