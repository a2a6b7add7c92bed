package oss.flutter;

import static app.dupa.festival.AppHarness.map;

import app.dupa.festival.AppHarness;
import app.dupa.festival.OssServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OssProbeTest {
    @Test
    public void probe() throws Exception {
        OssServer oss = OssServer.start(0, List.of("bucket1"));
        AppHarness app = AppHarness.start();
        File small = new File(app.context.getFilesDir(), "s.txt");
        Files.write(small.toPath(), "hello".getBytes());
        File big = new File(app.context.getFilesDir(), "b.bin");
        Files.write(big.toPath(), new byte[250 * 1024]);
        Object cred = map("AccessKeyId", "id", "AccessKeySecret", "sec", "SecurityToken", "tok");
        for (Object[] c : new Object[][] {{"bucket1", small, true}, {"bucket1", big, false}, {"nobucket", small, false}}) {
            System.out.println("CALL " + app.call("ali_oss", "putObject", map("endpoint", oss.endpoint(), "bucket", c[0], "filekey", "k/" + ((File) c[1]).getName(),
                    "taskId", 1, "filepath", ((File) c[1]).getPath(), "isResumable", false, "uploadCompleteCheck", c[2], "credentials", cred)));
            for (AppHarness.Event e : app.takeEvents()) System.out.println("EV " + e);
        }
        oss.wrongCrc = true;
        System.out.println("CALL " + app.call("ali_oss", "putObject", map("endpoint", oss.endpoint(), "bucket", "bucket1", "filekey", "w",
                    "taskId", 1, "filepath", small.getPath(), "isResumable", false, "uploadCompleteCheck", false, "credentials", cred)));
        System.out.println("CALL " + app.call("ali_oss", "putObject", map("endpoint", oss.endpoint(), "bucket", "bucket1", "filekey", "w2",
                    "taskId", 1, "filepath", big.getPath(), "isResumable", false, "uploadCompleteCheck", false, "credentials", cred)));
        System.out.println("CALL " + app.call("ali_oss", "doesObjectExist", map("endpoint", oss.endpoint(), "bucket", "bucket1", "key", "k/s.txt", "credentials", cred)));
        System.out.println("CALL " + app.call("ali_oss", "doesObjectExist", map("endpoint", oss.endpoint(), "bucket", "bucket1", "key", "none", "credentials", cred)));
        System.out.println("REQ " + oss.requests());
        oss.stop();
    }
}
