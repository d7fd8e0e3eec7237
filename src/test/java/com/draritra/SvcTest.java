/*
 * Tests a channel service from start to stop, and a power-save broadcast. ChannelManager starts
 * Svc when a channel is connected. The service's foreground notification first shows only the
 * channel name, and shows the session id once the session starts. Disconnecting clears the
 * notification and stops the service.
 */
package com.draritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import com.draritra.ui.SeldezoApplication;
import com.draritra.ui.activities.ChannelsActivity;
import com.draritra.ui.services.Svc;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import channels.ChannelManager;

public class SvcTest extends AppTestBase {

    @Test
    public void connectingShowsTheChannelNotificationAndDisconnectingStopsIt() {
        SeldezoApplication app = SeldezoApplication.Companion.getShared();
        ChannelManager manager = ChannelManager.getInstance();
        // The test counts this latch down only after checking the first notification, so the
        // session cannot start before that check.
        tokenReply = new CountDownLatch(1);
        manager.connectToChannel("Jazz Lounge", app);
        // The connect starts the service asynchronously, so the test waits until Robolectric has
        // recorded a started service before taking its intent.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Svc.class.getName(), started.getComponent().getClassName());

        // The service starts before the session exists; the session's start refreshes its notification.
        Svc svc = Robolectric.buildService(Svc.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(svc).getLastForegroundNotification();
        assertEquals("Jazz Lounge", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is still null because the latch has not been released, so no session exists
        // yet.
        assertNull(notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ChannelsActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Releasing the latch lets the session start; the refreshed notification is posted under
        // the service's current id and carries "session-1" as its text.
        tokenReply.countDown();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> "session-1".equals(shadowOf(notifications).getNotification(svc.getCurrentNotificationId()).extras.getString(Notification.EXTRA_TEXT)));

        // After disconnect the service drops its notification id, stops itself and leaves the
        // foreground; all three are checked.
        manager.disconnect(null, null);
        waitFor(() -> svc.getCurrentNotificationId() == null);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertTrue(shadowOf(svc).isForegroundStopped());
    }

    @Test
    public void powerSaveBroadcastIsHandled() {
        // Power-save mode is switched on before the broadcast, so the handler reads true and logs
        // "power save true".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        waitFor(() -> true);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("power save true")));
    }
}
