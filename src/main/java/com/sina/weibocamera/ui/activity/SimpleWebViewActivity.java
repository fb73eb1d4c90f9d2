/*
 * An in-app browser with a title bar that loads one URL, given either as a key_url extra through
 * jumpToThis or as the address query parameter of a data URI. dealIntent fills the title, URL and
 * goHome fields, initViews sets up the WebView with JavaScript and DOM storage, and doGetData
 * loads the URL. Non-http links and downloads are handed to other apps through ACTION_VIEW
 * intents. When the goHome flag is set, swipe-back is off and pressing back with no page history
 * opens MainActivity before closing.
 */
package com.sina.weibocamera.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.balloonfish.R;

public class SimpleWebViewActivity extends BaseActivity {

    private static final String TAG = "SimpleWebViewActivity";

    /** 要加载的URL */
    public static final String KEY_URL = "key_url";

    /** 网页标题, 可以不填 */
    public static final String KEY_TITLE = "key_title";

    private WebView mWebView;
    private String sTitle;
    private ProgressBar mProgressBar;
    /**
     * Written to saved state under KEY_URL, while onCreate takes its value from the Intent.
     */
    private String sLastPageUrl;
    private SimpleWebViewActivity mContext;
    /**
     * Set only from the goHome extra, so plain-extra and URI launches leave it false.
     */
    private boolean mNeedGoHome;

    public static void jumpToThis(Activity context, String url) {
        // The title defaults to empty, which makes onParsingBundle substitute the app label.
        jumpToThis(context, url, "");
    }

    public static void jumpToThis(Context context, String url, String title) {
        // A null context or an empty url starts nothing.
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, SimpleWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(SimpleWebViewActivity.KEY_URL, url);
        bundle.putString(SimpleWebViewActivity.KEY_TITLE, title);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    public static void jumpToThis(Activity context, String url, String title, boolean needGoHome) {
        if (null == context || TextUtils.isEmpty(url)) {
            // Even with an empty url, a goHome caller is still sent to MainActivity.
            if (needGoHome && context != null) {
                context.startActivity(new Intent(context, MainActivity.class));
            }
            return;
        }
        Intent intent = new Intent(context, SimpleWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(SimpleWebViewActivity.KEY_URL, url);
        bundle.putString(SimpleWebViewActivity.KEY_TITLE, title);
        bundle.putBoolean("goHome", needGoHome);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // dealIntent must run before the view set-up, because it sets the title, the URL and
        // mNeedGoHome that the later steps read.
        dealIntent(getIntent());
        if (isFinishing()) {
            // A link without an address has already been reported and closed.
            return;
        }
        // Stored so the WebViewClient can start external intents through it.
        mContext = this;

        // The gesture is also switched off on the swipe layout, in line with isSupportSwipeBack
        // returning false.
        if (mNeedGoHome) {
            mSwipeLayout.setEnableGesture(false);
        }
        initViews();

        // Passing false means a first load of sLastPageUrl rather than a reload.
        doGetData(false);
    }

    private void dealIntent(Intent intent) {
        if (intent != null) {
            // For a data URI a fresh bundle is filled from the query and then parsed like extras,
            // and otherwise the extras are parsed directly. Null extras skip parsing, leaving the
            // title and URL null.
            Bundle bundle = new Bundle();
            if (intent.getData() != null) {
                onParsingURIIfExits(bundle);
            } else {
                bundle = intent.getExtras();
            }

            if (null != bundle) {
                onParsingBundle(bundle);
            }
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        // Returns the inverse of mNeedGoHome, so goHome launches cannot be swiped away.
        return !mNeedGoHome;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before being destroyed. The try block catches
        // failures such as a null mWebView when onCreate returned before initViews.
        super.onDestroy();
        try {
            RelativeLayout mRookRl = (RelativeLayout) findViewById(R.id.simple_webview);
            mRookRl.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current URL and title under the same keys the Intent uses.
        outState.putString(KEY_URL, sLastPageUrl);
        outState.putString(KEY_TITLE, sTitle);
        super.onSaveInstanceState(outState);
    }

    protected void onParsingBundle(Bundle bundle) {
        sLastPageUrl = bundle.getString(KEY_URL);
        sTitle = bundle.getString(KEY_TITLE);
        // goHome is absent from plain extras and URI launches, so it reads as false there.
        mNeedGoHome = bundle.getBoolean("goHome");
        // An empty title is replaced by the app label, so a call with title "" shows the app's
        // name.
        if (TextUtils.isEmpty(sTitle)) {
            sTitle = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
    }

    protected void onParsingURIIfExits(Bundle switchBundle) {
        Uri data = getIntent().getData();
        LogUtils.d(TAG, "\t uri -> " + data);
        // The address parameter is URL-decoded before it is stored, so for example %2F becomes /.
        String title = data.getQueryParameter("title");
        String url = data.getQueryParameter("address");
        if (!TextUtils.isEmpty(title)) {
            switchBundle.putString(KEY_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            switchBundle.putString(KEY_URL, Uri.decode(url));
        } else {
            // Without an address the URL stays unset and the activity finishes here.
            ToastUtils.show(R.string.invalid_url);
            if (mNeedGoHome) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * Shows the message as a toast and closes the page.
     */
    private void onError(String msg, boolean reportable) {
        ToastUtils.show(msg);
        finish();
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        setTitle(sTitle);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);

        mWebView = (WebView) findViewById(R.id.simple_webview_webview);
        mWebView.setDownloadListener(new ExternalDownloadListener());
        // DOM storage and JavaScript are enabled for loaded pages, and the searchBoxJavaBridge_
        // interface is removed from the WebView.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides, and any lower value shows it with that progress, so it
                // reappears on each new page load.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Only applies when no title was set, and onParsingBundle normally fills sTitle
                // with the app label.
                if (TextUtils.isEmpty(sTitle)) {
                    setTitle(title);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL not starting with "http", such as a tel: link, goes to an external app
                // through ACTION_VIEW. Failures to start it are caught, and true is still
                // returned.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // http and https links are loaded in this WebView.
                    view.loadUrl(url);
                    return false;
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history. It closes only when no history is left,
        // opening MainActivity first for goHome launches.
        if (!goBack()) {
            if (mNeedGoHome) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * reload=true re-requests the current page. false loads sLastPageUrl, or reports an error and
     * closes when that URL is empty.
     */
    private void doGetData(boolean reload) {
        if (mWebView != null) {
            if (reload) {
                mWebView.reload();
            } else {
                if (TextUtils.isEmpty(sLastPageUrl)) {
                    onError("Invalid passed url ...", false);
                } else {
                    mWebView.loadUrl(sLastPageUrl);
                    LogUtils.d(TAG, "\t loaded -> " + sLastPageUrl);
                }
            }
        }
    }

    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                long contentLength) {
            // 交给外部应用处理下载
            Uri uri = Uri.parse(url);
            // The download URL is opened as a plain VIEW intent so another app handles it. The
            // user agent, MIME type and length are not passed on.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app takes the download: the page stays as it is.
            }
        }
    }

    /**
     * Returns true when a history step was taken, which tells onBackPressed not to finish.
     */
    private boolean goBack() {
        boolean canGoBack = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            canGoBack = true;
        }
        return canGoBack;
    }
}
