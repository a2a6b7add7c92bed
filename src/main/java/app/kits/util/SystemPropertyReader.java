/*
 * Reads system properties through SystemProperties.get(String), looked up by reflection once when
 * the single shared instance is created. getInstance builds it lazily with double-checked locking.
 * getProperty then returns the trimmed value, or "" for a null key, a missing method, a null
 * result or any failure.
 */
package app.kits.util;

import android.util.Log;

public class SystemPropertyReader {
    private static final String TAG = "SystemPropertyReader";
    /**
     * volatile, so double-checked locking publishes the reader and its getMethod safely.
     */
    private static volatile SystemPropertyReader instance = null;
    /**
     * Static, but set only in the constructor, which runs once under the class lock.
     */
    private static java.lang.reflect.Method getMethod = null;

    private SystemPropertyReader() {
        getMethod = findGetMethod(findClass("android.os.SystemProperties"));
    }

    /**
     * Tries Class.forName, then the system class loader; returns null if both fail.
     */
    private Class findClass(String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                clazz = ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException loadException) {
                Log.e(TAG, loadException.getMessage());
            }
        }
        return clazz;
    }

    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                if (instance == null) {
                    instance = new SystemPropertyReader();
                }
            }
        }
        return instance; }

    private java.lang.reflect.Method findGetMethod(Class clazz) {

        java.lang.reflect.Method method = null;
        try {
            if (clazz != null) {
                method = clazz.getMethod("get", String.class);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return method;
    }

    public final String getProperty(String key) {
        if (key == null) {
            return "";
        }
        String value = null;
        try {
            if (getMethod != null) {
                // get is static, so the receiver is null.
                value = (String) getMethod.invoke(null, key);
            }
            if (value != null) {
                value = value.trim();

                return value;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
