/*
 * Keeps feed channels and entries in two SQLite tables behind a content provider. Each URI goes
 * through the static matcher to a table, and a URI ending in an id narrows the caller's selection
 * to that row. Inserting an entry first looks for a stored entry of the same channel and updates
 * that row instead; a new entry is given a thumbnail path in _data, which openFile serves. Each
 * successful write notifies the table's base URI, the same URI that query registers on its
 * cursors.
 */
package com.mivorio.dev130378.app167669;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Feed channels and entries in FeedDatabaseHelper's database, under the authority
 * ...provider.RSSFeed. An entry that is already stored for its channel (same guid, else same link,
 * else same title) is updated, not added again. Each entry's thumbnail is a file named in its
 * _data column, read and written through openFile.
 */
public final class RSSFeedProvider extends ContentProvider {
	private static final int ENTRIES = 1, ENTRY = 2, ENTRIES_LIST = 3, CHANNELS = 4, CHANNEL = 5;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// All five patterns share the entries URI's authority; "#" matches only a numeric last
		// segment.
		String authority = EntriesColumns.ENTRIES_URI.getAuthority();
		matcher.addURI(authority, "entries", ENTRIES);
		matcher.addURI(authority, "entries/#", ENTRY);
		matcher.addURI(authority, "entrieslist", ENTRIES_LIST);
		matcher.addURI(authority, "channels", CHANNELS);
		matcher.addURI(authority, "channels/#", CHANNEL);
	}

	private FeedDatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new FeedDatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		// ENTRIES_LIST reads the same table as ENTRIES; only the id patterns change the selection.
		switch (matcher.match(uri)) {
		case ENTRIES:
		case ENTRY:
		case ENTRIES_LIST:
			return "rssfeed_entry";
		case CHANNELS:
		case CHANNEL:
			return "rssfeed_channel";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static boolean byId(Uri uri) {
		int match = matcher.match(uri);
		return match == ENTRY || match == CHANNEL;
	}

	/** The selection, narrowed to the row when the URI ends in an id. */
	private static String where(Uri uri, String selection) {
		if (!byId(uri))
			return selection;
		// The caller's selection is put in parentheses so an OR in it cannot get past the id
		// filter: "a=1 OR b=2" becomes "_id=? AND (a=1 OR b=2)".
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (!byId(uri))
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id goes first to match the first placeholder: entries/7 with args {"x"} gives {"7",
		// "x"}.
		args[0] = uri.getLastPathSegment();
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}

	private void notifyChange(Uri uri) {
		// The base URI is notified, not the id URI, so cursors from query see changes to any row.
		getContext().getContentResolver().notifyChange(
				table(uri).equals("rssfeed_entry") ? EntriesColumns.ENTRIES_URI : ChannelsColumns.CONTENT_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(),
				table(uri).equals("rssfeed_entry") ? EntriesColumns.ENTRIES_URI : ChannelsColumns.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		if (matcher.match(uri) == ENTRIES) {
			// -1 means no stored entry matched and a new row is added.
			id = storedEntry(db, values);
			if (id != -1) {
				// an entry with no date of its own keeps the one it was first stored with
				if (Boolean.FALSE.equals(values.getAsBoolean("has_date"))) {
					values.remove("pubdate");
				}
				db.update("rssfeed_entry", values, "_id=?", new String[] { String.valueOf(id) });
			} else {
				// insertOrThrow throws on failure, so id is never -1 past this line.
				id = db.insertOrThrow("rssfeed_entry", null, values);
				ContentValues file = new ContentValues();
				// The file name needs the new row id, so _data is set by a second update after the
				// insert.
				file.put("_data", new File(getContext().getExternalCacheDir(), "entry_" + id + ".jpg").getPath());
				db.update("rssfeed_entry", file, "_id=?", new String[] { String.valueOf(id) });
			}
		} else if (matcher.match(uri) == CHANNELS) {
			id = db.insertOrThrow("rssfeed_channel", null, values);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	/** The id of the channel's entry with the same guid, else link, else title; -1 if none. */
	private static long storedEntry(SQLiteDatabase db, ContentValues values) {
		// The first non-empty key decides: its query returns even with no match, so a guid that
		// matches nothing gives -1 without trying link or title.
		for (String key : new String[] { "guid", "link", "title" }) {
			String value = values.getAsString(key);
			if (value != null && !value.equals("")) {
				Cursor c = db.query("rssfeed_entry", new String[] { "_id" }, "channel_id=? AND " + key + "=?",
						new String[] { values.getAsString("channel_id"), value }, null, null, null);
				try {
					return c.moveToFirst() ? c.getLong(0) : -1;
				} finally {
					c.close();
				}
			}
		}
		return -1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// openFileHelper opens the file named in the row's _data column, so only single-entry URIs
		// are accepted.
		if (matcher.match(uri) != ENTRY)
			throw new FileNotFoundException(uri.toString());
		return openFileHelper(uri, mode);
	}
}
