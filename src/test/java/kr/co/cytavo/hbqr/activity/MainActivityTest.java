/*
 * Drives MainActivity under Robolectric through its WebView, the JavaScript bridge it registers as
 * "Android", the WebViewClient it installs and its key handling. Each test starts the activity
 * with a url extra, then checks what the shadows recorded: loaded URLs, evaluated JavaScript,
 * started intents, dialogs, download requests and orientation. Bridge calls are followed by
 * advancing the main looper's clock, so any work they post runs before the assertions.
 */
package kr.co.cytavo.hbqr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.cytavo.hbqr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;

    private void start(String url) {
        // The page address arrives as the "url" extra. setup runs the activity through create,
        // start and resume, so the WebView has loaded before any check.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url)).setup().get();
        webView = activity.findViewById(R.id.xwalkview);
    }

    private MainActivity.WebAppInterface bridge() {
        // The shadow returns the object added through addJavascriptInterface under the name
        // "Android", the same object page scripts call.
        return (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs everything due by then, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theUrlLoadsWithIsappAppended() {
        start("https://calc.edu-publisher.example/learn");
        // With no query, the flag starts one with '?'. With an existing query, it is appended
        // after '&'.
        assertEquals("https://calc.edu-publisher.example/learn?isapp=1", shadowOf(webView).getLastLoadedUrl());
        start("https://calc.edu-publisher.example/learn?unit=3");
        assertEquals("https://calc.edu-publisher.example/learn?unit=3&isapp=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webViewsKeepFilePagesToThemselvesAndOpenNewWindowsInPlace() {
        start("https://calc.edu-publisher.example/learn");
        for (WebView view : new WebView[] {webView, activity.findViewById(R.id.printWebView)}) {
            // Both the page WebView and the print WebView must refuse file-URL access to other
            // files and to other origins, and must not open extra windows.
            assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
            assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
            assertFalse(view.getSettings().supportMultipleWindows());
        }
    }

    @Test
    public void printWaitsForThePrintPageToFinishLoading() {
        start("https://calc.edu-publisher.example/learn");
        WebView printView = activity.findViewById(R.id.printWebView);
        View loading = activity.findViewById(R.id.loadingCircularLayout);
        bridge().doPagePrint("https://calc.edu-publisher.example/print/unit3");
        // Running the looper first lets any work the bridge posts happen before the checks.
        idleFor(500);
        assertEquals("https://calc.edu-publisher.example/print/unit3", shadowOf(printView).getLastLoadedUrl());
        // The loading circle stays visible while the print page is still loading.
        assertEquals(View.VISIBLE, loading.getVisibility());

        shadowOf(printView).getWebViewClient().onPageFinished(printView, "https://calc.edu-publisher.example/print/unit3");
        // Once onPageFinished arrives, one second of clock time is enough for the circle to be
        // hidden.
        idleFor(1000);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void alertShowsTheButtonsAndATapRunsTheCallback() {
        start("https://calc.edu-publisher.example/learn");
        bridge().alert("title", "first", "cb", "[{\"text\":\"OK\",\"action\":\"ok\"}]");
        idleFor(500);
        Dialog first = ShadowDialog.getLatestDialog();
        // The second button's action is no "x", quotes included, so the test can check how the
        // callback escapes it.
        bridge().alert("title", "다음으로 갈까요?", "onAnswer",
                "[{\"text\":\"예\",\"action\":\"yes\"},{\"text\":\"아니오\",\"action\":\"no \\\"x\\\"\"}]");
        idleFor(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Showing a second alert closes the first, so only the newest one is on screen.
        assertFalse(first.isShowing());
        assertTrue(dialog.isShowing());

        assertEquals("다음으로 갈까요?", ((TextView) dialog.findViewById(R.id.qr_alert_message)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.qr_alert_buttons);
        assertEquals(2, buttons.getChildCount());
        assertEquals("예", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("아니오", ((TextView) buttons.getChildAt(1)).getText().toString());

        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        // Tapping closes the dialog and calls the callback with the action as a JavaScript string
        // literal, so no "x" becomes onAnswer("no \"x\"").
        assertEquals("onAnswer(\"no \\\"x\\\"\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pdfDownloadEnqueuesARequestNamedAfterTheFile() {
        start("https://calc.edu-publisher.example/learn");
        bridge().pdfDownload("https://calc.edu-publisher.example/files/unit3.pdf");
        idleFor(500);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("https://calc.edu-publisher.example/files/unit3.pdf", shadowOf(request).getUri().toString());
        // Exactly one request is made for the given URL, saved under the URL's last path segment.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/unit3.pdf"));
    }

    @Test
    public void setPageAttributeWAsksForLandscape() {
        start("https://calc.edu-publisher.example/learn");
        bridge().setPageAttribute("w");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void menuOpensTheScannerAndBackWithNoHistoryClosesAndOtherKeysReachThePage() {
        start("https://calc.edu-publisher.example/learn");
        // The host's WebView measures zero-sized and takes no focus, so its layout stands in for it.
        View page = activity.findViewById(R.id.webViewLayout);
        List<Integer> pageKeys = new ArrayList<>();
        page.setOnKeyListener((view, keyCode, event) -> pageKeys.add(keyCode));
        page.setFocusableInTouchMode(true);
        assertTrue(page.requestFocus());
        // An ordinary key passes through to the focused page view.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A), pageKeys);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Menu opens QRScannerActivity and leaves this screen open.
        assertEquals(QRScannerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back, with no page history in the WebView, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shouldOverrideUrlLoadingKeepsAllowedHostsAndSendsOthersOut() {
        start("https://calc.edu-publisher.example/learn");
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String allowed = "https://unit.math.edu-publisher.example/page";
        // Returning false lets the WebView load this allowed host itself. The isapp=1 cookie is
        // set for the host, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, allowed));
        assertTrue(CookieManager.getInstance().getCookie(allowed).contains("isapp=1"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.notinstalled;end"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.notinstalled", market.getDataString());
        assertFalse(activity.isFinishing());

        // Any other host opens outside the app through ACTION_VIEW, and this screen finishes.
        client.shouldOverrideUrlLoading(webView, "https://other.example.org/x");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example.org/x", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHostLookupErrorShowsTheOfflineMessageAndClosesOnConfirm() {
        start("https://calc.edu-publisher.example/learn");
        // The request proxy answers getUrl with the page's address, true for isForMainFrame, and
        // false for any other method.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse("https://calc.edu-publisher.example/learn") : method.getName().equals("isForMainFrame"));
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
        // A host-lookup failure on the main frame must show the offline message in an AlertDialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_device_offline), shadowOf(dialog).getMessage().toString());
        // Confirming, then running the looper, finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
