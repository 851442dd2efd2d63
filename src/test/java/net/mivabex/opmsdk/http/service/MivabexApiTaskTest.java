/*
 * Checks MivabexApiTask's ApiService against three BackendServer instances, one each for the main,
 * battery and log domains, with the SDK set up for the test environment and a token in place.
 * Calls use blockingFirst, so each assertion runs after its reply has come back.
 */
package net.mivabex.opmsdk.http.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import net.mivabex.opmsdk.OpmSDK;
import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.commondata.OpmSDKEnv;
import net.mivabex.opmsdk.models.ResponseResult;
import net.mivabex.opmsdk.models.UploadJson;
import net.mivabex.opmsdk.models.VehicleListRequest;
import net.mivabex.opmsdk.models.VehicleListResponseBody;
import net.mivabex.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The REST layer's rules, through the real MivabexApiTask against three stand-in hosts. */
@RunWith(RobolectricTestRunner.class)
public class MivabexApiTaskTest {
    /**
     * Separate hosts, so the host that gets a request shows which Domain field the call used.
     */
    private BackendServer main, battery, log;

    @Before
    public void setUp() throws Exception {
        main = new BackendServer(0, "tok", BackendServer.DATA).start();
        battery = new BackendServer(0, "tok", BackendServer.DATA).start();
        log = new BackendServer(0, "tok", BackendServer.DATA).start();
        OpmSDK.getInstance().init(RuntimeEnvironment.getApplication(), OpmSDKEnv.test);
        // The Domain fields are assigned after init, so these URLs are the ones in effect for the
        // test's calls.
        Domain._apiDomain = main.url();
        Domain._apiBatteryCompartmentDomain = battery.url();
        Domain._apiLogDomain = log.url();
        // Matches the token the three servers were built with, with user id 7.
        OpmSDK.getInstance().setToken("tok", 7);
    }

    @After
    public void tearDown() {
        main.stop();
        battery.stop();
        log.stop();
    }

    @Test
    public void eachCallReachesTheHostOfItsKindWithTokenAndUser() {
        ApiService api = MivabexApiTask.getInstance().getApiService();
        VehicleListRequest request = new VehicleListRequest();
        request.pageNo = 1;
        request.pageSize = 20;
        ResponseResult<VehicleListResponseBody> list = api.getVehicleList(request).blockingFirst();
        assertEquals("10000", list.getCode());
        assertEquals(3, list.getData().vehicleBaseInfoDTOList.size());
        // Headers are read as lists, under the keys Token and Userid, from the last request the
        // main host got.
        assertEquals(Collections.singletonList("tok"), main.lastHeaders.get("Token"));
        assertEquals(Collections.singletonList("7"), main.lastHeaders.get("Userid"));

        ResponseResult<Object> pcu = api.openBatteryDoor("batterycabinopen0", "LMVX3P00000000001", "x3p-0001").blockingFirst();
        assertEquals("ok", pcu.getCode());
        assertEquals("开锁成功", pcu.getHit());

        UploadJson push = new UploadJson();
        push.setMessages(Collections.singletonList("event"));
        api.uploadPush(push).blockingFirst();

        // Each host got exactly one request, so no call reached the host of another kind.
        assertEquals(Collections.singletonList("POST /vehicle/list"), main.received);
        assertEquals(Collections.singletonList("GET /pcu/command"), battery.received);
        assertEquals(Collections.singletonList("POST /log/push"), log.received);
    }

    @Test
    public void aRefusedTokenReachesTheHostsListenerOnTheMainThread() {
        AtomicInteger expired = new AtomicInteger();
        OpmSDK.getInstance().setOnSDKStatusListener(() -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            expired.incrementAndGet();
        });
        // The servers were built with tok, so a call made with this token is expected to fail with
        // a 401.
        OpmSDK.getInstance().setToken("old", 7);
        try {
            // blockingFirst throws the failure as a RuntimeException, which the test swallows;
            // only the listener count is checked.
            MivabexApiTask.getInstance().getApiService().isOtaUpgrade("LMVX3P00000000001").blockingFirst();
        } catch (RuntimeException expected) {
            // HTTP 401
        }
        // The listener must run on the main looper; idling that looper lets anything posted there
        // run, and the count must then be exactly 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, expired.get());
        // Cleared so the listener does not outlive this test.
        OpmSDK.getInstance().setOnSDKStatusListener(null);
    }
}
