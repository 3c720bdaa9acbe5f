/*
 * Robolectric tests of the main web screen. Static helpers build a MainActivity from an intent
 * through setup, reach the shadow of its R.id.wb WebView, and drain the main looper;
 * IntroActivityTest, OutsideActivityTest and UrlLoadingTest reuse them. The tests cover which URL
 * loads first, the update prompt driven by the static IntroActivity.MarketVersion and the token
 * reload of the login page. They also cover payment return links, back-key handling, the settings
 * screen and its "pref" file, the topic subscription and the options menu.
 */
package com.example.yeong.namdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.example.yeong.namdong.activity.IntroActivity;
import com.example.yeong.namdong.activity.MainActivity;
import com.example.yeong.namdong.activity.SettingActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This login page is the fallback whenever no usable url is given, and finishing it triggers
     * the token reload.
     */
    static final String LOGIN = "http://mall.example/bbs/login.php";

    /**
     * Given a null intent, Robolectric supplies a default launch intent, which carries no url
     * extra.
     */
    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wb));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // newerMarketVersionPromptsUpdate raises this static field; resetting it keeps the update
        // dialog out of the other tests.
        IntroActivity.MarketVersion = 0;
    }

    @Test
    public void loadsLoginPageOrGivenUrlOrTellsItIsOffline() {
        // There are four cases: no extra, an in-site url, the literal string "null" and a foreign
        // host. Only the mall.example url is loaded; the other three fall back to LOGIN.
        assertEquals(LOGIN, web(main(null)).getLastLoadedUrl());
        assertEquals("http://mall.example/shop/item.php",
                web(main(new Intent().putExtra("url", "http://mall.example/shop/item.php"))).getLastLoadedUrl());
        assertEquals(LOGIN, web(main(new Intent().putExtra("url", "null"))).getLastLoadedUrl());
        assertEquals(LOGIN, web(main(new Intent().putExtra("url", "http://www.other.example/"))).getLastLoadedUrl());

        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline, and then the activity must show
        // tv_disconnected and load nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = main(null);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_disconnected).getVisibility());
        assertNull(web(offline).getLastLoadedUrl());
    }

    @Test
    public void newerMarketVersionPromptsUpdate() {
        // One above AppVersion is the smallest market version that must raise the update dialog.
        IntroActivity.MarketVersion = IntroActivity.AppVersion + 1;
        MainActivity main = main(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer closes the dialog and keeps the activity. The second activity below
        // checks that the positive answer opens the market page of the app's package and finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main = main(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertEquals("market://details?id=com.example.yeong.namdong", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginPageReloadsWithPushTokenAndSettingsIconFollowsPage() {
        MainActivity main = main(null);
        ShadowWebView web = web(main);
        WebView view = main.findViewById(R.id.wb);
        // onPageFinished is called by hand here. Finishing LOGIN must reload it with token,
        // device=an, version and Package added as a query string.
        web.getWebViewClient().onPageFinished(view, LOGIN);
        assertEquals(LOGIN + "?token=" + FirebaseInstanceId.getInstance().getToken() + "&device=an&version="
                + IntroActivity.AppVersion + "&Package=namdong", web.getLastLoadedUrl());
        View setting = main.findViewById(R.id.iv_setting);
        assertEquals(View.VISIBLE, setting.getVisibility());

        // The settings icon is expected hidden after list.php and shown again after mypage.php, so
        // its visibility follows each finished page.
        web.getWebViewClient().onPageFinished(view, "http://mall.example/shop/list.php");
        assertEquals(View.GONE, setting.getVisibility());
        web.getWebViewClient().onPageFinished(view, "http://mall.example/shop/mypage.php");
        assertEquals(View.VISIBLE, setting.getVisibility());
    }

    @Test
    public void paymentReturnLinksLoadTheirPage() {
        String page = "http://mall.example/shop/orderresult.php";
        assertEquals(page, web(main(new Intent(Intent.ACTION_VIEW, Uri.parse("codi://result=" + page)))).getLastLoadedUrl());
        assertEquals(page, web(main(new Intent(Intent.ACTION_VIEW, Uri.parse("codi_nicepay://" + page)))).getLastLoadedUrl());
        assertEquals(LOGIN, web(main(new Intent(Intent.ACTION_VIEW, Uri.parse("codi_nicepay://http://www.other.example/")))).getLastLoadedUrl());
    }

    @Test
    public void backTwiceOnLoginPageLeaves() {
        MainActivity main = main(null);
        // The toast text matches BackPressHendler's, and both presses fall well inside its 2000 ms
        // window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backElsewhereGoesHomeOrBack() {
        // A page opened from a pushed url goes to the mall home on back, rather than back in
        // history.
        MainActivity pushed = main(new Intent().putExtra("url", "http://mall.example/shop/event.php"));
        pushed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://mall.example/", web(pushed).getLastLoadedUrl());

        MainActivity main = main(null);
        ShadowWebView web = web(main);
        ((WebView) main.findViewById(R.id.wb)).loadUrl("http://mall.example/shop/item.php");
        // setCanGoBack fakes the history. With history, back must call goBack exactly once and
        // report the key as handled. Without history, back loads the home page instead of
        // finishing.
        web.setCanGoBack(true);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://mall.example/", web.getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsIconOpensSettingsThatSaveOnlyOnOk() {
        MainActivity main = main(null);
        main.findViewById(R.id.iv_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SharedPreferences pref = main.getSharedPreferences("pref", Context.MODE_PRIVATE);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // With no pushSet stored yet, "push on" is the preselected choice.
        assertTrue(((RadioButton) setting.findViewById(R.id.rb_push_ok)).isChecked());
        setting.findViewById(R.id.rb_push_no).performClick();
        // Choosing off and then pressing btn_push_no must close the screen without writing
        // pushSet.
        setting.findViewById(R.id.btn_push_no).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(pref.contains("pushSet"));

        setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.rb_push_no).performClick();
        // Only btn_push_ok saves the choice, and the third screen then opens with off checked,
        // read back from the pref file.
        setting.findViewById(R.id.btn_push_ok).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(pref.getBoolean("pushSet", true));

        setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.rb_push_no)).isChecked());
    }

    @Test
    public void subscribesToTopicAll() {
        // The topic set is cleared first so that only the subscription made by this activity is
        // counted.
        FirebaseMessaging.getInstance().getTopics().clear();
        main(null);
        assertEquals(Set.of("all"), FirebaseMessaging.getInstance().getTopics());
    }

    @Test
    public void inflatesItsOptionsMenu() {
        MainActivity main = main(null);
        // RoboMenu supplies a Menu to inflate into, and true means the menu is to be shown.
        assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
    }
}
