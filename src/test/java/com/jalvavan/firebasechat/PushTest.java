/*
 * Checks that a push data message makes the messaging service post notification 0 with the message
 * as title, the app icon and a tap intent that opens MyChat with the AnotherActivity extra. The
 * notify helper sends the message and checks these shared fields, and each test adds its own
 * check. The picture test serves a PNG from a one-shot local HTTP server, then reuses that
 * server's port once it is closed. The token test starts the ID service and looks for a logged
 * token.
 */
package com.jalvavan.firebasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvavan.firebasechat.FirebaseMessage.FireIDService;
import com.jalvavan.firebasechat.FirebaseMessage.FireMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sends a data message whose image field is the given URL and returns notification 0 for the
     * caller's picture checks.
     */
    private static Notification notify(String image) {
        Bundle data = new Bundle();
        data.putString("message", "New message from ravi");
        data.putString("image", image);
        data.putString("AnotherActivity", "OneToOne");
        Robolectric.buildService(FireMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New message from ravi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyChat.class.getName(), tap.getComponent().getClassName());
        assertEquals("OneToOne", tap.getStringExtra("AnotherActivity"));
        return notification;
    }

    @Test
    public void dataMessageNotifiesWithThePictureWhenItLoads() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single fetch.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Makes accept give up after ten seconds, so the server thread cannot wait forever if no
        // fetch comes.
        server.setSoTimeout(10000);
        Thread serve = new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads up to the blank line that ends the request headers before replying.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                OutputStream out = client.getOutputStream();
                // Content-Length and Connection: close let the client know where the PNG body
                // ends.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        serve.start();
        try {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/picture.png";
            assertNotNull(notify(url).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Closing in finally frees the port even when the first check fails.
            server.close();
        }
        // Nothing listens on this port any more, so the second fetch is refused. The notification
        // must still be posted, only without EXTRA_PICTURE.
        int closedPort = server.getLocalPort();
        assertFalse(notify("http://127.0.0.1:" + closedPort + "/none.png").extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        // What FirebaseInitProvider does on a device, from the app's google_app_id.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        try {
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            Robolectric.buildService(FireIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                    .create().startCommand(0, 1);
            boolean logged = false;
            // Passes if any entry under the tag begins with "Token [".
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseToken")) {
                logged |= item.msg.startsWith("Token [");
            }
            assertTrue(logged);
        } finally {
            // Clearing the FirebaseApp instances lets a later test call initializeApp again.
            FirebaseApp.clearInstancesForTest();
        }
    }
}
