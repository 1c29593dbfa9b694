/*
 * Hosts a remote HTML page in a WebView, passing the stored access token in the URL query. A
 * progress bar follows page loading and hides at 100 percent. The back key steps back through the
 * page history before leaving, and the header back icon closes the activity. The WebView is
 * destroyed in onDestroy.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixterix.read.R;
import com.ixterix.read.utils.SystemBarUtils;

public class NewTaskActivity extends Activity {

    private String accessToken;
    private ImageView sign_rule_back;
    private SharedPreferences spf;
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Built as a field initializer, but it touches progressBar only from load callbacks. Those
     * callbacks come after onCreate has looked up the bar, since the lookup precedes loadUrl.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("qing", "NewTaskActivity..." + title);
            Log.i("qing", "NewTaskActivity=" + view.getTitle());

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden only at exactly 100. Any lower value, such as the start of a new
            // load, shows it again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.new_task_activity);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        // A missing token becomes the literal string "null", which is appended to the page URL as
        // is.
        accessToken = spf.getString("accessToken", "null");
        String url1 = "https://csm.reader.example/htmlFile/noviceActivity/noviceActivity.html?url=https://csm.api.reader.example/&accessToken=";
        String url = url1 + accessToken;
        sign_rule_back = (ImageView) findViewById(R.id.new_task_back);
        progressBar = (ProgressBar) findViewById(R.id.new_task_progressbar);
        mWebView = (WebView) findViewById(R.id.new_task_web);

        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        mWebView.loadUrl(url);
        // Links followed inside the page are routed through MyWebViewClient, which keeps
        // navigation in this WebView.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(webChromeClient);

        webSettings.setLoadWithOverviewMode(true); // 适应屏幕
        // LOAD_NO_CACHE makes every load fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(false); // 不显示内置缩放控件
        sign_rule_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewTaskActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity ends, and the field is cleared right
        // after.
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps to the previous page. Only when none is left
        // does default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 所有跳转的链接都在此方法中回调
            Log.d("TAG", "NewTaskActivity------>" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebSettings webSettings = view.getSettings();
            webSettings.setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
    }

    public class AndroidtoJs {
        @JavascriptInterface
        public void hello(String msg) {
            System.out.println("JS调用了Android的hello方法");
        }
    }
}
