/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
package org.webrtc;

import java.util.Map;

public class RTCStats {
    private final String type;
    private final Map<String, Object> members;

    RTCStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
