/*
 * Shows a web page in a WebView inside a page fragment and connects the page to Android for file
 * uploads, geolocation prompts, downloads, back navigation and a refresh action. createFragment
 * stores the generated URL, onCreateView configures the WebView and loads it, and
 * NativeWebViewClient hides the loading pane when a page finishes. A file chooser request from the
 * page stores its pending ValueCallback, checks camera permission, then opens a chooser that
 * combines content pickers with camera capture; onActivityResult, or a refused permission,
 * delivers the chosen Uri or null and clears the callback. Each new request first answers any
 * earlier pending callback with null, so at most one is pending.
 */
package com.zalnovio.app.pages.web_page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.utils.FileChooserUtilsKt;
import com.zalnovio.app.utils.PermissionUtils;

import java.util.List;

import kotlin.Pair;

public class WebPageFragment extends ConduitFragment {
    /**
     * Lets onActivityResult recognize the chooser's result; onRequestPermissionsResult reuses it
     * to route a cancel through the same path.
     */
    private static final int CHOOSE_FILE_REQUEST_CODE = 4521;

    private static final String MIME_TYPE_ANY = "*/*";

    private static final String CHOOSER_TITLE = "Select Source";

    private static final String IMAGE_FILE_PREFIX = "photo_";

    private static final String GEOLOCATION_PROMPT_FORMAT = "%s wants to use your location.";

    private WebView mWebView;

    private View mRefreshPane;

    /**
     * Pending upload callbacks: valueCallback serves the single-Uri openFileChooser path and
     * arrayValueCallback serves onShowFileChooser; each is answered once and then cleared.
     */
    private ValueCallback<Uri> valueCallback;

    private ValueCallback<Uri[]> arrayValueCallback;

    /**
     * Target Uri for camera capture, set each time the chooser is built and used as the result
     * when the returned intent carries no data.
     */
    private Uri outputFileUri;

    private String mUrl;

    public static WebPageFragment createFragment(String url) {
        WebPageFragment result = new WebPageFragment();

        result.mUrl = UrlGenerator.getInstance().generateUrl(url, null);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A WebView from an earlier view creation is destroyed before a new one is inflated, since
        // only one reference is kept.
        if (mWebView != null) {
            mWebView.destroy();
        }

        View mainView = inflater.inflate(R.layout.web_page_fragment, container, false);
        mWebView = mainView.findViewById(R.id.web_module_web_view);
        mRefreshPane = mainView.findViewById(R.id.loadingBarIndeterminate);

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        String appPackageName = requireActivity().getApplicationContext().getPackageName();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Database path inside the app's private data directory, built from the package name.
        settings.setDatabasePath("/data/data/" + appPackageName + "/databases/");
        settings.setGeolocationEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // On-screen zoom buttons are shown only on devices without multitouch, where pinch zoom is
        // unavailable.
        settings.setDisplayZoomControls(!isMultiTouchSupported());
        mWebView.setWebViewClient(new NativeWebViewClient());
        // Downloads are handed to an ACTION_VIEW intent instead of being loaded in the WebView.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url))));
        mWebView.setWebChromeClient(webChromeClient);

        // A blank URL leaves the WebView empty and both views at their layout defaults.
        if (!Utils.Strings.isBlankString(mUrl)) {
            // URLs ending in ".pdf" are wrapped in an embedded online document viewer address,
            // with the original URL encoded as a parameter, so the PDF shows as a web page.
            if (mUrl.endsWith(".pdf")) {
                mUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(mUrl);
            }
            mWebView.loadUrl(mUrl);
            mWebView.setVisibility(View.VISIBLE);
            // The loading pane stays visible until onPageFinished hides it.
            mRefreshPane.setVisibility(View.VISIBLE);
        }

        return mainView;
    }

    private void chooseFile() {
        // Without camera permission this only requests it and returns; onRequestPermissionsResult
        // then calls back in on grant, or cancels the pending callback otherwise.
        if (!PermissionUtils.isCameraPermissionGranted(requireContext())) {
            PermissionUtils.requestCameraPermissionIfNeeded(this);
            return;
        }

        Intent mainIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mainIntent.setType(MIME_TYPE_ANY);

        Intent chooserIntent = Intent.createChooser(mainIntent, CHOOSER_TITLE);

        // getCameraIntents also sets outputFileUri, which must be in place before the result
        // arrives; the camera intents appear alongside the content pickers as initial intents.
        List<Intent> intentList = getCameraIntents();
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));

        startActivityForResult(chooserIntent, CHOOSE_FILE_REQUEST_CODE);
    }

    private List<Intent> getCameraIntents() {
        Pair<Uri, List<Intent>> pair = FileChooserUtilsKt.createCameraIntents(requireContext(), IMAGE_FILE_PREFIX);
        outputFileUri = pair.getFirst();
        return pair.getSecond();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for this request code leaves result null, so pending
        // callbacks are answered with null and the page can open a chooser again.
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
                // Camera capture is assumed when no data intent or data Uri came back, or when the
                // action is ACTION_IMAGE_CAPTURE, because capture writes to outputFileUri instead
                // of returning a Uri.
                boolean isCamera = (data == null) || (data.getData() == null) ||
                        ((data.getAction() != null)
                                && (data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)));
                if (isCamera) {
                    result = outputFileUri;
                } else {
                    result = data.getData();
                }
            }
        }

        if (valueCallback != null) {
            valueCallback.onReceiveValue(result);
            valueCallback = null;
        }

        if (arrayValueCallback != null) {
            // On cancel the array callback receives null, not an empty array.
            if (result == null) {
                arrayValueCallback.onReceiveValue(null);
            } else {
                arrayValueCallback.onReceiveValue(new Uri[]{result});
            }

            arrayValueCallback = null;
        }
    }

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);

            if (!PermissionUtils.isLocationPermissionGranted(requireContext())) {
                PermissionUtils.requestLocationPermission(WebPageFragment.this);
            }

            new AlertDialog.Builder(requireContext())
                    .setMessage(String.format(GEOLOCATION_PROMPT_FORMAT, origin))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
        }

        // Has no @Override; it gives WebView implementations that look up this method by name a
        // single-Uri upload entry point.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            releaseValueCallbacks();
            valueCallback = uploadMsg;
            chooseFile();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            releaseValueCallbacks();
            arrayValueCallback = filePathCallback;
            chooseFile();
            // Returning true tells the WebView that filePathCallback will be answered.
            return true;
        }

        // Answers any still-pending callback with null before it is replaced, so an abandoned
        // earlier request does not leave the page waiting.
        private void releaseValueCallbacks() {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                valueCallback = null;
            }

            if (arrayValueCallback != null) {
                arrayValueCallback.onReceiveValue(null);
                arrayValueCallback = null;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Whenever the helper returns false, a synthetic RESULT_CANCELED result is routed through
        // onActivityResult, which answers pending callbacks with null.
        if (
                PermissionUtils.onRequestCameraPermissionsResult(requestCode, permissions, this,
                        R.string.camera_permission_rationale_for_picture)
        ) {
            chooseFile();
        } else {
            onActivityResult(CHOOSE_FILE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    private class NativeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (Utils.Navigation.handleActionUri(url, view, WebPageFragment.this)) {
                return true;
            }
            if (url.startsWith("intent://")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The pane is hidden only while the fragment is not hidden and its view exists.
            if (!isHidden() && getView() != null) {
                mRefreshPane.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected IPageEnvironment.BackListener getBackListener() {
        // Back first walks the WebView history; returning false lets the environment handle back
        // once there is no history left.
        return new IPageEnvironment.BackListener() {
            @Override
            public boolean hasBackAction() {
                return mWebView.canGoBack();
            }

            @Override
            public boolean handleBackPressed() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }

                return false;
            }
        };
    }

    @Override
    protected void buildActions(IPageEnvironment pageEnvironment) {
        super.buildActions(pageEnvironment);

        IPageEnvironment.Action refreshAction = new IPageEnvironment.Action.Builder()
            .setActionIcon(R.drawable.ic_action_refresh)
            .setActionTitle("HtmlTextPaginationRefreshButton", null)
            .setActionPriority(1)
            .setActionId(2)
            .setActionResponder(invoker -> {
                // The reload shows the loading pane again, and onPageFinished hides it when the
                // page finishes.
                mWebView.reload();
                mRefreshPane.setVisibility(View.VISIBLE);
            })
            .build();

        pageEnvironment.addAction(refreshAction);
    }

    private boolean isMultiTouchSupported() {
        return requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    @Override
    @Deprecated
    public Context getContext() {
        // Returns the hosting activity, so requireContext and the dialogs built here use an
        // Activity context.
        return getActivity();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The client is cleared before destroy so late page callbacks no longer reach
            // NativeWebViewClient.
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On hiding, the injected environment is asked to empty its actions; showing again changes
        // nothing here.
        if (hidden) {
            IPageEnvironment pe = Injector.getInstance().inject(IPageEnvironment.class);
            if (pe != null) {
                pe.emptyActions();
            }
        }
    }
}
