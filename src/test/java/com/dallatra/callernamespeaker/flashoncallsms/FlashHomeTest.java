/*
 * Exercises FlashAlertHomeScreenActivity and SettingsScreenActivity through their on/off image
 * toggles. Each toggle is read by the drawable resource it shows, and its effects by the services
 * started or stopped and the values in PrefsManager. App alerts turn on only when this app's
 * accessibility service is listed as enabled in secure settings. Otherwise a dialog leads to the
 * system accessibility settings, and selecting apps is refused with a toast until alerts are on.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import com.dallatra.callernamespeaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** The flash alerts home screen and the ringer-mode settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashHomeTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the resource id the image's drawable was created from, so the on and off pictures
     * compare by id.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next started service without waiting, and gives null when none was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void callSwitchStartsAndStopsItsService() {
        FlashAlertHomeScreenActivity home = Robolectric.setupActivity(FlashAlertHomeScreenActivity.class);
        ImageView toggle = home.findViewById(R.id.callAlertsOnOff);
        toggle.performClick();
        // The first click starts FlashNotifService_CALL and shows the on picture; the second stops
        // it, shows off and stores "off2".
        assertEquals(FlashNotifService_CALL.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(R.drawable.on_button, image(toggle));
        toggle.performClick();
        assertEquals(FlashNotifService_CALL.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.off_button, image(toggle));
        assertEquals("off2", PrefsManager.getInstance(app).getString("callAlert2"));
        // rate starts an activity whose data is a market: link to this package.
        home.rate(null);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void appAlertsNeedThisAppsAccessibilityServiceAndGateSelectApps() {
        ActivityController<FlashAlertHomeScreenActivity> controller =
                Robolectric.buildActivity(FlashAlertHomeScreenActivity.class).setup();
        FlashAlertHomeScreenActivity home = controller.get();
        ImageView toggle = home.findViewById(R.id.appEnableDisable);

        // With app alerts off, selectApps shows a toast and starts no activity.
        home.selectApps(null);
        assertEquals("Enable App alerts first ..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Accessibility off: the dialog; OK leads to the system's accessibility settings.
        toggle.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        // No service is started while accessibility is still off.
        assertNull(nextStarted());

        // The user enables this app's service there and comes back.
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled list is colon-separated and another app's entry comes first, so the check
        // has to find this app's component anywhere in the list.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Reader:"
                + app.getPackageName() + "/" + AnotherAppNotifService.class.getName());
        // Pausing and resuming reruns the home screen's resume path, which now finds the service
        // enabled, starts it and stores "on2".
        controller.pause().resume();
        assertEquals(AnotherAppNotifService.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("on2", PrefsManager.getInstance(app).getString("appAlerts2"));
        assertEquals(R.drawable.on_button, image(toggle));

        home.selectApps(null);
        assertEquals(SelectAppsScreenActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Off, then on again at once since the service is enabled.
        toggle.performClick();
        assertEquals(R.drawable.off_button, image(toggle));
        // The service is already enabled, so turning alerts on again skips the dialog and starts
        // the service straight away.
        toggle.performClick();
        assertEquals(R.drawable.on_button, image(toggle));
        assertEquals(AnotherAppNotifService.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachRingerModeSwitchFlipsItsValueAndImage() {
        SettingsScreenActivity settings = Robolectric.setupActivity(SettingsScreenActivity.class);
        // Each switch id is paired by index with its preference key below.
        int[] ids = {R.id.flashOnNormalOnOff, R.id.flashOnVibrationOnOff, R.id.flashOnSilentOnOff};
        String[] keys = {"isFlashOnNormal2", "isFlashOnVibration2", "isFlashOnSilent2"};
        for (int i = 0; i < ids.length; i++) {
            ImageView toggle = settings.findViewById(ids[i]);
            // All three switches open in the on state before the first click.
            assertEquals(R.drawable.on_button, image(toggle));
            toggle.performClick();
            assertFalse(PrefsManager.getInstance(app).getBoolean(keys[i]));
            assertEquals(R.drawable.off_button, image(toggle));
            toggle.performClick();
            assertTrue(PrefsManager.getInstance(app).getBoolean(keys[i]));
            assertEquals(R.drawable.on_button, image(toggle));
        }
    }
}
