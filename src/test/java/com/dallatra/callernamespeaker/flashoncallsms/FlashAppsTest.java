/*
 * Covers app-notification flashing and the app picker. AnotherAppNotifService reads the on/off
 * flag and the chosen package set from PrefsManager. A notification event from a chosen package
 * opens the camera in torch mode, and the camera is released once the blink ends; other packages
 * leave the camera field null. SelectAppsScreenActivity loads installed packages in the background
 * into an all-apps list and a social list, and saves the ticked packages before finishing. A third
 * test closes the screen before loading completes and expects no crash.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatra.callernamespeaker.Phone;
import com.dallatra.callernamespeaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import host.Host;

/** Flash on a chosen app's notification, and choosing the apps. */
@RunWith(RobolectricTestRunner.class)
public class FlashAppsTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the event type the accessibility service receives for a posted notification, with an
     * empty Notification as its parcelable data.
     */
    private static AccessibilityEvent notificationFrom(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(new Notification());
        return event;
    }

    @Test
    public void notificationOfAChosenAppFlashesAndOfAnotherDoesNot() {
        // "on2" switches app alerts on, and the chosen set holds a single package.
        PrefsManager.getInstance(app).setString("appAlerts2", "on2");
        PrefsManager.getInstance(app).setStringSet("selectedApps2", Collections.singleton("com.whatsapp"));
        AnotherAppNotifService service = Robolectric.buildService(AnotherAppNotifService.class).create().get();

        service.onAccessibilityEvent(notificationFrom("com.example.game"));
        // A package outside the chosen set must not open the camera, so the field stays null.
        assertNull(ReflectionHelpers.getField(service, "camera"));

        service.onAccessibilityEvent(notificationFrom("com.whatsapp"));
        Camera camera = ReflectionHelpers.getField(service, "camera");
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Ten seconds of looper time runs the blink sequence to its end, after which the camera
        // must be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Registers the package with the shadow package manager so the picker's query finds it, with
     * the label its row shows.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Looks for a row by app label in the panel's first child, the ListView. Only rows currently
     * laid out are searched, and null comes back when none matches.
     */
    private static View row(ViewGroup panel, String label) {
        ListView list = (ListView) panel.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.appName)).getText().toString()))
                return row;
        }
        return null;
    }

    @Test
    public void installedAppsAreListedAndTheTickedOneIsSaved() {
        install("com.whatsapp", "WhatsApp");
        install("org.example.notes", "Notes");
        SelectAppsScreenActivity screen = Robolectric.setupActivity(SelectAppsScreenActivity.class);
        ViewGroup all = screen.findViewById(R.id.listAllApps);
        ViewGroup social = screen.findViewById(R.id.listSocialApps);
        // Apps load in the background; the list comes with a frame, which the clock brings.
        Phone.waitFor(() -> {
            // Each poll advances the main looper 20 ms so the background result, and the frame it
            // waits for, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return social.getChildCount() > 0;
        });
        social.setVisibility(View.VISIBLE); // the social tab
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNotNull(row(all, "Notes"));
        assertNotNull(row(social, "WhatsApp"));
        // Notes is shown in the all-apps list but left out of the social list.
        assertNull(row(social, "Notes"));

        row(all, "WhatsApp").findViewById(R.id.checkBoxApp).performClick();
        screen.findViewById(R.id.saveApp).performClick();
        // Only the ticked package is saved, as a one-element set, and saving finishes the screen.
        assertEquals(Collections.singleton("com.whatsapp"), PrefsManager.getInstance(app).getStringSet("selectedApps2"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingWhileTheAppsLoadDoesNotCrash() throws Exception {
        CountDownLatch slowPhone = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocked task holds back the app
        // load queued after it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the apps load after this
            try {
                slowPhone.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        ActivityController<SelectAppsScreenActivity> screen = Robolectric.buildActivity(SelectAppsScreenActivity.class).setup();
        // The loading dialog shown during setup is kept so it can be checked once the load has
        // finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy(); // turned or closed before the list came
        // As on a phone, windows the destroyed screen left open are removed.
        ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "closeAll",
                ClassParameter.from(IBinder.class, loading.getWindow().getAttributes().token),
                ClassParameter.from(String.class, "SelectAppsScreenActivity"), ClassParameter.from(String.class, "Activity"));
        // Running posted work now lets the destroyed screen's teardown complete before the load
        // resumes.
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the latch frees the executor, so the app load runs against a screen already
        // destroyed.
        slowPhone.countDown();
        // A filled list shows the load's result ran through without throwing, and the dialog must
        // no longer be showing.
        Phone.waitFor(() -> ((ViewGroup) screen.get().findViewById(R.id.listAllApps)).getChildCount() > 0);
        assertFalse(loading.isShowing());
    }
}
