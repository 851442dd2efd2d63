/* Stand-in for org.webrtc (the served package's peer connection is native and cannot load here): only the members the app uses. */
/* A plain stand-in renderer: it counts the frames it is given and shows a solid fill once it has one. */
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private volatile long framesRendered;
    private RendererCommon.RendererEvents events;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
    }

    /**
     * Mirroring is ignored here, while WebRTC's renderer flips the picture.
     */
    public void setMirror(boolean mirror) {
    }

    public void release() {
        events = null;
    }

    public long getFramesRendered() {
        return framesRendered;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (framesRendered++ == 0) {
            post(() -> setBackgroundColor(Color.DKGRAY));
            if (events != null) events.onFirstFrameRendered();
        }
    }
}
