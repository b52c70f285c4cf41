/*
 * Builds a WebView in code as the whole screen, turns JavaScript on and loads the address from
 * XgoHttpUrl.getWebUrl once, at creation. SplishActivity starts it to leave the splash screen.
 */
package com.torvetor.sjbd.act;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvetor.sjbd.net.XgoHttpUrl;

/**
 * 描述：首页，全屏网页
 */
public class ShellActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在 WebView 内打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(XgoHttpUrl.getWebUrl());
    }
}
