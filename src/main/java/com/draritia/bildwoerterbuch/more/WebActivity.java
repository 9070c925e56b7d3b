/*
 * In-app browser that loads the URL passed in the EXTRA_URL extra. onCreate wires the back button
 * and sets up the WebView with a software layer, no cache and JavaScript on, then loads the URL. A
 * WebViewClient shows the progress bar while a page loads and keeps followed links inside the same
 * WebView. onDestroy destroys the WebView.
 */
package com.draritia.bildwoerterbuch.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;

public class WebActivity extends Activity {

    /**
     * Intent extra key for the URL string; callers put it on the intent before starting this
     * activity.
     */
    public static final String EXTRA_URL = "EXTRA_URL";
    WebView mWebView;

    ProgressBar progressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        TextView back = (TextView) findViewById(R.id.back_button_text);
        // Prepends a space to whatever label text the layout supplies.
        back.setText(" " + back.getText());

        ImageView image = (ImageView) findViewById(R.id.back_button_image);
        // MULTIPLY with black turns the arrow's colour black while keeping its transparency.
        image.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.onBackPressed();
            }
        });

        Intent intent = getIntent();
        // This is null if the starter left the extra out; the value goes to loadUrl unchanged.
        String url = intent.getStringExtra(EXTRA_URL);

        // Get the web view widget
        mWebView = (WebView) findViewById(R.id.webview);
        // Software rendering is applied only on SDK versions newer than HONEYCOMB.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Always load from the network, never from the cache
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The progress bar becomes visible when each page starts loading and is hidden again when
        // that page finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps every followed link
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public void onDestroy() {
        // destroy frees the WebView's resources and runs before super.onDestroy tears the activity
        // down.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

}
