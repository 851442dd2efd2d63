/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
/* The media is a stand-in: once a remote answer for a receive-only video transceiver is applied,
 * the connection greets the answer's UDP candidate and takes each datagram the far end sends as one
 * decoded frame, delivered to the transceiver's track and counted in its inbound-rtp stats. */
package org.webrtc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public static class IceServer {
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onTrack(RtpTransceiver transceiver);
    }

    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private volatile long framesDecoded;
    private volatile boolean closed;
    private SessionDescription local;
    private Thread media;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType, init.direction);
        transceivers.add(transceiver);
        return transceiver;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (transceivers.isEmpty()) {
            sdpObserver.onCreateFailure("no transceiver");
            return;
        }
        // The offer holds only an origin, and per transceiver an m-line, an ice-ufrag and a
        // direction; libwebrtc's offer also holds codecs, ice-pwd and a DTLS fingerprint.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(UUID.randomUUID().getLeastSignificantBits())
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (RtpTransceiver t : transceivers) {
            sdp.append(t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("a=ice-ufrag:").append(UUID.randomUUID().toString(), 0, 8).append("\r\n")
                    .append("a=").append(t.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY ? "recvonly" : "sendrecv").append("\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        local = sdp;
        sdpObserver.onSetSuccess();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // An answer passes on the text m=video and a=sendonly alone, where libwebrtc parses the
        // whole SDP and negotiates it against the offer.
        if (closed || local == null || sdp == null || sdp.type != SessionDescription.Type.ANSWER
                || sdp.description == null || !sdp.description.contains("m=video") || !sdp.description.contains("a=sendonly")) {
            sdpObserver.onSetFailure("invalid answer");
            return;
        }
        sdpObserver.onSetSuccess();
        for (RtpTransceiver t : transceivers) {
            if (t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
                observer.onTrack(t);
                startMedia(t.track, sdp.description);
            }
        }
    }

    private void startMedia(VideoTrack track, String answer) {
        // Only the first host UDP candidate is used, with no ICE checks or DTLS, and every frame
        // is 1280x720 whatever the datagram holds.
        Matcher candidate = Pattern.compile("a=candidate:\\S+ \\d+ udp \\d+ (\\S+) (\\d+) typ host").matcher(answer);
        if (!candidate.find()) return;
        InetSocketAddress far = new InetSocketAddress(candidate.group(1), Integer.parseInt(candidate.group(2)));
        media = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(200);
                byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(hello, hello.length, far));
                byte[] buffer = new byte[1500];
                while (!closed) {
                    try {
                        socket.receive(new DatagramPacket(buffer, buffer.length));
                        framesDecoded++;
                        track.deliver(new VideoFrame(1280, 720, System.nanoTime()));
                    } catch (SocketTimeoutException e) {
                        // no frame this time
                    }
                }
            } catch (IOException e) {
                // the connection is gone
            }
        }, "webrtc-media");
        media.setDaemon(true);
        media.start();
    }

    /**
     * Stats arrive at once on the caller's thread, as one entry and only once media has started;
     * libwebrtc reports them asynchronously, with many entries.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        Map<String, Object> members = new HashMap<>();
        members.put("kind", "video");
        members.put("framesDecoded", framesDecoded);
        Map<String, RTCStats> stats = new HashMap<>();
        if (media != null) stats.put("inbound-rtp-video", new RTCStats("inbound-rtp", members));
        callback.onStatsDelivered(new RTCStatsReport(Collections.unmodifiableMap(stats)));
    }

    public void close() {
        closed = true;
        if (media != null) media.interrupt();
    }

    public void dispose() {
        close();
    }
}
