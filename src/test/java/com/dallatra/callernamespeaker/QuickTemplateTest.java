/*
 * Robolectric tests for QuickTemplateActivity, each starting Host first. Helpers type into the
 * latest dialog's field, tap a list row after letting layout happen, and read the adapter's items.
 * Each test compares the list with ReplyTemplates.templates plus its own edits, then opens a fresh
 * screen to show the edits were stored.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/** The quick reply templates. */
@RunWith(RobolectricTestRunner.class)
public class QuickTemplateTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Lets a frame pass, as on a phone: layout, then the dialog's dismiss callback. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Dialog type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editFieldAddTemplates)).setText(text);
        return dialog;
    }

    private static void tapItem(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listTemplates);
        // Rows exist only after layout, so without this frame getChildAt would return null.
        frame();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static List<String> shown(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listTemplates)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add((String) adapter.getItem(i));
        return items;
    }

    @Test
    public void addRefusesEmptyTextAndKeepsTheNewOneAfterTheDefaults() {
        Activity screen = Robolectric.setupActivity(QuickTemplateActivity.class);
        screen.findViewById(R.id.btnAddTemplates).performClick();
        Dialog dialog = type("");
        dialog.findViewById(R.id.btnAddTemplates).performClick();
        // Empty text is refused with a toast, and the dialog stays open.
        assertEquals("Please Enter Some Text..", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Typing into the same dialog and pressing its button again adds the template.
        type("On my way").findViewById(R.id.btnAddTemplates).performClick();
        frame();
        assertFalse(dialog.isShowing());
        List<String> expected = new ArrayList<>(Arrays.asList(ReplyTemplates.templates));
        expected.add("On my way");
        assertEquals(expected, shown(screen));
        // A new screen showing the same list shows that the addition was stored, not just kept in
        // the adapter.
        assertEquals(expected, shown(Robolectric.setupActivity(QuickTemplateActivity.class)));
    }

    @Test
    public void updateAndDeleteAreKept() {
        Activity screen = Robolectric.setupActivity(QuickTemplateActivity.class);
        tapItem(screen, 1);
        Dialog dialog = type("Call me at six");
        // Tapping an existing row opens the same dialog, with its button labelled Update.
        assertEquals("Update", ((Button) dialog.findViewById(R.id.btnAddTemplates)).getText().toString());
        dialog.findViewById(R.id.btnAddTemplates).performClick();
        frame();
        // Tapping row 0 and closing its dialog deletes that template.
        tapItem(screen, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseTemplates).performClick();
        frame();

        List<String> expected = new ArrayList<>(Arrays.asList(ReplyTemplates.templates));
        expected.set(1, "Call me at six");
        // The update is applied before the removal, because deleting row 0 moves the updated text
        // to index 0.
        expected.remove(0);
        assertEquals(expected, shown(screen));
        assertEquals(expected, shown(Robolectric.setupActivity(QuickTemplateActivity.class)));
    }
}
