/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
package org.webrtc;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }

    final MediaStreamTrack.MediaType mediaType;
    final RtpTransceiverDirection direction;
    final VideoTrack track = new VideoTrack();

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction) {
        this.mediaType = mediaType;
        this.direction = direction;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    /** The remote track of this transceiver (the receiver's track). */
    public VideoTrack getReceiverTrack() {
        return track;
    }
}
