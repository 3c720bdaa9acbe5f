package com.example.yeong.namdong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.example.yeong.namdong.activity.InsideActivity;
import com.example.yeong.namdong.activity.MainActivity;
import com.example.yeong.namdong.activity.OutsideActivity;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlLoadingTest.PostingWebView.class)
public class UrlLoadingTest {

    /** Robolectric's WebView, which also keeps what was posted to it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;
        /**
         * This field stays null until setWebContentsDebuggingEnabled is called. assertFalse on a
         * null fails by unboxing, so the test also requires that the call is made.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        /**
         * This replaces the shadow's postUrl so that the URL and body stay readable; only the last
         * post is kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() {
        main = MainActivityTest.main(null);
        webView = main.findViewById(R.id.wb);
    }

    /** Hands the link to the page's WebViewClient, as the WebView does, and returns the activity it started. */
    private Intent route(String url) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        // getNextStartedActivity removes what it returns, so each route sees only the activity
        // started by its own link.
        return shadowOf(main).getNextStartedActivity();
    }

    private PostingWebView posted() {
        // Shadow.extract gives the PostingWebView that @Config installed for this view.
        return Shadow.extract(webView);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A registered PackageInfo makes getPackageInfo succeed, so a check like
        // Utility.isPackageInstalled finds the app.
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    private void answerLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        MainActivityTest.idle();
    }

    @Test
    public void linksOpenWhereTheyBelong() {
        // In-site links load in place with no activity started; for the payment return schemes,
        // the wrapped URL is what gets loaded.
        assertNull(route("http://mall.example/shop/list.php"));
        assertEquals("http://mall.example/shop/list.php", shadowOf(webView).getLastLoadedUrl());
        assertNull(route("codi_nicepay://http://mall.example/shop/done.php"));
        assertEquals("http://mall.example/shop/done.php", shadowOf(webView).getLastLoadedUrl());
        assertNull(route("codi://result=http://mall.example/shop/orderresult.php"));
        assertEquals("http://mall.example/shop/orderresult.php", shadowOf(webView).getLastLoadedUrl());

        Intent dial = route("tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        Intent mail = route("mailto:shop@mall.example");
        // mailto is expected to be wrapped in a chooser whose inner send intent carries the
        // address in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"shop@mall.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // codiwv=open keeps a foreign page in InsideActivity, and refreshclub goes to
        // OutsideActivity with a url extra. codiwv=close, a plain foreign host and a card scheme
        // are each opened by their own URL.
        assertEquals(InsideActivity.class.getName(), route("http://other.example/a?codiwv=open").getComponent().getClassName());
        Intent outside = route("http://mall.example/api/refreshclub?id=1");
        assertEquals(OutsideActivity.class.getName(), outside.getComponent().getClassName());
        assertEquals("http://mall.example/api/refreshclub?id=1", outside.getStringExtra("url"));
        assertEquals("http://other.example/a?codiwv=close", route("http://other.example/a?codiwv=close").getDataString());
        assertEquals("http://www.other.example/", route("http://www.other.example/").getDataString());
        assertEquals("ansimclick://card?x=1", route("ansimclick://card?x=1").getDataString());
        // checkActivities(true) makes starting an intent that no activity resolves throw. The test
        // requires the unknown scheme to be absorbed, with nothing started.
        shadowOf(main.getApplication()).checkActivities(true);
        assertNull(route("noapp://open"));
    }

    @Test
    public void intentLinksOpenTheirAppOrItsMarketPage() throws Exception {
        String link = "intent://pay?x=1#Intent;scheme=cardpay;package=com.card.pay;end";
        // With no activity resolving the intent, the package named in the intent URI goes to a
        // market search.
        assertEquals("market://search?q=pname:com.card.pay", route(link).getDataString());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.card.pay";
        app.activityInfo.name = "com.card.pay.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(link, Intent.URI_INTENT_SCHEME), app);
        assertEquals("cardpay://pay?x=1", route(link).getDataString());
    }

    @Test
    public void paymentAppsOpenWhenInstalledElseInstallPrompt() {
        // When the app is not installed, nothing starts and a dialog asks. The positive answer
        // opens the market page of ISP's package, and the negative answer posts to the mall home.
        assertNull(route("ispmobile://TID=1"));
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(route("kftc-bankpay://eftpay?user_key=1"));
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://mall.example/", posted().postedUrl);

        install("kvp.jjy.MispAndroid320");
        assertEquals("ispmobile://TID=1", route("ispmobile://TID=1").getDataString());
    }

    @Test
    public void bankPayResultPostsToCallbackOrShowsError() throws Exception {
        install("com.kftc.bankpay.android");
        String request = "user_key=KEY1&callbackparam1=http://mall.example/plugin/bankpay.php";
        // The request is URL-encoded in the link. It must arrive decoded in the requestInfo extra,
        // on an intent aimed at the bank app's package.
        Intent pay = route("kftc-bankpay://eftpay?" + URLEncoder.encode(request, "utf-8"));
        assertEquals("com.kftc.bankpay.android", pay.getComponent().getPackageName());
        assertEquals(request, pay.getStringExtra("requestInfo"));

        // The canceled result comes with null data, so the result handling must cope with no data.
        shadowOf(main).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // Each of these codes must show a dialog and post to the mall home. The dialog record and
        // postedUrl are cleared first, so each code is judged on its own.
        for (String code : new String[] {"091", "060", "050", "040", "030"}) {
            ShadowAlertDialog.reset();
            posted().postedUrl = null;
            shadowOf(main).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("bankpay_code", code));
            assertTrue(code, ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("http://mall.example/", posted().postedUrl);
        }
        ShadowAlertDialog.reset();
        shadowOf(main).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("bankpay_code", "000").putExtra("bankpay_value", "\uc2b9\uc778"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("http://mall.example/plugin/bankpay.php", posted().postedUrl);
        assertArrayEquals("callbackparam2=KEY1&bankpay_code=000&bankpay_value=\uc2b9\uc778".getBytes("euc-kr"), posted().postedData);
    }

    @Test
    public void releaseBuildKeepsWebViewDebuggingOff() {
        // The flag is checked after setUp built MainActivity, and again after an OutsideActivity
        // is built from a routed link.
        assertFalse(PostingWebView.debugging);
        Robolectric.buildActivity(OutsideActivity.class, route("http://mall.example/api/refreshclub?id=1")).setup();
        assertFalse(PostingWebView.debugging);
    }

    @Test
    public void giftLinkOpensInsideWindow() {
        String gift = "http://mall.example/api/giftting?id=7";
        Intent intent = route(gift);
        InsideActivity inside = Robolectric.buildActivity(InsideActivity.class, intent).setup().get();
        WebView insideView = inside.findViewById(R.id.wb_inside);
        assertEquals(gift, shadowOf(insideView).getLastLoadedUrl());
        // InsideActivity's client returns false, so later links stay in that WebView.
        assertFalse(shadowOf(insideView).getWebViewClient().shouldOverrideUrlLoading(insideView, "http://mall.example/x"));
    }
}
