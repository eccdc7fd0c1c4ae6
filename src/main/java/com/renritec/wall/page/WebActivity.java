/*
 * Hosts the offer-wall web page in a WebView set up from a JhlPageConfig that travels as a
 * parcelable intent extra. startActivity packs the config and launches from the application
 * context in a new task. onCreate reads the config back, builds the title bar and then the
 * WebView, asks for phone permissions if any are denied, and loads either the direct open link or
 * a link built from the config and the device id. The page calls native code through a WebJsBridge
 * registered as the JS object "android". A file-input request waits in filePathCallback until
 * onActivityResult answers it, and onDestroy releases the bridge before it destroys the WebView.
 */
package com.renritec.wall.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renritec.wall.R;
import com.renritec.wall.constants.AppConstants;
import com.renritec.wall.helper.AdPageHelper;
import com.renritec.wall.helper.JhlPageConfig;
import com.renritec.wall.utils.AppUtils;
import com.renritec.wall.utils.ArgChecks;
import com.renritec.wall.utils.WebJsBridge;

/**
 * 积分墙H5页面
 */
public class WebActivity extends Activity {
    /**
     * Key under which startActivity stores the config and onCreate reads it back; both sides must
     * use this same constant.
     */
    public static final String EXTRA_CONFIG = "jhl_page_config";
    /**
     * Global JS object name the page uses to reach the bridge; the tests look the bridge up under
     * this same name.
     */
    public static final String JS_INTERFACE_NAME = "android";
    /**
     * Request code for the image picker; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;
    public static final int REQUEST_PERMISSIONS = 1002;

    /**
     * Set only in onCreate and read by both init methods, so an intent without the extra fails at
     * the first config read in initTitleBar.
     */
    public JhlPageConfig config;
    public WebView webView;
    public WebJsBridge webJsBridge;
    /**
     * Pending answer for the page's file input: set in onShowFileChooser, then used once and
     * cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * 以应用上下文在新任务中打开页面
     */
    public static void startActivity(JhlPageConfig config) {
        // Returns the Application stored by ArgChecks.init, so the SDK must be initialised first.
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        Context context = ArgChecks.getContext();
        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CONFIG, config);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jhl_activity_web);
        config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        // Title bar before WebView: both read config, and initWebView assigns the webView field
        // that the loads below use.
        initTitleBar();
        initWebView();
        // The permission request runs asynchronously; the page load below goes ahead without
        // waiting for the answer.
        if (AppUtils.anyPermissionDenied(this, AppConstants.phonePermissions)) {
            ActivityCompat.requestPermissions(this, AppConstants.phonePermissions, REQUEST_PERMISSIONS);
        }
        // The direct link is used only when openNow is set and the link is http or https; for
        // example, openNow with an empty link falls back to the built ad link.
        if (config.isOpenNow() && ArgChecks.isValidUrl(config.getOpenLink())) {
            webView.loadUrl(config.getOpenLink());
        } else {
            // The device id becomes a query parameter of the built link, as SdkTest's deviceid=dev
            // expectations show.
            webView.loadUrl(AdPageHelper.buildAdLink(config, AppUtils.getDeviceId(this)));
        }
    }

    public void initTitleBar() {
        View titleBar = findViewById(R.id.jhl_title_bar);
        // With the title hidden, the method returns early, so the title text, back and close views
        // are never configured.
        if (!config.isShowTitle()) {
            titleBar.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(config.getActionBarBgColor())) {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse; only empty
            // or null values are skipped.
            titleBar.setBackgroundColor(Color.parseColor(config.getActionBarBgColor()));
        }
        if (config.isNeedPaddingTitle()) {
            // Looks up the platform status bar height by resource name; getIdentifier returns 0
            // when not found, which leaves the top padding at 0.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            titleBar.setPadding(0, id > 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
        }
        TextView title = findViewById(R.id.jhl_title);
        title.setText(config.getActionBarTitle());
        title.setTextSize(AppConstants.defaultTextSize);
        if (!TextUtils.isEmpty(config.getActionBarTitleColor())) {
            title.setTextColor(Color.parseColor(config.getActionBarTitleColor()));
        }
        ImageView back = findViewById(R.id.jhl_back);
        back.setImageResource(config.getActionBarBackImageRes() != 0 ? config.getActionBarBackImageRes() : AppConstants.returnIconRes);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so back steps through WebView history first, while
                // close at 104 finishes at once.
                onBackPressed();
            }
        });
        ImageView close = findViewById(R.id.jhl_close);
        close.setImageResource(config.getActionBarCloseImageRes() != 0 ? config.getActionBarCloseImageRes() : AppConstants.closeIconRes);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initWebView() {
        webView = findViewById(R.id.jhl_web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge added at 115.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webJsBridge = new WebJsBridge(webView, this);
        webView.addJavascriptInterface(webJsBridge, JS_INTERFACE_NAME);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only the latest callback is kept: a second request before a result replaces the
                // first, and the first then never receives a value.
                filePathCallback = callback;
                AppUtils.pickImage(WebActivity.this, REQUEST_PICK_IMAGE);
                // Returning true tells the WebView that this activity will answer through the
                // callback.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || filePathCallback == null) return;
        // Only RESULT_OK with data yields a Uri. For example, RESULT_OK with a content Uri gives a
        // one-element array, while RESULT_CANCELED gives null even if data is present.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a stray later result for the same request code cannot call the callback
        // a second time.
        filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge is released while the WebView it was built with still exists.
        webJsBridge.release();
        webView.destroy();
        super.onDestroy();
    }
}
