/*
 * Tests OpmSDK set-up the way a host app calls it: init with each environment and the hosts that
 * follow from it, setToken and updateToken as PreferenceData reads them, and getCurrentLocation
 * after a location fix is pushed through Robolectric's LocationManager shadow. The tests share the
 * OpmSDK singleton, so each one calls init first.
 */
package net.mivabex.opmsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.commondata.OpmSDKEnv;
import net.mivabex.opmsdk.utils.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: SDK setup as a host app calls it. */
@RunWith(RobolectricTestRunner.class)
public class OpmSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initPicksTheHostsOfTheEnvironment() {
        // Calling init again on the same instance must switch every host to the new environment.
        OpmSDK.getInstance().init(app, OpmSDKEnv.test);
        assertEquals(Domain._testDomain, Domain.domain());
        assertEquals(Domain._testH5Domain, Domain.h5Domain());
        assertEquals(Domain._testMonitorNewDomain, Domain.apiMonitorNewDomain());

        OpmSDK.getInstance().init(app, OpmSDKEnv.pre);
        assertEquals(Domain._preDomain, Domain.domain());
        // In pre, the monitor host stays on the test value while the log host takes the product
        // value.
        assertEquals(Domain._testMonitorNewDomain, Domain.apiMonitorNewDomain());
        assertEquals(Domain._productLogDomain, Domain.apiLogDomain());

        OpmSDK.getInstance().init(app, OpmSDKEnv.product);
        assertEquals(Domain._productDomain, Domain.domain());
        assertEquals(Domain._productH5GuideDomain, Domain.apiGuideDomain());
        assertEquals(Domain._qRProductDomain, Domain.qrDomain());
    }

    @Test
    public void setTokenIsWhatPreferenceDataReads() {
        OpmSDK.getInstance().init(app, OpmSDKEnv.test);
        // Both setToken and updateToken must change what PreferenceData returns, so the second
        // pair of checks expects 8 and "tok-2".
        OpmSDK.getInstance().setToken("tok-1", 7);
        assertEquals("tok-1", PreferenceData.getInstance().getToken());
        assertEquals(7, PreferenceData.getInstance().getUserId());
        OpmSDK.getInstance().updateToken("tok-2", 8);
        assertEquals("tok-2", PreferenceData.getInstance().getToken());
        assertEquals(8, PreferenceData.getInstance().getUserId());
    }

    @Test
    public void currentLocationFollowsThePhonesLocationService() {
        // Permission is granted before init and initAMap, so the SDK can register for location
        // updates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        OpmSDK.getInstance().init(app, OpmSDKEnv.test);
        OpmSDK.getInstance().initAMap("key");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix carries the current time, so it counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        // Location callbacks are posted to the main looper and only reach the SDK once it is
        // idled.
        ShadowLooper.idleMainLooper();
        Location current = OpmSDK.getInstance().getCurrentLocation();
        assertEquals(39.9, current.getLatitude(), 1e-9);
        assertEquals(116.4, current.getLongitude(), 1e-9);
    }
}
