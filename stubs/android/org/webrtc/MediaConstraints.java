/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
package org.webrtc;

public class MediaConstraints {
}
