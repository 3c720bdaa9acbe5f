/*
 * Shows the page named by the "url" extra of the starting intent in a portrait-locked WebView with
 * JavaScript on, in one pass through onCreate.
 */
package com.example.yeong.namdong.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.yeong.namdong.R;

public class InsideActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside);

        webView = findViewById(R.id.wb_inside);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());                                              //링크는 앱 안에서 열기

        // Nothing checks for a missing extra: getStringExtra then gives null, and that null goes
        // on to the log line and to loadUrl.
        String url = getIntent().getStringExtra("url");
        Log.d("yyg", "inside url : " + url);
        webView.loadUrl(url);
    }
}
