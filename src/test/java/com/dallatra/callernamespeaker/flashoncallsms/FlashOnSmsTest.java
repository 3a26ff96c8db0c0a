/*
 * Checks FlashNotifService_SMS's sender filter, stored as a char code under "allContacts2". With
 * 'p' any sender flashes, with 'f' only phone-book numbers do, and with 's' only contacts chosen
 * in ManageContactsActivity. ManageContactsActivity writes that code from its radio buttons and
 * keeps one file per chosen contact in a folder on external storage. flashesFor sends an SMS
 * broadcast and reports whether the service opened its camera.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dallatra.callernamespeaker.Phone;
import com.dallatra.callernamespeaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import host.Host;

/** Flash on SMS per sender filter, and choosing that filter in ManageContactsActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnSmsTest {

    private Application app;
    private FlashNotifService_SMS service;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted so the chosen-contact files can be written and
        // listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void contact(String name, String number) {
        ContentValues values = new ContentValues();
        // Inserts a phone row holding a display name and a number into the contacts provider.
        values.put("display_name", name);
        values.put("number", number);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    private void startService(int allContacts) {
        // The filter code is a char, stored and compared as its int value.
        PrefsManager.getInstance(app).setInt("allContacts2", allContacts);
        service = Robolectric.buildService(FlashNotifService_SMS.class).create().startCommand(0, 1).get();
    }

    /** Sends an SMS and tells whether it lit the flash; a started blink sequence is run to its end. */
    private boolean flashesFor(String from) {
        app.sendBroadcast(Phone.smsReceived(from, "hello"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a screen's next frame too
        Camera camera = ReflectionHelpers.getField(service, "camera");
        if (camera == null)
            return false;
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Ten seconds runs the blink to its end. The camera must then be released and the field
        // cleared, so the next call starts from null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getField(service, "camera"));
        return true;
    }

    @Test
    public void everyoneFlashesForAnySenderUntilStopped() {
        startService('p');
        assertTrue(flashesFor("+15550109999"));

        // The home screen starts the service each time it opens; switched off, it lights nothing.
        ServiceController<FlashNotifService_SMS> controller =
                Robolectric.buildService(FlashNotifService_SMS.class).create().startCommand(0, 1).startCommand(0, 2);
        // A second instance is started twice and then destroyed, and afterwards it must light
        // nothing.
        service = controller.destroy().get();
        assertFalse(flashesFor("+15550109999"));
    }

    @Test
    public void phoneBookFlashesOnlyForItsNumbersByLastTenDigits() {
        // Matching compares the last ten digits. "0 98765-43210" and "+919876543210" share
        // 9876543210, while ...3211 differs in its last digit. "12345" matches itself, but "1234"
        // does not.
        contact("Ann", "0 98765-43210");
        contact("Bank", "12345");
        startService('f');
        assertTrue(flashesFor("+919876543210"));
        assertTrue(flashesFor("12345"));
        assertFalse(flashesFor("+919876543211"));
        assertFalse(flashesFor("1234"));
    }

    @Test
    public void manageContactsStoresTheChoiceAndChosenContactsDriveTheFlash() {
        contact("Ann", "+15550101234");
        contact("Bob", "+15550105678");
        ManageContactsActivity screen = Robolectric.setupActivity(ManageContactsActivity.class);
        screen.findViewById(R.id.radioPhoneBook).performClick();
        // The phone-book button stores 'f' and the chosen-contacts button stores 's'.
        assertEquals('f', PrefsManager.getInstance(app).getInt("allContacts2"));
        screen.findViewById(R.id.radioChosen).performClick();
        assertEquals('s', PrefsManager.getInstance(app).getInt("allContacts2"));

        ListView list = screen.findViewById(R.id.listContacts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first row is Ann; clicking it writes one file into the folder checked below.
        list.performItemClick(list.getChildAt(0), 0, 0); // Ann
        File dir = new File(Environment.getExternalStorageDirectory(), "System_Data/Flash_For_CM_Data/Selected_Contacts_List");
        assertEquals(1, dir.list().length);

        startService('s');
        assertTrue(flashesFor("+15550101234"));
        assertFalse(flashesFor("+15550105678"));

        // Reopened, the screen shows the stored choice; unchoosing Ann removes her file.
        screen = Robolectric.setupActivity(ManageContactsActivity.class);
        assertEquals(R.id.radioChosen, ((RadioGroup) screen.findViewById(R.id.contactChoiceGroup)).getCheckedRadioButtonId());
        list = screen.findViewById(R.id.listContacts);
        // The reopened list marks Ann as checked from her stored file.
        assertTrue(list.isItemChecked(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking Ann again unchecks her and deletes the file, so her SMS no longer flashes.
        assertEquals(0, dir.list().length);
        assertFalse(flashesFor("+15550101234"));
    }
}
