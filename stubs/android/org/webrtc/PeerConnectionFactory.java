/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
package org.webrtc;

public class PeerConnectionFactory {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        // The ICE servers are ignored here.
        return new PeerConnection(observer);
    }

    public void dispose() {
    }
}
