// Stand-in for the phone's SMS provider (authority sms), which Robolectric does not have. The run
// command and the tests register it with
// Robolectric.setupContentProvider(SmsInboxStandIn.class, "sms").
// It is not part of the app and is never declared in the app's manifest.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps received messages in an in-memory SQLite table "sms" with the columns _id, thread_id,
 * address, person, date, body, read. Only the inbox is kept, so content://sms and
 * content://sms/inbox show the same rows; content://sms/&lt;id&gt; is one message. With no sort
 * order, rows come newest first ("date DESC", as Telephony.Sms.DEFAULT_SORT_ORDER).
 */
public class SmsInboxStandIn extends ContentProvider {

	private static final String AUTHORITY = "sms";
	private static final Uri BASE_URI = Uri.parse("content://sms");

	private static final String TABLE = "sms";
	private static final String ID = "_id";
	private static final String THREAD_ID = "thread_id";
	private static final String ADDRESS = "address";
	private static final String DATE = "date";
	private static final String DEFAULT_SORT_ORDER = "date DESC";

	private static final int ALL = 1;
	private static final int INBOX = 2;
	private static final int MESSAGE_ID = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "inbox", INBOX);
		MATCHER.addURI(AUTHORITY, "#", MESSAGE_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ THREAD_ID + " INTEGER, " + ADDRESS + " TEXT, person INTEGER, " + DATE
				+ " INTEGER, body TEXT, read INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != INBOX && match != ALL) {
			throw new IllegalArgumentException("Unsupported URI for insert: " + uri);
		}
		ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
		if (!row.containsKey(THREAD_ID)) {
			row.put(THREAD_ID, threadFor(row.getAsString(ADDRESS)));
		}
		if (!row.containsKey(DATE)) {
			row.put(DATE, System.currentTimeMillis());
		}
		long id = db.insertOrThrow(TABLE, null, row);
		return ContentUris.withAppendedId(BASE_URI, id);
	}

	/** The thread of an earlier message from the same address, or a new thread number. */
	private long threadFor(String address) {
		if (address != null) {
			Cursor c = db.query(TABLE, new String[] { THREAD_ID }, ADDRESS + " = ?",
					new String[] { address }, null, null, ID, "1");
			try {
				if (c.moveToFirst() && !c.isNull(0)) {
					return c.getLong(0);
				}
			} finally {
				c.close();
			}
		}
		Cursor c = db.rawQuery("SELECT IFNULL(MAX(" + THREAD_ID + "), 0) + 1 FROM " + TABLE, null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (sortOrder == null) {
			sortOrder = DEFAULT_SORT_ORDER;
		}
		return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null,
				null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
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

	/** The caller's selection, limited to one row for content://sms/&lt;id&gt;. */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case ALL:
		case INBOX:
			return selection;
		case MESSAGE_ID:
			return DatabaseUtils.concatenateWhere(ID + " = ?", selection);
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) == MESSAGE_ID) {
			return withArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
		}
		return selectionArgs;
	}

	/** first followed by the caller's selection arguments (which may be null). */
	private static String[] withArgs(String[] first, String[] selectionArgs) {
		return selectionArgs == null ? first : DatabaseUtils.appendSelectionArgs(first, selectionArgs);
	}
}
