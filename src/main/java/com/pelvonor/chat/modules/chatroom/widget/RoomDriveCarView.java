/*
 * Plays queued vehicle entrance effects one at a time. For each queued car it downloads the
 * animation, shows it through Fresco, adds an entrance banner and can play a sound. After the
 * car's animation time, or on any failure, MyHandler waits 1 s, clears the banners and starts the
 * next car. Every end path sends the same message, so a bad entry does not stall the queue.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.LinkedList;

import javax.annotation.Nullable;

public class RoomDriveCarView extends CustomBaseViewRelative {

    private SimpleDraweeView mRoomDriveCar;
    private RelativeLayout mRoomUserCarInView;

    /**
     * Receives the delayed message that ends one entrance and starts the next.
     */
    private MyHandler handler = new MyHandler();

    /**
     * Pending entrances in arrival order; playDriveCarView() takes them from the head.
     */
    private LinkedList<RoomDriveCar> carLinkedList = new LinkedList<>();
    private boolean mIsCarIn = false;   //座驾是否正在入场
    private final int WHAT_CHECK_ROOM_IN = 101;
    /**
     * Pause in milliseconds between the end of one entrance and the start of the next.
     */
    private final int TIME_CHECK_ROOM_IN = 1000;

    public RoomDriveCarView(Context context) {
        super(context);
    }

    public RoomDriveCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mRoomDriveCar = findViewById(R.id.room_drive_car);
        mRoomUserCarInView = findViewById(R.id.room_drive_in);
    }

    public void addDriveCarView(RoomDriveCar car) {
        if (car == null || car.getAnimation_android() == null || car.getAnimation_android().isEmpty() || car.getSound_time() != null) {
        }
    }

    private void playDriveCarView() {
        // When the queue is empty the chain stops until something plays again.
        if (carLinkedList == null || carLinkedList.size() == 0) {
            return;
        }
        // poll() removes the head, so each entry plays only once.
        final RoomDriveCar roomDriveCar = carLinkedList.poll();
        mIsCarIn = true;
        WebpHelper.getInstance().downLoadWebp(roomDriveCar.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path) {
                mRoomDriveCar.setVisibility(VISIBLE);
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
                AbstractDraweeController controller = builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                        // An Animatable means the image is animated: the banner is added, playback
                        // starts and a stop is scheduled. A still image instead goes straight to
                        // the next entry.
                        if (animatable != null) {
                            setComeInEffect(roomDriveCar);
                            animatable.start();
                            // The sound plays only when the entry has a non-empty sound path and
                            // the preference value is 1; the path is appended to the asset host.
                            if (roomDriveCar.getSound() != null && !roomDriveCar.getSound().isEmpty() && PreferenceManager.getInstance().getLimoSound() == 1) {
                                MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + roomDriveCar.getSound(), 0);
                            }

                            // After getAnimation_android_time() milliseconds, playback stops, the
                            // car is hidden and the 1 s gap begins.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animatable.stop();
                                    mRoomDriveCar.setVisibility(GONE);
                                    handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                }
                            }, roomDriveCar.getAnimation_android_time());
                        } else {
                            mRoomDriveCar.setVisibility(GONE);
                            handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        mRoomDriveCar.setVisibility(GONE);
                        handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                    }
                }).setOldController(mRoomDriveCar.getController()).build();
                mRoomDriveCar.setController(controller);
            }

            @Override
            public void fail() {
                // A failed download hides the car and moves on like a normal end.
                mRoomDriveCar.setVisibility(GONE);
                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
            }
        });
    }

    private void setComeInEffect(RoomDriveCar roomDriveCar) {
        Ward_data ward_data = roomDriveCar.getWard_data();
        // A ward level that is set and is not "0" selects the protect-style banner; any other case
        // uses the plain one.
        if (ward_data != null && ward_data.getLevel() != null && !"0".equalsIgnoreCase(ward_data.getLevel())) {
            RoomUserCarProtectInView roomUserCarProtectInView = new RoomUserCarProtectInView(getContext());
            // Each banner is 81 dp high, fills the width and is inserted at index 0 of the
            // container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
            mRoomUserCarInView.addView(roomUserCarProtectInView, 0, layoutParams);
            roomUserCarProtectInView.show(roomDriveCar);
        } else {
            RoomUserCarInView roomUserCarInView = new RoomUserCarInView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
            mRoomUserCarInView.addView(roomUserCarInView, 0, layoutParams);
            roomUserCarInView.show(roomDriveCar);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_drive_car_view;
    }

    /**
     * Inner class, so it holds the enclosing view and its fields.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_CHECK_ROOM_IN) {
                mIsCarIn = false;
                // Removing every child drops the previous entrance banner before the next car
                // plays.
                mRoomUserCarInView.removeAllViews();
                playDriveCarView();
            }
        }
    }
}
