/*
 * Tests SpecialWebViewActivity with Robolectric's WebView shadow, which renders nothing. The test
 * therefore plays the renderer, calling the WebViewClient and WebChromeClient callbacks itself and
 * the myzd JavaScript interface methods directly. WebAddress.defaultUrl is static state read by
 * the activity: null makes it load the bundled error page, and a stored address makes it load that
 * address. The refresh flow asks the local backend at SystemConfig.BASE_URL for an address, stores
 * it, finishes and starts a new instance. The tests follow that through the next started intent.
 */
package com.brivolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivolin.app.common.WebAddress;
import com.brivolin.app.config.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SpecialWebViewActivityTest {

    /**
     * Asset page the activity opens when no address is stored.
     */
    private static final String ERROR_PAGE = "file:///android_asset/test.html";
    private static final String PAGE = "http://services.example/page/index.html";

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Cleared because the field is static and would otherwise carry a previous test's address
        // into this one.
        WebAddress.defaultUrl = null;
    }

    private SpecialWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(SpecialWebViewActivity.class, intent).setup().get();
    }

    private SpecialWebViewActivity openWithPage() {
        // Stores the address through the app's own setter, so the activity built next loads PAGE
        // instead of the error page.
        new WebAddress().setDefaultUrl(PAGE);
        return open(new Intent(app, SpecialWebViewActivity.class));
    }

    private static WebView web(SpecialWebViewActivity a) {
        return a.findViewById(R.id.webView);
    }

    // the renderer tells the WebViewClient when the last loaded page starts
    private static WebView started(WebView web) {
        // Robolectric never fires this callback itself, so tests call it after each load whose
        // start the activity must see.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        return web;
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream;
        // an empty stream has no token and gives "".
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails with the pattern as message if nothing matches; otherwise returns the first
        // capture group of the first match.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    // the renderer's WebView asks its WebViewClient before following a link
    private static boolean follow(WebView web, String url) {
        // Every method called on the proxy returns Uri.parse(url), which is the answer getUrl
        // needs.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text, or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void errorPageRefreshFetchesAddressAndReopensOnServedPage() throws Exception {
        Intent intent = new Intent(app, SpecialWebViewActivity.class);
        // The activity must resolve from the manifest, since the flow below starts it again by
        // intent.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        SpecialWebViewActivity first = open(intent);
        WebView web = web(first);
        // With no stored address the error page loads; its button calls myzd.refreshView(), which
        // the next line does directly.
        assertEquals(ERROR_PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(read(first.getAssets().open("test.html")).contains("onclick=\"myzd.refreshView()\""));

        ((SpecialWebViewActivity) shadowOf(started(web)).getJavascriptInterface("myzd")).refreshView();
        // The activity finishes once the fetched address is stored and a new instance has been
        // started.
        Backend.idleUntil(first::isFinishing);
        // The test expects the reply to also leave BASE_URL on the https services host.
        assertTrue(SystemConfig.BASE_URL.startsWith("https://services.example/"));
        assertEquals(PAGE, new WebAddress().getDefaultUrl());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SpecialWebViewActivity.class.getName(), again.getComponent().getClassName());

        SpecialWebViewActivity second = open(again);
        web = web(second);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertEquals(PAGE, loaded);
        // The page is read over HTTP from the local backend, so the title and the tel link come
        // from the served HTML.
        String html = read(new URL(loaded).openStream());
        // Progress 100 followed by the title: the header shows the page title, and the back/close
        // bar stays hidden on the start page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, find("<title>(.*?)</title>", html));
        assertEquals("名医助手服务", ((TextView) second.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.function_btn).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, the tel: link is consumed (true) and a VIEW intent for the
        // number starts.
        assertTrue(follow(web, find("href=\"(tel:[^\"]+)\"", html)));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void refreshWithoutNetworkOrAnswerKeepsErrorPage() {
        SpecialWebViewActivity first = open(new Intent(app, SpecialWebViewActivity.class));
        started(web(first));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the network can be restored for the second half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, refreshView must do nothing, so the activity keeps running.
        shadowOf(cm).setActiveNetworkInfo(null);
        first.refreshView();
        Backend.idleFor(0);
        assertFalse(first.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        String given = SystemConfig.BASE_URL;
        // A path that returns no address. It is restored in finally because BASE_URL is static and
        // other tests read it.
        SystemConfig.BASE_URL = "https://services.example/no-such-path";
        try {
            first.refreshView();
            Backend.idleUntil(first::isFinishing);
        } finally {
            SystemConfig.BASE_URL = given;
        }
        // A failed fetch stores nothing but still restarts the activity, and the new instance
        // falls back to the error page.
        assertNull(new WebAddress().getDefaultUrl());
        SpecialWebViewActivity second = open(shadowOf(app).getNextStartedActivity());
        assertEquals(ERROR_PAGE, shadowOf(web(second)).getLastLoadedUrl());
    }

    @Test
    public void barShowsInsidePagesBackAndCloseNavigateAndJsCallsWork() {
        SpecialWebViewActivity a = openWithPage();
        WebView web = web(a);
        View bar = a.findViewById(R.id.function_btn);
        // A second page that can go back counts as an inner page, so the title callback makes the
        // back/close bar visible.
        web.loadUrl("http://services.example/page/other.html");
        started(web);
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "其他");
        assertEquals(View.VISIBLE, bar.getVisibility());

        a.findViewById(R.id.tv_back).performClick();
        // Back steps once through the WebView history; close loads PAGE again.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        a.findViewById(R.id.tv_close).performClick();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // History is cleared only after a delay posted on the main looper: it is still intact
        // right after close and cleared once one second of looper time has passed.
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // Bridge methods post their UI changes, hence the idle before the bar is seen to hide on
        // "/".
        a.setPageUrl("/");
        Backend.idleFor(0);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // testGetString shows a toast that ends with its argument, here x.
        a.testGetString("x");
        assertEquals("你好JSx", ShadowToast.getTextOfLatestToast());

        // a page of another site, or plain scripts in a secure page, can't reach myzd
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // After moving to another origin, bridge calls must have no effect: the latest toast is
        // still the x one and refreshView does not finish.
        web.loadUrl("https://other.example/page.html");
        started(web);
        a.testGetString("y");
        a.refreshView();
        Backend.idleFor(0);
        assertEquals("你好JSx", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void telLinkWithoutPermissionAsksForIt() {
        SpecialWebViewActivity a = openWithPage();
        // Without CALL_PHONE the link is still consumed, but a permission request with code 1 is
        // made instead of dialing.
        assertTrue(follow(web(a), "tel://4001234567"));
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Robolectric records the request as a started activity with this action, and no dial
        // intent follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payLinksStartTheirAppsOtherLinksLoadInPlace() {
        SpecialWebViewActivity a = openWithPage();
        WebView web = web(a);
        // Ordinary http and https links return false, so the WebView loads them itself and no
        // activity starts.
        assertFalse(follow(web, "http://services.example/page/other.html"));
        assertFalse(follow(web, "https://hotel.example/telemedicine/1"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Pay-scheme links open as browsable VIEW intents; the alipays one also carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(follow(web, "weixin://wap/pay?prepayid=1"));
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertTrue(wx.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("weixin://wap/pay?prepayid=1", wx.getDataString());

        assertTrue(follow(web, "alipays://platformapi/startApp?appId=1"));
        Intent ali = shadowOf(app).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?appId=1", ali.getDataString());
        assertTrue((ali.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // no app installed for the link: the failure is reported, the screen stays
        shadowOf(app).checkActivities(true);
        assertTrue(follow(web, "weixin://wap/pay?prepayid=2"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.startsWith("weixin error"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void moreMenuReloadsAndShareErrorShowsAsToast() {
        SpecialWebViewActivity a = openWithPage();
        // button10 opens the operations menu dialog.
        a.findViewById(R.id.button10).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof CustomOperateDialog && menu.isShowing());
        View content = menu.getWindow().getDecorView();
        assertNotNull(withText(content, "分享到朋友圈"));
        // The refresh item reloads the WebView exactly once and closes the menu.
        withText(content, "刷新").performClick();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        assertFalse(menu.isShowing());

        a.findViewById(R.id.button10).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享到微信").performClick();
        Backend.idleFor(0);
        // The share failure is reported asynchronously as a toast, hence the idle before reading
        // it.
        assertEquals("失败：没有安装应用", ShadowToast.getTextOfLatestToast());
    }
}
