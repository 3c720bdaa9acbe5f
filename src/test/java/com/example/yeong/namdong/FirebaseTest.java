/*
 * Robolectric tests of the push path. Each test runs a StubServer over a temporary folder, hands a
 * data message to FirebaseMessagingService, and inspects the notifications that the shadow
 * NotificationManager recorded. The message fields title, content, link and an optional imgSrc
 * come from a shared map that tests change before pushing. The server's recorded requests and
 * tokens show which network calls the service made, and that includes the token registration made
 * by FirebaseInstanceIDService.
 */
package com.example.yeong.namdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.stubs.StubServer;
import com.example.yeong.namdong.activity.MainActivity;
import com.example.yeong.namdong.firebase.FirebaseInstanceIDService;
import com.example.yeong.namdong.firebase.FirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    /**
     * JUnit creates and deletes this folder around each test; the picture test copies its image
     * into the root the server is given.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    /**
     * A mutable copy of Map.of is needed because tests add imgSrc or replace link. JUnit makes a
     * new instance for each test, so every test starts from these three fields.
     */
    private final Map<String, String> data = new HashMap<>(Map.of(
            "title", "Sale", "content", "Today only", "link", "http://mall.example/shop/event.php"));

    @Before
    public void setUp() throws Exception {
        server = new StubServer(folder.getRoot()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hands the message to the service as the push SDK does; returns what was posted. */
    private List<Notification> push() {
        // A fresh service instance is built and created for every call.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
        return shadowOf((NotificationManager) service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messagePostsNotificationThatOpensItsLink() {
        List<Notification> posted = push();
        assertEquals(1, posted.size());
        // The first notification must use layout_costom as its custom content view.
        assertEquals(R.layout.layout_costom, posted.get(0).contentView.getLayoutId());
        // The intent saved behind the PendingIntent tells which screen a tap opens, and with which
        // url extra.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://mall.example/shop/event.php", open.getStringExtra("url"));
    }

    @Test
    public void messageWithPictureDownloadsItForBigPicture() throws Exception {
        Files.copy(new File("stubs/splash.png").toPath(), new File(folder.getRoot(), "p.png").toPath());
        data.put("imgSrc", "http://img.example/p.png");
        List<Notification> posted = push();
        // The picture must actually have been requested from the server, not skipped.
        assertTrue(server.requests.contains("http://img.example/p.png"));
        assertEquals(1, posted.size());
        // A non-null EXTRA_PICTURE shows that a big-picture style carrying a bitmap was applied.
        assertNotNull(posted.get(0).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void unreachablePictureStillPostsAndNextMessageOpensItsOwnLink() {
        // No missing.png is placed in the folder, so this download fails; a notification must
        // still be posted.
        data.put("imgSrc", "http://img.example/missing.png");
        assertEquals(1, push().size());
        data.put("link", "http://mall.example/shop/second.php");
        // The second message carries a new link, and its notification must open second.php, so the
        // first message's link must not carry over.
        List<Notification> posted = push();
        assertEquals("http://mall.example/shop/second.php", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void pushSetOffPostsNothing() {
        // The service is only built, not created, just to reach its preferences; commit writes
        // synchronously, so pushSet=false is in place before push runs.
        Robolectric.buildService(FirebaseMessagingService.class).get().getSharedPreferences("pref", Context.MODE_PRIVATE)
                .edit().putBoolean("pushSet", false).commit();
        assertTrue(push().isEmpty());
    }

    @Test
    public void tokenRefreshRegistersTokenWithPushServer() {
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Exactly one registration is expected, carrying the current instance token.
        assertEquals(List.of(FirebaseInstanceId.getInstance().getToken()), server.tokens);
    }
}
