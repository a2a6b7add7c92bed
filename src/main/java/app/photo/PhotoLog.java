/*
 * Writes messages to the Android info log under a fixed tag, but only while the static enabled
 * flag is set.
 */
package app.photo;

import android.util.Log;

public class PhotoLog {
    public static boolean enabled = false;
    public static void log(Object message) {
        if(!enabled) return;
        String desc = message == null ? "null" : message.toString();
        Log.i("PhotoManagerPlugin", desc);
    }
}
