package com.telvirel.xuniting;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Second screen: shows a link from the main screen and hands the next page of the site back to it.
 */
public class Main2Activity extends Activity {

    WebView secondWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        secondWebView = new WebView(this);
        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("Main2Activity shouldOverrideUrlLoading URL : " + url);

                // Off-site links keep loading in this screen; only URLs under BASE_URL end it.
                if (!url.startsWith(MainActivity.BASE_URL)) {
                    return false;
                }

                // back from a HybridAuth social login: the main screen asks the page for the login info
                if (Uri.parse(url).getPath().contains("hybridauth")) {
                    AppGlobals.reloadLoginInfo = true;
                } else {
                    AppGlobals.nextUrl = url;
                }
                // Closing returns to MainActivity, whose onResume acts on reloadLoginInfo or
                // nextUrl set just above.
                finish();
                // True keeps this WebView from loading the site page itself.
                return true;
            }
        });
        setContentView(secondWebView);

        // "url2" is the extra MainActivity puts the followed link in.
        String url = getIntent().getStringExtra("url2");
        System.out.println("Main2Activity loadUrl:" + url);
        secondWebView.loadUrl(url);
    }
}
