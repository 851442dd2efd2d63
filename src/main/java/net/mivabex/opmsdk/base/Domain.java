/*
 * Holds base addresses for the API, H5 pages, battery compartment, monitor, logger, guide pages
 * and QR codes. Each has per-environment entries plus one active _api or _qR field, which the
 * accessor methods return. changeApiDomain copies the chosen environment's entries into the active
 * fields and sets the production flag. Until it runs, the active fields already hold the same
 * strings as the product entries. All fields are public, static and mutable, so any code can
 * reassign them.
 */
package net.mivabex.opmsdk.base;

import net.mivabex.opmsdk.commondata.OpmSDKEnv;

public class Domain {

    public static String _apiDomain = "https://scapi.example/";
    public static String _testDomain = "https://scapi.test.example/";
    public static String _preDomain = "https://scapi.example/";
    public static String _productDomain = "https://scapi.example/";

    public static String _apiH5Domain = "https://h5.example/";
    public static String _testH5Domain = "https://h5.test.example/";
    public static String _preH5Domain = "https://h5.example/";
    public static String _productH5Domain = "https://h5.example/";

    public static String _apiBatteryCompartmentDomain = "https://pcu.example/";
    public static String _testBatteryCompartmentDomain = "https://pcu.example/";
    public static String _preBatteryCompartmentDomain = "https://pcu.example/";
    public static String _productBatteryCompartmentDomain = "https://pcu.example/";

    public static String _apiMonitorNewDomain = "https://monitor.example/";
    public static String _testMonitorNewDomain = "https://monitor.test.example/";
    public static String _productMonitorNewDomain = "https://monitor.example/";

    public static String _apiLogDomain = "https://logger.example/";
    public static String _testLogDomain = "https://logger.example/";
    public static String _productLogDomain = "https://logger.example/";

    public static String _apiH5GuideDomain = "https://webapp.example/";
    public static String _testH5GuideDomain = "https://webapp.test.example/";
    public static String _productH5GuideDomain = "https://webapp.example/";

    public static String _qRTestDomain = "https://qr.example/";
    public static String _qRPreDomain = "https://qr.example/";
    public static String _qRProductDomain = "https://qr.example/";
    public static String _qRDomain = "https://qr.example/";

    // 是否为生产环境
    public static boolean environment = false;

    public static void changeApiDomain(OpmSDKEnv env) {
        //生产环境
        environment = OpmSDKEnv.product == env;
        // The flag is set before this switch; a null env leaves it false and then throws
        // NullPointerException here.
        switch (env) {
            case test:
                _qRDomain = _qRTestDomain;
                _apiDomain = _testDomain;
                _apiH5Domain = _testH5Domain;
                _apiBatteryCompartmentDomain = _testBatteryCompartmentDomain;
                _apiMonitorNewDomain = _testMonitorNewDomain;
                _apiLogDomain = _testLogDomain;
                _apiH5GuideDomain = _testH5GuideDomain;
                break;
            // The pre branch mixes sources: monitor and guide come from the test entries, log from
            // the product entry, and the rest from the pre entries.
            case pre:
                _qRDomain = _qRPreDomain;
                _apiDomain = _preDomain;
                _apiH5Domain = _preH5Domain;
                _apiBatteryCompartmentDomain = _preBatteryCompartmentDomain;
                _apiMonitorNewDomain = _testMonitorNewDomain;
                _apiLogDomain = _productLogDomain;
                _apiH5GuideDomain = _testH5GuideDomain;
                break;
            case product:
            // Product and any other value share this branch; it is the last one in the switch, so
            // it needs no break.
            default:
                _qRDomain = _qRProductDomain;
                _apiDomain = _productDomain;
                _apiH5Domain = _productH5Domain;
                _apiBatteryCompartmentDomain = _productBatteryCompartmentDomain;
                _apiMonitorNewDomain = _productMonitorNewDomain;
                _apiLogDomain = _productLogDomain;
                _apiH5GuideDomain = _productH5GuideDomain;

        }
    }

    /**
     * Each accessor reads the active field at call time, so a value read before init gives the
     * product strings.
     */
    public static String domain() {
        return _apiDomain;
    }

    public static String h5Domain() {
        return _apiH5Domain;
    }

    public static String batteryCompartmentDomain() {
        return _apiBatteryCompartmentDomain;
    }

    public static String apiMonitorNewDomain() {
        return _apiMonitorNewDomain;
    }

    public static String apiLogDomain() {
        return _apiLogDomain;
    }

    public static String apiGuideDomain() {return _apiH5GuideDomain;}

    public static String qrDomain() {
        return _qRDomain;
    }

}
