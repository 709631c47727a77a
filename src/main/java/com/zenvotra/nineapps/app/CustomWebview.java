/*
 * Shows a page from the link passed in the starting intent, with the product name as its title and
 * a back button that closes the screen. onCreate reads the extras, binds the views, wires the
 * listeners and then loads, and the views must be bound before the listeners and the load use
 * them. A link that does not end in ".html" is handed to another app and the screen closes at
 * once. Inside the web view, link taps go through a client that loads web links in place and turns
 * other links into a store page or an outside app.
 */
package com.zenvotra.nineapps.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.webView.ProgressWebView;

public class CustomWebview extends AppCompatActivity implements View.OnClickListener {
    /**
     * initWebview calls endsWith on this value, so the intent must carry a "url" extra.
     */
    private String url;
    private ProgressWebView webview;
    private ImageButton imageButton;
    private TextView titleView;
    private String productName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        this.initData();
        this.initEle();
        this.initEvent();
        this.initWebview();
    }
    /**
     * Each key is read only when present, so a missing extra leaves its field null.
     */
    private void initData(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("productName")){
                this.productName = bundle.getString("productName");
            }
            if(bundle.containsKey("url")){
                this.url = bundle.getString("url");
            }
        }
    }
    private void initEvent(){
        this.imageButton.setOnClickListener(this);
        // SINGLE_COLUMN makes the page's content fit the width of the view.
        this.webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are not http(s) become a store page. The package name is the text
                // after the first "=", e.g. "details?id=com.example.app" gives "com.example.app".
                // One with no "=", such as mailto: or tel:, goes to the app that handles it.
                if (!(url.startsWith("http:") || url.startsWith("https:")) ) {
                    if (!url.contains("=")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    String pkName = url.split("=")[1];
                    url = "https://play.google.com/store/apps/details?id=" + pkName;
                }
                view.loadUrl(url);
                // The load above is the one that counts, so the web view must not load the link too.
                return true;
            }
        });
    }
    private void initEle(){
        this.webview = findViewById(R.id.webview_layout);
        this.imageButton = findViewById(R.id.webview_back_btn);
        this.titleView = findViewById(R.id.webview_title);
    }
    private void initWebview(){
        if(!this.url.endsWith(".html")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.url));
            startActivity(intent);
            this.finish();
        }else{
            this.webview.loadUrl(this.url);
            this.titleView.setText(this.productName);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view handled here, and it just finishes the activity.
        switch (v.getId()){
            case R.id.webview_back_btn:
                this.handleWebviewBack();
        }
    }
    private void handleWebviewBack(){
        this.finish();
    }
}
