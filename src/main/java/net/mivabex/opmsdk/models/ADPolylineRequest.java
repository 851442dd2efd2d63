/*
 * Carries a single public int field, pilotOrderId, with no methods or checks.
 */
package net.mivabex.opmsdk.models;

public class ADPolylineRequest {
    public int pilotOrderId;
}
