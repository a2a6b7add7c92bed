// Stand-in for ShareSDK's ShareSDK (not served): one platform instance per name.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one platform per name; any name but Facebook or WhatsApp gives null and is not cached.
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = Facebook.NAME.equals(name) ? new Facebook()
                    : WhatsApp.NAME.equals(name) ? new WhatsApp() : null;
            if (platform != null) {
                platforms.put(name, platform);
            }
        }
        return platform;
    }
}
