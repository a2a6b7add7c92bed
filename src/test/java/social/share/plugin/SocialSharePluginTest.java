/*
 * Checks the social_share_plugin channel: each share method either starts a send intent at a named
 * package with the right MIME type and content stream, or falls back to an app-store page when
 * that package is missing. Started intents are collected rather than run; started takes them and
 * insists on exactly one, so any stray or missing start fails the test. Media files are files of a
 * set length in the app's external files directory, enough for the size limits and for the
 * media-store URIs that assertSend checks. Some tests turn on Robolectric activity checks so
 * unresolvable intents throw, which brings out the fallback and error paths.
 */
package social.share.plugin;

import static app.dupa.festival.AppHarness.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.dupa.festival.AppHarness;
import cn.sharesdk.framework.Platform;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class SocialSharePluginTest {
    private static final String CH = "social_share_plugin";
    private AppHarness app;
    private String image;
    private String video;

    @Before
    public void setUp() throws IOException {
        app = AppHarness.start();
        image = file("photo.png", 64);
        video = file("clip.mp4", 64);
    }

    /**
     * setLength gives a file of the exact size without writing its data, so the 100 MiB plus one
     * byte case stays cheap.
     */
    private String file(String name, long size) throws IOException {
        File file = new File(app.context.getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file.getPath();
    }

    /**
     * Every share passes the same title T and detail D, so the text checks below can predict the
     * message.
     */
    private AppHarness.Reply share(String method, String type, String url) {
        return app.call(CH, method, map("shareType", type, "url", url, "title", "T", "detail", "D"));
    }

    private Intent started() {
        List<Intent> intents = app.takeIntents();
        // The intent list is the failure message, so an unexpected extra start shows what was
        // started.
        assertEquals(intents.toString(), 1, intents.size());
        return intents.get(0);
    }

    private static void assertSend(Intent intent, String type, String pkg, String streamPrefix) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(type, intent.getType());
        assertEquals(pkg, intent.getPackage());
        // The stream prefix tells media-store images, media-store video and plain file URIs apart.
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(stream), String.valueOf(stream).startsWith(streamPrefix));
    }

    private Intent page(String method, String pageId, String urlStr) {
        assertEquals("success", app.call(CH, method, map("pageId", pageId, "urlStr", urlStr)).kind);
        return started();
    }

    @Test
    public void sharesFileToInstalledAppElseOpensStore() {
        // Only this package is installed, so shareToMessenger takes the intent path while
        // shareToInstagram finds nothing.
        app.install("com.facebook.orca");
        assertEquals("success", share("shareToMessenger", "localImage", image).kind);
        Intent intent = started();
        assertSend(intent, "image/*", "com.facebook.orca", "content://media/external/images/media/");
        // The file is known to the media store now: the same row comes back.
        share("shareToMessenger", "localImage", image);
        assertEquals(intent.getParcelableExtra(Intent.EXTRA_STREAM), started().getParcelableExtra(Intent.EXTRA_STREAM));

        AppHarness.Reply reply = share("shareToInstagram", "localImage", image);
        // A missing app is reported by message, yet a store page for its package still opens.
        assertEquals("No corresponding software", reply.message);
        assertEquals("market://details?id=com.instagram.android", started().getDataString());
    }

    @Test
    public void sharesThroughShareSdk() {
        app.install("com.whatsapp");
        assertEquals("success", share("shareToWhatsApp", "link", "https://example.org/a").kind);
        Intent intent = started();
        assertEquals("text/plain", intent.getType());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("D\nhttps://example.org/a", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesToSnapchatThroughCreativeKit() {
        app.install("com.dorberel.android");
        assertEquals("success", share("shareToSnapChat", "localVideo", video).kind);
        assertSend(started(), "video/*", "com.dorberel.android", "content://media/external/video/media/");
    }

    @Test
    public void smsEmailAndSystemChooser() {
        // shareToSMS needs no installed app: a VIEW intent carries the body in the sms_body extra.
        assertEquals("success", app.call(CH, "shareToSMS", map("detail", "hi")).kind);
        Intent sms = started();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        app.call(CH, "shareToEmail", map("mailReceivers", new ArrayList<>(List.of("a@b.c")), "mailSubject", "S"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals("success", share("shareToSystem", "localImage", image).kind);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send with no package set, so the target is left to the chooser.
        assertSend(chooser.getParcelableExtra(Intent.EXTRA_INTENT), "image/*", null, "content://media/external/images/media/");
    }

    @Test
    public void emailResolvesToAMailApp() {
        ComponentName mail = new ComponentName("com.mail", "com.mail.Compose");
        shadowOf(app.context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(app.context.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        // With activity checks on, an intent no activity accepts would throw; the registered
        // mailto filter with the default category lets shareToEmail succeed.
        shadowOf(app.context).checkActivities(true);
        assertEquals("success", app.call(CH, "shareToEmail", map("mailSubject", "S")).kind);
    }

    @Test
    public void opensPagesInInstalledApps() {
        for (String pkg : new String[]{"com.twitter.android", "com.facebook.katana", "com.instagram.android",
                "com.facebook.orca", "com.dorberel.android"}) {
            app.install(pkg);
        }
        Intent twitter = page("jumpTwitterPage", "42", "https://twitter.com/x");
        assertEquals("twitter://user?id=42 com.twitter.android", twitter.getDataString() + " " + twitter.getPackage());
        assertEquals("fb://page/7", page("jumpFacebookPage", "7", "").getDataString());
        assertEquals("com.instagram.android", page("jumpInstagramPage", "", "https://instagram.com/x").getPackage());
        assertEquals("snapchat://add/bob", page("jumpSnapchatPage", "bob", "x").getDataString());
        assertEquals("fb-messenger://m.me/x", page("jumpMessengerPage", "", "https://m.me/x").getDataString());
        assertEquals("https://example.org/", page("jumpSystemWebBrowser", "", "https://example.org/").getDataString());
        assertEquals("success", app.call(CH, "openAppStore", map("packageName", "com.x")).kind);
        assertEquals("market://details?id=com.x", started().getDataString());
    }

    @Test
    public void shareTypesPickTypeAndStream() {
        for (String pkg : new String[]{"com.facebook.orca", "com.zhiliaoapp.musically", "com.google.android.youtube",
                "com.facebook.katana"}) {
            app.install(pkg);
        }
        share("shareToMessenger", "localVideo", video);
        assertSend(started(), "video/*", "com.facebook.orca", "content://media/external/video/media/");
        share("shareToMessenger", "link", "https://example.org/a");
        Intent link = started();
        assertEquals("https://example.org/a", link.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(null, link.getParcelableExtra(Intent.EXTRA_STREAM));

        share("shareToTikTok", "localImage", image);
        Intent tiktok = started();
        // shareToTikTok sends the one file as a list through SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, tiktok.getAction());
        assertEquals(1, tiktok.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // shareToYoutube rejects the link type with a message and starts nothing.
        assertEquals("shareType is not exist", share("shareToYoutube", "link", "https://example.org/a").message);
        assertEquals(0, app.takeIntents().size());

        // Facebook: an image goes by intent, a video through ShareSDK with the file.
        share("shareToFacebook", "localImage", image);
        assertSend(started(), "image/*", "com.facebook.katana", "content://media/external/images/media/");
        assertEquals("success", share("shareToFacebook", "localVideo", video).kind);
        assertSend(started(), "video/*", "com.facebook.katana", "file://");
    }

    @Test
    public void pageHandlersFallBackWhenAppIsMissing() {
        // Without the apps, jumpTwitterPage and jumpFacebookPage open urlStr itself, and
        // jumpInstagramPage opens it with no package.
        assertEquals("https://twitter.com/x", page("jumpTwitterPage", "42", "https://twitter.com/x").getDataString());
        assertEquals("https://fb.com/p", page("jumpFacebookPage", "7", "https://fb.com/p").getDataString());
        Intent instagram = page("jumpInstagramPage", "", "https://instagram.com/x");
        assertEquals("https://instagram.com/x " + null, instagram.getDataString() + " " + instagram.getPackage());
        // jumpMessengerPage and jumpSnapchatPage open the store page instead of urlStr.
        assertEquals("market://details?id=com.facebook.orca", page("jumpMessengerPage", "", "https://m.me/x").getDataString());
        assertEquals("market://details?id=com.dorberel.android", page("jumpSnapchatPage", "bob", "x").getDataString());

        // No store app: the store's web page opens.
        String web = "https://play.google.com/store/apps/details?id=com.zhiliaoapp.musically";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        // Only the web store page resolves, to a browser registered here; with checks on, the
        // market link finds no activity.
        shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app.context).checkActivities(true);
        assertEquals("No corresponding software", share("shareToTikTok", "localVideo", video).message);
        assertEquals(web, started().getDataString());
    }

    @Test
    public void creativeKitRefusesMediaPastItsLimits() throws IOException {
        app.install("com.dorberel.android");
        // 100 * 1024 * 1024 + 1 = 104857601 bytes is refused with code -10.
        AppHarness.Reply big = share("shareToSnapChat", "localImage", file("big.png", 100L * 1024 * 1024 + 1));
        assertEquals("-10", big.code);
        // A duration of 60001 ms, one past a minute, gives code -11.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "60001");
        assertEquals("-11", share("shareToSnapChat", "localVideo", video).code);
        assertEquals("shareType is not exist", share("shareToSnapChat", "link", video).message);
        assertEquals(0, app.takeIntents().size());
    }

    @Test
    public void shareSdkListenerRepliesErrorAndCancel() {
        app.install("com.whatsapp");
        // With activity checks on, the shareToWhatsApp start fails and the listener answers an
        // error whose details repeat its message.
        shadowOf(app.context).checkActivities(true);
        AppHarness.Reply failed = share("shareToWhatsApp", "localImage", image);
        assertEquals("error", failed.kind);
        assertEquals(failed.message, failed.details);

        // Makes the next ShareSDK share end as cancelled; the reply carries share_cancel and
        // details 9.
        Platform.cancelNextShare();
        AppHarness.Reply cancelled = share("shareToWhatsApp", "localVideo", video);
        assertEquals("share_cancel", cancelled.message);
        assertEquals(9, cancelled.details);
    }
}
