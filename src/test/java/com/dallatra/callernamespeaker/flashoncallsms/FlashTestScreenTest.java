/*
 * Drives the flash test screen under Robolectric: it sets the on and off seek bars, calls medium2,
 * starts and stops the blinking flash, then leaves with back and checks the saved preferences.
 * Time moves only when idle advances the main looper, so each flash state is checked at a known
 * moment.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatra.callernamespeaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

/** The flash test screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashTestScreenTest {

    @Before
    public void setUp() {
        Host.start();
    }

    private static void idle(long ms) {
        // The flash's timed callbacks run only when this moves the paused looper's clock forward
        // by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timesModeStartStopAndBackSaves() {
        Application app = RuntimeEnvironment.getApplication();
        FlashTestActivity screen = Robolectric.setupActivity(FlashTestActivity.class);
        assertEquals("500", ((TextView) screen.findViewById(R.id.flashOnTimeDisplay)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.seekFlashOnTime)).setProgress(5);
        ((SeekBar) screen.findViewById(R.id.seekFlashOffTime)).setProgress(35);
        // Progress 5 shows 100 and progress 35 shows 350, the values that drive the blinking and
        // are saved below.
        assertEquals("100", ((TextView) screen.findViewById(R.id.flashOnTimeDisplay)).getText().toString());
        assertEquals("350", ((TextView) screen.findViewById(R.id.flashOffTimeDisplay)).getText().toString());

        screen.medium2(null);
        assertFalse(PrefsManager.getInstance(app).getBoolean("isMedium1_2"));

        screen.findViewById(R.id.startStopFlashTest).performClick();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertEquals(FLASH_MODE_ON, camera.getParameters().getFlashMode());
        // After 100 ms of on time the flash is off; 350 ms of off time later it is on again.
        idle(100);
        assertEquals(FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        idle(350);
        assertEquals(FLASH_MODE_ON, camera.getParameters().getFlashMode());
        screen.findViewById(R.id.startStopFlashTest).performClick();
        // Stopping releases the camera and also clears the screen's reference to it.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getField(screen, "camera"));

        screen.back(null);
        assertEquals(100, PrefsManager.getInstance(app).getInt("flashOnTime2"));
        assertEquals(350, PrefsManager.getInstance(app).getInt("flashOffTime2"));
        assertTrue(screen.isFinishing());
    }
}
