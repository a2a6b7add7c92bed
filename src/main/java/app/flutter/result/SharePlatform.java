/*
 * Lists share targets, each tied to an app package name that getPackageName returns; the four- and
 * five-argument constructors chain down to the six-argument one and fill in false for any flag
 * left out.
 */
package app.flutter.result;

/**
 * 分享平台
 * */
public enum SharePlatform {
    Facebook("com.facebook.katana", "", "Facebook", "", true),
    Twitter("com.twitter.android", "", "Twitter", "", true),
    Instagram("com.instagram.android", "", "Instagram", "", true),
    WhatsApp("com.whatsapp", "", "WhatsApp", "", true),
    Line("jp.naver.line.android", "", "Line", "", true),
    YouTube("com.google.android.youtube", "", "YouTube", "", true),
    /**
     * Entries with four arguments, such as this one, reach the six-argument constructor with both
     * flags false.
     */
    MeiPai("com.meitu.meipaimv", "", "美拍", ""),
    Messenger("com.facebook.orca", "", "Messenger", "", true),
    /**
     * These three entries share one package name, so getPackageName returns the same value for
     * each of them.
     */
    WechatTimeline("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信朋友圈", "wxtimeline", true),
    Wechat("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信", "wxsession", true),
    WechatNative("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信", "wxsession", true, true),
    QZone("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ空间", "qzone"),
    QQ("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ", "qq"),
    Sina("com.sina.weibo", "com.sina.weibo.SplashActivity", "微博", "sina"),
    Alipay("com.eg.android.AlipayGphone", "", "支付宝", ""),
    SnapChat("com.dorberel.android", "", "SnapChat", ""),
    TikTok("com.zhiliaoapp.musically", "", "TikTok", ""),
    More("more", "", "更多", ""),
    /**
     * Its package name is the empty string.
     */
    None("", "", "", "");

    /**
     * Set only by the constructor, so each constant keeps the value given in its declaration.
     */
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    SharePlatform(String packageName, String activityName, String shareName, String dialogResId, boolean nativeAllow) {
        this(packageName, activityName, shareName, dialogResId, nativeAllow, false);
    }

    /**
     * Passes false as nativeAllow, and the five-argument constructor then passes false as isWeApp.
     */
    SharePlatform(String packageName, String activityName, String shareName, String dialogResId) {
        this(packageName, activityName, shareName, dialogResId, false);
    }

    // Only the package name is kept; the other arguments are not stored
    SharePlatform(String packageName, String activityName, String shareName, String dialogResId, boolean nativeAllow, boolean isWeApp) {

        this.packageName = packageName;
    }
}
