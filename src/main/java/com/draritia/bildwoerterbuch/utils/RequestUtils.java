package com.draritia.bildwoerterbuch.utils;

/**
 * Integer codes that tag async requests and activity results. Each value is distinct, so a
 * callback can tell them apart.
 */
public class RequestUtils {
    public final static int CODE_LOAD_DASHBOARD = 0;
    public static final int CODE_SEARCH = 1;
    public static final int CODE_DOWNLOAD = 2;
    public static final int REQUEST_CODE_PAYMENT = 3;
    public static final int REQUEST_CODE_HELP_SCREEN = 4;
}
