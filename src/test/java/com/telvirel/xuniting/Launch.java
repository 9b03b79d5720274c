package com.telvirel.xuniting;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import example.sampleco.SamplecoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the sampleco.example stand-in on 127.0.0.1, MainActivity
 * created, started and resumed, and the first page finished. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Port 0 takes any free port; url() then gives the real one.
        SamplecoServer server = new SamplecoServer(0);
        MainActivity.BASE_URL = server.url();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
            WebView webView = activity.findViewById(R.id.activity_main_webviewx);
            // Before any page finishes this prints BASE_URL.
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            // Finishing the first page asks the server for the session's last page, so this print
            // shows the pushState call.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.BASE_URL);
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
