/*
 * Exercises two helpers directly under Robolectric. LoadWebpGifUtils.loadWebpGif must show a real
 * image resource, and must show the fallback when given a layout id instead of an image.
 * startContainerActivity must open ContainerActivity with a fragment named by class, passing its
 * bundle on as the fragment's arguments. The second test needs a backend server so
 * VehicleListActivity can serve as the host; it stops that server itself because this class has no
 * @After.
 */
package net.mivabex.opmsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.opmsdk.vehiclelist.VehicleListActivity;
import net.mivabex.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.goldze.mvvmhabit.base.ContainerActivity;

import static org.robolectric.Shadows.shadowOf;

/** Job 14: the utilities no screen calls, through their real packages. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the target a non-zero 96×72 size, so the image has an area to load into.
     */
    private ImageView sized() {
        ImageView view = new ImageView(app);
        view.layout(0, 0, 96, 72);
        return view;
    }

    @Test
    public void loadWebpGifShowsTheImageOrTheFallback() {
        ImageView shown = sized();
        LoadWebpGifUtils.loadWebpGif(app, R.mipmap.img_vehicle_a, shown, R.mipmap.vehicle_placeholder);
        StandIns.await(() -> shown.getDrawable() instanceof BitmapDrawable);

        ImageView fallback = sized();
        // A layout id cannot be decoded as an image, so the test expects the placeholder.
        // getCreatedFromResId tells which resource the shown drawable came from.
        LoadWebpGifUtils.loadWebpGif(app, R.layout.activity_md_play, fallback, R.mipmap.vehicle_placeholder);
        StandIns.await(() -> fallback.getDrawable() != null);
        assertEquals(R.mipmap.vehicle_placeholder, shadowOf(fallback.getDrawable()).getCreatedFromResId());
    }

    /**
     * Public, static and with a no-argument constructor, so it can be created from its class name
     * alone. It shows its "text" argument, and requireArguments throws if no bundle was set.
     */
    public static class Shown extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setText(requireArguments().getString("text"));
            return text;
        }
    }

    @Test
    public void startContainerActivityShowsTheNamedFragmentWithItsBundle() throws Exception {
        BackendServer backend = StandIns.hostApp(39.9, 116.4);
        VehicleListActivity host = Robolectric.buildActivity(VehicleListActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("text", "hello");
        // getCanonicalName gives "net.mivabex.opmsdk.utils.UtilitiesTest.Shown". Replacing
        // ".Shown" yields the binary name "…UtilitiesTest$Shown", the form Class.forName accepts
        // for a nested class.
        host.startContainerActivity(Shown.class.getCanonicalName().replace(".Shown", "$Shown"), bundle);
        // The intent the host just started is replayed into a real ContainerActivity, so the
        // fragment is actually created and shown.
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Fragment fragment = container.getSupportFragmentManager().getFragments().get(0);
        assertEquals("hello", ((TextView) fragment.getView()).getText().toString());
        backend.stop();
    }
}
