/*
 * Shows the shop's web pages in one WebView and connects them to the device. onCreate checks
 * connectivity, configures the WebView and cookies, then picks the first page from a push extra, a
 * payment-return deep link or the login page. Each navigation the page starts goes through
 * WebViewClientClass into getUrlLoading, which keeps shop pages in the WebView, hands payment,
 * store, phone and mail links to other apps, and opens some addresses in InsideActivity or
 * OutsideActivity. A bank-transfer request stores BANK_TID and NICE_BANK_URL in makeBankPayData
 * before the transfer app is started for a result, and onActivityResult reads both back to post
 * the outcome.
 */
package com.example.yeong.namdong.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yeong.namdong.R;
import com.example.yeong.namdong.util.BackPressHendler;
import com.example.yeong.namdong.util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Portrait-only activity whose fields are filled in onCreate and shared by the listeners, inner
 * clients and payment callbacks below.
 */
public class MainActivity extends Activity {

    /** =================== WebView =====================*/
    private WebView webView;
    /**
     * Settings button, shown only on the login and my-page addresses; both the layout listener in
     * onCreate and onPageFinished change its visibility.
     */
    private ImageView ivSetting;

    /** ================= network 확인 =================*/
    private TextView tvDisconnected;        //네트워크 없는 경우

    /** ========================= 프로그레스 바 =================*/
    private ProgressBar barMain;

    /**================ WebView 주소/ 응답태그 =====================*/
    private final String loginUrl = "http://mall.example/bbs/login.php";
    final String MERCHANT_URL = "http://mall.example/";
    /**
     * Callback address for the bank-transfer result, taken from the callbackparam1 field by
     * makeBankPayData; it stays empty until a transfer has been requested, and onActivityResult
     * posts to it on success.
     */
    private String NICE_BANK_URL = "";
    private String WAP_URL = "codi_nicepay://";
    private String WAP_URL_giftting = "codi://";
    /**
     * Transaction key from the user_key field of the last bank-transfer request, sent back as
     * callbackparam2 once the transfer app reports success.
     */
    private String BANK_TID= "";

    /**
     * Address from the url push extra, kept so that pressing back on exactly that page returns to
     * the shop home instead of stepping through history.
     */
    private String pushLinkUrl = null;

    /**====================== KFTC 계좌이체 ==========================*/
    final String ISP_LINK = "market://details?id=kvp.jjy.MispAndroid320";
    final String KFTC_LINK = "market://details?id=com.kftc.bankpay.android";

    /**=========================== 기타 =======================================*/
    private BackPressHendler backPressHendler;
    /**
     * Own package name, used to build the store link in the dialog shown when MarketVersion is
     * higher.
     */
    private String apppackageName;
    private Context context;
    private View lyActivity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.wb);
        ivSetting = findViewById(R.id.iv_setting);
        tvDisconnected = findViewById(R.id.tv_disconnected);
        barMain = findViewById(R.id.bar_main);

        lyActivity= findViewById(R.id.ly_main);
        // Runs on every layout pass, including when the soft keyboard opens or closes, to decide
        // whether the settings icon may be shown.
        lyActivity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                lyActivity.getWindowVisibleDisplayFrame(r);

                // Before any page has loaded, or outside the login and my-page addresses, the icon
                // is hidden.
                if( webView.getUrl() == null || (!(webView.getUrl().contains("http://mall.example/bbs/login.php")) &&
                        !(webView.getUrl().contains("http://mall.example/shop/mypage")))) {
                    ivSetting.setVisibility(View.GONE);
                } else {
                    // Root view height minus the visible window frame; e.g. a 1920-pixel root with
                    // a 1000-pixel visible frame gives 920, above the 100-pixel threshold, so the
                    // icon is hidden.
                    int heightDiff = webView.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        ivSetting.setVisibility(View.GONE);
                    } else {
                        ivSetting.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        context =this;
        apppackageName=getPackageName();

        // Without an active Wi-Fi, mobile or WiMAX network nothing is loaded and no WebView
        // clients are attached; only the disconnected message, the back handler and the settings
        // click are set up.
        if (isNetWork()) {
            tvDisconnected.setVisibility(View.GONE);


            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(true);
            set.setSupportZoom(true);                                                                       //확대 축소 여부
            set.setBuiltInZoomControls(true);
            set.setDisplayZoomControls(false);
            set.setUseWideViewPort(true);
            set.setLoadWithOverviewMode(true);
            set.setJavaScriptCanOpenWindowsAutomatically(true);                             //웹페이지 자바스크립트 window.open(f) 사용 설정
            set.setSupportMultipleWindows(false);                                                  //멀티 윈도우 사용 안 함.
            set.setTextZoom(100);
            // 웹뷰 캐시 설정 ( 자동로그인 쿠키 관리를 위해 DB 및 스토리지 옵션 허용
            set.setDatabaseEnabled(true);
            set.setDomStorageEnabled(true);
            set.setAppCacheEnabled(false);
            set.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Applied only on API level 26 and below.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                set.setRenderPriority(WebSettings.RenderPriority.HIGH);                             //먼저 뜨는 레이아웃 우선순위 설정
                set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);      //뷰페이지 레이아웃 최적화
                set.setEnableSmoothTransition(true);
            }

            // Android 5.0 이상 부터 https 와 http resource 에 대해 지원
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are accepted for this WebView as well, so cookies set by
                // other hosts during login or payment are kept.
                set.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            // 자동 로그인 쿠키 동기화
            CookieSyncManager.createInstance(this);

            // Remote WebView debugging is switched on only when the app is built debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            Log.d("yyg","onCreate: http://mall.example/");

            // Reads IntroActivity's static MarketVersion and AppVersion; when the store version is
            // higher, a non-cancellable dialog offers the store page or lets the user carry on.
            if (IntroActivity.MarketVersion> IntroActivity.AppVersion) {
                new AlertDialog.Builder(this)
                        .setMessage("\uc5c5\ub370\uc774\ud2b8\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc5c5\ub370\uc774\ud2b8\ub97c \ud574 \uc8fc\uc138\uc694.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes this activity and opens the store listing for this app's
                                // package.
                                finish();
                                Uri uri = Uri.parse("market://details?id=" + apppackageName);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
            // The starting intent may carry a url extra and, separately, a deep-link data URI;
            // both are examined, so a deep link loaded further down replaces the first page chosen
            // here.
            Intent intentPush = getIntent();
            Bundle arg =intentPush.getExtras();
            if(arg != null){
                pushLinkUrl = arg.getString("url");
                Log.d("yyg", "push url :"+pushLinkUrl);

                // The extra is loaded only when it is non-empty, not the text null and accepted by
                // isWebUrl; anything else falls back to the login page.
                if(arg.getString("url") != null && !arg.getString("url").equalsIgnoreCase("") && !arg.getString("url").equalsIgnoreCase("null") && isWebUrl(arg.getString("url"))){
                    webView.loadUrl(arg.getString("url"));
                    arg.clear();
                }else{
                    webView.loadUrl(loginUrl);
                }
            }else{
                webView.loadUrl(loginUrl);
            }

            /*Nicepay 결제 후 복귀 처리*/
            Uri uri = intentPush.getData();
            // A data URI means the activity was opened through a deep link such as the payment
            // return.
            if (uri != null) {

	     /*Nicepay(페이나우)에서 결제 시작할 때 보냈던 returnURL을 받음*/
                String nicepayReturnedURL = uri.toString();
                String scheme = intentPush.getData().getScheme();

                Log.d("yyg", "NicePay onCreate url :"+nicepayReturnedURL);
                if(nicepayReturnedURL.startsWith(WAP_URL))
                {
                    // Strips the WAP_URL prefix and loads the remainder only when isWebUrl accepts
                    // it.
                    String nextURL = nicepayReturnedURL.substring(WAP_URL.length());
                    Log.d("yyg","\uacb0\uc7ac\uc644\ub8cc url"+nextURL);
                    if (isWebUrl(nextURL)) {
                        webView.loadUrl(nextURL);	//결제 완료 후 표시할 화면 입니다.
                    }
                }
                // The scheme is compared with :// appended, so a codi scheme matches
                // WAP_URL_giftting.
                if(scheme != null){
                    if((scheme + "://").equals(WAP_URL_giftting)){
                        //해당 딥 링크로 이동할 경우의 처리
                        String url = intentPush.getDataString();
                        url = url.substring(WAP_URL_giftting.length());
                        // Removes the seven characters of result= without checking them, and loads
                        // what is left only when isWebUrl accepts it.
                        String param = url.substring("result=".length());
                        Log.d("yyg","\uacb0\uc7ac\uc644\ub8cc url111"+param);
                        if (isWebUrl(param)) {
                            webView.loadUrl(param);	//결제 완료 후 표시할 화면 입니다.
                        }
                    }
                }
            }

            // Subscribes this device to the all topic for push messages.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            backPressHendler = new BackPressHendler(this);

            // Routes page navigation through getUrlLoading and drives the progress bar and
            // settings icon on page events.
            webView.setWebViewClient(new WebViewClientClass());
            webView.setWebChromeClient(new WebChromeClientClass());

        }else{
            // Still created here because onKeyDown calls it.
            backPressHendler = new BackPressHendler(this);
            tvDisconnected.setVisibility(View.VISIBLE);
        }
        // Opens SettingActivity; attached in both connectivity branches.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes sure the cookie sync manager exists before onResume calls getInstance on it.
        CookieSyncManager.createInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync(); // 쿠키 동기화 시작
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync(); // 쿠키 동기화 중지
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key: on login, token, provider or home pages it goes to the back handler and
        // returns false; on the push page it loads home; otherwise it steps back in history or,
        // with no history, loads home.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if(webView.getUrl() == null || webView.getUrl().contains("login") || webView.getUrl().contains("token") || webView.getUrl().contains("/shop/?provider") || webView.getUrl().equalsIgnoreCase("http://mall.example/")){
                backPressHendler.onBackPressed();
                return false;

            }else if(webView.getUrl().equals(pushLinkUrl)){
                // After loading the home page this branch falls through to super.onKeyDown below.
                Log.d("yyg", "push url back" );
                webView.loadUrl("http://mall.example/");
            }else if(webView.canGoBack()){
                webView.goBack();
                Log.d("yyg", "onKeyDown: \ub4a4\ub85c\uac00\uae30");

                return true;
            }else{
                webView.loadUrl("http://mall.example/");
                return true;
            }
        }
        // Keys other than back, and the push-page case above, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without extras are ignored; requestCode is not checked, so any result with
        // extras is read as a transfer result.
        if (data == null || data.getExtras() == null) {
            return;
        }
        String resVal = data.getExtras().getString("bankpay_value");
        String resCode = data.getExtras().getString("bankpay_code");

        Log.d("yyg", "resCode : " +resCode);
        Log.d("yyg", "resVal : " +resVal);
        // Codes 091, 060, 050, 040 and 030 each show an error dialog and return to the shop home;
        // 000 posts the outcome to the stored callback; any other code changes nothing.
        if ("091".equals(resCode)) {
            Utility.AlertDialog("\uc778\uc99d \uc624\ub958", "\uacc4\uc88c\uc774\uccb4 \uacb0\uc81c\ub97c \ucde8\uc18c\ud558\uc600\uc2b5\ub2c8\ub2e4.", this);
            webView.postUrl("http://mall.example/", null);
        } else if ("060".equals(resCode)) {
            Utility.AlertDialog("\uc778\uc99d \uc624\ub958", "\ud0c0\uc784\uc544\uc6c3", this);
            webView.postUrl("http://mall.example/", null);
        } else if ("050".equals(resCode)) {
            Utility.AlertDialog("\uc778\uc99d \uc624\ub958","\uc804\uc790\uc11c\uba85 \uc2e4\ud328", this);
            webView.postUrl("http://mall.example/", null);
        } else if ("040".equals(resCode)) {
            Utility.AlertDialog("\uc778\uc99d \uc624\ub958", "OTP/\ubcf4\uc548\uce74\ub4dc \ucc98\ub9ac \uc2e4\ud328", this);
            webView.postUrl("http://mall.example/", null);
        } else if ("030".equals(resCode)) {
            Utility.AlertDialog("\uc778\uc99d \uc624\ub958", "\uc778\uc99d\ubaa8\ub4c8 \ucd08\uae30\ud654 \uc624\ub958", this);
            webView.postUrl("http://mall.example/", null);
        } else if ("000".equals(resCode)) {
            // Builds the form body from the stored TID and the returned values, e.g. BANK_TID T1,
            // code 000 and value abc give callbackparam2=T1&bankpay_code=000&bankpay_value=abc,
            // with no URL encoding.
            String strPost = "";
            strPost += "callbackparam2="+ BANK_TID;
            strPost += "&bankpay_code=" + resCode;
            strPost += "&bankpay_value=" + resVal;
            // The body is encoded as EUC-KR bytes and posted to NICE_BANK_URL, which
            // makeBankPayData set when this transfer was requested.
            webView.postUrl(NICE_BANK_URL, EncodingUtils.getBytes(strPost, "euc-kr"));
        }
    }

    /*bankpay 요청 데이터에서 TID와 콜백 주소 추출*/
    private String makeBankPayData(String bankpayStr) {

        // Splits the decoded query on & and each pair on =; a pair with no = throws inside the
        // loop and is skipped, a later duplicate key overwrites an earlier one, and for a=b=c only
        // b is kept.
        String[] bankpayrequest = bankpayStr.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < bankpayrequest.length; i++) {
            try {
                String[] sKeyVal = bankpayrequest[i].split("=");
                map.put(sKeyVal[0], sKeyVal[1]);
            } catch (Exception e) {
            }
        }

        // Missing keys leave these fields null; the input is returned unchanged, and getUrlLoading
        // ignores the return value.
        BANK_TID = map.get("user_key");
        NICE_BANK_URL = map.get("callbackparam1");
        return bankpayStr;
    }

    /**
     * Asks whether to open the store page for the card payment app; declining returns to the shop
     * home.
     */
    private void installISP(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ISP\uacb0\uc81c\ub97c \ud558\uae30 \uc704\ud574\uc11c\ub294 ISP\uc571\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc124\uce58 \ud398\uc774\uc9c0\ub85c  \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
        builder.setTitle("ISP \uc124\uce58");
        builder.setPositiveButton("\ud655\uc778",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ISP_LINK));
                        startActivity(i);

                    }
                });
        builder.setNegativeButton("\uc544\ub2c8\uc694",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        webView.postUrl("http://mall.example/", null);
                    }
                });
        builder.show();
    }

    /**
     * Same dialog pattern as installISP, for the bank-transfer app.
     */
    private void installKFTC(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\uacc4\uc88c\uc774\uccb4 \uacb0\uc81c\ub97c \ud558\uae30 \uc704\ud574\uc11c\ub294 BANKPAY \uc571\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc124\uce58 \ud398\uc774\uc9c0\ub85c  \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
        builder.setTitle("\uacc4\uc88c\uc774\uccb4 BANKPAY \uc124\uce58");
        builder.setPositiveButton("\ud655\uc778",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(KFTC_LINK));
                        startActivity(i);
                    }
                });
        builder.setNegativeButton("\uc544\ub2c8\uc694",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        webView.postUrl("http://mall.example/", null);
                    }
                });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_web_view, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /***  class **/
    private class WebViewClientClass extends WebViewClient{
        /**
         * The progress bar is shown at each page start and hidden again in onPageFinished.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            barMain.setVisibility(View.VISIBLE);
        }

        /**
         * Syncs cookies, hides the progress bar and sets the settings icon from the finished
         * address.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 자동 로그인 쿠키 동기화
            CookieSyncManager.getInstance().sync();

            // The push token may be null, in which case the login address below carries the text
            // null.
            String token = FirebaseInstanceId.getInstance().getToken();

            barMain.setVisibility(View.GONE);

            Log.d("yyg", "onPageFinished: "+url);

            // The my-page check is a substring match, while the login check below needs the exact
            // address.
            if(url.contains("http://mall.example/shop/mypage")){
                ivSetting.setVisibility(View.VISIBLE);
                Log.d("yyg", "\uc138\ud305\uc544\uc774\ucf58 \ud65c\uc131\ud654m");
            }else if(url.equals("http://mall.example/bbs/login.php")){
                Log.d("yyg", "token===========================================" + (token != null ? "present" : "null"));
                // Reloads login with token, device, app version and package as query parameters;
                // the new address has a query string, so it no longer equals the plain login
                // address and this branch does not repeat on the next finish.
                webView.loadUrl("http://mall.example/bbs/login.php?token="+token+"&device=an"+"&version="+ IntroActivity.AppVersion+"&Package=namdong");
                ivSetting.setVisibility(View.VISIBLE);
                Log.d("yyg", "\uc138\ud305\uc544\uc774\ucf58 \ud65c\uc131\ud654f");
            }else{
                ivSetting.setVisibility(View.GONE);
                Log.d("yyg", "\uc138\ud305\uc544\uc774\ucf58 \ube44\ud65c\uc131\ud654 e");
            }
        }

        /**
         * Used from API 24 on, with the string overload below serving older versions; both pass
         * the address to getUrlLoading, where true means the app has handled it and false lets the
         * WebView load it.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.d("yyg", "shouldOverrideUrlLoading N : " + url);

            return getUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("yyg", "shouldOverrideUrlLoading : " + url);

            return getUrlLoading(view, url);
        }
    }

    /**
     * Both overrides only call the default behaviour.
     */
    private class WebChromeClientClass extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view,url,message,result);
        }
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }

    /**외부/내부 캡쳐 **/
    public boolean getUrlLoading(WebView view, String url) {
        // Branches are tested in order and the first match wins: payment schemes, known app links,
        // return prefixes, phone, mail, in-app window paths, then the shop host. The method
        // returns true except when an app link cannot be parsed or launched, where false lets the
        // WebView try it.
        if (url.startsWith("ispmobile")) {
            // With the card app installed the address is handed to it; otherwise installISP asks
            // to install it. Either way true is returned.
            if (Utility.isPackageInstalled(getApplicationContext(), "kvp.jjy.MispAndroid320")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else
                installISP();
            return true;
        } else if (url.startsWith("kftc-bankpay")){
            if (Utility.isPackageInstalled(getApplicationContext(), "com.kftc.bankpay.android")) {

                String bankPayStr = url.substring("kftc-bankpay://eftpay?".length());
                try {
                    bankPayStr = URLDecoder.decode(bankPayStr, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // On a decoding error the undecoded text is passed on.
                    e.printStackTrace();
                }
                makeBankPayData(bankPayStr);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.kftc.bankpay.android", "com.kftc.bankpay.android.activity.MainActivity"));
                intent.putExtra("requestInfo", bankPayStr);
                // Request code 1; the outcome arrives in onActivityResult.
                startActivityForResult(intent, 1);

            } else
                installKFTC();
            return true;
        } else if ((url != null) && (url.contains("vguard") || url.contains("droidxantivirus")
                || url.contains("lottesmartpay") || url.contains("smshinhancardusim://")
                || url.contains("shinhan-sr-ansimclick") || url.contains("v3mobile")
                || url.endsWith(".apk") || url.contains("smartwall://") || url.contains("appfree://")
                || url.contains("market://") || url.contains("ansimclick://")
                || url.contains("ansimclickscard") || url.contains("ansim://") || url.contains("mpocket")
                || url.contains("mvaccine") || url.contains("market.android.com")
                || url.startsWith("intent://") || url.contains("samsungpay")
                || url.contains("droidx3web://") || url.contains("kakaopay")
                || url.contains("callonlinepay") || url.contains("http://m.ahnlab.com/kr/site/download"))) {

            try {
                Intent intent;

                try {
                    // A syntax error returns false so the WebView handles the address itself.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME );
                    Log.d("yyg", "intent getDataString +++===>" + intent.getDataString() );
                } catch (URISyntaxException ex) {
                    Log.d("yyg", "Bad URI " + url + ":" + ex.getMessage());
                    return false;
                }

                if (url.startsWith("intent")) { // chrome 버젼 방식
                    // When no activity resolves the intent and it names a package, the store
                    // search for that package is opened instead.
                    if (getPackageManager().resolveActivity(intent, 0) == null) {
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        }
                    }
                    // Otherwise a new view intent is built from the parsed data URI, so only the
                    // data part of the intent address is used.
                    Uri uri = Uri.parse(intent.getDataString());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else {
                    // App links that are not intent addresses open as view intents on the raw
                    // address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                Log.d("yyg", e.getMessage());
                return false;
            }
        }else if ( url.startsWith(WAP_URL))
        {
            // Same prefix handling as in onCreate, but inside the WebView; a rejected remainder
            // loads nothing and true is still returned.
            String nextUrl = url.substring(WAP_URL.length());
            if (isWebUrl(nextUrl)) {
                view.loadUrl(nextUrl);
            }
        }
        else if ( url.startsWith(WAP_URL_giftting))
        {
            String nextUrl = url.substring(WAP_URL_giftting.length()).substring("result=".length());
            if (isWebUrl(nextUrl)) {
                view.loadUrl(nextUrl);
            }
        }
        else if (url.startsWith("tel:")) {
            // Opens the dialer with the number, without placing the call.
            Log.d("yyg", "tel: " + url);
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        } else if (url.startsWith("mailto:")) {
            String rawTo = url.replace("mailto:", "");

            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{rawTo});
            email.putExtra(Intent.EXTRA_SUBJECT, "\uc81c\ubaa9");
            email.putExtra(Intent.EXTRA_TEXT, "\ub0b4\uc6a9");
            startActivity(Intent.createChooser(email, "\uc774\uba54\uc77c \uc804\uc1a1"));
            return true;
        } else if (url.contains("/api/giftting") || url.contains("api/gmidas")) {
            // These paths, and codiwv=open below, open in InsideActivity even on the shop host,
            // because they are tested before the mall.example branch.
            Log.d("yyg", "\ub0b4\ubd80\uc0c8\ucc3d1" + url);
            Intent intent = new Intent(MainActivity.this, InsideActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (url.contains("codiwv=open")) {
            Log.d("yyg", "\ub0b4\ubd80\uc0c8\ucc3d2" + url);
            Intent intent = new Intent(MainActivity.this, InsideActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }else if (url.contains("/api/refreshclub")) {
            // refreshclub paths open in OutsideActivity instead.
            Log.d("yyg", "\uc678\ubd80\uc0c8\ucc3d" + url);
            Intent intent = new Intent(MainActivity.this, OutsideActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }else if (url.contains("codiwv=close")) {
            // codiwv=close hands the address to an external app.
            Log.d("yyg", "\uc678\ubd80\uc0c8\ucc3d" + url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }else if(url.contains("mall.example")){
            // Shop addresses are loaded explicitly into the WebView; returning true keeps it from
            // loading them a second time.
            view.loadUrl(url);
        }
        else {
            // Any other address goes to an external app; if none can handle it the error is only
            // logged.
            Log.d("yyg", "\uc678\ubd80\uc0c8\ucc3d" + url);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.d("yyg", e.getMessage());
            }
        }
        return true;
    }

    /**
     * Empty body, so the system back action does nothing here; back navigation is decided in
     * onKeyDown.
     */
    @Override
    public void onBackPressed() {
    }

    /** A web address of the shop, or of the splash links that IntroActivity builds: only these load in this WebView. */
    private boolean isWebUrl(String url) {
        // Accepts only http or https addresses whose host is mall.example, a subdomain of it, or
        // shop.portal.example.
        if (url == null) {
            return false;
        }
        // Surrounding spaces are trimmed before parsing.
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = String.valueOf(uri.getHost());
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && (host.equals("mall.example") || host.endsWith(".mall.example") || host.equals("shop.portal.example"));
    }



    /***** 인터넷 접속 여부 확인 ********/
    private boolean isNetWork() {
        // True only for an active network of type Wi-Fi, mobile or WiMAX; no active network, or
        // any other type such as Ethernet, gives false.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) { // 무선 인터넷 연결 되었을 경우
                return true;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // 2G/3G 모바일 인터넷 연결 되었을 경우
                return true;
            } else if (info.getType() == ConnectivityManager.TYPE_WIMAX) { // 와이브로 인터넷 연결 되었을 경우
                return true;
            }
        }
        return false;
    }
}
