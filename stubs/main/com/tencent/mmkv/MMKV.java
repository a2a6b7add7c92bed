// Stand-in for Tencent's MMKV (com.tencent.mmkv.MMKV), whose native libraries do not load on the
// JVM: a small key-value store in the app's files folder (files/mmkv/mmkv.default). Each value keeps
// the type it was encoded with; decoding it as another type gives that type's default. The store is
// loaded from its file on first use and written back to it on every change.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class MMKV {
    private static File rootDir;

    private final File file;
    private HashMap<String, Object> values;

    private MMKV(File file) {
        this.file = file;
    }

    /**
     * Returns nothing here, whereas MMKV's initialize returns the root folder's path.
     */
    public static void initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
    }

    public static MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        return new MMKV(new File(rootDir, "mmkv.default"));
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean decodeBool(String key) {
        return get(key, Boolean.class, false);
    }

    public int decodeInt(String key) {
        return get(key, Integer.class, 0);
    }

    public long decodeLong(String key) {
        return get(key, Long.class, 0L);
    }

    public double decodeDouble(String key) {
        return get(key, Double.class, 0.0);
    }

    public String decodeString(String key) {
        return get(key, String.class, null);
    }

    public String decodeString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    public synchronized boolean containsKey(String key) {
        return load().containsKey(key);
    }

    public synchronized void removeValueForKey(String key) {
        load().remove(key);
        save();
    }

    public synchronized void clearAll() {
        load().clear();
        save();
    }

    private synchronized <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = load().get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) {
            load().remove(key);
        } else {
            load().put(key, value);
        }
        return save();
    }

    @SuppressWarnings("unchecked")
    private synchronized HashMap<String, Object> load() {
        if (values == null) {
            values = new HashMap<>();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    values = (HashMap<String, Object>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
        }
        return values;
    }

    /**
     * Serializes the whole map to a .tmp file and renames it over the store on each change, where
     * MMKV appends to a memory-mapped file; a failed write returns false.
     */
    private synchronized boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(values);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }
}
