/*
 * Registers itself as the MediaStore provider, so code that queries images reads back exactly the
 * rows add() inserts. add() writes PNG files to the cache dir, each with a different width, and
 * inserts each path through the ContentResolver. query() returns one row per inserted path, in
 * insertion order. Each add() call registers a new provider instance, so paths from an earlier
 * call are not listed.
 */
package com.brivolin.app.moudle.bitmap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the device's images, small PNG files listed by a MediaStore provider. */
public class DeviceImages extends ContentProvider {

    /**
     * Paths in insertion order; they belong to the instance registered by the most recent add().
     */
    private final List<String> paths = new ArrayList<String>();

    /** Writes n PNGs and inserts them into MediaStore; returns their paths. */
    public static List<String> add(int n) throws IOException {
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<String> added = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Width 40 + i gives each image its own size (image 9 is 49 px wide), which tests use
            // to tell shown images apart; the fill colour also varies with i.
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (i * 0x151515));
            File file = new File(dir, "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            added.add(file.getPath());
        }
        return added;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the DATA column is kept; the Uri passed in is returned as is.
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Each row holds only the path, matching a one-column projection; selection, arguments and
        // sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String path : paths) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
