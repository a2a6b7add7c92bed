// Stands in for Android's media store provider (authority "media"), which Robolectric lacks:
// keeps the rows inserted into any MediaStore collection, answers queries, updates and deletes,
// and keeps written content in the file that RELATIVE_PATH and DISPLAY_NAME give under
// external storage (the _data column). Robolectric keeps the public directories (DCIM, ...)
// apart from getExternalStorageDirectory(), so their root is taken as the volume's root.
package app.dupa.festival;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\?|'[^']*'|-?\\d+)\\s*");

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, String> kinds = new LinkedHashMap<>();
    private long nextId = 1;

    public MediaStoreProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/VOLUME/KIND/... : images, video, audio, or file (every row). */
    private static String kind(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.size() > 1 ? seg.get(1) : "file";
    }

    private static long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static Uri collection(Uri uri) {
        return id(uri) < 0 ? uri : uri.buildUpon().path(uri.getPath().replaceAll("/\\d+$", "")).build();
    }

    /**
     * The file name as the real store makes it: the MIME type's extension is added when the name
     * does not already end in it ("a.b" as image/png gives "a.b.png").
     */
    private static File target(ContentValues v, String kind) {
        String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) {
            name = "media" + v.getAsLong(MediaStore.MediaColumns._ID);
        }
        String mime = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String ext = mime != null && mime.contains("/") ? mime.substring(mime.indexOf('/') + 1)
                : "video".equals(kind) ? "mp4" : "images".equals(kind) ? "jpg" : null;
        ext = "jpeg".equals(ext) ? "jpg" : ext;
        String own = name.substring(name.lastIndexOf('.') + 1).toLowerCase().replace("jpeg", "jpg");
        if (ext != null && (!name.contains(".") || !own.equals(ext))) {
            name += "." + ext;
        }
        String rel = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        return new File(rel == null ? base : new File(base, rel), name);
    }

    private List<Long> match(Uri uri, String selection, String[] args) {
        String kind = kind(uri);
        long id = id(uri);
        List<Long> out = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
            if ((id < 0 || id == e.getKey()) && ("file".equals(kind) || kind.equals(kinds.get(e.getKey())))
                    && matches(e.getValue(), selection, args)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** Selections of "col = ?" (or = 'text', = number) terms joined by AND. */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        boolean all = true;
        // Only "column = value" terms joined by AND are understood here, and any other selection
        // throws IllegalArgumentException, whereas the real media store takes a full SQL WHERE
        // clause.
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                throw new IllegalArgumentException("selection not supported: " + selection);
            }
            String want = m.group(2);
            want = "?".equals(want) ? args[arg++] : want.startsWith("'") ? want.substring(1, want.length() - 1) : want;
            String have = row.getAsString(m.group(1));
            all &= want.equals(have);
        }
        return all;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values == null ? new ContentValues() : values);
        row.put(MediaStore.MediaColumns._ID, id);
        String kind = kind(uri);
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            row.put(MediaStore.MediaColumns.DATA, target(row, kind).getPath());
        }
        rows.put(id, row);
        kinds.put(id, kind);
        return ContentUris.withAppendedId(collection(uri), id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // sortOrder is ignored in this stub, so rows always come back in insertion order, unlike
        // the real store, which sorts by it.
        List<Long> ids = match(uri, selection, args);
        if (projection == null) {
            // A null projection gives only the columns that the matched rows hold, and no columns
            // at all when nothing matches, whereas the real store returns every column of the
            // collection.
            Set<String> cols = new LinkedHashSet<>();
            for (long id : ids) {
                cols.addAll(rows.get(id).keySet());
            }
            projection = cols.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id : ids) {
            ContentValues row = rows.get(id);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Long> ids = match(uri, selection, args);
        for (long id : ids) {
            rows.get(id).putAll(values);
        }
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<Long> ids = match(uri, selection, args);
        for (long id : ids) {
            // Deleting here only drops the row; the file named in _data stays on disk, while the
            // real media store removes that file too.
            rows.remove(id);
            kinds.remove(id);
        }
        return ids.size();
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(id(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            row = rows.get(id(uri));
        }
        if (row == null) {
            throw new FileNotFoundException("no media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        if (!mode.startsWith("r")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
