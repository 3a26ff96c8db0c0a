/*
 * Lets the user choose whose SMS trigger the flash. onCreate sets the storage folder, loads the
 * phone book into a name-ordered map, and restores the radio choice from the stored char code. It
 * then checks each listed name whose file already exists. A radio change writes the new code at
 * once. A list tap calls setChosen, which serializes that name's entry from phoneBook or deletes
 * its file. setChosen therefore depends on loadPhoneBook having run first.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dallatra.callernamespeaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Chooses whose SMS make the flash blink, stored under "allContacts2" in the codes
 * FlashNotifService_SMS reads: 'p' everyone, 'f' phone-book contacts, 's' chosen contacts. Each
 * chosen contact is kept as one SavedContactList file in the folder that service reads.
 */
public class ManageContactsActivity extends Activity {

	private LinkedHashMap<String, SavedContactList> phoneBook = new LinkedHashMap<String, SavedContactList>();
	private File contactsDir;

	/**
	 * Groups the phone book's numbers by contact name, in name order.
	 */
	private void loadPhoneBook() {
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// Without a cursor the map stays empty, so the list shows no names.
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			// Rows are sorted by name, so repeated names merge into one entry. Two rows for "Ann"
			// give one SavedContactList holding both numbers, and the LinkedHashMap keeps name
			// order.
			if (!phoneBook.containsKey(name))
				phoneBook.put(name, new SavedContactList(name));
			phoneBook.get(name).getNumbers().add(cursor.getString(1));
		}
		cursor.close();
	}

	private File contactFile(String name) {
		// '/' would make a subfolder, so "A/B" is stored as "A_B". Names that differ only by '/'
		// versus '_' share one file.
		return new File(contactsDir, name.replace('/', '_'));
	}

	private void setChosen(String name, boolean chosen) {
		File file = contactFile(name);
		if (!chosen) {
			// Unchecking only deletes the file. A missing file is not an error.
			file.delete();
			return;
		}
		// The folder is created on the first selection, before any file is written into it.
		contactsDir.mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(phoneBook.get(name));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_contacts);

		contactsDir = new File(Environment.getExternalStorageDirectory(), "System_Data/Flash_For_CM_Data/Selected_Contacts_List");
		loadPhoneBook();

		RadioGroup choiceGroup = (RadioGroup) findViewById(R.id.contactChoiceGroup);
		int choice = PrefsManager.getInstance(getApplicationContext()).getInt("allContacts2");
		// The code is compared with char values because it is stored as an int. 9999, the unset
		// value, counts as everyone.
		if (choice == 'p' || choice == 9999)
			choiceGroup.check(R.id.radioEveryone);
		else if (choice == 'f')
			choiceGroup.check(R.id.radioPhoneBook);
		else
			choiceGroup.check(R.id.radioChosen);
		choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any button other than the first two maps to 's'.
				int code = (checkedId == R.id.radioEveryone) ? 'p' : (checkedId == R.id.radioPhoneBook) ? 'f' : 's';
				PrefsManager.getInstance(getApplicationContext()).setInt("allContacts2", code);
			}
		});

		// The vector fixes the name order, so a list position maps back to the same map key in the
		// click handler.
		final Vector<String> names = new Vector<String>(phoneBook.keySet());
		ListView contactList = (ListView) findViewById(R.id.listContacts);
		contactList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < names.size(); i++)
			contactList.setItemChecked(i, contactFile(names.get(i)).exists());
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple-choice mode the tap has already flipped the row, so isItemChecked
				// gives the new state.
				setChosen(names.get(position), ((ListView) parent).isItemChecked(position));
			}
		});
	}
}
