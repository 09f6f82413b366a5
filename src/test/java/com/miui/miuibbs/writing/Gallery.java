/*
 * Serves as the media store for image-picker tests, and install registers it under MediaStore's
 * authority. addPicture writes a solid-colour JPEG into the public pictures folder and inserts its
 * path, size and date through the app's ContentResolver, and the resolver delivers that insert to
 * this provider's insert. Rows build up in mRows in insert order, and query hands them back newest
 * first, shaped to the caller's projection. install has to run before addPicture, or the insert
 * never reaches this provider.
 */
package com.miui.miuibbs.writing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.miui.miuibbs.AppHost;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's media store for the image picker: pictures are real files in the public
 * pictures folder, each inserted through the ContentResolver as the camera or a download would.
 */
public class Gallery extends ContentProvider {
    /**
     * Row layout for mRows: each stored array holds id, path, size and date at these same indexes,
     * and query maps projection names back through this order.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED};
    private final List<Object[]> mRows = new ArrayList<>();

    /** Makes the media store answer and returns nothing; call once per test. */
    public static void install() {
        // Robolectric creates a fresh provider instance here, so rows added after an earlier
        // install are not in the new one.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Writes a picture of the given size and colour and adds it to the media store; returns its path. */
    public static String addPicture(String name, int width, int height, int color) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Try-with-resources closes the stream before file.length() is read below, so SIZE
            // counts every written byte.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // MediaStore keeps DATE_ADDED in seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        AppHost.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Newest first, as the picker asks.
        for (int i = mRows.size() - 1; i >= 0; i--) {
            Object[] row = mRows.get(i);
            Object[] out = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // Columns are matched by name. A projection name that is absent from COLUMNS stays
                // null, so a projection of {DATA, "title"} yields {path, null}.
                for (int k = 0; k < COLUMNS.length; k++) {
                    if (COLUMNS[k].equals(columns[c])) out[c] = row[k];
                }
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids count from 1 in insert order: the first picture gets id 1 and the URI .../media/1,
        // and the second gets 2.
        long id = mRows.size() + 1;
        mRows.add(new Object[]{id, values.getAsString(MediaStore.Images.Media.DATA),
                values.getAsLong(MediaStore.Images.Media.SIZE), values.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
        // Notifies observers registered on this URI, so that a list they have loaded can refresh.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
