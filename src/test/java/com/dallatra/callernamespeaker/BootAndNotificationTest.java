/*
 * Robolectric tests, each starting Host before it fetches the application. One test sends the boot
 * broadcast with only the call flash turned on, then checks which services were started. The other
 * creates AppHeadService and checks its foreground notification and where tapping it leads.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.dallatra.callernamespeaker.flashoncallsms.FlashNotifService_CALL;
import com.dallatra.callernamespeaker.flashoncallsms.FlashNotifService_SMS;
import com.dallatra.callernamespeaker.flashoncallsms.PrefsManager;
import com.dallatra.callernamespeaker.listener.AppHeadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import host.Host;

/** What starts after boot, and the background notification. */
@RunWith(RobolectricTestRunner.class)
public class BootAndNotificationTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootRestartsListenerAppHeadAndTheFlashServicesThatAreOn() {
        // Only the call flash setting is turned on, so the call flash service should start and the
        // SMS one should not.
        PrefsManager.getInstance(app).setString("callAlert2", "on2");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Set<String> started = new HashSet<>();
        // Services may start later, so each poll drains the started-service queue into the set and
        // waits until AppHeadService appears.
        Phone.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                started.add(i.getComponent().getClassName());
            return started.contains(AppHeadService.class.getName());
        });
        assertTrue(started.contains(RegisterListenerService.class.getName()));
        assertTrue(started.contains(FlashNotifService_CALL.class.getName()));
        // This check covers only the services started by the time the wait ended.
        assertFalse(started.contains(FlashNotifService_SMS.class.getName()));
    }

    @Test
    public void appHeadServiceNotificationOpensHome() {
        // startCommand runs onStartCommand with flags 0 and start id 1, which is where the
        // foreground notification is posted.
        AppHeadService service = Robolectric.buildService(AppHeadService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("App is running in background", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent must open MainMenuActivity.
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
