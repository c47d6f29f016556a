/*
 * Shows an animated tag by loading a local animated drawable into a Fresco SimpleDraweeView. Each
 * constructor inflates live_tag_view into this horizontal, vertically centred LinearLayout, and
 * onFinishInflate then finds the drawee view and starts playback.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;

public class LiveTagAnimationView extends LinearLayout {
    /**
     * Fresco resolves a local resource URI by reading the path as the drawable's resource id, so
     * the id is written as its decimal string.
     */
    private static final Uri animationUri = new Uri.Builder()
            .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
            .build();

    private SimpleDraweeView mSdvAnimation;

    public LiveTagAnimationView(Context context) {
        super(context);

        init();
    }

    public LiveTagAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LiveTagAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public LiveTagAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.live_tag_view, this);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Android calls this only after inflation from XML, so an instance created in code never finds
     * the drawee view or plays.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSdvAnimation = findViewById(R.id.sdv_animation);


        play();
    }

    private void play() {
        // Passing the current controller lets Fresco reuse it where it can, and auto-play starts
        // the animation as soon as it has loaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(animationUri)
                .setAutoPlayAnimations(true)
                .setOldController(mSdvAnimation.getController())
                .build();
        mSdvAnimation.setController(controller);
    }
}
