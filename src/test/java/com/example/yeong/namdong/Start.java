package com.example.yeong.namdong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.example.stubs.StubServer;
import com.example.yeong.namdong.activity.IntroActivity;
import com.example.yeong.namdong.activity.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would, under Robolectric (its host here), against stubs/StubServer.
 *  Not part of the test run: the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs")).start();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            System.out.println("screen: IntroActivity");
            Intent next = nextActivity(intro);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("screen: MainActivity, loaded "
                    + shadowOf((WebView) main.findViewById(R.id.wb)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, as the host does, until the activity starts another one. */
    static Intent nextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no activity was started");
    }
}
