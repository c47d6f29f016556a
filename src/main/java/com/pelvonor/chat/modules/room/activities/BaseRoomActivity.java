package com.pelvonor.chat.modules.room.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomMessageBoxFragment;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;

/**
 * The room screen of live, party and voice rooms. RoomController prepares the room (RoomManager
 * with id, type and role, and the BaseRoomHelper) and starts this activity with:
 * "start_type" null for a fresh entry, "1" to bring back the room still running (from the floating
 * window), "2" after a switch that already entered the new room; "extraInfo" a Bundle with the
 * "chosen" list position and "liveCount" of the live list it was opened from.
 * The activity hosts the live, voice and PK fragments over the shared video windows, enters the
 * room through the helper and shows the fragment the room type asks for.
 */
public class BaseRoomActivity extends BaseActivity {
    private static final String TAG_LIVE = "LiveRoomFragment";
    private static final String TAG_VOICE = "VoiceRoomFragment";
    private static final String TAG_PK = "PKRoomFragment";

    /**
     * Height of the room screen, measured once it is laid out; 0 until then.
     */
    public int screenHeight;

    private BaseRoomHelper baseRoomHelper;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    private PKRoomFragment pkRoomFragment;
    private RoomMessageBoxFragment roomMessageBoxFragment;
    private ImageView ivRoomEnterCover;
    private boolean isStop;
    /**
     * Side of the PK screen the user last touched: 1 this room, 2 the opponent, 0 none.
     */
    private int pkClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The room draws under the status bar itself.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // Only RoomController starts this screen, after preparing the room. Without it there is
        // no room to show.
        if (roomManager == null || baseRoomHelper == null) {
            finish();
            return;
        }

        // A room screen still open (a switch from inside the room) gives way to this one.
        for (Activity activity : new ArrayList<>(MyApplication.activityList)) {
            if (activity != this && activity instanceof BaseRoomActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_base_room);

        final View root = findViewById(R.id.room_root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (root.getHeight() > 0) {
                    screenHeight = root.getHeight();
                }
            }
        });
        ivRoomEnterCover = (ImageView) findViewById(R.id.iv_room_enter_cover);

        enterRoom(getIntent());
    }

    /**
     * Binds the room to this screen and enters it as the intent says.
     */
    private void enterRoom(Intent intent) {
        String startType = intent.getStringExtra("start_type");
        Bundle extraInfo = intent.getBundleExtra("extraInfo");
        if (extraInfo != null) {
            baseRoomHelper.setChosenAndLiveCount(extraInfo.getInt("chosen", 0), extraInfo.getInt("liveCount", 0));
        }

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        roomManager.setActivity(this);
        // The helper builds the presenter of this screen's shared views (the video windows), so
        // the content view must be set before.
        if (baseRoomHelper.getActivity() != this) {
            baseRoomHelper.setActivity(this);
        }

        if (!TextUtils.equals("1", startType)) {
            showEnterCover();
        }
        if (liveRoomFragment == null) {
            initFragments();
        }

        try {
            if (TextUtils.equals("1", startType) || TextUtils.equals("2", startType)) {
                // The room is already entered ("1": still running, "2": switched to by the
                // controller), so only its screen is built.
                baseRoomHelper.roomInSuc(startType);
            } else {
                baseRoomHelper.roomIn(RoomController.getInstance().getRoomInPassword());
            }
        } catch (Exception e) {
            Log.e("BaseRoomActivity", "enterRoom: " + e);
            baseRoomHelper.onClose();
            finish();
            baseRoomHelper.setActivity(null);
        }
    }

    /**
     * Started again while open (a switch to another room, or the room brought back): the same
     * screen enters the room the intent names.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (roomManager == null || baseRoomHelper == null) {
            return;
        }
        enterRoom(intent);
    }

    /**
     * The live, voice and PK fragments are added hidden (or, when restored by the system, reused
     * and hidden); the helper shows the one the room needs once it knows the room type.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        liveRoomFragment = (LiveRoomFragment) fm.findFragmentByTag(TAG_LIVE);
        voiceRoomFragment = (VoiceRoomFragment) fm.findFragmentByTag(TAG_VOICE);
        pkRoomFragment = (PKRoomFragment) fm.findFragmentByTag(TAG_PK);

        FragmentTransaction ft = fm.beginTransaction();
        if (liveRoomFragment == null) {
            liveRoomFragment = new LiveRoomFragment();
            ft.add(R.id.live_room_fragment_container, liveRoomFragment, TAG_LIVE);
        }
        liveRoomFragment.setBaseRoomHelper(baseRoomHelper);
        if (voiceRoomFragment == null) {
            voiceRoomFragment = new VoiceRoomFragment();
            ft.add(R.id.voice_room_fragment_container, voiceRoomFragment, TAG_VOICE);
        }
        voiceRoomFragment.setBaseRoomHelper(baseRoomHelper);
        if (pkRoomFragment == null) {
            pkRoomFragment = new PKRoomFragment();
            ft.add(R.id.pk_room_fragment_container, pkRoomFragment, TAG_PK);
        }
        pkRoomFragment.setBaseRoomHelper(baseRoomHelper);
        ft.hide(liveRoomFragment);
        ft.hide(voiceRoomFragment);
        ft.hide(pkRoomFragment);
        ft.commitNowAllowingStateLoss();
    }

    /**
     * While the stream loads the room's cover is shown: the enter cover the list gave, else the
     * room cover.
     */
    private void showEnterCover() {
        String cover = RoomController.getInstance().getRoom_enter_cover();
        if (TextUtils.isEmpty(cover)) {
            cover = RoomController.getInstance().getRoom_cover();
        }
        ivRoomEnterCover.setVisibility(View.VISIBLE);
        loadCover(cover);
    }

    private void loadCover(String cover) {
        if (TextUtils.isEmpty(cover)) {
            return;
        }
        OtherUtils.loadImage(this, OtherUtils.getFileUrl(cover), ivRoomEnterCover, new LoadImgListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
        });
    }

    public ImageView getIvRoomEnterCover() {
        return ivRoomEnterCover;
    }

    /**
     * The room's stream (or, for voice rooms, the room itself) is up: the cover goes.
     */
    public void onViewStreamLoadSuccess() {
        if (ivRoomEnterCover != null && ivRoomEnterCover.getVisibility() == View.VISIBLE) {
            ivRoomEnterCover.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ivRoomEnterCover.setVisibility(View.GONE);
                    ivRoomEnterCover.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * The room's state (and with it its cover) is known: the cover is kept as the cover of this
     * room, so that coming back to it (from the floating window or by sliding) shows it while
     * the stream loads.
     */
    public void saveSlideCover() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(roomStateInfo.getRoom_cover())) {
            RoomController.getInstance().setRoom_cover(roomStateInfo.getRoom_cover());
        }
        if (!TextUtils.isEmpty(roomStateInfo.getRoom_enter_cover())) {
            RoomController.getInstance().setRoom_enter_cover(roomStateInfo.getRoom_enter_cover());
        }
        // The cover still showing is updated to this room's.
        if (ivRoomEnterCover != null && ivRoomEnterCover.getVisibility() == View.VISIBLE) {
            String cover = roomStateInfo.getRoom_enter_cover();
            loadCover(TextUtils.isEmpty(cover) ? roomStateInfo.getRoom_cover() : cover);
        }
    }

    /**
     * Live and party rooms: the live fragment is shown and the voice one hidden.
     */
    public void showLiveRoom() {
        showOnly(liveRoomFragment, voiceRoomFragment);
    }

    public void showVoiceRoom() {
        showOnly(voiceRoomFragment, liveRoomFragment);
        hidePKRoomFragment();
    }

    private void showOnly(Fragment show, Fragment hide) {
        if (isFinishing() || show == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(show);
        if (hide != null) {
            ft.hide(hide);
        }
        ft.commitAllowingStateLoss();
    }

    public void showPKRoomFragment() {
        if (pkRoomFragment == null || isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().show(pkRoomFragment).commitAllowingStateLoss();
    }

    public void hidePKRoomFragment() {
        if (pkRoomFragment == null || isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(pkRoomFragment).commitAllowingStateLoss();
    }

    public void setPkClick(int pkClick) {
        this.pkClick = pkClick;
    }

    public int getPkClick() {
        return pkClick;
    }

    /**
     * Opens the room's message box (the conversations of the logged-in user).
     */
    public void showRoomMessageBoxView() {
        if (isFinishing()) {
            return;
        }
        if (roomMessageBoxFragment == null) {
            roomMessageBoxFragment = new RoomMessageBoxFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!roomMessageBoxFragment.isAdded()) {
            ft.add(R.id.room_message_box_container, roomMessageBoxFragment);
        }
        ft.show(roomMessageBoxFragment).commitNowAllowingStateLoss();
        roomMessageBoxFragment.refreshData();
    }

    public void hideRoomMessageBoxView() {
        if (roomMessageBoxFragment == null || !roomMessageBoxFragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(roomMessageBoxFragment).commitAllowingStateLoss();
    }

    /**
     * Hides the private-message panel open over the room, if any. True when one was hidden.
     */
    public boolean hideRoomMessageView() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.room_message_fragment_container);
        if (panel != null && panel.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(panel).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * True while the screen is stopped (in the background or covered).
     */
    public boolean isStop() {
        return isStop;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && baseRoomHelper != null && baseRoomHelper.getActivity() == this) {
            // Back in front: the own camera preview is set up again.
            roomManager.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    public void onBackPressed() {
        if (baseRoomHelper == null || baseRoomHelper.getActivity() != this) {
            super.onBackPressed();
            return;
        }
        if (roomMessageBoxFragment != null && roomMessageBoxFragment.isVisible()) {
            hideRoomMessageBoxView();
            return;
        }
        if (hideRoomMessageView()) {
            return;
        }
        if (baseRoomHelper.onBackPressed()) {
            return;
        }
        // The room screen is not built (yet): back leaves the room.
        baseRoomHelper.onClose();
        finish();
        baseRoomHelper.setActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed by the system rather than by the room: the helper lets go of this screen.
        if (baseRoomHelper != null && baseRoomHelper.getActivity() == this) {
            baseRoomHelper.setActivity(null);
        }
    }
}
