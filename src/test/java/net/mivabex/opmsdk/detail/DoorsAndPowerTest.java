/*
 * Opens the vehicle detail page for vehicles in a BackendServer and drives door, cage,
 * battery-compartment and power dialogs through their buttons. Results are read from the backend's
 * live vehicle JSON (door states, limits, online flag) or from the latest toast. A test changes
 * that JSON before opening the page to set up a case, and stops the backend to make a request
 * fail. dialogWith, row and toast wait or lay out views so clicks reach the right dialog and list
 * row.
 */
package net.mivabex.opmsdk.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 5 and 6: doors, cage, battery compartment and power, from the detail page's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DoorsAndPowerTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new backend with the phone placed at 39.9087, 116.3975.
        backend = StandIns.hostApp(39.9087, 116.3975);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JSONObject vehicle(String vin) {
        // Returns the backend's own object, so a put before opening the page changes what the page
        // loads.
        return backend.vehicles.get(vin);
    }

    private int door(String vin, int side) {
        // Finds the door by its side value, not by its place in the array; a missing side fails
        // the test.
        for (Object o : vehicle(vin).getJSONArray("doors")) {
            if (((JSONObject) o).getIntValue("side") == side) return ((JSONObject) o).getIntValue("doorStatus");
        }
        throw new AssertionError("no side " + side);
    }

    /** Waits for a new dialog holding the view id, and returns it. */
    private static Dialog dialogWith(int id) {
        // Waits for the latest dialog to be showing and to hold the id, so an older dialog without
        // that view is not taken.
        StandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static View row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.ViewIds.single_door_rv);
        // The list has no child views until it is measured and laid out, here 1080 px wide and at
        // most 2000 px high.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 2000);
        // getChildAt takes a child index, which equals the adapter position only while the list is
        // not scrolled.
        return list.getChildAt(position);
    }

    private static void toast(String text) {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing on null.
        StandIns.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static void awaitBackend(BooleanSupplier condition) {
        StandIns.await(condition);
    }

    @Test
    public void cabinetDoorOpensAfterTheConfirm() {
        // lockType 1 makes the door button go straight to the confirm dialog, with no list of
        // doors.
        vehicle("LMVX3P00000000001").put("lockType", 1);
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        StandIns.click(dialogWith(R.ViewIds.tv_confirm).findViewById(R.ViewIds.tv_confirm));
        awaitBackend(() -> door("LMVX3P00000000001", 1) == 1);
        toast("开锁指令已下发");
    }

    @Test
    public void roofDoorOpensAndIsRefusedWhileTheSideDoorIsOpen() {
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        // Row 1 of this vehicle's list is the roof door, stored as side 4.
        View roof = row(dialogWith(R.ViewIds.single_door_rv), 1);
        StandIns.click(roof.findViewById(R.ViewIds.btn_start));
        StandIns.click(dialogWith(R.ViewIds.tv_confirm).findViewById(R.ViewIds.tv_confirm));
        awaitBackend(() -> door("LMVX3P00000000001", 4) == 1);

        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        StandIns.click(row(dialogWith(R.ViewIds.single_door_rv), 0).findViewById(R.ViewIds.btn_start));
        StandIns.click(dialogWith(R.ViewIds.tv_confirm).findViewById(R.ViewIds.tv_confirm));
        awaitBackend(() -> door("LMVX3P00000000001", 1) == 1);
        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        // With side 1 open, the close request on the roof row must be refused, and side 4 stays at
        // 1.
        StandIns.click(row(dialogWith(R.ViewIds.single_door_rv), 1).findViewById(R.ViewIds.btn_close));
        toast("侧门打开时不允许操作，关闭侧门后重试");
        assertEquals(1, door("LMVX3P00000000001", 4));
    }

    @Test
    public void aRoofVehicleWithOnlyTopAndSideDoorsListsThemAndChecksTheSideDoorWhereverItStands() {
        com.alibaba.fastjson.JSONArray doors = vehicle("LMVX3P00000000001").getJSONArray("doors");
        // Keeps only sides 1 and 4, then moves the first remaining entry to the end.
        doors.removeIf(d -> ((JSONObject) d).getIntValue("side") != 1 && ((JSONObject) d).getIntValue("side") != 4);
        doors.add(doors.remove(0));
        ((JSONObject) doors.get(1)).put("magneticState", 1);
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        View top = row(dialogWith(R.ViewIds.single_door_rv), 0);
        assertEquals("顶柜门", ((android.widget.TextView) top.findViewById(R.ViewIds.tv_door_name)).getText().toString());
        StandIns.click(top.findViewById(R.ViewIds.btn_close));
        toast("侧门打开时不允许操作，关闭侧门后重试");
    }

    @Test
    public void backAndSideDoorsOpenAllAtOnce() {
        vehicle("LMVX6C00000000003").put("isOnline", true);
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX6C00000000003");
        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        StandIns.click(row(dialogWith(R.ViewIds.single_door_rv), 0).findViewById(R.ViewIds.btn_start));
        StandIns.click(dialogWith(R.ViewIds.tv_confirm).findViewById(R.ViewIds.tv_confirm));
        // One open on row 0 must open sides 0, 1 and 2, while side 4 stays closed.
        awaitBackend(() -> door("LMVX6C00000000003", 0) == 1 && door("LMVX6C00000000003", 1) == 1 && door("LMVX6C00000000003", 2) == 1);
        assertEquals(0, door("LMVX6C00000000003", 4));
    }

    @Test
    public void cageTooFarAsksAndForcesTheOpen() {
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000002");
        StandIns.click(page.findViewById(R.ViewIds.control_door_ll));
        StandIns.click(dialogWith(R.ViewIds.ll_cage_open).findViewById(R.ViewIds.ll_cage_open));
        Dialog tooFar = dialogWith(R.ViewIds.tv_confirm);
        // rearLimit is still 0 when the too-far prompt shows, so nothing was sent before the
        // confirm.
        assertEquals(0, vehicle("LMVX3P00000000002").getIntValue("rearLimit"));
        StandIns.click(tooFar.findViewById(R.ViewIds.tv_confirm));
        awaitBackend(() -> vehicle("LMVX3P00000000002").getIntValue("rearLimit") == 1);
        // Forcing the open must change only rearLimit; frontLimit stays 0.
        assertEquals(0, vehicle("LMVX3P00000000002").getIntValue("frontLimit"));
    }

    @Test
    public void batteryCompartmentOpensOnTheBatteryHost() {
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_battery_ll));
        StandIns.click(row(dialogWith(R.ViewIds.single_door_rv), 0).findViewById(R.ViewIds.btn_open_battery));
        StandIns.click(dialogWith(R.ViewIds.ll_confirm).findViewById(R.ViewIds.ll_confirm));
        awaitBackend(() -> vehicle("LMVX3P00000000001").getBooleanValue("batteryDoorOpen0"));
        toast("开锁指令已下发");
    }

    @Test
    public void batteryCompartmentIsRefusedAKilometreAway() {
        // 0.01 degrees of latitude north of the phone is about 1.1 km.
        vehicle("LMVX3P00000000001").put("lat", 39.9187);
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_battery_ll));
        StandIns.click(row(dialogWith(R.ViewIds.single_door_rv), 0).findViewById(R.ViewIds.btn_open_battery));
        StandIns.click(dialogWith(R.ViewIds.ll_confirm).findViewById(R.ViewIds.ll_confirm));
        toast("车辆的距离太远,无法执行该操作");
        // The refusal happens before any request, so the backend never sees /pcu/command.
        assertFalse(backend.received.toString().contains("/pcu/command"));
    }

    @Test
    public void aFailedBatteryRequestGivesTheConfirmButtonBack() {
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_battery_ll));
        StandIns.click(row(dialogWith(R.ViewIds.single_door_rv), 0).findViewById(R.ViewIds.btn_open_battery));
        Dialog confirm = dialogWith(R.ViewIds.ll_confirm);
        // The backend stops after the confirm dialog is shown, so only the confirm's request
        // fails.
        backend.stop();
        StandIns.click(confirm.findViewById(R.ViewIds.ll_confirm));
        toast("网络异常，请检查网络后重试！");
        // After the failure the confirm button must show its label again.
        assertEquals("确定", ((android.widget.TextView) confirm.findViewById(R.ViewIds.tv_confirm)).getText().toString());
    }

    @Test
    public void aVehicleWithoutCabinCodeOrVinIdIsShownAndRefusesTheBatteryCompartment() {
        vehicle("LMVX3P00000000001").remove("cabinCode");
        vehicle("LMVX3P00000000001").remove("vinId");
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.control_battery_ll));
        toast("此功能仅对X3P以上车型开放，敬请谅解！");
    }

    @Test
    public void aPowerCommandThatCannotBeSentSaysSoAndCloses() {
        VehicleDetailActivity page = VehicleDetailActivityTest.open("LMVX3P00000000001");
        StandIns.click(page.findViewById(R.ViewIds.click_press_switch_rl));
        Dialog confirm = dialogWith(R.ViewIds.sure_btn);
        backend.stop();
        StandIns.click(confirm.findViewById(R.ViewIds.sure_btn));
        // A progress dialog still opens before the failure toast shows.
        Dialog progress = dialogWith(R.ViewIds.cancel_ll);
        toast("下电指令失败: 网络异常，请检查网络后重试！");
        // 1.1 s of clock time must be enough for the progress dialog to close after the failure.
        StandIns.advance(Duration.ofMillis(1100));
        assertFalse(progress.isShowing());
    }

    /**
     * Opens the page for the VIN, confirms the power switch and waits for the progress dialog.
     */
    private void power(String vin) {
        VehicleDetailActivity page = VehicleDetailActivityTest.open(vin);
        StandIns.click(page.findViewById(R.ViewIds.click_press_switch_rl));
        StandIns.click(dialogWith(R.ViewIds.sure_btn).findViewById(R.ViewIds.sure_btn));
        dialogWith(R.ViewIds.cancel_ll);
    }

    @Test
    public void powerOffFollowsTheSelfCheckUntilTheVehicleIsOff() {
        power("LMVX3P00000000001");
        toast("关机成功");
        assertFalse(vehicle("LMVX3P00000000001").getBooleanValue("isOnline"));
    }

    @Test
    public void powerOnFollowsTheSelfCheckUntilTheVehicleIsOn() {
        power("LMVX6C00000000003");
        toast("开机成功");
        assertTrue(vehicle("LMVX6C00000000003").getBooleanValue("isOnline"));
    }

    @Test
    public void powerOffThatNeverCompletesTimesOut() {
        // powerFault keeps the vehicle from finishing its power-off.
        vehicle("LMVX3P00000000001").put("powerFault", true);
        power("LMVX3P00000000001");
        Dialog progress = ShadowDialog.getLatestDialog();
        // 31 s of clock time must pass the page's wait, after which it gives up with a toast and
        // closes the dialog.
        StandIns.advance(Duration.ofSeconds(31));
        toast("车辆正在关机，请不要执行其他操作");
        assertFalse(progress.isShowing());
        assertTrue(vehicle("LMVX3P00000000001").getBooleanValue("isOnline"));
    }

    @Test
    public void aRefusedPowerCommandShowsTheBackendsMessage() {
        // This vehicle's backend data makes the power-off request fail, and the toast shows the
        // backend's message after the prefix.
        power("LMVX3P00000000002");
        toast("下电指令失败: 车辆任务中，无法关机");
        assertTrue(vehicle("LMVX3P00000000002").getBooleanValue("isOnline"));
    }
}
