/*
 * Checks the in-app website screen: which asset page it loads from its start intent, and how its
 * WebViewClient sorts links between loading in place, other apps, in-app screens and toasts. It
 * also covers refresh, back, geolocation and downloads. start caches the activity, its WebView and
 * the client recorded on that WebView. follow then asserts the app handles a link itself rather
 * than loading it, and returns the activity started, or null.
 */
package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

    /**
     * Base of the shipped pages in the app's assets; every loaded page is expected under it.
     */
    private static final String PAGES = "file:///android_asset/Website645958";

    private Website645958 website;
    private WebView webView;
    private WebViewClient client;

    /**
     * Must run after the activity is set up, since the client read here is the one the activity
     * installed.
     */
    private void start(Website645958 activity) {
        website = activity;
        webView = website.findViewById(R.id.webView1);
        client = shadowOf(webView).getWebViewClient();
    }

    private Intent follow(String url) {
        // true means the client took the link instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        // This is null when the link started nothing.
        return shadowOf(website).getNextStartedActivity();
    }

    @Test
    public void launcherLoadsTheShippedPageWithTitleUpArrowAndBanner() {
        start(AppTestSupport.launch(Website645958.class).get());
        assertEquals(PAGES + "/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Website", website.getSupportActionBar().getTitle());
        // Bit test on the display options: the up arrow is enabled.
        assertTrue((website.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // One child: the banner the helper placed in the ad slot.
        assertEquals(1, ((LinearLayout) website.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void navigationPageLoadsUnderTheAssetFolderUnlessItClimbsOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Website645958.class);
        // The page comes from the intent extra, as a path under the asset folder.
        start(Robolectric.buildActivity(Website645958.class,
                new Intent(intent).putExtra("com.fentanex.black.wallpapers.NAVIGATION_PAGE", "/page2.html")).setup().get());
        assertEquals(PAGES + "/page2.html", shadowOf(webView).getLastLoadedUrl());

        start(Robolectric.buildActivity(Website645958.class,
                new Intent(intent).putExtra("com.fentanex.black.wallpapers.NAVIGATION_PAGE", "/a%2F..%2F..%2Fsecret.html")).setup().get());
        assertEquals(PAGES + "/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eachLinkFamilyGoesWhereItBelongs() {
        start(AppTestSupport.launch(Website645958.class).get());

        Intent dial = follow("tel://5551234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertEquals(Intent.ACTION_SENDTO, follow("smsto:5551234").getAction());
        // These schemes pass through unchanged in a VIEW intent.
        for (String link : new String[]{"mailto:info@example.com", "geo:0,0?q=x", "market://details?id=x", "vnd.youtube:x"}) {
            Intent view = follow(link);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        assertEquals(Gallery52503.class.getName(), follow("andromo://Gallery52503").getComponent().getClassName());
        // An unknown screen starts nothing and shows a toast instead.
        assertNull(follow("andromo://NoSuchScreen"));
        assertEquals("Failed to open andromo://NoSuchScreen", ShadowToast.getTextOfLatestToast());

        // Web links load in place, and about:blank replays the last link.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://www.example.com/", shadowOf(webView).getLastLoadedUrl());
        // The replay follows the last link taken, here a tel: link, so about:blank dials again.
        follow("tel:5551234");
        assertEquals(Intent.ACTION_DIAL, follow("about:blank").getAction());
    }

    @Test
    public void aLinkNoAppTakesShowsItsToast() {
        // With activity checks on, no app takes the mail link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start(AppTestSupport.launch(Website645958.class).get());
        // Nothing starts, and the toast names the missing mail app.
        assertNull(follow("mailto:info@example.com"));
        assertEquals("No email app is set up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsProgressWhileThePageLoadsAndBackStepsThroughHistory() {
        start(AppTestSupport.launch(Website645958.class).get());
        // Fetched before the click so its action view can be read while the page loads.
        MenuItem refresh = shadowOf(website).getOptionsMenu().findItem(R.id.refresh);
        assertTrue(shadowOf(website).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        client.onPageStarted(webView, PAGES + "/index.html", null);
        // While loading, the refresh item shows a ProgressBar as its action view; finishing clears
        // it.
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        client.onPageFinished(webView, PAGES + "/index.html");
        assertNull(refresh.getActionView());

        // With history available, BACK steps the WebView back and is consumed.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(website.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void geolocationIsDeniedAndDownloadsGoToAViewer() {
        start(AppTestSupport.launch(Website645958.class).get());
        // Starts as true so the assert fails if the prompt never calls back.
        final boolean[] allowed = {true};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
        assertFalse(allowed[0]);

        // A download opens a viewer for the download's MIME type rather than saving it.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://www.example.com/a.pdf", "", "", "application/pdf", 1);
        Intent viewer = shadowOf(website).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }
}
