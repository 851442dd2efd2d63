package net.mivabex.opmsdk.videomonitoring;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivabex.md.util.LogNUtils;

import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.md.cellular.CellularHandShake;
import net.mivabex.opmsdk.models.VideoMonitorInfo;
import net.mivabex.opmsdk.models.VideoMonitorRequest;
import net.mivabex.opmsdk.videomonitoring.webRTC.WebRtcParametes;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 拉取一路车端视频: a receive-only video peer connection whose offer goes to the monitor host as a
 * VideoMonitorRequest; the VideoMonitorInfo answer is applied and the remote track drawn into the
 * renderer. Any failure reports onPullFail.
 */
public class WebRtcConnectManager {
    private static final String TAG = "WebRtcConnectManager";
    /**
     * Appended straight to apiMonitorNewDomain, so that host must end with '/'.
     */
    static final String PULL_PATH = "api/streams/pull/";
    /**
     * A single shared client. The 10 s connect and read limits bound how long pull blocks its
     * thread.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build();

    public interface OnWebRtcRoomResultsCallBack {
        void onFramesDecoded(long framesDecoded);

        void onPullFail();
    }

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private VideoTrack remoteTrack;
    private SurfaceViewRenderer renderer;
    private OnWebRtcRoomResultsCallBack callBack;

    /**
     * Everything after createOffer runs asynchronously; results reach the caller only through
     * callBack.
     */
    public void init(Context context, WebRtcParametes parameters, SurfaceViewRenderer renderer, OnWebRtcRoomResultsCallBack callBack) {
        this.renderer = renderer;
        this.callBack = callBack;
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // The ICE server list is empty, so no STUN or TURN server is configured. The callback
        // hooks each arriving receiver track to the renderer.
        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), transceiver -> {
            remoteTrack = transceiver.getReceiverTrack();
            remoteTrack.addSink(renderer);
        });
        // Receive-only: the offer asks for video from the vehicle and sends none.
        peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
        peerConnection.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                // pull does not wait for setLocalDescription to finish. A failure there still
                // reports onPullFail through Sdp.
                peerConnection.setLocalDescription(new Sdp(), offer);
                // execute() below is synchronous, so the thread that delivers onCreateSuccess is
                // blocked until the host answers or times out.
                pull(parameters, offer);
            }
        }, new MediaConstraints());
    }

    private void pull(WebRtcParametes parameters, SessionDescription offer) {
        VideoMonitorRequest request = new VideoMonitorRequest();
        request.setAction("pull");
        request.setSource("client");
        // Our own stream id is the fixed prefix plus 12 random characters, new on every pull.
        request.setStreamId("mivabex-100-monitor-" + CellularHandShake.generateRandomString(12));
        request.setTargetStreamId(parameters.targetStreamId);
        request.setRequest_id(parameters.requestId);
        request.setTimestamp(System.currentTimeMillis());
        request.setTransactionId(CellularHandShake.generateRandomString(16));
        request.setVersion("0");
        VideoMonitorRequest.AuxiliaryBean auxiliary = new VideoMonitorRequest.AuxiliaryBean();
        auxiliary.setVin(parameters.vin);
        auxiliary.setVehicleId(parameters.vehicleId);
        request.setAuxiliary(auxiliary);
        VideoMonitorRequest.ParameterBean parameter = new VideoMonitorRequest.ParameterBean();
        parameter.setVideo(true);
        parameter.setBitrate(1000000);
        request.setParameter(parameter);
        VideoMonitorRequest.ProtocolBean protocol = new VideoMonitorRequest.ProtocolBean();
        protocol.setType("jsep");
        VideoMonitorRequest.ProtocolBean.DataBean data = new VideoMonitorRequest.ProtocolBean.DataBean();
        data.setDirection("offer");
        // Sends the full offer SDP text. The answer is read back from the same protocol.data.sdp
        // path.
        data.setSdp(offer.description);
        protocol.setData(data);
        request.setProtocol(protocol);
        Request http = new Request.Builder().url(Domain.apiMonitorNewDomain() + PULL_PATH)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(request))).build();
        // try-with-resources closes the response and its body on every path, including the throw.
        try (Response response = HTTP.newCall(http).execute()) {
            // A non-2xx reply or a missing body leaves info null. That reaches the throw below,
            // which carries the HTTP code.
            VideoMonitorInfo info = response.isSuccessful() && response.body() != null
                    ? JSON.parseObject(response.body().string(), VideoMonitorInfo.class) : null;
            // A null at any step of protocol.data.sdp counts as no answer.
            if (info == null || info.getProtocol() == null || info.getProtocol().getData() == null || info.getProtocol().getData().getSdp() == null) {
                throw new IllegalStateException("no answer for " + parameters.targetStreamId + ", HTTP " + response.code());
            }
            peerConnection.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.ANSWER, info.getProtocol().getData().getSdp()));
        } catch (Exception e) {
            LogNUtils.e(TAG, "pull: " + e);
            callBack.onPullFail();
        }
    }

    /**
     * Reports the frames decoded so far (0 before the connection has any).
     */
    public void queryRemoteStreamMsg() {
        // A local copy, so onDestroy clearing the field between the check and the call cannot
        // cause a null dereference.
        PeerConnection pc = peerConnection;
        if (pc == null) return;
        pc.getStats(report -> {
            long frames = 0;
            for (RTCStats stats : report.getStatsMap().values()) {
                Object decoded = stats.getMembers().get("framesDecoded");
                // Only inbound video RTP counts, and non-numeric values are skipped. If several
                // entries match, the last one seen wins.
                if ("inbound-rtp".equals(stats.getType()) && "video".equals(stats.getMembers().get("kind")) && decoded instanceof Number) {
                    frames = ((Number) decoded).longValue();
                }
            }
            // Re-checked because stats arrive later, and onDestroy may have cleared callBack by
            // then.
            if (callBack != null) callBack.onFramesDecoded(frames);
        });
    }

    public void onDestroy() {
        // The sink is removed before dispose, so the renderer receives no further frames.
        if (remoteTrack != null) remoteTrack.removeSink(renderer);
        // The connection is disposed before the factory that created it.
        if (peerConnection != null) peerConnection.dispose();
        if (factory != null) factory.dispose();
        peerConnection = null;
        callBack = null;
    }

    /**
     * One observer shared by all SDP steps: successes do nothing, and every create or set failure
     * logs and reports onPullFail.
     */
    private class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            fail(error);
        }

        @Override
        public void onSetFailure(String error) {
            fail(error);
        }

        private void fail(String error) {
            LogNUtils.e(TAG, "sdp: " + error);
            if (callBack != null) callBack.onPullFail();
        }
    }
}
