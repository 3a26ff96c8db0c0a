/*
 * Covers FlashNotifService_CALL and the CallDetector it holds. Ringing opens the camera and blinks
 * the torch with timing from PrefsManager. Answering or stopping the service turns the torch off
 * and releases the camera. The camera is read by reflection from the detector's field, which is
 * null while no blink runs. Further cases check that a second start leaves no listener after
 * destroy, and that silent mode with its switch off gives no flash.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

/** Flash while a call rings, FlashNotifService_CALL -> CallDetector. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnCallTest {

    private Application app;
    private ServiceController<FlashNotifService_CALL> service;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void start() {
        service = Robolectric.buildService(FlashNotifService_CALL.class).create().startCommand(0, 1);
    }

    private void call(int state) {
        // Sets the call state on the shadow telephony manager, which notifies the listener the
        // detector registered.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "555");
    }

    private Camera camera() {
        // Reaches the camera through two private fields, the service's detector and then its
        // camera.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "callDetector"), "camera");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ringingBlinksWithSavedTimesUntilAnsweredOrStopped() {
        PrefsManager.getInstance(app).setInt("flashOnTime2", 200); // off time unset: 9999 means 500 ms
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        Camera camera = camera();
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // On for 200 ms, then off for 500 ms: lit at 0, off at 200, still off at 699, lit again at
        // 700.
        idle(200);
        assertEquals(FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        idle(499);
        assertEquals(FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        idle(1);
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Going off-hook releases the camera with the torch off and clears the detector's field.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertNull(camera());

        // Ringing again, then the service is stopped (call alerts switched off): the flash goes off.
        call(TelephonyManager.CALL_STATE_RINGING);
        camera = camera();
        // Destroying mid-ring releases the camera, and a later ring opens none, so the detector
        // stops listening on destroy.
        service.destroy();
        assertTrue(shadowOf(camera).isReleased());
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNull(camera());
    }

    @Test
    public void aSecondStartLeavesNoDetectorListeningAfterStop() {
        start();
        Object first = ReflectionHelpers.getField(service.get(), "callDetector");
        service.startCommand(0, 2); // e.g. the flash home screen opened again while call alerts are on
        service.destroy(); // call alerts switched off
        call(TelephonyManager.CALL_STATE_RINGING);
        // Neither the first detector nor the current one opens a camera, so the second start must
        // not leave the first detector listening.
        assertNull(ReflectionHelpers.getField(first, "camera"));
        assertNull(camera());
    }

    @Test
    public void silentModeWithSilentSwitchOffDoesNotFlash() {
        // With the ringer silent and the silent switch off, ringing must leave the camera
        // unopened.
        PrefsManager.getInstance(app).setBoolean("isFlashOnSilent2", false);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNull(camera());
    }
}
