// Stand-in for ShareSDK's Facebook platform (not served): shares to the Facebook app.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super("com.facebook.katana");
    }
}
