/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    /**
     * Wraps no EGL context.
     */
    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
