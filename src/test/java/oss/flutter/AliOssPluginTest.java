/*
 * Runs the ali_oss plugin's upload and existence calls against a local OssServer that records each
 * request and keeps object bytes per bucket. The put helper sends putObject with fixed test
 * credentials and task id 7 and returns the result map, which carries taskId, requestId and eTag
 * on success or error and msg on failure; progress and completion also arrive as uploadProccess
 * and completed events. Two tests build an AliOssPlugin or UploadTask by hand to drive a CRC
 * mismatch and an upload that finishes while the activity is detached. Each test gets a new server
 * and harness, and the server is stopped afterwards.
 */
package oss.flutter;

import static app.dupa.festival.AppHarness.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.dupa.festival.AppHarness;
import app.dupa.festival.OssServer;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AliOssPluginTest {
    private static final String BUCKET = "festival-media";
    private OssServer oss;
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // Else the resumable records go to the system root directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The only bucket is BUCKET; other names get the missing-bucket reply seen in
        // failuresAnswerWithTheirErrorAndRequestId.
        oss = OssServer.start(0, List.of(BUCKET));
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        oss.stop();
    }

    private File file(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size gives each file the same bytes on every run, and the name
        // f<size>.bin keeps the sizes apart.
        new Random(size).nextBytes(data);
        File file = new File(app.context.getFilesDir(), "f" + size + ".bin");
        Files.write(file.toPath(), data);
        return file;
    }

    private HashMap<String, Object> credentials() {
        return map("AccessKeyId", "STS.id", "AccessKeySecret", "secret", "SecurityToken", "token");
    }

    /**
     * put asserts a success reply even for failed uploads, whose error sits in the returned map
     * instead.
     */
    private Map<?, ?> put(String bucket, String key, File file, boolean resumable, boolean check) {
        AppHarness.Reply reply = app.call("ali_oss", "putObject", map("endpoint", oss.endpoint(), "bucket", bucket,
                "filekey", key, "taskId", 7, "filepath", file.getPath(), "isResumable", resumable,
                "uploadCompleteCheck", check, "credentials", credentials()));
        assertEquals("success", reply.kind);
        return (Map<?, ?>) reply.value;
    }

    private HashMap<String, Object> existsArgs(String bucket, String key) {
        return map("endpoint", oss.endpoint(), "bucket", bucket, "key", key, "credentials", credentials());
    }

    private Object exists(String bucket, String key) {
        return app.call("ali_oss", "doesObjectExist", existsArgs(bucket, key)).value;
    }

    /** A plugin of its own on the app's messenger and activity. */
    private AliOssPlugin plugin() {
        AliOssPlugin plugin = new AliOssPlugin();
        // Fields are set directly, so this plugin shares the harness's context, activity and
        // engine messenger without being attached.
        plugin.appContext = app.context;
        plugin.activity = app.activity;
        plugin.channel = new MethodChannel(app.activity.getFlutterEngine().getDartExecutor(), "ali_oss");
        return plugin;
    }

    private List<Object> events(String method) {
        List<Object> out = new ArrayList<>();
        for (AppHarness.Event e : app.takeEvents()) {
            if (e.channel.equals("ali_oss") && e.method.equals(method)) out.add(e.args);
        }
        return out;
    }

    @Test
    public void putObjectUploadsChecksAndReports() throws Exception {
        File small = file(3000);
        Map<?, ?> done = put(BUCKET, "photos/a.bin", small, false, true);
        assertEquals(7, done.get("taskId"));
        // Request ids count up per request on the server; this upload's PUT came first, so its id
        // ends in 1 even though a HEAD follows.
        assertEquals("5F0055AA0000000000000001", done.get("requestId"));
        assertEquals(32, ((String) done.get("eTag")).length());
        // uploadCompleteCheck true adds a HEAD after the PUT.
        assertEquals(List.of("PUT /festival-media/photos/a.bin", "HEAD /festival-media/photos/a.bin"), oss.requests());
        assertArrayEquals(Files.readAllBytes(small.toPath()), oss.object(BUCKET, "photos/a.bin"));
        List<AppHarness.Event> events = app.takeEvents();
        // The last two events are the final progress at the full 3000 bytes and then completed,
        // whose args equal the reply.
        AppHarness.Event progress = events.get(events.size() - 2);
        assertEquals("uploadProccess", progress.method);
        assertEquals(map("currentSize", 3000L, "totalSize", 3000L, "taskId", 7), progress.args);
        assertEquals("completed", events.get(events.size() - 1).method);
        assertEquals(done, events.get(events.size() - 1).args);

        // 250 * 1024 = 256000 bytes, past the 102400-byte limit, so it goes up in parts.
        File big = file(250 * 1024);
        done = put(BUCKET, "videos/b.bin", big, false, false);
        // One event a part (they go up in parallel), one of them at the whole size.
        List<Object> parts = events("uploadProccess");
        assertEquals(3, parts.size());
        assertTrue(parts.contains(map("currentSize", 256000L, "totalSize", 256000L, "taskId", 7)));
        assertArrayEquals(Files.readAllBytes(big.toPath()), oss.object(BUCKET, "videos/b.bin"));
        // The reply carries the id of the last request, the one that completed the upload.
        assertEquals(String.format("5F0055AA%016X", oss.requests().size()), done.get("requestId"));
    }

    @Test
    public void doesObjectExistAndPlatformVersion() throws Exception {
        put(BUCKET, "a.bin", file(10), false, false);
        assertEquals(true, exists(BUCKET, "a.bin"));
        assertEquals(false, exists(BUCKET, "b.bin"));
        assertEquals(false, exists("other-bucket", "a.bin"));
        // The check runs off the UI thread: the call returns before its answer.
        AppHarness.Reply reply = new AppHarness.Reply();
        app.activity.getFlutterEngine().getDartExecutor().dispatch("ali_oss", new MethodCall("doesObjectExist",
                existsArgs(BUCKET, "a.bin")), reply);
        // kind is still none right after dispatch, so the answer is posted later; the loop idles
        // 50 ms at a time, up to 100 times, waiting for it.
        assertEquals("none", reply.kind);
        for (int i = 0; i < 100 && reply.value == null; i++) app.idle(50);
        assertEquals(true, reply.value);
        assertEquals("Android 15", app.call("ali_oss", "getPlatformVersion", null).value);
    }

    @Test
    public void filesOver100KiBAlwaysGoResumable() throws Exception {
        // Exactly 100 * 1024 = 102400 bytes still takes a single PUT; one byte more switches to
        // multipart.
        put(BUCKET, "edge", file(100 * 1024), false, false);
        assertEquals(List.of("PUT /festival-media/edge"), oss.requests());
        put(BUCKET, "over", file(100 * 1024 + 1), false, false);
        put(BUCKET, "asked", file(10), true, false);
        // The parts go up in parallel: the order of the requests is not fixed.
        List<String> kinds = new ArrayList<>();
        // Upload ids differ per run, so they are cut out and the list sorted before comparing.
        for (String request : oss.requests()) kinds.add(request.replaceAll("uploadId=\\w+&?", ""));
        kinds.sort(null);
        // A multipart upload shows as a POST with ?uploads, one PUT per part and a closing POST;
        // 10 bytes need one part and 102401 need two.
        assertEquals(List.of("POST /festival-media/asked?", "POST /festival-media/asked?uploads",
                "POST /festival-media/over?", "POST /festival-media/over?uploads",
                "PUT /festival-media/asked?partNumber=1", "PUT /festival-media/edge",
                "PUT /festival-media/over?partNumber=1", "PUT /festival-media/over?partNumber=2"), kinds);
        assertEquals(100 * 1024 + 1, oss.object(BUCKET, "over").length);
    }

    @Test
    public void failuresAnswerWithTheirErrorAndRequestId() throws Exception {
        File file = file(500);
        Map<?, ?> failed = put("missing-bucket", "a.bin", file, false, false);
        // A missing bucket comes back as error -2 with the server's message and its request id.
        assertEquals(-2, failed.get("error"));
        assertEquals("The specified bucket does not exist.", failed.get("msg"));
        assertEquals("5F0055AA0000000000000001", failed.get("requestId"));
        assertEquals(List.of(failed), events("completed"));

        // With discard set and the completion check on, the result is -1 and upload fail, tagged
        // with the second request's id.
        oss.discard = true;
        failed = put(BUCKET, "a.bin", file, false, true);
        assertEquals(List.of(-1, "upload fail", "5F0055AA0000000000000002"),
                List.of(failed.get("error"), failed.get("msg"), failed.get("requestId")));

        // The SDK checks the CRC itself first and fails with a client error.
        oss.discard = false;
        oss.wrongCrc = true;
        // wrongCrc leads to -1, unlike the -3 that checksumMismatchKeepsMinus3 produces through
        // the completion callback.
        failed = put(BUCKET, "a.bin", file, false, false);
        assertEquals(-1, failed.get("error"));
        assertTrue(failed.get("msg").toString().contains("inconsistent object"));
    }

    @Test
    public void checksumMismatchKeepsMinus3() throws Exception {
        AliOssPlugin plugin = plugin();
        AppHarness.Reply reply = new AppHarness.Reply();
        // The task answers into reply, so the callback's outcome can be read there after idling.
        UploadTask task = new UploadTask(plugin, "id", "secret", "token", oss.endpoint(), 3, false, BUCKET, "k",
                "/f", 102400, map("taskId", 3), reply, true);
        PutObjectResult result = new PutObjectResult();
        result.setRequestId("REQ-1");
        result.setClientCRC(1L);
        result.setServerCRC(2L);
        // Client CRC 1 and server CRC 2 differ, and the callback turns that into error -3 with the
        // result's request id REQ-1.
        new PutCompletedCallback(task, null).onSuccess(new PutObjectRequest(BUCKET, "k", "/f"), result);
        app.idle(100);
        Map<?, ?> failed = (Map<?, ?>) reply.value;
        assertEquals(List.of(-3, "REQ-1"), List.of(failed.get("error"), failed.get("requestId")));
        assertTrue(failed.get("msg").toString().contains("inconsistent object"));
    }

    @Test
    public void uploadEndingWhileTheActivityIsDetachedStillAnswers() throws Exception {
        AliOssPlugin plugin = plugin();
        // Detach as for a configuration change before the upload starts.
        plugin.onDetachedFromActivityForConfigChanges();
        AppHarness.Reply reply = new AppHarness.Reply();
        plugin.handlePutObject(map("endpoint", oss.endpoint(), "bucket", BUCKET, "filekey", "r.bin", "taskId", 9,
                "filepath", file(2000).getPath(), "isResumable", false, "uploadCompleteCheck", false,
                "credentials", credentials()), reply);
        // Idle in 50 ms steps, at most 100 times, until the reply arrives; it still answers, and
        // the completed event still goes out.
        for (int i = 0; i < 100 && "none".equals(reply.kind); i++) app.idle(50);
        assertEquals("success", reply.kind);
        assertEquals(1, events("completed").size());
    }
}
