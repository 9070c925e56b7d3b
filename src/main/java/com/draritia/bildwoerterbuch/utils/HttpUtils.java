/*
 * Builds an OkHttp client that caches responses on disk, logs traffic and adds a Basic
 * Authorization header to every request. The lambda interceptor rebuilds each request with
 * header(), which replaces any existing Authorization value and keeps the method and body. The
 * logging interceptor at BASIC level records request and response lines only, not headers or
 * bodies.
 */
package com.draritia.bildwoerterbuch.utils;

import android.util.Base64;

import com.jakewharton.byteunits.BinaryByteUnit;
import com.draritia.bildwoerterbuch.app.PonsApp;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpUtils {

    public static final String HEADER_AUTH = "Authorization";

    private static final String TAG = "HttpUtils";

    /**
     * 50 MiB, which is 52,428,800 bytes and fits in an int.
     */
    private static final int DISK_CACHE_SIZE = (int) BinaryByteUnit.MEBIBYTES.toBytes(50);

    public static OkHttpClient createHttpClient() {
        // A fixed user:password string is Base64-encoded with NO_WRAP, so the header value
        // contains no line breaks.
        final String credentials = "Basic "
                + Base64.encodeToString("api:API_PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP);

        // Kept in an "http" subfolder of the app cache directory.
        File cacheDir = new File(PonsApp.getInstance().getCacheDir(), "http");
        Cache cache = new Cache(cacheDir, DISK_CACHE_SIZE);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder()
                            .header(HEADER_AUTH, credentials)
                            .method(request.method(), request.body())
                            .build());
                })
                .build();
    }
}
