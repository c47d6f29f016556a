// Stand-in for the WuTa beauty SDK's com.benqu.wutasdk.RenderCallback: told when a beautified frame is drawn.
package com.benqu.wutasdk;

public interface RenderCallback {
    void onSurfaceRenderFinished();
}
