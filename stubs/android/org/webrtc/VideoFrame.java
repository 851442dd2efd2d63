/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
package org.webrtc;

public class VideoFrame {
    private final int width, height;
    private final long timestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        this.width = width;
        this.height = height;
        this.timestampNs = timestampNs;
    }

    /**
     * No rotation here; WebRTC swaps width and height at 90 or 270 degrees.
     */
    public int getRotatedWidth() {
        return width;
    }

    public int getRotatedHeight() {
        return height;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
