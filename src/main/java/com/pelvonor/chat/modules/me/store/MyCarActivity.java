/*
 * Hosts the car list fragment and plays a full-screen preview animation for a car chosen in it.
 * setAnimation downloads the car's animated WebP through WebpHelper and hands the local file to a
 * Fresco drawee. When the image is ready, it starts the animation and any sound, then posts a
 * delayed message to LkHandler that hides the preview after the car's own duration. The fields
 * mLimoBean, mIsPreviewing and mAnimatable are shared between these callbacks and the back and
 * lifecycle handlers. mLimoBean marks the current selection, so callbacks for a car that has since
 * been replaced or dismissed do nothing.
 */
package com.pelvonor.chat.modules.me.store;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class MyCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only as a Handler message code, so sharing the value 101 with the request code below
     * causes no clash.
     */
    private final int WHAT_REMOVE_ANIMATION = 101;
    private MyCarFragment mMyCarFragment;
    /**
     * A result arriving with this request code makes the activity refresh the car list in
     * onActivityResult.
     */
    private final int REQUEST_CODE_STORE = 101;

    private SimpleDraweeView mPreviewAnimation;
    private ImageView mPreviewLoading;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mPreviewLayout;
    private Animatable mAnimatable;
    /**
     * Set when loading starts and cleared when the preview hides or fails; it decides whether back
     * closes the preview or the screen.
     */
    private boolean mIsPreviewing;
    private LkHandler mHandler;
    /**
     * The car whose preview is currently wanted; async callbacks compare against it, and back sets
     * it to null.
     */
    private MyCar.LimoBean mLimoBean;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_my_car);
        hideStatusBar();
        View floatTop = findViewById(R.id.floatTop);
        // On KITKAT and later the top bar is pushed down by the status bar height; the cast
        // assumes floatTop sits in a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            lp.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            floatTop.setLayoutParams(lp);
        }
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView)findViewById(com.lihang.R.id.title)).setText(getResources().getString(R.string.seat_drive_my_car));
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        mPreviewAnimation = (SimpleDraweeView)findViewById(R.id.fragment_animation);
        mPreviewLoading = (ImageView) findViewById(R.id.fragment_animation_loading);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.fragment_animation_loading_rl);
        mPreviewLayout = (RelativeLayout) findViewById(R.id.fragment_animation_rl);

        mMyCarFragment = new MyCarFragment();
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mMyCarFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white,false,true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * A null car, or one without an Android animation URL, is ignored and leaves any running
     * preview untouched.
     */
    public void setAnimation(final MyCar.LimoBean limoBean) {
        if (limoBean != null) {
            if(limoBean.getAnimation_android()== null){
                return;
            }
            if (mHandler == null) {
                mHandler = new LkHandler(this);
            }
            // Cancels a pending hide timer from an earlier preview, so it cannot close the new one
            // early.
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
            mLimoBean = limoBean;
            mIsPreviewing = true;
            startLoadAnimation();

            WebpHelper.getInstance().downLoadWebp(limoBean.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
                @Override
                public void downloadSuccess(final String path) {
                    // The user may have pressed back, which nulls mLimoBean, before the download
                    // finished.
                    if(mLimoBean == null || mLimoBean.getAnimation_android() == null){
                        return;
                    }
                    // Ignore downloads that belong to a previously selected car
                    String webpAndroidName = OtherUtils.md5_code(mLimoBean.getAnimation_android());
                    // Downloaded file names are checked for the MD5 of the current URL. For
                    // example, if car A is picked and then car B, A's late file lacks md5(B) and
                    // is dropped. A null hash skips this check.
                    if(webpAndroidName != null && !path.contains(webpAndroidName)){
                        return;
                    }
                    mPreviewLayout.setVisibility(View.VISIBLE);
                    final Uri uri = Uri.parse("file://" + path);
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                    AbstractDraweeController mUIController = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable anim) {
                                    // This is a reference comparison: a load started for a car
                                    // that has since been replaced or cleared is ignored.
                                    if (mLimoBean != limoBean) {
                                        return;
                                    }
                                    // A null Animatable means the file decoded as a still image,
                                    // so it is handled like a failure.
                                    if (anim != null) {
                                        mLoadingLayout.setVisibility(View.GONE);
                                        anim.start();
                                        mIsPreviewing = true;
                                        mAnimatable = anim;

                                        if (limoBean.getSound() != null && !limoBean.getSound().isEmpty()) {
                                            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + limoBean.getSound(), 0);
                                        }
                                        // The car's animation time is the delay in milliseconds
                                        // before the handler hides the preview.
                                        mHandler.sendEmptyMessageDelayed(WHAT_REMOVE_ANIMATION, limoBean.getAnimation_android_time());
                                    } else {
                                        mAnimatable = null;
                                        mIsPreviewing = false;
                                        mPreviewLayout.setVisibility(View.INVISIBLE);
                                        stopLoadAnimation();
                                    }
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    super.onFailure(id, throwable);
                                    mAnimatable = null;
                                    mIsPreviewing = false;
                                    mPreviewLayout.setVisibility(View.INVISIBLE);
                                    stopLoadAnimation();
                                }
                            })
                            .setOldController(mPreviewAnimation.getController()).build();
                    mPreviewAnimation.setController(mUIController);
                }

                @Override
                public void fail() {
                    mAnimatable = null;
                    mIsPreviewing = false;
                    mPreviewLayout.setVisibility(View.INVISIBLE);
                    stopLoadAnimation();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // mHandler is non-null here, because mIsPreviewing only becomes true in setAnimation after
        // the handler exists.
        if (mIsPreviewing) {
            stopAnimationView();
            stopSound();
            // Must come after stopSound, which reads mLimoBean to build the sound URL. Clearing it
            // makes in-flight download and load callbacks drop their results.
            mLimoBean = null;
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uses GONE, while the failure paths use INVISIBLE; either way the preview stops showing.
     */
    private void stopAnimationView() {
        if (mAnimatable != null) {
            mAnimatable.stop();
            mAnimatable = null;
        }
        mIsPreviewing = false;
        mPreviewLayout.setVisibility(View.GONE);
    }


    /**
     * Builds the same host-plus-path string passed to StartMusic, so MusicManager can match the
     * track to stop.
     */
    private void stopSound() {
        if (mLimoBean != null && mLimoBean.getSound() != null && !mLimoBean.getSound().isEmpty()) {
            MusicManager.getInstance().StopMusic(ApiUtils.getAssetHost() + mLimoBean.getSound());
        }
    }

    private void startLoadAnimation() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // A fresh drawable is set on each start; the cast below requires loading_anim to be an
        // AnimationDrawable.
        mPreviewLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
        ((AnimationDrawable) mPreviewLoading.getDrawable()).start();
    }

    /**
     * Relies on startLoadAnimation having set the AnimationDrawable first, which setAnimation
     * always does before any path reaches here.
     */
    private void stopLoadAnimation() {
        mLoadingLayout.setVisibility(View.GONE);
        ((AnimationDrawable) mPreviewLoading.getDrawable()).stop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the selected car's sound by URL, then stops every track MusicManager still plays.
        stopSound();
        MusicManager.getInstance().stopAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_STORE){
            // The fragment is refreshed only while it is attached, since isAdded guards calls on a
            // detached fragment.
            if(mMyCarFragment != null && mMyCarFragment.isAdded()){
                mMyCarFragment.onRefresh();
            }
        }
    }

    /**
     * Delivers the timed hide message. The WeakReference check skips work once the activity has
     * been collected.
     */
    private class LkHandler extends Handler {
        WeakReference<MyCarActivity> myCarActivity;

        LkHandler(MyCarActivity activity) {
            this.myCarActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCarActivity activity = myCarActivity.get();

            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_REMOVE_ANIMATION:
                    // Hides the preview view when the car's animation time has elapsed.
                    stopAnimationView();
                    break;

            }
        }
    }
}
