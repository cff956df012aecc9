/*
 * An activity that shows web content in a WebView and routes links. App URIs and dial, SMS, mail,
 * map, store and video links go to other apps, while web pages load in place. onCreate configures
 * the view, installs UrlWebViewClient and PermissionChromeClient, and loads a page from the asset
 * folder, from saved state or from a string resource. UrlWebViewClient keeps lastUrl so that a
 * later about:blank navigation can be replayed. Location prompts from pages go through runtime
 * permission request code 1, and geoCallback and geoOrigin hold the pending answer until
 * onRequestPermissionsResult.
 */
package com.fentanex.black.wallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fentanex.black.wallpapers.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;

public class Website645958 extends AndromoActivity {
    /**
     * Requested together, and a page gets location access only when both are granted.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * -1 means not yet set; onCreate fills it from SetIdProvider only in that case.
     */
    int parentIndex = -1;

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private int pendingCode = -1;
    /**
     * While false, sms and smsto links open through launchIntentForUri and the external-link
     * branch of handleUrl is skipped.
     */
    private boolean externalLinks = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Held only while a permission request or rationale dialog is pending, then cleared once
     * onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    // Calls a WebView lifecycle method by name, ignoring it when unavailable
    private void invokeWebViewMethod(String name) {
        if (webView == null)
            return;

        try {
            // Looked up by name at run time; a missing method, or one that throws, is ignored, so
            // the pause or resume step simply does nothing.
            WebView.class.getMethod(name).invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    // Tells whether a file URL has no ".." segment that would leave its asset folder
    private static boolean isInsideAssetFolder(String url) {
        // getPathSegments returns decoded segments, so a segment written as a%2F..%2Fb arrives as
        // a/../b; splitting on both slash kinds catches that ".." too.
        for (String segment : Uri.parse(url).getPathSegments()) {
            for (String part : segment.split("[/\\\\]")) {
                if ("..".equals(part))
                    return false;
            }
        }
        return true;
    }

    protected boolean isDetailActivity() { return false; }

    protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes); }

    protected final void startRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
    }

    protected boolean isToolbarEnabled() { return true; }

    protected boolean getHandleCustomWindowColor() { return false; }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    protected void onStart() {
        super.onStart();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        refreshMenuItem = menu.findItem(R.id.refresh);
        // The page may have started loading before the menu existed, when onPageStarted had no
        // item to animate.
        if (pageLoading)
            startRefreshAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    protected void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected String getActivityTypeForAnalytics() { return "Website"; }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website645958_activity_title);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null)
                webView.reload();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private final class PermissionChromeClient extends WebChromeClient {
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Allows twice the estimate: an estimated 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            String message;
            // With geolocationEnabled false, every prompt is denied without asking.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Website645958.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website645958.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    callback.invoke(origin, true, false);
                else {
                    Website645958.this.geoCallback = callback;
                    Website645958.this.geoOrigin = origin;

                    boolean fineRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            Website645958.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean coarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            Website645958.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // With no rationale to show, the system request goes out directly and its
                    // answer arrives in onRequestPermissionsResult.
                    if (!fineRationale && !coarseRationale) {
                        ActivityCompat.requestPermissions(Website645958.this, locationPermissions, 1);
                        return;
                    }

                    message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                                // Positive asks the system again and leaves the callback pending;
                                // negative answers the page with a denial.
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website645958.this,
                                            locationPermissions, 1);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                            }
                        }
                    };

                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog also counts as a denial, so the page still
                            // gets an answer.
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website645958.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, retryListener)
                            .setNegativeButton(android.R.string.cancel, retryListener);
                    builder.setOnCancelListener(cancelListener);

                    builder.create().show();
                }
            } else
                callback.invoke(origin, false, false);
        }
    }

    private final class UrlWebViewClient extends WebViewClient {
        /**
         * The last URL this client handled or let load; about:blank navigations replay it.
         */
        String lastUrl = "";

        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent i = DeviceCapabilities.createIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean launchAction(String action, Uri uri, int errorStringId) {
            lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                // An id of 0 suppresses the toast.
                if (errorStringId != 0) {
                    Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return handleUrl(webView, webResourceRequest.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is swallowed: nothing loads, and it is still recorded as
            // lastUrl.
            if (url != null && !url.equals(""))
                return handleUrl(webView, Uri.parse(url));

            lastUrl = url;
            return true;
        }

        /**
         * Returns true when the link was dealt with here and the WebView must not load it, false
         * to let the WebView load it. Checks run in order and the first match wins. Launch results
         * are ignored, and true comes back even when a toast reports failure.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            Uri fallbackUri = null;
            String scheme = uri.getScheme();
            String url = uri.toString();

            boolean canHandle = UriInspector.isAppUri(uri);
            if (canHandle) {
                if (!DeviceCapabilities.handleAppUri(Website645958.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriInspector.describe(uri)), Toast.LENGTH_SHORT).show();

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                launchAction(Intent.ACTION_DIAL, UriRewriter.rewrite(UriInspector.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            // With externalLinks on, sms links skip this and reach the external branch below.
            if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(UriRewriter.rewrite(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            if (externalLinks) {
                try {
                    // Web pages still load in place; any other URI is converted with
                    // UriRewriter.toExternalUri and opened outside.
                    if (UriInspector.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    fallbackUri = UriRewriter.toExternalUri(uri);
                    String fallbackUrl = fallbackUri.toString();
                    try {
                        DeviceCapabilities.openUrl(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = fallbackUrl;
                    return true;
                } catch (Exception ignored) {
                }

                // Reached when conversion or opening threw; a fallback built before the failure is
                // reported and becomes lastUrl.
                if (UriInspector.isWebUri(uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriInspector.shorten(UriInspector.describe(uri))), Toast.LENGTH_SHORT).show();
                else if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriInspector.describe(fallbackUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = fallbackUri.toString();
                    return true;
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriInspector.describe(uri)), Toast.LENGTH_SHORT).show();

                lastUrl = url;
                return true;
            }

            // This asset folder loads in the view directly.
            if ("file:///android_asset/webkit/".equals(url))
                return false;

            // about:blank is not loaded; lastUrl is replayed instead. If lastUrl was tel:123 it
            // goes through handleUrl again and opens the dialer, while an ordinary page URL is
            // reloaded in the view.
            if ("about:blank".equalsIgnoreCase(url)) {
                uri = Uri.parse(lastUrl);
                if (uri != null) {
                    scheme = uri.getScheme();
                    canHandle = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) ||
                            "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) || "smsto".equals(scheme);
                } else
                    canHandle = false;

                if (canHandle) {
                    handleUrl(view, uri);

                    return true;
                }

                view.loadUrl(lastUrl);
                return true;
            }

            lastUrl = url;
            return false;
        }

        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Recorded so a menu created later still shows the spinner.
            pageLoading = true;
            startRefreshAnimation();
        }

        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) { return super.shouldInterceptRequest(webView, url); }

        public final void onLoadResource(WebView webView, String url) {
        }

        public final void onPageFinished(WebView webView, String url) {
            pageLoading = false;
            if (refreshMenuItem != null)
                android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);

            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
        }

        public final void onReceivedError(WebView webView, int errorCode, final String description, final String failingUrl) { }
    }

    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");

        // Cookie syncing runs only while the activity is in the foreground, stopped here and
        // restarted in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled here, and only while a callback is waiting;
        // other results go to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean granted = true;
            // Access counts as granted only if every result is PERMISSION_GRANTED. An empty
            // array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else
                granted = false;
            geoCallback.invoke(geoOrigin, granted, false);
            // Cleared once answered, so the next prompt starts fresh.
            geoCallback = null;
            geoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String navPage = "";
        if (parentIndex == -1)
            parentIndex = SetIdProvider.getSetId(this);
        setToolbarTitle(R.string.Website645958_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished, which fail without it.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PermissionChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own databases folder.
        webView.getSettings().setDatabasePath("/data/data/"+ getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP subresources in compatibility mode, and lets this view
            // accept third-party cookies.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // A download is handed to an app for its MIME type; if none is found, the URL goes
                // to DeviceCapabilities.openUrl.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    DeviceCapabilities.openUrl(webView.getContext(), url);
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null)
            navPage = intent.getStringExtra("com.fentanex.black.wallpapers.NAVIGATION_PAGE");

        if ((navPage != null) && !navPage.equals("")
                && isInsideAssetFolder("file:///android_asset/Website645958" + navPage))
            webView.loadUrl("file:///android_asset/Website645958"+ navPage);

        else if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);

        else
            webView.loadUrl(getString(R.string.Website645958_webview_content));

        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so the page history survives recreation of the
        // activity.
        webView.saveState(outState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the WebView history first and leaves the activity only when there is nothing
        // left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content banner that onCreate loads.
        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
}
