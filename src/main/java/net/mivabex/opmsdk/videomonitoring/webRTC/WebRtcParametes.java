/*
 * Public mutable fields carrying vehicle, VIN, target stream and request id for a WebRTC request.
 */
package net.mivabex.opmsdk.videomonitoring.webRTC;

/**
 * Description:webRTC请求参数
 */
public class WebRtcParametes {
    public String vehicleId="";
    public String vin="";
    public String targetStreamId="";
    public int requestId;
}
