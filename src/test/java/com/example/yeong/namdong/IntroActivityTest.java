/*
 * Robolectric tests of the splash screen. Each test serves v2/namdong.json with the given splash
 * settings from a temporary folder, starts IntroActivity, and then drives the main looper until
 * IntroActivity opens the next screen. The tests check that MainActivity follows whether the
 * settings are complete, partial or missing. They also check that the picture is fetched, that the
 * market version is kept in a static field, and that touching the splash opens its link.
 */
package com.example.yeong.namdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.stubs.StubServer;
import com.example.yeong.namdong.activity.IntroActivity;
import com.example.yeong.namdong.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    /** Starts IntroActivity against a splash server holding these settings (none: 404). */
    private IntroActivity intro(String settings) throws Exception {
        // newFolder throws if v2 already exists, so intro can run only once per test.
        File v2 = folder.newFolder("v2");
        if (settings != null) {
            Files.writeString(new File(v2, "namdong.json").toPath(), settings);
        }
        // The server starts after the settings file is written and before setup runs onCreate, so
        // the activity's first request can already find it.
        server = new StubServer(folder.getRoot()).start();
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // MarketVersion is static, so a value parsed in one test would otherwise reach the next
        // test.
        IntroActivity.MarketVersion = 0;
    }

    @Test
    public void splashShowsPictureKeepsMarketVersionThenOpensMain() throws Exception {
        // The settings use single quotes and unquoted keys, and Splash_img has spaces around it;
        // the request check below expects the trimmed URL.
        Intent next = Start.nextActivity(intro("{flag:'ok', ver:'1.1', Splash_use:'on', Splash_img:' http://img.example/s.png ',"
                + " Splash_opt:'none', Splash_link:'', Splash_time:2}"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.requests.contains("http://img.example/s.png"));
        // The test expects ver '1.1' to be stored as 11, and the app's own version to be 10.
        assertEquals(11, IntroActivity.MarketVersion);
        assertEquals(10, IntroActivity.AppVersion);
    }

    @Test
    public void withoutSplashSettingsMainStillFollows() throws Exception {
        IntroActivity intro = intro(null);
        // With no settings at all, the intro must still move on to MainActivity and finish itself.
        assertEquals(MainActivity.class.getName(), Start.nextActivity(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void incompleteSplashSettingsStillOpenMain() throws Exception {
        // Splash_opt, Splash_link and Splash_time are absent, and missing keys must not stop the
        // handoff.
        Intent next = Start.nextActivity(intro("{flag:'ok', ver:'1.0', Splash_use:'on', Splash_img:'http://img.example/i.png'}"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void touchOnSplashOpensItsLink() throws Exception {
        IntroActivity intro = intro("{flag:'ok', ver:'1.0', Splash_use:'on', Splash_img:'http://img.example/t.png',"
                + " Splash_opt:'touch', Splash_link:'shop/event.php', Splash_time:3}");
        View splash = intro.findViewById(R.id.iv_intro);
        // The click listener appears only later, so this loop waits up to 250 × 20 ms, about 5 s,
        // running posted main-looper tasks between sleeps.
        for (int i = 0; i < 250 && !splash.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        splash.performClick();
        Intent next = Shadows.shadowOf(intro).getNextStartedActivity();
        assertEquals("http://shop.portal.example/shop/event.php", next.getStringExtra("url"));
        assertEquals("http://shop.portal.example/shop/event.php", MainActivityTest.web(MainActivityTest.main(next)).getLastLoadedUrl());
        assertTrue(intro.isFinishing());
    }
}
