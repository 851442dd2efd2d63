/*
 * Empty class that declares no fields, methods or supertype beyond Object.
 */
package net.mivabex.opmsdk.widgets;

public class VehicleWifiStatusView {
}
