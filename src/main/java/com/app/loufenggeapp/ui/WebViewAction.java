/*
 * Shows one web page, whose address comes in the "weburl" intent extra, in a WebView with
 * JavaScript on. onCreate checks the network, wires a retry button and swaps a loading image for
 * the page once progress reaches 100, but only while error_code is 0. Each link tap goes through
 * handleUri: a content.php link on the starting host loads in place, and any other link ends the
 * activity with result code 1 and the link's path. The WebView is destroyed in onDestroy.
 */
package com.app.loufenggeapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.app.loufenggeapp.MainHomeActivity;
import com.app.loufenggeapp.R;
import com.app.loufenggeapp.cls.BLL;
import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.BaseAppCompatActivity;
import com.app.loufenggeapp.cls.DatabaseHelper;

public class WebViewAction extends BaseAppCompatActivity {

    protected ActionBar actionBar;
    protected BaseActivity baseActivity;

    protected WebView webView;
    protected String weburl = "";
    /**
     * 0 means the network was usable at the last check and -2 means it was not; any nonzero value
     * stops the progress callback from touching the views.
     */
    protected int error_code = 0;
    protected Button btntry;
    protected TextView txtmsg;
    protected DatabaseHelper database = new DatabaseHelper(this, "systemdb.db", null, 1);

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_action);
        baseActivity = (BaseActivity)getApplication();

        Intent intent = getIntent();
        weburl = intent.getStringExtra("weburl");
        Log.d("dns", "webdomain_url:" + weburl);

        // Retry button: reload the page once the network is usable again
        btntry =findViewById(R.id.btntry2);
        btntry.setOnClickListener(v -> {
            // With no network only the code is set, so the message and button stay as they are and
            // nothing reloads; resetting to 0 lets the reload's progress hide them again.
            if(!BLL.isNetSystemUsable(WebViewAction.this)){
                error_code = -2;
            }else{
                error_code = 0;
                webView.loadUrl(weburl);
            }
        });

        txtmsg =findViewById(R.id.txtmsg2);

        // No network: show the error message and the retry button
        if(!BLL.isNetSystemUsable(this)){
            error_code = -2;
            txtmsg.setText(R.string.error_no_net);
            btntry.setVisibility(View.VISIBLE);
            txtmsg.setVisibility(View.VISIBLE);
        }

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        ImageView mImageView = findViewById(R.id.imgview_loading);

        // Show the loading image until the page has fully loaded
        webView = findViewById(R.id.webview_action);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // For example, progress 40 with code 0 shows the loading image and hides the page,
                // and progress 100 reverses that.
                if(error_code ==0){
                    btntry.setVisibility(View.GONE);
                    txtmsg.setVisibility(View.GONE);
                    if (progress == 100) {
                        mImageView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, @NonNull WebResourceRequest request) {
                // Passes the request through unchanged, so the WebView fetches it normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, @NonNull WebResourceRequest request) {
                Uri url =  request.getUrl();
                return handleUri(view, url);
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Cached copies are used even when stale, and the network is used only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Lets some insecure subresources load on an https page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.loadUrl(weburl);

    }

    // Content pages stay in this WebView; any other link returns its path to the caller
    private boolean handleUri(WebView view,Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();

        Uri webdomainUrl = Uri.parse(weburl);

        // The path must be exactly /content.php and the query is ignored; the host match ignores
        // case, so a differently cased copy of the starting host still loads here.
        if("/content.php".equals(path)
                && host != null
                && host.equalsIgnoreCase(webdomainUrl.getHost())){
            webView.loadUrl(uri.toString());
        }else{
            // The result intent carries the tapped link's path, which may be null for a URI
            // without one.
            Intent intent = new Intent(this, MainHomeActivity.class);
            intent.putExtra("path",path);
            setResult(1, intent);
            this.finish();
        }

        // True on both branches tells the WebView not to load the URL itself, which is why the
        // in-place branch calls loadUrl.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The Up arrow finishes without setting a result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the WebView before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
