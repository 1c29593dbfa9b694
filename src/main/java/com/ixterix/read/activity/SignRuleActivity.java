/*
 * Shows the sign-in rules page in a WebView, reports its load progress to a ProgressBar through a
 * WebChromeClient, and closes on the back icon; the WebView is destroyed and released when the
 * activity is destroyed.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixterix.read.R;
import com.ixterix.read.utils.SystemBarUtils;

/**
 * 签到的规则页面
 */

public class SignRuleActivity extends Activity {

    private ImageView sign_rule_back;
    private WebView webView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.signin_rule);
        sign_rule_back = (ImageView) findViewById(R.id.sign_rule_back);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.sign_rule_web);

        webView.loadUrl("https://m.reader.example/htmlFile/sign.html");
        // Page scripts can reach this activity under the name android, through any methods it
        // marks with JavascriptInterface.
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        sign_rule_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView and clearing the reference lets its resources go with the
        // activity; nothing may use webView after this point.
        webView.destroy();
        webView = null;
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int i) {
            // The chrome client reports progress from 0 to 100, which matches a ProgressBar with
            // the default maximum of 100.
            progressBar.setProgress(i);
        }
    };

}
