package com.mivorio.dev130378.app167669.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store (authority "media"), as far as the app uses it: rows that are inserted,
 * typed by their file name, and read or written as files under external storage (RELATIVE_PATH
 * and DISPLAY_NAME, or DATA). Robolectric has none.
 */
public final class MediaProvider extends ContentProvider {
    /** The rows inserted, by id - 1; a deleted row is null. */
    public final List<ContentValues> rows = new ArrayList<>();

    /** Puts a new, empty media store on the phone. */
    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The row that uri names, or null. */
    public ContentValues row(Uri uri) {
        int id = (int) ContentUris.parseId(uri);
        return id > 0 && id <= rows.size() ? rows.get(id - 1) : null;
    }

    /** The file that holds the row's bytes. */
    public File file(Uri uri) {
        ContentValues row = row(uri);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        return data != null ? new File(data) : new File(new File(Environment.getExternalStorageDirectory(),
                row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : URLConnection.guessContentTypeFromName(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (row(uri) == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = file(uri);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (row(uri) == null) {
            return 0;
        }
        rows.set((int) ContentUris.parseId(uri) - 1, null);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
