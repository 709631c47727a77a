/*
 * Opens CustomWebview with url and productName extras and checks how it treats the address: an
 * .html page loads in its own web view under the product name, and any other address goes to an
 * outside viewer while the screen closes. For the loaded page it drives the chrome and web clients
 * by hand to check the progress bar and where each kind of link goes.
 */
package com.zenvotra.nineapps.app;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomWebviewTest extends AppCase {

    private CustomWebview open(String url) {
        Intent intent = new Intent(app, CustomWebview.class).putExtra("url", url).putExtra("productName", "Dana Kilat");
        return Robolectric.buildActivity(CustomWebview.class, intent).setup().get();
    }

    @Test
    public void htmlPageLoadsHereUnderItsTitleAndOtherLinksToStore() {
        CustomWebview screen = open("http://h5.example/daichao2Toyinni/products/dana-kilat.html");
        WebView web = screen.findViewById(R.id.webview_layout);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://h5.example/daichao2Toyinni/products/dana-kilat.html", shadow.getLastLoadedUrl());
        assertEquals("Dana Kilat", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());

        // Child 0 is the bar that ProgressWebView adds in its constructor; a progress of 40 shows
        // it and 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, web.getChildAt(0).getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, web.getChildAt(0).getVisibility());

        // A market: link is expected to load the store's web page for the same id in place, an
        // https link loads as given, and a mailto: link starts an outside activity with the same
        // data.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.kredit");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.kredit", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.example/next.html");
        assertEquals("https://h5.example/next.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:cs@example.com");
        assertEquals("mailto:cs@example.com", shadowOf(app).getNextStartedActivity().getDataString());

        click(screen, R.id.webview_back_btn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherAddressGoesToOutsideViewerAndCloses() {
        // The same path as in the first test but without the .html ending, which is the only
        // difference between the two cases.
        CustomWebview screen = open("http://h5.example/daichao2Toyinni/products/kas-kita");
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://h5.example/daichao2Toyinni/products/kas-kita", viewer.getDataString());
        assertTrue(screen.isFinishing());
    }
}
