/*
 * Robolectric tests of the screen for links that leave the mall pages. A refreshclub link is
 * expected to be reloaded with type=json and read back through the JavaScript bridge named
 * "Android". With result ok, the bridge opens a club URL built from the JSON fields. With any
 * other result, it shows a dialog whose OK closes the screen. Other links are handed to an outside
 * viewer, and the back button closes the screen.
 */
package com.example.yeong.namdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.example.yeong.namdong.activity.OutsideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OutsideActivityTest {

    private static OutsideActivity outside(String url) {
        return Robolectric.buildActivity(OutsideActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void refreshClubReadsItsJsonThenOpensClubOrAsksForPhone() throws Exception {
        // type=html in the given link is expected to be replaced by type=json before loading.
        OutsideActivity outside = outside("http://mall.example/api/refreshclub?mode=join&type=html");
        ShadowWebView web = shadowOf((WebView) outside.findViewById(R.id.wb_outside));
        assertEquals("http://mall.example/api/refreshclub?mode=join&type=json", web.getLastLoadedUrl());
        OutsideActivity.MyJavascriptInterface bridge = (OutsideActivity.MyJavascriptInterface) web.getJavascriptInterface("Android");

        bridge.getHtml("<head></head><body>{\"result\":\"ok\",\"action\":\"join.php?c=1\",\"user_id\":\"u1\",\"name\":\"Kim\","
                + "\"email\":\"kim@mall.example\",\"level\":\"2\",\"cellular\":\"01012345678\"}</body>");
        // The action path is joined to the club host, and each later JSON field becomes a query
        // parameter, with the email's @ percent-encoded as %40.
        assertEquals("http://club.example/join.php?c=1&user_id=u1&name=Kim&email=kim%40mall.example&level=2&cellular=01012345678",
                shadowOf(outside).getNextStartedActivity().getDataString());

        // The bridge is called from another thread, as WebView calls JavaScript interfaces off the
        // main thread. The dialog it raises appears only after the main looper is idled.
        Thread page = new Thread(() -> bridge.getHtml("<head></head><body>{\"result\":\"no\"}</body>"));
        page.start();
        page.join();
        MainActivityTest.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.idle();
        assertTrue(outside.isFinishing());
    }

    @Test
    public void otherLinksOpenOutsideAndBackCloses() {
        OutsideActivity outside = outside("http://www.other.example/event");
        assertEquals("http://www.other.example/event", shadowOf(outside).getNextStartedActivity().getDataString());
        outside.findViewById(R.id.btn_outside_back).performClick();
        assertTrue(outside.isFinishing());
    }
}
