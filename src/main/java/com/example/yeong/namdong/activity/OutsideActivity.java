/*
 * Opens a URL passed in the "url" intent extra, either inside this screen or in an outside app. A
 * URL containing "/api/refreshclub" is loaded in the WebView with its last query value replaced by
 * "json". When the page finishes loading, its HTML is handed to MyJavascriptInterface. There the
 * text is parsed as JSON and the user fields are stored in this activity's fields. On "ok" it
 * opens a club URL built from them, and otherwise it shows a dialog that closes the screen. Any
 * other URL goes straight to an ACTION_VIEW intent.
 */
package com.example.yeong.namdong.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.yeong.namdong.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OutsideActivity extends Activity{
    private WebView webView, webView2;
    private Button btnBack;
    private String intentUrl = null;

    private String mFileName;

    private String action;
    private String userId;
    private String name;
    private String email;
    private String level;
    private String cellular;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside);

        btnBack = findViewById(R.id.btn_outside_back);
        webView = findViewById(R.id.wb_outside);

        // The launching intent must carry extras with a "url" string, because intentUrl is used
        // below without a null check.
        intentUrl = this.getIntent().getExtras().getString("url");
        Log.e("yyg", "url"+intentUrl);

        // Only this branch sets up the WebView and bridge; in the other branch webView stays blank
        // and only the back button is active.
        if(intentUrl.contains("/api/refreshclub")){
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);                                                     //자바 스크립트 허용
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);                                 //자바 스크립트 새창 허용
            webSettings.setSupportMultipleWindows(false);                                               //멀티 윈도우 비허용
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);                                        //캐시 사용 x
            // Exposed to page scripts as window.Android; the script injected in onPageFinished
            // calls its getHtml.
            webView.addJavascriptInterface(new MyJavascriptInterface(), "Android");                     //자바 스크립트 브릿지

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19 버전 이상 일때 webview 옵션 설정
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21 버전 이상 일때
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);               //https 를 http 에서도 여는 것을 허용
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);                                                    //쿠키 허용
                cookieManager.setAcceptThirdPartyCookies(webView, true);                       //3자 쿠키 허용
            }

            CookieSyncManager.createInstance(this);                                               //쿠키를 사용하기 위해 쿠키 매니저 생성

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // Remote debugging of the WebView is turned on only when the app is built
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            // Keeps everything up to and including the last "=" and appends "json", e.g.
            // ".../api/refreshclub?type=html" becomes ".../api/refreshclub?type=json". With no "="
            // at all, lastIndexOf gives -1, the substring is empty and the loaded URL is just
            // "json".
            String url1 = intentUrl.substring(0, intentUrl.lastIndexOf("=") + 1);
            webView.loadUrl(url1+"json");
            Log.e("yyg", "webView.loadUrl: "+url1+"json");

            // This client's onPageFinished is what triggers the bridge call, so the JSON round
            // trip depends on it being installed.
            webView.setWebViewClient(new WebViewClientClass());

        } else {

            Log.d("yyg", "외부로");
            // The outside app is started on top, and this activity stays open underneath it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
            this.startActivity(intent);
        }
        // Registered in both branches, so the back button always closes this screen.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public class MyJavascriptInterface {
        @JavascriptInterface
        public void getHtml(String html){
            Log.d("yyg", "getHtml: "+html);
            // A JSON response shown as a page has the innerHTML "<head></head><body>{...}</body>",
            // so removing these two pieces leaves the raw JSON text for the parser.
            html = html.replace("<head></head><body>","");
            html = html.replace("</body>","");
            Log.d("yyg", "data: "+html);

            String result = null;

            // Any missing key throws and stops the assignments there, so fields set before that
            // key keep their new values. result is reset so the failure path is taken.
            try {
                JSONObject jsonObject = new JSONObject(html);
                result = jsonObject.getString("result");
                action = jsonObject.getString("action");
                Log.d("yyg", "action: "+action);
                userId = jsonObject.getString("user_id");
                Log.d("yyg", "userId: "+userId);
                name = jsonObject.getString("name");
                Log.d("yyg", "name: "+name);
                email = jsonObject.getString("email");
                Log.d("yyg", "email: "+email);
                level = jsonObject.getString("level");
                Log.d("yyg", "level: "+level);
                cellular = jsonObject.getString("cellular");
                Log.d("yyg", "cellular: "+cellular);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }

            // The constant comes first, so a null result safely goes to the dialog branch.
            if("ok".equals(result)) {
                // action is appended as is after the host and must supply its own path and "?",
                // because the next parameter starts with "&". The other values are percent-encoded
                // with Uri.encode.
                String url = "http://club.example/"+action+
                        "&user_id="+Uri.encode(userId)+"&name="+Uri.encode(name)+"&email="+Uri.encode(email)+"&level="+Uri.encode(level)+"&cellular="+Uri.encode(cellular);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(OutsideActivity.this);
                        alert_confirm.setTitle("mambership");
                        // The dialog cannot be cancelled, so its button, which finishes the
                        // activity, is the only way to leave it.
                        alert_confirm.setMessage("이용을 위해선 휴대폰 번호가 필요합니다.").setCancelable(false).setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }});
                        AlertDialog alert = alert_confirm.create();
                        alert.show();
                    }
                });
            }
        }
    }

    //webView 클라이언트
    private class WebViewClientClass extends WebViewClient {      //페이지 컨트롤 할 수 있게
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load in this WebView, including in-page navigations, so
            // getHtml is called once per page. It receives the innerHTML of the first html
            // element.
            view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load the URL itself. This overload serves API 24+,
            // and the String overload below serves older versions.
            Log.d("yyg", "NicePay OverrideUrlLoading : " + request.getUrl().toString());
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("yyg", "NicePay OverrideUrlLoading : " + url);
            return false;
        }
    }
}
