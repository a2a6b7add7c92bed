package app.kits.util;

import android.util.Log;

/**
 * Lazy singleton around the hidden SystemProperties.get(String), looked up by reflection.
 */
public class SystemPropertyReader {
    private static final String TAG = "SystemPropertyReader";
    /**
     * volatile, so double-checked locking publishes the reader and its getMethod safely.
     */
    private static volatile SystemPropertyReader instance = null;
    private static java.lang.reflect.Method getMethod = null;

    private SystemPropertyReader() {
        getMethod = findGetMethod(findClass("android.os.SystemProperties"));
    }

    private Class findClass(String name) {
        Class localClass = null;
        try {
            // If the class is not found by the caller's loader, the system class loader is tried
            // next.
            localClass = Class.forName(name);
        } catch (ClassNotFoundException localClassNotFoundException) {
            Log.e(TAG, localClassNotFoundException.getMessage());
            try {
                localClass = ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException loadlassException) {
                Log.e(TAG, loadlassException.getMessage());
            }
        }
        return localClass;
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
                method = clazz.getMethod("get", new Class[]{String.class});
            }
        } catch (Exception localException1) {
            Log.e(TAG, localException1.getMessage());
        }

        return method;
    }

    /**
     * Never returns null: a null key, a missing method, a null value or a failure all give "", and
     * values come back trimmed.
     */
    public final String getProperty(String paramString) {
        if (paramString == null) {
            return "";
        }
        String str = null;
        try {
            if (getMethod != null) {
                str = (String) getMethod.invoke(null, new Object[]{paramString});
            }
            if (str != null) {
                str = str.trim();

                return str;
            }
        } catch (Exception localException) {
        }
        return "";
    }
}
