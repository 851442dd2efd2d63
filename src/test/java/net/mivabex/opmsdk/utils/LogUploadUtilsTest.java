/*
 * Checks LogUploadUtils against an OSS server and a backend that issues STS tokens. setUp points
 * the static END_POINT and STS_SERVER at these servers, clears the cached instance by reflection,
 * and only then calls getInstance and init, so each test works with an instance made after the
 * addresses are set. One test uploads two small files with uploadObjectFile and a large one with
 * uploadLogFile, and checks the stored bytes and that the local files are gone. The other refuses
 * the STS token and expects a failed upload, a kept file and an empty store.
 */
package net.mivabex.opmsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.mivabex.opmsdk.StandIns;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.OssServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 14: LogUploadUtils through the served OSS SDK, against the STS and storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadUtilsTest {
    private BackendServer backend;
    private OssServer oss;
    private LogUploadUtils uploads;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9, 116.4);
        oss = new OssServer(backend);
        LogUploadUtils.END_POINT = oss.endpoint();
        LogUploadUtils.STS_SERVER = backend.url() + "sts/ossAuth";
        // Without clearing mInstance, getInstance could hand back an instance created in an
        // earlier test with that test's server addresses.
        ReflectionHelpers.setStaticField(LogUploadUtils.class, "mInstance", null);
        uploads = LogUploadUtils.getInstance(RuntimeEnvironment.getApplication());
        uploads.init();
    }

    @After
    public void tearDown() throws Exception {
        oss.stop();
        backend.stop();
    }

    private static File log(String text) throws Exception {
        // The object key ends with this temporary file's name, for example "ble123.log", so the
        // test can look it up after the upload.
        File file = File.createTempFile("ble", ".log");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void putAndMultipartUploadsReachTheStoreAndDeleteTheFile() throws Exception {
        File single = log("one line\r\n");
        File second = log("two lines\r\n");
        assertTrue(uploads.uploadObjectFile("Pixel", "X3P", single.getPath()));
        assertTrue(uploads.uploadObjectFile("Pixel", "X3P", second.getPath()));
        assertArrayEquals("one line\r\n".getBytes(StandardCharsets.UTF_8), oss.objects.get("cybertron-public/MivabexOpmApp/log/ble/Pixel/X3P/" + single.getName()));
        assertArrayEquals("two lines\r\n".getBytes(StandardCharsets.UTF_8), oss.objects.get("cybertron-public/MivabexOpmApp/log/ble/Pixel/X3P/" + second.getName()));
        assertFalse(single.exists());

        StringBuilder big = new StringBuilder();
        // The file comes to 20000 × 7 fixed bytes plus 88890 digit bytes, or 228890 bytes, far
        // larger than the one-line files above.
        for (int i = 0; i < 20000; i++) big.append("line ").append(i).append("\r\n");
        File multi = log(big.toString());
        assertTrue(uploads.uploadLogFile("Pixel", "X6", multi.getPath()));
        assertArrayEquals(big.toString().getBytes(StandardCharsets.UTF_8), oss.objects.get("cybertron-public/MivabexOpmApp/log/ble/Pixel/X6/" + multi.getName()));
        assertFalse(multi.exists());
    }

    @Test
    public void aRefusedStsTokenFailsTheUploadAndKeepsTheFile() throws Exception {
        // With a refusal message set, the backend denies the token request, so the upload cannot
        // get credentials.
        backend.stsRefusal = "no credentials for this device";
        File file = log("kept\r\n");
        assertFalse(uploads.uploadObjectFile("Pixel", "X3P", file.getPath()));
        assertTrue(file.exists());
        assertTrue(oss.objects.isEmpty());
    }
}
