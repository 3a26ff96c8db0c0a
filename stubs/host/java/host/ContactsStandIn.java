// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have. The run command and the tests register it with
// Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts").
// It is not part of the app and is never declared in the app's manifest.
package host;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Keeps phone entries in an in-memory SQLite table and answers:
 * <ul>
 * <li>content://com.android.contacts/phone_lookup/&lt;number&gt; (PhoneLookup.CONTENT_FILTER_URI):
 * the rows whose number matches by PhoneNumberUtils.compare, columns _id, display_name,
 * number.</li>
 * <li>content://com.android.contacts/data/phones[/&lt;id&gt;] (Phone.CONTENT_URI): the rows,
 * columns _id, display_name, number, data1 (data1 is Phone.NUMBER and holds the number).</li>
 * <li>anything else, such as contacts/&lt;id&gt;/photo: no rows.</li>
 * </ul>
 * Entries are added with insert(Phone.CONTENT_URI, values) using display_name and number (or
 * data1).
 */
public class ContactsStandIn extends ContentProvider {

	private static final String AUTHORITY = ContactsContract.AUTHORITY; // "com.android.contacts"

	private static final String TABLE = "phones";
	/** The table plus data1 (Phone.NUMBER), an alias of number. */
	private static final String DATA_VIEW = "phones_data";

	private static final String ID = "_id";
	private static final String DISPLAY_NAME = "display_name"; // PhoneLookup/Phone.DISPLAY_NAME
	private static final String NUMBER = "number"; // PhoneLookup.NUMBER
	private static final String DATA1 = "data1"; // Phone.NUMBER

	private static final int PHONE_LOOKUP = 1;
	private static final int PHONES = 2;
	private static final int PHONES_ID = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DISPLAY_NAME + " TEXT, " + NUMBER + " TEXT)");
		db.execSQL("CREATE VIEW " + DATA_VIEW + " AS SELECT " + ID + ", " + DISPLAY_NAME + ", "
				+ NUMBER + ", " + NUMBER + " AS " + DATA1 + " FROM " + TABLE);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (MATCHER.match(uri)) {
		case PHONE_LOOKUP:
			return lookup(uri.getPathSegments().get(1), projection, selection, selectionArgs,
					sortOrder);
		case PHONES:
			return db.query(DATA_VIEW, projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES_ID:
			return db.query(DATA_VIEW, projection,
					DatabaseUtils.concatenateWhere(ID + " = ?", selection), args(uri, selectionArgs),
					null, null, sortOrder);
		default:
			// Contact photos and everything else: nothing stored, so no rows.
			return new MatrixCursor(projection != null ? projection : new String[0]);
		}
	}

	/** Rows whose stored number is the same phone number as the looked-up one. */
	@SuppressWarnings("deprecation") // PhoneNumberUtils.compare(String, String) is enough here
	private Cursor lookup(String number, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<String> ids = new ArrayList<String>();
		if (!TextUtils.isEmpty(number)) {
			Cursor all = db.query(TABLE, new String[] { ID, NUMBER }, null, null, null, null, null);
			try {
				while (all.moveToNext()) {
					String stored = all.getString(1);
					if (!TextUtils.isEmpty(stored) && PhoneNumberUtils.compare(stored, number)) {
						ids.add(all.getString(0));
					}
				}
			} finally {
				all.close();
			}
		}

		String where;
		if (ids.isEmpty()) {
			where = "0";
		} else {
			StringBuilder in = new StringBuilder(ID + " IN (");
			for (int i = 0; i < ids.size(); i++) {
				in.append(i == 0 ? "?" : ", ?");
			}
			where = in.append(")").toString();
		}
		return db.query(TABLE, projection, DatabaseUtils.concatenateWhere(where, selection),
				withArgs(ids.toArray(new String[0]), selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != PHONES) {
			throw new IllegalArgumentException("Unsupported URI for insert: " + uri);
		}
		long id = db.insertOrThrow(TABLE, null, toRow(values));
		return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, toRow(values), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	/** Keeps display_name and number; data1 (Phone.NUMBER) is taken as number. */
	private static ContentValues toRow(ContentValues values) {
		ContentValues row = new ContentValues();
		if (values == null) {
			return row;
		}
		if (values.containsKey(DISPLAY_NAME)) {
			row.put(DISPLAY_NAME, values.getAsString(DISPLAY_NAME));
		}
		if (values.containsKey(NUMBER)) {
			row.put(NUMBER, values.getAsString(NUMBER));
		} else if (values.containsKey(DATA1)) {
			row.put(NUMBER, values.getAsString(DATA1));
		}
		return row;
	}

	/**
	 * Selection for update and delete on data/phones[/id]. It is evaluated against the view so that
	 * data1 may be used in it as well as number.
	 */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match == PHONES_ID) {
			selection = DatabaseUtils.concatenateWhere(ID + " = ?", selection);
		} else if (match != PHONES) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		if (TextUtils.isEmpty(selection)) {
			return null;
		}
		return ID + " IN (SELECT " + ID + " FROM " + DATA_VIEW + " WHERE " + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) == PHONES_ID) {
			return withArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
		}
		return selectionArgs;
	}

	/** first followed by the caller's selection arguments (which may be null). */
	private static String[] withArgs(String[] first, String[] selectionArgs) {
		return selectionArgs == null ? first : DatabaseUtils.appendSelectionArgs(first, selectionArgs);
	}
}
