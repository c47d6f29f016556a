/*
 * Hosts MyCarFragment and overlays a preview of a car's entry animation. setAnimation downloads
 * the animation file through WebpHelper, hands the local file to a Fresco controller, starts the
 * optional sound once the animation is ready, and posts a delayed message so LkHandler hides the
 * preview after getAnimation_android_time milliseconds. mRoomDriveCar marks the current selection,
 * which lets late download or decode callbacks for an earlier car drop out. mIsPreviewing makes
 * the back key cancel a preview instead of closing the screen. initView must run before
 * setAnimation, because every preview view is looked up there.
 */
package com.pelvonor.chat.modules.me.store;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class CarActivity extends BaseActivity {

    private RelativeLayout mPreviewLayout;
    private SimpleDraweeView mPreviewAnimation;
    private ImageView mPreviewLoading;
    private RelativeLayout mLoadingLayout;
    private boolean mIsPreviewing;
    private RoomDriveCar mRoomDriveCar;
    private LkHandler mHandler;
    /**
     * Message code for the delayed auto-stop. It is removed when a new preview starts and on back
     * press, so an old timer cannot cut a later preview short.
     */
    private final int WHAT_REMOVE_ANIMATION = 101;
    private Animatable mAnimatable;
    private MyCarFragment myCarFragment = new MyCarFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false while BaseActivity.onCreate runs.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            // Without system-window fitting the content draws under the status bar. The spacer
            // view sized in initView makes room for it instead.
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_car);
        initView();
    }

    @Override
    public void onBackPressed() {
        // mHandler is non-null here: setAnimation creates it before setting mIsPreviewing to true.
        if (mIsPreviewing) {
            stopAnimationView();
            stopSound();
            stopLoadAnimation();
            // Cleared after stopSound, which still needs the car to build the sound URL. Clearing
            // it makes pending download and decode callbacks return early.
            mRoomDriveCar = null;
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
            return;
        }
        super.onBackPressed();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = findViewById(R.id.status_bar_view);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
            // Sizes the spacer to the status bar height so the layout below it clears the bar.
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            statusBar.setLayoutParams(layoutParams);
        }

        // Routed through onBackPressed so the button also cancels a running preview before it
        // leaves.
        findViewById(R.id.backButton).setOnClickListener(view -> onBackPressed());

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, myCarFragment).commit();

        mPreviewAnimation = findViewById(R.id.fragment_animation);
        mPreviewLoading = findViewById(R.id.fragment_animation_loading);
        mLoadingLayout = findViewById(R.id.fragment_animation_loading_rl);
        mPreviewLayout = findViewById(R.id.fragment_animation_rl);
    }

    public void setAnimation(final RoomDriveCar seatBean) {
        if (null == seatBean) {
            return;
        }
        // A car with no Android animation URL is ignored and the current preview, if any, keeps
        // running.
        if (seatBean.getAnimation_android() == null) return;

        if (mHandler == null) {
            mHandler = new LkHandler(this);
        }
        // Cancels the auto-stop timer of any earlier preview before this car becomes the current
        // one.
        mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        mRoomDriveCar = seatBean;
        mIsPreviewing = true;
        startLoadAnimation();
        WebpHelper.getInstance().downLoadWebp(seatBean.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(final String resoursPath) {
                if (mRoomDriveCar == null || mRoomDriveCar.getAnimation_android() == null) {
                    return;
                }
                // Ignore a download that belongs to a previously selected car
                String imageUrlMd5 = OtherUtils.md5_code(mRoomDriveCar.getAnimation_android());
                // Example: the user picks car A, then car B before A's file arrives. A's path
                // contains md5 of A's URL, not md5 of B's URL, so it returns here. If md5_code
                // yields null, this check is skipped.
                if (imageUrlMd5 != null && !resoursPath.contains(imageUrlMd5)) {
                    return;
                }

                mPreviewLayout.setVisibility(View.VISIBLE);

                // Fresco needs a file scheme URI to load the downloaded local file.
                Uri uri = Uri.parse("file://" + resoursPath);
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(
                                    String id,
                                    @Nullable ImageInfo imageInfo,
                                    @Nullable final Animatable animatable) {
                                // Compares references, so a decode that finishes after the user
                                // picked another car, or after back press nulled the selection, is
                                // ignored.
                                if (mRoomDriveCar != seatBean) {
                                    return;
                                }
                                // A null animatable means the decoded image is not animated. The
                                // else branch resets the preview as a failure would.
                                if (animatable != null) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    animatable.start();
                                    mIsPreviewing = true;
                                    mAnimatable = animatable;
                                    if (seatBean.getSound() != null) {
                                        if (!seatBean.getSound().isEmpty())
                                            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + seatBean.getSound(), 0);
                                    }
                                    // Arms the auto-stop. LkHandler hides the animation and the
                                    // spinner when this fires.
                                    mHandler.sendEmptyMessageDelayed(WHAT_REMOVE_ANIMATION, seatBean.getAnimation_android_time());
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
                        .setOldController(mPreviewAnimation.getController())
                        .build();
                mPreviewAnimation.setController(controller);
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

    /**
     * Clears mIsPreviewing as well, so the next back press closes the activity.
     */
    private void stopAnimationView() {
        if (mAnimatable != null) {
            mAnimatable.stop();
            mAnimatable = null;
        }
        mIsPreviewing = false;
        mPreviewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the URL the same way setAnimation does when starting the sound. Requires
     * mRoomDriveCar to still be set.
     */
    private void stopSound() {
        if (mRoomDriveCar != null && mRoomDriveCar.getSound() != null) {
            if (!mRoomDriveCar.getSound().isEmpty())
                MusicManager.getInstance().StopMusic(ApiUtils.getAssetHost() + mRoomDriveCar.getSound());
        }
    }

    private void startLoadAnimation() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // A fresh drawable is set on each start, and stopLoadAnimation casts it back to
        // AnimationDrawable. Every shown caller of stopLoadAnimation runs after this.
        mPreviewLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
        ((AnimationDrawable) mPreviewLoading.getDrawable()).start();
    }

    private void stopLoadAnimation() {
        mLoadingLayout.setVisibility(View.GONE);
        ((AnimationDrawable) mPreviewLoading.getDrawable()).stop();
    }

    /**
     * Created with Handler's no-argument constructor, so it runs on the Looper of the thread that
     * first calls setAnimation.
     */
    private class LkHandler extends Handler {
        WeakReference<CarActivity> storeActivity;

        LkHandler(CarActivity activity) {
            storeActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarActivity activity = storeActivity.get();
            if (null == activity) {
                return;
            }
            // Only the auto-stop code is handled. Other message codes pass through with no effect.
            if (msg.what == WHAT_REMOVE_ANIMATION) {
                stopAnimationView();
                stopLoadAnimation();
            }
        }
    }

    /**
     * These status bar overrides have empty bodies, so calls to them do nothing on this screen.
     * The spacer view set up in initView stands in for them.
     */
    @Override
    protected void initStatusBar() {


    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public void setStatusBarStyle(int color, boolean isColorfull, boolean isColordark) {

    }

    @Override
    public void setStatusBarColor(int colorId) {

    }
}
