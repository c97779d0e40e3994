/*
 * Tests the web page module and the links list under Robolectric, where a WebView loads nothing.
 * ShadowWebView records the loaded URL and the reload and goBack calls, and exposes the clients
 * the app installed. Each test therefore calls those clients directly, the way a page would
 * trigger them. openWebPage starts the activity and opens About, whose web view loads PAGE_URL.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.app.pages.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTestBase {

    private static final String PAGE_URL = "https://developer.android.com/about";

    private MainActivity activity;

    private WebView openWebPage() {
        activity = start();
        clickMenu(activity, "About");
        return shown(activity.getWindow().getDecorView(), R.id.web_module_web_view);
    }

    @Test
    public void theWebPageLoadsShowsItsPaneRefreshesAndGoesBackThroughItsHistory() {
        WebView webView = openWebPage();
        ShadowWebView web = shadowOf(webView);
        // The loading pane stays visible from the start of a load until onPageFinished, which the
        // test calls itself.
        View pane = activity.findViewById(R.id.loadingBarIndeterminate);
        assertEquals(PAGE_URL, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, pane.getVisibility());
        web.getWebViewClient().onPageFinished(webView, PAGE_URL);
        assertEquals(View.GONE, pane.getVisibility());

        // Refresh reloads once and shows the pane again. The menu has one more item while the web
        // page is shown than on the links page (6 against 5).
        clickMenu(activity, "Refresh");
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.VISIBLE, pane.getVisibility());
        clickMenu(activity, "Links");
        assertEquals(5, menu(activity).size());
        clickMenu(activity, "About");
        assertEquals(6, menu(activity).size());

        // Back walks the page history while it can go back, and finishes the activity once it
        // cannot.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksThatAreNotWebPagesStartTheirApps() {
        WebView webView = openWebPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The client returns true for links it handles itself: a tel: link starts an activity with
        // that URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertEquals(Uri.parse("tel:+15550100"), shadowActivity.getNextStartedActivity().getData());
        // The intent: link is also taken, yet neither it nor the https link queues a started
        // activity. The https link returns false and is left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;end"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://developer.android.com/guide"));
        assertNull(shadowActivity.getNextStartedActivity());
        // A download is handed on as an ACTION_VIEW intent.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/a.zip", "", "", "application/zip", 1);
        assertEquals(Intent.ACTION_VIEW, shadowActivity.getNextStartedActivity().getAction());
    }

    @Test
    public void aFileInputAsksForTheCameraThenOffersAFileOrTheCamera() {
        WebView webView = openWebPage();
        addCameraApp(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri[][] chosen = {{}};

        // Without the camera permission, the file input first asks for it, and a denial answers
        // the page's callback with null. chosen starts non-null, so the null check proves the
        // callback ran.
        chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(chosen[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the chooser wraps ACTION_GET_CONTENT and offers the camera
        // app from addCameraApp as an initial intent. A picked file reaches the page as a
        // one-element array.
        chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] cameraIntents = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.example.camera", ((Intent) cameraIntents[0]).getComponent().getPackageName());
        Uri picked = Uri.parse("content://com.example.files/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        // An OK result without data gives the page the output URI that the camera intent carried,
        // and a cancelled chooser gives null.
        chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        Intent photo = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(photo, Activity.RESULT_OK, null);
        Intent camera = (Intent) photo.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);
        chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void aPageAskingForTheLocationShowsThePromptAndPassesTheAnswer() {
        WebView webView = openWebPage();
        // The prompt asks Android for fine location and shows a dialog naming the origin. Pressing
        // the positive button and idling the main looper passes allow=true to the page's callback.
        boolean[] allowed = new boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://maps.example wants to use your location.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
    }

    @Test
    public void aLinkOpensInTheAppsWebPageOrOutsideAndBackReturnsToTheList() {
        activity = start();
        clickMenu(activity, "Links");
        // The list is the RecyclerView that holds the first shown title view.
        RecyclerView list = (RecyclerView) shown(activity.getWindow().getDecorView(), R.id.title).getParent();
        assertTrue(screenTexts(activity).containsAll(java.util.List.of("Android developers", "Guide (PDF)", "Call us")));
        assertTrue(list.getChildAt(0).getBackground() != null);

        // The PDF link opens inside the app through Google Docs' viewer, with its URL
        // percent-encoded; back then returns to the list.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = shown(activity.getWindow().getDecorView(), R.id.web_module_web_view);
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fdeveloper.android.com%2Fguide.pdf",
                shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());

        // The tel: link leaves the app as a started activity.
        list.getChildAt(2).performClick();
        assertEquals(Uri.parse("tel:+15550100"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
