package net.mivabex.opmsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.mivabex.opmsdk.OpmSDK;
import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.commondata.OpmSDKEnv;
import net.mivabex.opmsdk.drive.MdTransparentViewActivity;
import net.mivabex.opmsdk.md.cellular.CellularHandShake;
import net.mivabex.opmsdk.vehiclelist.VehicleListActivity;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The example host app, with Robolectric as Android: it does what a host does (starts the backend
 * stand-in, inits the SDK for the test environment, points Domain's hosts at the stand-in, sets the
 * token and the map key) and starts the SDK's entry screen, then prints what the screen shows and
 * writes target/example.png. With -Dvin=VIN (and -DvinId=ID) it starts MdTransparentViewActivity;
 * with -Dtap=N it then taps row N of the list, as a user would, and shows the page that opens;
 * with -Ddrive it taps the entry's 5G row and shows the network drive (media server stand-in).
 * Run: mvn -B -q test -Dtest=ExampleHost [-Dtap=0] [-Dvin=LMVX3P00000000001 -DvinId=x3p-0001 [-Ddrive]]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class ExampleHost {
    static final String TOKEN = "demo-token";

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(0, TOKEN, BackendServer.DATA).start();
        Application app = RuntimeEnvironment.getApplication();
        OpmSDK.getInstance().init(app, OpmSDKEnv.test);
        Domain._apiDomain = Domain._apiBatteryCompartmentDomain = Domain._apiLogDomain = Domain._apiH5Domain
                = Domain._apiH5GuideDomain = Domain._apiMonitorNewDomain = backend.url();
        OpmSDK.getInstance().setToken(TOKEN, 7);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        OpmSDK.getInstance().initAMap("demo-key");
        // A GPS fix stamped with the current time, handed to the shadow LocationManager.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.9087);
        phone.setLongitude(116.3975);
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(phone);

        String vin = System.getProperty("vin");
        // Without -Dvin the entry is the vehicle list. With it, the activity gets vin, vinId (""
        // if unset) and canCloseAeb=true.
        Activity screen = vin == null
                ? Robolectric.buildActivity(VehicleListActivity.class, new Intent()).setup().get()
                : Robolectric.buildActivity(MdTransparentViewActivity.class, new Intent().putExtra("vin", vin)
                .putExtra("vinId", System.getProperty("vinId", "")).putExtra("canCloseAeb", true)).setup().get();
        settle();
        if (System.getProperty("tap") != null) {
            // Read after settle, so the list has loaded. getChildAt counts only laid-out rows, so
            // an N beyond them fails here with a null.
            RecyclerView list = screen.findViewById(R.ViewIds.rcv_vehicle_list);
            list.getChildAt(Integer.parseInt(System.getProperty("tap"))).findViewById(R.ViewIds.lvli_root).performClick();
            screen = opened(screen);
        }
        MediaServer media = null;
        if (vin != null && System.getProperty("drive") != null) {
            media = new MediaServer(backend.vehicles.keySet()).start();
            CellularHandShake.pushUrl = media.streamsUrl() + "push/";
            CellularHandShake.pullUrl = media.streamsUrl() + "pull/";
            // Needs the entry's dialog to be showing; without it, getLatestDialog is null and this
            // fails.
            ShadowDialog.getLatestDialog().findViewById(R.ViewIds.net_md_rl).performClick();
            settle();
            screen = opened(screen);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a dialog over the screen (the entry's channel choice) is what the user sees on top
            root = dialog.getWindow().getDecorView();
            System.out.println("=== dialog ===");
            print(root);
        }
        // Sized from the laid-out root; the screen itself is 400dp at xhdpi, which is 800 px wide.
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        // The path is relative to the working directory, and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen written to target/example.png ===");
        if (media != null) media.stop();
        backend.stop();
    }

    /** Starts the screen that the given one asked to open, as Android would, and lets it load. */
    private static Activity opened(Activity from) throws Exception {
        // This is null, and the next line fails, if the click started no activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return screen;
    }

    /** Lets the screen load: its requests answer on other threads, its timers run on the clock. */
    private static void settle() throws InterruptedException {
        // 50 rounds give 5 s of clock for timers and about 2 s of real time for request threads.
        for (int i = 0; i < 50; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // Idling every looper runs the posted work and timers that are now due.
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            Thread.sleep(40);
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree. Texts print in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
