/*
 * Exercises MainActivity under Robolectric against a local SamplecoServer: the first load, back
 * handling, restoring a session's last page, the server's reset order, and the hand-off to
 * Main2Activity and back. setUp starts the server on a free port, points the static BASE_URL at it
 * and takes the activity through create, start and resume; tearDown stops the server. The page is
 * driven by calling the WebView client's callbacks by hand, and results are read off the shadow
 * WebView, mostly as its last loaded URL. pushed builds the javascript: string expected whenever
 * the app moves the page to a URL.
 */
package com.telvirel.xuniting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import example.sampleco.SamplecoServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SamplecoServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = new SamplecoServer(0);
        MainActivity.BASE_URL = server.url();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_main_webviewx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private static String pushed(String url) {
        return "javascript:window.history.pushState({}, '', '" + url + "');go_by_url(true);";
    }

    @Test
    public void launchLoadsTheSiteWithBridgeUserAgentLogoAndAd() {
        // Launch must load the site root, add the "Android" bridge, end the user agent with the
        // marker, show the logo and hand the AdView a request.
        assertEquals(MainActivity.BASE_URL, web().getLastLoadedUrl());
        assertTrue(web().getJavascriptInterface("Android") instanceof MainActivity.JavaScriptBridge);
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" Sampleco_native_webview "));
        ImageView logo = activity.findViewById(R.id.imageView);
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);
    }

    @Test
    public void backGoesBackThenASecondPressWithin500msLeaves() {
        // The first press with history goes back in the WebView; a press straight after moves the
        // task back instead, with no further goBack.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // After 500 ms the presses no longer count as a pair, so the next press goes back again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertEquals(2, web().getGoBackInvocations());
    }

    @Test
    public void firstPageRestoresTheSessionsLastPage() throws Exception {
        // A real GET with session s1 makes the server record shop/cart as that session's last
        // page.
        HttpURLConnection visit = (HttpURLConnection) new URL(MainActivity.BASE_URL + "shop/cart").openConnection();
        visit.setRequestProperty("Cookie", "session_id=s1");
        assertEquals(200, visit.getResponseCode());
        // The WebView's cookie store gets the same session, so the app can ask the server for s1's
        // last page.
        CookieManager.getInstance().setCookie(MainActivity.BASE_URL, "session_id=s1");

        WebViewClient client = web().getWebViewClient();
        // Finishing the first page should post action=sess and move the page to the reply, so
        // "shop/cart" becomes pushed(BASE_URL + "shop/cart").
        client.onPageFinished(webView, MainActivity.BASE_URL);
        assertEquals(pushed(MainActivity.BASE_URL + "shop/cart"), web().getLastLoadedUrl());
        assertFalse(ShadowToast.getTextOfLatestToast().contains("s1"));
    }

    @Test
    public void firstPageWithoutSessionGoesHome() {
        // No cookie means an empty session, for which the server replies "", so the page goes to
        // the root.
        CookieManager.getInstance().removeAllCookies(null);
        web().getWebViewClient().onPageFinished(webView, MainActivity.BASE_URL);
        assertEquals(pushed(MainActivity.BASE_URL), web().getLastLoadedUrl());
    }

    @Test
    public void resetOrderShowsTheAlertAndItsOkClearsAndGoesHome() {
        WebViewClient client = web().getWebViewClient();
        client.onPageFinished(webView, MainActivity.BASE_URL);
        // Loading .../js/true.png?t1 should post rescache with token t1; the first time a session
        // and token meet, the server answers "0|1|Reset|...", which opens this alert.
        client.onLoadResource(webView, "https://sampleco.example/js/true.png?t1");

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Reset", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("The site has reset this device"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work that OK posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(web().wasClearCacheCalled());
        assertTrue(web().wasClearHistoryCalled());
        assertEquals(MainActivity.BASE_URL, web().getLastLoadedUrl());

        // The same token again gets "0|0", so no new dialog appears.
        client.onLoadResource(webView, "https://sampleco.example/js/true.png?t1");
        assertSame(alert, ShadowAlertDialog.getLatestDialog());

        server.stop();
        // With the server down the POST fails and ServerApi gives "", which must not open a
        // dialog.
        client.onLoadResource(webView, "https://sampleco.example/js/true.png?t2");
        assertSame(alert, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void resetOrderWithoutTitleOrMessageStillResets() throws Exception {
        // A bare server answers "0|1" to everything: a reset order with no title or message
        // fields.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("0|1".getBytes());
            exchange.close();
        });
        bare.start();
        // Repointing BASE_URL mid-test works because ServerApi reads it on each POST.
        MainActivity.BASE_URL = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
        web().getWebViewClient().onLoadResource(webView, "https://sampleco.example/js/true.png?t3");
        bare.stop(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(web().wasClearCacheCalled());
        assertEquals(MainActivity.BASE_URL, web().getLastLoadedUrl());
    }

    @Test
    public void linkOpensTheSecondScreenWhichHandsTheNextPageBack() {
        // The activity manager is made to report MainActivity on top of the running task before a
        // link is followed.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        String link = MainActivity.BASE_URL + "blog/post";
        // A site link is taken over (true) and opens Main2Activity with the link in the "url2"
        // extra.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("url2"));

        Main2Activity second = Robolectric.buildActivity(Main2Activity.class, started).create().get();
        WebView secondView = second.secondWebView;
        assertEquals(link, shadowOf(secondView).getLastLoadedUrl());
        WebViewClient secondClient = shadowOf(secondView).getWebViewClient();
        // An off-site URL is left to the second WebView, which stays open.
        assertFalse(secondClient.shouldOverrideUrlLoading(secondView, "https://elsewhere.example/page"));
        assertFalse(second.isFinishing());

        // An on-site URL goes to AppGlobals.nextUrl and closes the second screen; the pause and
        // resume then load it in the main WebView as a pushed URL.
        assertTrue(secondClient.shouldOverrideUrlLoading(secondView, MainActivity.BASE_URL + "shop/cart"));
        assertTrue(second.isFinishing());
        controller.pause().resume();
        assertEquals(pushed(MainActivity.BASE_URL + "shop/cart"), web().getLastLoadedUrl());

        // A second screen returning through a hybridauth path sets reloadLoginInfo instead, and
        // the next resume asks the page for the login info.
        Main2Activity login = Robolectric.buildActivity(Main2Activity.class, started).create().get();
        shadowOf(login.secondWebView).getWebViewClient()
                .shouldOverrideUrlLoading(login.secondWebView, MainActivity.BASE_URL + "hybridauth/endpoint?done=1");
        controller.pause().resume();
        assertEquals("javascript:get_hybridauth_login_info();", web().getLastLoadedUrl());
    }
}
