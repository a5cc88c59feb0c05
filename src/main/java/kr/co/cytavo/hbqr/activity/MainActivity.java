/*
 * Hosts page content in a main WebView and prints pages through a second WebView, reacting to
 * calls that page JavaScript makes on the "Android" bridge. onCreate loads the intent's URL with
 * an isapp=1 query parameter added, then configures both views, cookies and downloads. Printing is
 * a chain of PrintHandler message codes: 10003 shows the loading overlay, 10001 loads the print
 * URL after 500 ms, the print view's onPageFinished posts 10002 after 1 s, and printView hides the
 * overlay with 10004 before it starts the job. Both views share one MainWebViewClient type, which
 * tells them apart by view id and writes the shared cookie and flag fields of the activity.
 */
package kr.co.cytavo.hbqr.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Keep;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import callback.HandlerCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import handler.PrintHandler;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kr.co.cytavo.hbqr.R;
import kr.co.cytavo.hbqr.dialog.QRAlertDialog;

import listener.OnDialogClickListener;

import log.Logger;

import app.android.util.DeviceUtils;

public class MainActivity extends BaseActivity implements HandlerCallback {

    /**
     * These fields are null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * before that call.
     */
    @BindView(R.id.webViewLayout)
    LinearLayout _MainWebViewLayout;

    @BindView(R.id.xwalkview)
    WebView _MainWebView;

    @BindView(R.id.printWebViewLayout)
    LinearLayout _PrintWebViewLayout;

    @BindView(R.id.printWebView)
    WebView _PrintWebView;

    @BindView(R.id.loadingCircularLayout)
    FrameLayout _LoadingLayout;

    /**
     * Set by doPagePrint and cleared by the print view's next onPageFinished, so a single request
     * produces a single print job even if that view finishes further loads.
     */
    private boolean printRequested = false;
    /**
     * Created in onCreate with this activity as its HandlerCallback; the message codes posted to
     * it are the ones switched on in handleMessage.
     */
    private PrintHandler messageHandler;

    /**
     * Stays null until setupCookies runs at the end of onCreate; both branches of
     * MainWebViewClient read it.
     */
    private CookieManager cookieManager = null;
    /**
     * cookieString and hostDomain are overwritten after every finished main-view load. If the URL
     * does not parse, hostDomain keeps its previous value.
     */
    private String cookieString = null;
    private String hostDomain = null;
    /**
     * Holds the Configuration orientation that setPageAttribute reads before it changes the
     * requested orientation.
     */
    private int orientation = 0;
    /**
     * Replaced by the host of the intent URL in onCreate when that URL parses; otherwise this
     * default remains.
     */
    private String initialHost = "calc.edu-publisher.example";

    /**
     * Holds at most one open dialog, because showQrDialogWithList dismisses the previous one
     * before it assigns a new one.
     */
    private QRAlertDialog qrDialog = null;

    /**
     * Handles back and menu itself on the down event and returns true for those keys on other
     * actions, so super never sees them and onBackPressed is not reached through this path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            // BACK BUTTON
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // On the intro page, back closes the activity instead of stepping back through
                // WebView history. The match is exact apart from surrounding whitespace, so any
                // query string makes it fail.
                if (_MainWebView != null && "http://calc.edu-publisher.example/learning/calc_intro.aspx".equals(_MainWebView.getUrl().trim())) {

                    Logger.debug("---- 1");
                    finish();
                } else if (_MainWebView != null && _MainWebView.canGoBack()) {
                    Logger.debug("---- 2");
                    // While the overlay is showing (for example between doPagePrint and
                    // printView), back is swallowed so history does not change under a pending
                    // print.
                    if ( _LoadingLayout.getVisibility() != View.VISIBLE ) {
                        _MainWebView.goBack();
                    }
                    else {
                        Logger.debug( "ignore back event in loading.." );
                    }
                } else {
                    Logger.debug("---- 3");
                    finish();
                }
                // The down event of back is not handed to super, so no default back action runs
                // after the navigation or finish above.
                return false;
            }
            // MENU BUTTON
            else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Because of CLEAR_TOP with SINGLE_TOP, an existing scanner instance in the task
                // receives this intent and the activities above it are closed, rather than a new
                // scanner being stacked.
                Intent navIntent = new Intent(MainActivity.this, QRScannerActivity.class);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(navIntent);

            }
        }
        // Back and menu events of any action end here with true; every other key goes to the
        // default dispatch.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.debug("onBackPressed!!!!!");
    }

    @Override
    public void onCreate(Bundle savedInformation) {
        super.onCreate(savedInformation);

        // The orientation is requested before the layout is inflated: tablets are held in
        // landscape and phones in portrait. setPageAttribute can later change this.
        if(DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);
        // Must run right after setContentView, because every line below uses the bound views.
        ButterKnife.bind(this);

        Logger.info("Current requested orientation: " + getRequestedOrientation());

        messageHandler = new PrintHandler(this);

        Intent intent = getIntent();

        if (intent != null) {
            String url = intent.getStringExtra("url");
            Logger.debug("find question =>" + url.indexOf("?"));
            url = url.indexOf("?") > 0 ? url + "&isapp=1" : url + "?isapp=1";
            Logger.debug("from Intent url :" + url);
            try {
                URL urlObject = new URL(url);
                initialHost = urlObject.getHost();
                Logger.debug("initialScannedHostUrl =>" + initialHost);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The load starts here, before setupWebViews installs the settings, client and
            // JavaScript bridge on this view.
            _MainWebView.loadUrl(url);
        }

        // Both views get identical settings, and each gets its own MainWebViewClient instance.
        setupWebViews(_MainWebView, _PrintWebView);

        // Only the main view exposes the bridge, as window.Android, so print-view pages cannot
        // call it.
        _MainWebView.addJavascriptInterface(new WebAppInterface(), "Android");

        // 다운로드 설정
        _MainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.debug("download");
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.message_download_file), Toast.LENGTH_SHORT).show();
                // The file name comes from the URL, the Content-Disposition and the MIME type
                // together; see enqueueDownload.
                enqueueDownload(url, contentDisposition, mimetype);
            }
        });

        // 터치 이벤트 무시하도록 설정
        _LoadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.debug( "ignore touch event" );
                return true;
            }
        });

        // Must come after the views exist, because third-party cookie acceptance is set per
        // WebView.
        setupCookies();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy!!!!!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("onPause!!!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume!!!!!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("onStop!!!!!");
    }

    // Printing
    @SuppressWarnings("deprecation")
    private void printView(WebView webView) {
        Logger.debug("currentWebPagePrint!!!!!");

        messageHandler.sendEmptyMessage(10004);

        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = null;

        String jobName = getString(R.string.app_name)
                + "_"
                + new SimpleDateFormat("yyMMddHHmmss").format(new Date());

        printAdapter = webView.createPrintDocumentAdapter(jobName);

        try {
            printManager.print("hbqr", printAdapter,
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public class WebAppInterface {

        /**
         * "w" locks landscape, and any other non-null value switches to SENSOR, which follows
         * device rotation and overrides the lock from onCreate. A null value leaves the
         * orientation unchanged but still updates the orientation field.
         */
        @JavascriptInterface
        public void setPageAttribute( final String val ) {

            orientation = getCurrentOrientation();

            Logger.debug("z===" + val);

            if( val != null )
            {
                if ( val.equals("w") )
                {
                    Logger.debug("가로 모드 고정");
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else
                {
                    Logger.debug("그 외");
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }

        @JavascriptInterface
        public void doPagePrint(String url) {
            Logger.debug("doPagePrint =>" + url);

            messageHandler.sendEmptyMessage(10003);

            printRequested = true;
            Message msg = new Message();
            msg.what = 10001;
            msg.obj = url;
            messageHandler.sendMessageDelayed(msg, 500);
        }

        @JavascriptInterface
        public void appClose() {
            Logger.debug("appClose");
            MainActivity.this.finish();
        }

        @JavascriptInterface
        public void pdfDownload(String url) {
            Logger.debug("pdfDownload => " + url);

            _MainWebView.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this,
                                    getResources().getString(R.string.message_download_file), Toast.LENGTH_SHORT).show();
                            enqueuePdfDownload(url);
                        }
                    }, 500);
        }

        @JavascriptInterface
        public void alert( final  String title, final  String message, final  String callbackfunc, final  String buttonactions) {
            Logger.debug("title => " + title);
            Logger.debug("message => " + message);
            Logger.debug("callbackfunc => " + callbackfunc);
            Logger.debug("buttonactions => " + buttonactions);

            _MainWebView.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            showQrDialogWithList(message, callbackfunc, buttonactions, new OnDialogClickListener() {
                                @Override
                                public void onClick(String callbackfunc, String action) {
                                    // The chosen action is serialised by Gson into a JavaScript
                                    // string literal, so callbackfunc "onChoose" with action yes
                                    // runs onChoose("yes") in the main page.
                                    _MainWebView.evaluateJavascript(callbackfunc + "(" + new Gson().toJson(action) + ")", null);
                                }
                            });
                        }
                    }, 500);

        }
    }

    /**
     * Dispatch point for PrintHandler codes: 10001 loads the print URL from msg.obj, 10002 prints,
     * and 10003/10004 show or hide the overlay. Any other code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 10001:
                String url = (String) msg.obj;
                _PrintWebView.loadUrl(url);
                break;
            case 10002:
                printView(_PrintWebView);
                break;
            case 10003:
                _LoadingLayout.setVisibility(View.VISIBLE);
                break;
            case 10004:
                _LoadingLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * One client type for both views; the view id decides whether a finished load belongs to
     * printing or to cookie bookkeeping.
     */
    class MainWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("onLoadFinished: " + url);

            if (view.getId() == R.id.printWebView) {
                if (printRequested) {
                    printRequested = false;
                    // Waits 1 s after the print page reports finished before message 10002 creates
                    // the print job.
                    messageHandler.sendEmptyMessageDelayed(10002, 1000);
                } else {
                    Logger.debug("이미 호출했음.");
                }
            } else {
                // For main-view loads, the cookies for url are copied, one by one, to the bare
                // host as key. This happens only when the cookie string is longer than the host
                // name.
                String savedCookie = cookieManager.getCookie(url);

                Logger.debug("cookie =>" + url + " | " + savedCookie);

                cookieString = savedCookie;

                try {
                    URL urlObject = new URL(url);
                    hostDomain = urlObject.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                Logger.debug("hostDomain =>"  + hostDomain +" | " + cookieString);

                if (cookieString != null && hostDomain != null && cookieString.length() > hostDomain.length()) {
                    // Splitting on spaces keeps each trailing semicolon, so "a=1; b=2" is stored
                    // as "a=1;" and "b=2".
                    String[] splitCookie = cookieString.split(" ");
                    for ( String s : splitCookie ) {
                        Logger.debug("splitCookie =>" + s);
                        if ( hostDomain != null ) {
                            Logger.debug(hostDomain + " => " + s);
                            cookieManager.setCookie(hostDomain, s);
                        }
                        else {
                            Logger.debug(url + " => " + s);
                            cookieManager.setCookie(url, s);
                        }
                    }
                    // Writes the copied cookies to persistent storage now instead of waiting for
                    // the manager's own sync.
                    cookieManager.flush();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("onLoadStarted: " + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Network error occurred on the WebView
            if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                String errorMessage = getResources().getString(R.string.error_device_offline);
                showErrorMessage(errorMessage);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.debug("url =>" + url);

            //remove the weird /?&isapp=1
            String requestUrl = isAllowedHostUrl(url) ? url : url.replace("/?&isapp=1","");
            if (isAllowedHostUrl(url)) {
                String savedCookie = cookieManager.getCookie(url);
                Logger.debug("cookie =>" + url + " ===> " + savedCookie);
                if (savedCookie != null) {
                    // This is a substring test, so any existing cookie text containing isapp=1
                    // counts as present and is not set again.
                    if (!savedCookie.contains("isapp=1")) {
                        cookieManager.setCookie(url, "isapp=1");
                    }
                } else {
                    cookieManager.setCookie(url, "isapp=1");
                }
            }

            Logger.debug("requestUrl =>" + requestUrl);

            if (url != null && url.startsWith("intent://")) {
                Logger.debug(" shouldOverrideUrlLoading => 2");
                Logger.debug(" intent scheme =>" + url);
                try {
                    // The parsed intent gets the browsable category and loses its component and
                    // selector, so only activities that accept browsable intents can resolve it.
                    Intent externalIntent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    externalIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    externalIntent.setComponent(null);
                    externalIntent.setSelector(null);
                    externalIntent.putExtra("intentCaller", "hbqr ");
                    Intent existPackage = getPackageManager()
                            .getLaunchIntentForPackage(externalIntent.getPackage());
                    Logger.debug("intent.getPackage() =>" + externalIntent.getPackage());
                    Logger.debug("existPackage =>" + existPackage);
                    // If the target package has a launch intent, it is opened and this activity
                    // finishes. Otherwise the store details page for that package opens. A parse
                    // or start failure returns false.
                    if (existPackage != null) {
                        startActivity(externalIntent);
                        finish();
                    } else {
                        Intent marketIntent = new Intent(
                                Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id="
                                + externalIntent.getPackage()));
                        startActivity(marketIntent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } else if (url != null && url.startsWith("market://")) {
                Logger.debug(" shouldOverrideUrlLoading => 3");
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return false;
                }

            } else if (!isAllowedHostUrl(url) && !url.contains("https://note.edu-publisher.example")) {

                Logger.debug("move to Internet APP =>" + requestUrl);

                Uri uri = Uri.parse(requestUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();

                return false;
            } else {
                // Allowed hosts and the note address load inside the WebView.
                Logger.debug(" shouldOverrideUrlLoading => 4");
                return false;
            }
            return true;
        }
    }

    /**
     * Returns Configuration.orientation unchanged; every value other than portrait, including
     * undefined, is logged as landscape.
     */
    private int getCurrentOrientation() {
        Logger.debug("getCurrentOrientation!!!!!");
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        Logger.debug("orientation -->" + orientation);
        if ( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            Logger.debug("PORTRAIT!!!!!!!!");
        }
        else
        {
            Logger.debug("LANDSCAPE!!!!!!!");
        }
        return orientation;
    }

    /**
     * isAllowedHostUrl accepts these hosts exactly and any subdomain of them.
     */
    private static final String[] ALLOW_HOST = {"calc.edu-publisher.example",
                                                "math-plus.edu-publisher.example",
                                                "math.edu-publisher.example"};

    private String getFileNameFromUrl(String downloadUrl) {
        // URL에서 파일 이름 추출 시도
        Uri uri = Uri.parse(downloadUrl);
        String fileName = uri.getLastPathSegment();

        // 파라미터가 포함되었거나 파일 이름을 추출할 수 없는 경우 대안 방법 사용
        if (fileName == null || fileName.isEmpty()  || fileName.contains("?")  || fileName.contains("=")) {
            fileName = URLUtil.guessFileName(downloadUrl, null, null);
        }

        // 가능한 파일 이름이 없는 경우 기본 파일 이름을 사용
        if (fileName == null || fileName.isEmpty()) {
            fileName = "downloaded_file.pdf"; // 기본 파일명 설정
        }

        return fileName;
    }

    /**
     * The leading dot in the suffix test means host "a.b.c" matches entry "b.c", but "ab.c" does
     * not. Comparison is case-insensitive, and URLs with no host return false.
     */
    private boolean isAllowedHostUrl( String s ) {
        String host = Uri.parse(s).getHost();
        if ( host == null ) return false;
        host = host.toLowerCase();
        for (String checkHost : Arrays.asList(ALLOW_HOST)) {
            if ( host.equals(checkHost) || host.endsWith("." + checkHost) ) return true;
        }

        return false;
    }

    /**
     * Nulls the reference after dismissing, so a repeated call does nothing.
     */
    private void dismissQrDialog() {
        if (qrDialog != null) {
            qrDialog.dismiss();
            qrDialog = null;
        }
    }

    private void setupCookies() {
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptThirdPartyCookies(_MainWebView,true);
        cookieManager.setAcceptThirdPartyCookies(_PrintWebView,true);

        cookieManager.setCookie("http://", "cookie=edupublisher");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebViews(WebView... webViews) {

        Logger.debug("settingUpWebView!!!!!");
        for (WebView webView : webViews) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            String mainAgent = webView.getSettings().getUserAgentString();
            // The suffix is appended without a leading space, directly after the default agent
            // string.
            mainAgent += "EduPublisher(edu-publisher.example) Android MobileApp hbqr/0.0.1";  // user agent check
            webView.getSettings().setUserAgentString(mainAgent);
            webView.setWebViewClient(new MainWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            String databasePath = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDatabasePath(databasePath);
            webView.getSettings().setDomStorageEnabled(true);

            // With multiple-window support off, requests to open a new window are not given a
            // separate WebView.
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(false);
        }
    }

    /**
     * Closes any open dialog first, then parses buttonActionsJson into a List<ButtonAction> using
     * a TypeToken, because the element type is erased at runtime.
     */
    private void showQrDialogWithList(String message, String callbackfunc, String buttonActionsJson, OnDialogClickListener onDialogClickListener) {
        dismissQrDialog(); // 기존 다이얼로그 닫기
        Type type = new TypeToken<List<ButtonAction>>() {}.getType();
        List<ButtonAction> buttonActions = new Gson().fromJson(buttonActionsJson, type);
        qrDialog = new QRAlertDialog(MainActivity.this, message, callbackfunc, buttonActions, onDialogClickListener);
        qrDialog.show();
    }

    /**
     * DownloadManager.Request accepts only http and https URIs. For any other URI this returns
     * null, and both callers then skip the download.
     */
    private DownloadManager.Request newDownloadRequest(String fileUrl) {
        try {
            return new DownloadManager.Request(Uri.parse(fileUrl));
        } catch (IllegalArgumentException e) { // http/https 주소만 받는다
            Logger.error("download url : " + e.getMessage());
            return null;
        }
    }

    /**
     * Saves into the public Downloads directory under the URL-derived name, with a notification
     * shown while running and after completion.
     */
    private void enqueuePdfDownload(String fileUrl) {
        String saveFileName = getFileNameFromUrl(fileUrl);
        Logger.error("saveFileName : " + saveFileName);
        DownloadManager.Request request = newDownloadRequest(fileUrl);
        if (request == null) return;
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveFileName);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    /**
     * Same steps as enqueuePdfDownload, except the name comes from URLUtil.guessFileName using the
     * server's Content-Disposition and MIME type.
     */
    private void enqueueDownload(String fileUrl, String contentDisposition, String mimeType) {
        DownloadManager.Request request = newDownloadRequest(fileUrl);
        if (request == null) return;
        String fileName = URLUtil.guessFileName(fileUrl, contentDisposition, mimeType);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    /**
     * Logs the URL, shows the toast and enqueues the download, the same way the listener set in
     * onCreate does.
     */
    DownloadListener downloadListener = new DownloadListener()  {
        @Override
        public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
            Logger.debug("download : " + url);
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.message_download_file), Toast.LENGTH_SHORT).show();
            enqueueDownload(url, contentDisposition, mimetype);
        }
    };

}
