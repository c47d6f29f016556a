// Stand-in for Tencent LiteAV's com.tencent.rtmp.ui.TXCloudVideoView (the real SDK renders natively, ARM only):
// the view the players and TRTCCloud stand-ins are given to render into; it shows nothing.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    /** Wraps a SurfaceView that the caller places itself. */
    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
    }

    // Nothing is rendered here, so there is no video view, focus indicator or renderer to release.
    public void removeVideoView() {
    }

    public void removeFocusIndicatorView() {
    }

    public void onDestroy() {
    }
}
