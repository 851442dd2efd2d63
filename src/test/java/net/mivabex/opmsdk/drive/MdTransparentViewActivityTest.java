/*
 * Takes MdTransparentViewActivity from its channel-choice dialog through to a drive screen under
 * Robolectric, with a BackendServer and a MediaServer behind it. entry opens the activity and
 * waits for the dialog that holds net_md_rl. started drains started intents until one targets a
 * given screen. scan runs ScanMivabexActivity on a QR picture made by qr and feeds its result back
 * to the entry. tearDown resets the CellularManager listener and takeover and clears the camera
 * image property, so later tests start without them.
 */
package net.mivabex.opmsdk.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.opmsdk.md.cellular.CellularManager;
import net.mivabex.opmsdk.scan.ScanMivabexActivity;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Job 8: the remote-drive entry, from MdTransparentViewActivity to a drive screen. */
@RunWith(RobolectricTestRunner.class)
public class MdTransparentViewActivityTest {
    private static final String VIN = "LMVX3P00000000001";
    private BackendServer backend;
    /**
     * Made from backend in setUp, and stopped before it in tearDown.
     */
    private MediaServer media;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9087, 116.3975);
        media = StandIns.media(backend);
    }

    @After
    public void tearDown() {
        CellularManager.getInstance().setCellularListener(null);
        CellularManager.getInstance().exitTakeOver();
        media.stop();
        backend.stop();
        // Clears the property that scan sets, so a later test's scanner cannot pick up this test's
        // picture.
        System.clearProperty(RemoteView.CAMERA_IMAGE);
    }

    /**
     * Each entry gets the same VIN and vinId x3p-0001, and is returned only once the latest dialog
     * contains net_md_rl, meaning the channel choice is on screen.
     */
    private MdTransparentViewActivity entry() {
        MdTransparentViewActivity entry = Robolectric.buildActivity(MdTransparentViewActivity.class,
                new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001")).setup().get();
        StandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl) != null);
        return entry;
    }

    /**
     * getNextStartedActivity removes each intent it returns, so intents for other screens are
     * dropped while waiting. The one-element array lets the lambda hand out the match, since a
     * lambda can capture only effectively final locals.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        StandIns.await(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void eachChannelReachesItsDriveScreen() {
        MdTransparentViewActivity ble = entry();
        StandIns.click(ShadowDialog.getLatestDialog().findViewById(R.ViewIds.ble_md_rl));
        // The BLE path needs 1600 ms to pass before its drive screen is started.
        StandIns.advance(Duration.ofMillis(1600));
        Intent drive = started(ble, MDPlayActivity.class);
        assertEquals(VIN, drive.getStringExtra("vin"));
        // mdPV is read with a default of 0, so a missing extra fails the check for 1.
        assertEquals(1, drive.getIntExtra("mdPV", 0));

        // A second entry in the same test; the net channel is checked without advancing time.
        MdTransparentViewActivity net = entry();
        StandIns.click(ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl));
        assertEquals(VIN, started(net, RTPDriveActivity.class).getStringExtra("vin"));
        // The media server must record the CellularManager's push stream id as the controller of
        // this VIN.
        assertEquals(CellularManager.getInstance().getPushStreamId(), media.vehicles.get(VIN).controller);
    }

    private File qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Each matrix cell becomes one pixel: set cells are opaque black and clear cells white.
        // The picture is then written as a quality-100 PNG to a temp file, whose path scan puts
        // into the camera property.
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File file = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the scan screen the entry started, with the camera looking at a QR picture of text. */
    private void scan(MdTransparentViewActivity entry, String text) throws Exception {
        // This must be the very intent the entry started, because receiveResult later looks up the
        // request code by that intent.
        Intent scanIntent = started(entry, ScanMivabexActivity.class);
        System.setProperty(RemoteView.CAMERA_IMAGE, qr(text).getPath());
        ScanMivabexActivity scanner = Robolectric.buildActivity(ScanMivabexActivity.class, scanIntent).setup().get();
        // Waits for the scanner to finish before its result code and intent are read and replayed
        // into the entry.
        StandIns.await(scanner::isFinishing);
        shadowOf(entry).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        StandIns.idle();
    }

    @Test
    public void tooFarOffersTheScanAndTheVehiclesCodeResumesTheConnect() throws Exception {
        // Moves the vehicle 0.0413 degrees of latitude, about 4.6 km, from the 39.9087 given to
        // hostApp; the test expects this to be too far for the net channel.
        backend.vehicles.get(VIN).put("lat", 39.95);
        MdTransparentViewActivity entry = entry();
        StandIns.click(ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl));
        StandIns.advance(Duration.ofSeconds(1));
        // The confirm button of the latest dialog must change to exactly this label before the
        // test goes on.
        StandIns.await(() -> "扫码遥控".contentEquals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.ViewIds.tv_confirm)).getText()));
        Dialog connecting = ShadowDialog.getLatestDialog();
        StandIns.click(connecting.findViewById(R.ViewIds.tv_confirm));
        // Waits for the backend's qrShown flag for this VIN to turn true after confirm is tapped.
        StandIns.await(() -> backend.vehicles.get(VIN).getBooleanValue("qrShown"));

        // Scanning another VIN's code must produce the asserted toast and leave the connecting
        // dialog open for another try.
        scan(entry, "LMVX3P00000000002");
        StandIns.advance(Duration.ofSeconds(1));
        StandIns.await(() -> "请扫描所选车辆二维码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(connecting.isShowing());

        // Confirm is tapped again on the same dialog, and the right VIN is scanned, which must
        // start RTPDriveActivity.
        StandIns.click(connecting.findViewById(R.ViewIds.tv_confirm));
        scan(entry, VIN);
        assertEquals(VIN, started(entry, RTPDriveActivity.class).getStringExtra("vin"));
        assertTrue("the entry stays while the drive runs", !entry.isFinishing());
    }

    @Test
    public void anUpgradingVehicleStopsTheEntry() {
        backend.vehicles.get(VIN).put("otaUpgrading", true);
        // Built directly rather than through entry, whose wait for the channel dialog could never
        // succeed here.
        Robolectric.buildActivity(MdTransparentViewActivity.class, new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001")).setup();
        StandIns.await(() -> "车辆升级中，请稍后".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Passes when there is no dialog at all, or when the latest dialog has no net_md_rl;
        // either way, the channel choice was not offered.
        assertNull(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl));
    }

    @Test
    public void cancellingTheChannelChoiceEndsTheEntry() {
        MdTransparentViewActivity entry = entry();
        // Tapping cancel_rl on the channel dialog must finish the entry activity itself.
        StandIns.click(ShadowDialog.getLatestDialog().findViewById(R.ViewIds.cancel_rl));
        assertTrue(entry.isFinishing());
    }
}
