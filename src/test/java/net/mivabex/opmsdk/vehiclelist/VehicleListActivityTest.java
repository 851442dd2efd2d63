/*
 * Tests VehicleListActivity against a backend server that starts with three vehicles. open()
 * builds the activity and waits until the progress bar is gone, which the tests take as the first
 * page having loaded. copies() clones a stored vehicle into the server so pages can be filled to
 * chosen sizes. The tests cover rows and the tap into VehicleDetailActivity, filtering by the
 * "vin" extra and keeping that filter through load-more and resume, one load-more at a time, and a
 * failed load-more that keeps its page. They also cover the empty view, stopping after a full last
 * page, and a reload after a new token.
 */
package net.mivabex.opmsdk.vehiclelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.opmsdk.detail.VehicleDetailActivity;
import net.mivabex.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;

/** Job 2: the vehicle list against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9087, 116.3975);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private VehicleListActivity open(Intent intent) {
        ActivityController<VehicleListActivity> controller = Robolectric.buildActivity(VehicleListActivity.class, intent).setup();
        VehicleListActivity activity = controller.get();
        StandIns.await(() -> activity.findViewById(R.ViewIds.progress_bar_vehicle_list).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsTheVehiclesAndATapOpensTheDetail() {
        VehicleListActivity activity = open(new Intent().putExtra("canCloseAeb", false));
        RecyclerView list = activity.findViewById(R.ViewIds.rcv_vehicle_list);
        // The list is measured and laid out by hand so RecyclerView creates its row views; 4000 px
        // is tall enough for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("A001", ((TextView) first.findViewById(R.ViewIds.tv_vehicle_list_item_name)).getText().toString());
        assertEquals("x3p-0001", ((TextView) first.findViewById(R.ViewIds.tv_vehicle_list_item_vin_id)).getText().toString());
        assertEquals("x6-0003", ((TextView) list.getChildAt(2).findViewById(R.ViewIds.tv_vehicle_list_item_name)).getText().toString());

        first.findViewById(R.ViewIds.lvli_root).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehicleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LMVX3P00000000001", next.getStringExtra("vin"));
        // The default here is true, so reading false proves the activity passed its own extra on
        // to the detail page.
        assertFalse(next.getBooleanExtra("canCloseAeb", true));

        activity.findViewById(R.ViewIds.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVinExtraFiltersTheList() {
        VehicleListActivity activity = open(new Intent().putExtra("vin", "0002"));
        assertEquals(1, activity.adapter.data.size());
        assertEquals("LMVX3P00000000002", activity.adapter.data.get(0).vin);
        // "0002" matches only LMVX3P00000000002. One result is less than a full page, so no
        // further page is expected.
        assertFalse("a short page ends the paging", activity.hasMoreData);
    }

    private void copies(int count, String vinStart) {
        for (int i = 0; i < count; i++) {
            // Copying into a new LinkedHashMap keeps the stored vehicle unchanged when the copy's
            // fields are overwritten.
            JSONObject copy = new JSONObject(new LinkedHashMap<>(backend.vehicles.get("LMVX3P00000000001")));
            // Numbers start at 10. For example, copies(20, "LMVX3P0002000") adds LMVX3P000200010
            // to LMVX3P000200029, with vinIds x3p-0110 to x3p-0129.
            copy.put("vin", vinStart + (10 + i));
            copy.put("vinId", "x3p-01" + (10 + i));
            backend.vehicles.put(copy.getString("vin"), copy);
        }
    }

    @Test
    public void aVinFilteredListKeepsItsFilterWhenLoadingMoreAndOnResume() {
        // The 20 copies plus LMVX3P00000000002 make 21 matches for "0002": a first page of 20, and
        // a second page of 1 that ends the paging.
        copies(20, "LMVX3P0002000");
        ActivityController<VehicleListActivity> controller = Robolectric.buildActivity(VehicleListActivity.class, new Intent().putExtra("vin", "0002")).setup();
        VehicleListActivity activity = controller.get();
        StandIns.await(() -> activity.adapter.data.size() == 20);
        activity.loadMoreVehicles();
        StandIns.await(() -> !activity.hasMoreData);
        assertEquals(21, activity.adapter.data.size());
        int requests = backend.received.size();
        // Pausing and resuming sends a new request. After idling, every row must still match the
        // filter, not the whole fleet.
        controller.pause().resume();
        StandIns.await(() -> backend.received.size() > requests);
        StandIns.idle();
        assertTrue(activity.adapter.data.stream().allMatch(v -> v.vin.contains("0002")));
    }

    @Test
    public void oneLoadMoreRunsAtATimeAndAFailedOneAsksForTheSamePageAgain() {
        // 3 stored vehicles plus 17 copies make exactly 20, so the first page is full and
        // load-more is allowed.
        copies(17, "LMVX3P00000001");
        VehicleListActivity activity = open(new Intent());
        int requests = backend.received.size();
        activity.loadMoreVehicles();
        // The second call comes while the first is still running. Only one request may reach the
        // backend, and pageNo must end at 2.
        activity.loadMoreVehicles();
        // A null entry in the adapter's data marks a page still loading, so its removal means the
        // load has finished.
        StandIns.await(() -> !activity.adapter.data.contains(null));
        assertEquals(requests + 1, backend.received.size());
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(activity, "pageNo"));

        // With the server stopped the next load fails, and pageNo staying at 2 means the retry
        // asks for the same page.
        backend.stop();
        activity.loadMoreVehicles();
        StandIns.await(() -> !activity.adapter.data.contains(null));
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(activity, "pageNo"));
    }

    @Test
    public void anEmptyListShowsTheEmptyView() {
        VehicleListActivity activity = open(new Intent().putExtra("vin", "NO-SUCH-VIN"));
        assertEquals(View.VISIBLE, activity.findViewById(R.ViewIds.ll_no_data).getVisibility());
    }

    @Test
    public void aFullLastPageStopsLoadMoreWhenTheNextPageIsEmpty() {
        // The list holds exactly one full page of 20. The next page comes back empty, and that
        // must end paging without adding rows.
        copies(17, "LMVX3P00000001");
        VehicleListActivity activity = open(new Intent());
        assertEquals(20, activity.adapter.data.size());
        assertTrue(activity.hasMoreData);
        activity.loadMoreVehicles();
        StandIns.await(() -> !activity.hasMoreData);
        int requests = backend.received.size();
        RecyclerView list = activity.findViewById(R.ViewIds.rcv_vehicle_list);
        // Scrolling far past the end must not send another request once hasMoreData is false.
        list.scrollBy(0, 100000);
        StandIns.idle();
        assertEquals(requests, backend.received.size());
        assertEquals(20, activity.adapter.data.size());
    }

    @Test
    public void aNewTokenRefreshesThePageOnTop() {
        VehicleListActivity activity = open(new Intent());
        int requests = backend.received.size();
        // The new user id, 8, must reach the backend as a "Userid" header on the reload that the
        // token change triggers.
        net.mivabex.opmsdk.OpmSDK.getInstance().updateToken(StandIns.TOKEN, 8);
        StandIns.await(() -> backend.received.size() > requests);
        assertEquals(java.util.Collections.singletonList("8"), backend.lastHeaders.get("Userid"));
        assertEquals(3, activity.adapter.data.size());
    }
}
