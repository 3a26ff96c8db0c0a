/*
 * Robolectric tests for both call settings screens. answerDialog fills the latest alert dialog's
 * text field, presses its positive button, and lets the main looper run 20 ms. The first test then
 * drives SettingActivity's toggle and dialogs and checks Settings2 and the started or stopped
 * service. The second starts CallSettingActivity with calling disabled and checks its permission
 * request and the service its toggle starts.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.dallatra.callernamespeaker.listener.AppHeadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;

/** The call settings screens of both versions. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advancing the looper lets work posted by the click finish before the caller reads the
        // settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void toggleStartsAndStopsTheListenerAndDelayDialogKeepsOldValueOnBadInput() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);

        screen.findViewById(R.id.toggleButtonEnable).performClick();
        assertTrue(Settings2.isEnableCallConfirm(app));
        assertEquals(RegisterListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The running-service list is set by hand so that the screen sees the listener as running
        // and stops it when toggled off.
        Phone.reportRunning(RegisterListenerService.class);
        screen.findViewById(R.id.toggleButtonEnable).performClick();
        assertEquals(false, Settings2.isEnableCallConfirm(app));
        assertEquals(RegisterListenerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        screen.findViewById(R.id.btnManageInitialDelay).performClick();
        answerDialog("7");
        assertEquals(7, Settings2.getInitialDelay(app));
        screen.findViewById(R.id.btnManageInitialDelay).performClick();
        // An empty answer is invalid, so the value from the previous answer, 7, must remain.
        answerDialog("");
        assertEquals(7, Settings2.getInitialDelay(app));

        screen.findViewById(R.id.btnManageMsgBefore).performClick();
        answerDialog("Call from");
        assertEquals("Call from", Settings2.getMsgBefore(app));
    }

    @Test
    public void otherVersionAsksPermissionsAndEnableStartsAppHeadService() {
        // Starting from disabled makes the single toggle click below turn calling on.
        Settings2.setEnableCallConfirm(app, false);
        CallSettingActivity screen = Robolectric.setupActivity(CallSettingActivity.class);
        // Creating the screen alone must already have asked for a permission.
        assertNotNull(shadowOf(screen).getLastRequestedPermission());

        screen.findViewById(R.id.toggleButtonEnable).performClick();
        assertTrue(Settings2.isEnableCallConfirm(app));
        assertEquals(AppHeadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
