/*
 * Runs the drive flow and its logging under Robolectric, against a backend server and a media
 * server that setUp starts and tearDown stops. The first test opens MdTransparentViewActivity for
 * one VIN and taps the dialog's button. It waits for RTPDriveActivity to be started, writes a log
 * line, then returns a result and checks that the log file is uploaded and deleted and that a log
 * push carrying REQUEST_TAKEOVER arrives. The second test shows that an upload the backend refuses
 * leaves the file in place, and that opening VehicleDetailActivity sends it again. The third test
 * logs from four threads while the cache is flushed.
 */
package net.mivabex.opmsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mivabex.md.util.LogNUtils;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.opmsdk.detail.VehicleDetailActivity;
import net.mivabex.opmsdk.drive.MdTransparentViewActivity;
import net.mivabex.opmsdk.drive.RTPDriveActivity;
import net.mivabex.opmsdk.md.cellular.CellularManager;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Job 12: a drive's log file and events reach the stand-ins when the drive screen returns. */
@RunWith(RobolectricTestRunner.class)
public class DriveLogsTest {
    private static final String VIN = "LMVX3P00000000001";
    private BackendServer backend;
    private MediaServer media;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9087, 116.3975);
        media = StandIns.media(backend);
    }

    @After
    public void tearDown() {
        // Clears the listener and takeover state on the CellularManager instance, so the next test
        // does not start with what this drive left there.
        CellularManager.getInstance().setCellularListener(null);
        CellularManager.getInstance().exitTakeOver();
        media.stop();
        backend.stop();
    }

    /**
     * The folder under the app's files directory where the drive log files are expected; the other
     * two tests also write their files here.
     */
    private static File logDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "MivabexLog/md");
    }

    @Test
    public void theDrivesLogIsUploadedAndItsEventsPushedWhenTheDriveReturns() throws Exception {
        MdTransparentViewActivity entry = Robolectric.buildActivity(MdTransparentViewActivity.class,
                new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001")).setup().get();
        StandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl) != null);
        StandIns.click(ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl));
        // A one-element array lets the lambda below store the intent it finds, because a lambda
        // may only capture effectively final locals.
        Intent[] drive = new Intent[1];
        StandIns.await(() -> {
            // getNextStartedActivity removes each intent it returns, so activities started before
            // RTPDriveActivity are skipped, one per poll.
            Intent next = shadowOf(entry).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(RTPDriveActivity.class.getName())) drive[0] = next;
            return drive[0] != null;
        });
        LogNUtils.i("DriveLogsTest", "driving " + VIN);
        // The listing is taken once. logs[0] stays the same File, so the later checks see it grow
        // and then disappear, and the test expects exactly one such file.
        File[] logs = logDir().listFiles();
        StandIns.advance(Duration.ofMillis(1500));
        StandIns.await(() -> logs[0].length() > 0);
        assertEquals(1, logs.length);

        // Returning RESULT_OK from the drive intent is the step the upload and push checks below
        // wait on.
        shadowOf(entry).receiveResult(drive[0], Activity.RESULT_OK, null);
        StandIns.await(() -> backend.uploads.size() == 1);
        String key = backend.uploads.keySet().iterator().next();
        // A drive log's key ends in "<VIN>/<VIN>@…", for example
        // ".../LMVX3P00000000001/LMVX3P00000000001@…", the same VIN@ naming the leftover file uses
        // in the next test.
        assertTrue(key, key.startsWith("NeolixData/Data30D/MivabexOpmApp/" + VIN + "/" + VIN + "@"));
        assertTrue(new String(backend.uploads.get(key), StandardCharsets.UTF_8).contains("driving " + VIN));
        StandIns.await(() -> !logs[0].exists());

        // Another 1.6 s of simulated time passes before the event push is expected.
        StandIns.advance(Duration.ofMillis(1600));
        StandIns.await(() -> backend.logPushes.size() == 1);
        JSONObject push = backend.logPushes.get(0);
        assertEquals("2", push.getJSONObject("labels").getString("type"));
        assertTrue(push.getJSONArray("messages").toJSONString(), push.getJSONArray("messages").toJSONString().contains("REQUEST_TAKEOVER"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aRefusedUploadKeepsTheFileAndTheDetailPageSendsItAgain() throws Exception {
        File leftover = new File(logDir(), VIN + "@1700000000000.txt");
        leftover.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(leftover)) {
            out.write("left from an earlier drive\r\n");
        }
        // The "forged" key in the query makes the backend refuse the upload. The file must
        // survive, and nothing may be stored under "<VIN>/x.txt".
        ZOSUploadUtil.getInstance().syncUploadFile(backend.url() + "upload/" + VIN + "/x.txt?key=forged", leftover);
        assertTrue(leftover.exists());
        assertFalse(backend.uploads.containsKey(VIN + "/x.txt"));

        Robolectric.buildActivity(VehicleDetailActivity.class, new Intent().putExtra("vin", VIN)).setup();
        StandIns.await(() -> !leftover.exists());
        assertTrue(backend.uploads.keySet().iterator().next().endsWith(VIN + "/" + leftover.getName()));
    }

    @Test
    public void linesLoggedFromSeveralThreadsWhileTheLogIsWrittenAreAllKeptWithTheirTime() throws Exception {
        File file = new File(logDir(), "threads.log");
        file.getParentFile().mkdirs();
        // Lines go to this file between startLoop and endLoop, and saveLogCache is called
        // repeatedly while the threads are still writing.
        LogNUtils.startLoop(file.getPath());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            String tag = "T" + t;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 500; i++) LogNUtils.i(tag, "line " + i);
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            while (thread.isAlive()) LogNUtils.saveLogCache(file.getPath(), 1);
        }
        // A last flush after every thread has ended catches lines queued after the final flush
        // inside the loop.
        LogNUtils.saveLogCache(file.getPath(), 1);
        LogNUtils.endLoop();
        java.util.List<String> lines = java.nio.file.Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Each line must read "yyyy-MM-dd HH:mm:ss.SSS", two spaces, the tag, then "line n". There
        // must be 4 threads × 500 = 2000 of them, so no line is lost or split.
        assertEquals(2000, lines.stream().filter(l -> l.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}  T\\d line \\d+")).count());
    }
}
