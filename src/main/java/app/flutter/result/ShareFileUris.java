package app.flutter.result;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Content URIs for local files that are shared with other apps: the media store row of the file,
 * inserted when the file is not yet known there. A missing file gives null.
 */
public class ShareFileUris {

    public static Uri imageUri(Context context, String path) {
        return contentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static Uri videoUri(Context context, String path) {
        return contentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    private static Uri contentUri(Context context, Uri collection, String path) {
        File file = new File(path);
        ContentResolver resolver = context.getContentResolver();
        // The DATA column is matched on the absolute path, so a relative path still finds its row.
        try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // The first matching row wins; an id of 42 gives the collection URI with /42 appended.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        }
        // Checked only after the lookup, so a row for a file that is now gone still gives its URI.
        if (!file.isFile()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // ContentResolver.insert may give null, and that null is returned as is.
        return resolver.insert(collection, values);
    }
}
