/*
 * Queries the contacts provider's phone lookup for a number. It returns the matching contact's
 * display name, either alone or together with its photo decoded as a Bitmap. It also carries
 * digit-to-word helpers.
 */
package com.dallatra.callernamespeaker.c;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;

public class ContactLookup {

	/**
	 * Same mapping as CommonUtils.digitToWord: digits become English words and other characters
	 * pass through unchanged.
	 */
	public static String digitToWord(char digit){

		return (digit == '9')? "nine":
			(digit == '8')? "eight":
				(digit == '7')? "seven":
					(digit == '6')? "six":
						(digit == '5')? "five":
							(digit == '4')? "four":
								(digit == '3')? "three":
									(digit == '2')? "two":
										(digit == '1')? "one":
											(digit == '0')? "zero":""+digit;
	}

	/**
	 * The number is URI-encoded before it is appended to the filter URI, so characters such as '+'
	 * stay part of the path. Only the first matching row is read, and null means no contact
	 * matched. The cursor is closed on both return paths.
	 */
	public static String getContactName(Context c, String phoneNumber) {
		ContentResolver cr = c.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			cursor.close();
			return name;
	
		}

		cursor.close();
		return null;
	}

	/**
	 * Gives each character's word followed by a space; for example, "07" gives "zero seven ".
	 */
	public static String spellOut(String num) {
		String result = "";

		for (int i = 0;i <num.length();i++) {
			result += digitToWord(num.charAt(i))+" ";
		}

		return result;
	}

	/**
	 * Returns a two-element array: index 0 holds the display name String and index 1 the photo
	 * Bitmap, each null when not found, so callers must cast the elements.
	 */
	public static Object[] getContactNameAndPhoto(Context c, String phoneNumber) {

		Object result[] = new Object[] {null, null};

		ContentResolver cr = c.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			result[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			// A failure while opening or decoding the photo is only logged. The name already
			// stored at index 0 stays, and the photo stays null.
			try {
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getInt(id));
				Bitmap profilePic = null;
				InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(c.getContentResolver(), contactUri);
				profilePic = BitmapFactory.decodeStream(photo);
				if (photo != null)
					photo.close();

				result[1] = profilePic;
			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}

		}
		cursor.close();
		return result;
	}
}
