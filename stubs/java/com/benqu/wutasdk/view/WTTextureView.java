// Stand-in for the WuTa beauty SDK's com.benqu.wutasdk.view.WTTextureView, the view the SDK draws the beautified
// camera picture into; the stand-in SDK draws nothing.
package com.benqu.wutasdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class WTTextureView extends TextureView {

    public WTTextureView(Context context) {
        super(context);
    }

    public WTTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
