/*
 * Renders one square mic seat in a live room, switching between an empty placeholder, a locked
 * seat, a voice-only avatar and a live video view. Callers push state in through updateSeatInfo,
 * setPushView, playAnchorStream or resetToEmpty. The last applied SeatData is kept in
 * globalSeatData, so a repeated identical update is skipped and video is restarted only when the
 * occupant or the video flag changes. Starting and stopping streams goes through the room manager
 * held by RoomController, and the mic indicator reads local mic state from BaseRoomHelper when the
 * occupant is the current user. Taps on the click overlay are passed to an OnSeatClickListener.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.VolumeView;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 麦位控件抽象
 */
public class HiLiveSeatView extends CardView {

    //自定义的属性
    private String seatDesc;
    /**
     * This comes from the layout attribute at index 1 and defaults to false. It only chooses the
     * starting background in onFinishInflate (status 2 when true, 0 when false).
     */
    private boolean isAnchorSeat;

    //麦位所在下标
    private int seatIndex;

    //此麦位的文案
    private TextView tvSeatDesc;

    //一些本次对麦位的操作需要记录一下，避免重复操作
    private TalkUserList.SeatData globalSeatData;

    //视频直播控件
    private ViewLive viewLive;

    //昵称
    private TextView tvName;

    //空状态下
    private View llEmptyAnchorSaw;
    /**
     * Exactly one of the two empty placeholders is shown on a free, unlocked seat: the anchor one
     * when the current role is "anchor", the audience one otherwise.
     */
    private View llEmptyAudienceSaw;

    //麦位封禁
    private View llSeatForbid;

    //语音直播头像
    private SimpleDraweeView sdvVoiceAvatar;

    //点击的监听
    private OnSeatClickListener listener;

    //用来显示麦位动画
    private ImageView ivAnimation;

    //闭麦
    private VolumeView cbSpeakerStatus;
    //seatData里面的是一些麦位上远端的信息,内容没那么全

    public void setOnSeatClickListener(OnSeatClickListener listener) {
        this.listener = listener;
    }

    public ViewLive getViewLive() {
        return viewLive;
    }

    /**
     * Returns the last SeatData applied to this seat. It may be a record built locally by
     * setPushView or playAnchorStream with seat -1, or null if nothing has been applied yet.
     */
    public TalkUserList.SeatData getSeatData() {
        return globalSeatData;
    }

    /**
     * The index is zero-based; resetToEmpty labels the seat with index + 1, so index 0 shows "1".
     */
    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    //一些麦位有可能直接由主播推流或者拉流，这两个就这样暴露出去了
    public void setPushView(String uid, String streamID) {
        //主播推流
        viewLive.setVisibility(View.VISIBLE);
        // Turns this seat into the local publishing preview for the given uid and stream, hides
        // every placeholder and avatar, and shows the mic indicator.
        viewLive.setUid(uid);
        viewLive.setStreamID(streamID);
        viewLive.setPublishView(true);
        llEmptyAnchorSaw.setVisibility(GONE);
        llEmptyAudienceSaw.setVisibility(GONE);
        llSeatForbid.setVisibility(GONE);
        sdvVoiceAvatar.setVisibility(GONE);
        tvName.setText(PreferenceManager.getInstance().getUserNickName());
        cbSpeakerStatus.setVisibility(VISIBLE);
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            // The indicator mirrors the helper's mic state only when a helper exists; otherwise it
            // keeps its previous checked state.
            cbSpeakerStatus.setChecked(helper.isMicOn());
        }
        // A local SeatData is built with seat -1, video 1, mute 0 and the current user's id, so
        // later updateSeatInfo calls and getSeatData callers treat this seat as occupied by the
        // current user with video on.
        globalSeatData = new TalkUserList.SeatData();
        globalSeatData.setSeat(-1);
        globalSeatData.setVideo(1);
        globalSeatData.setMute(0);
        globalSeatData.setUid(PreferenceManager.getInstance().getUserId());
        TalkUserList.SeatData.User user = new TalkUserList.SeatData.User();
        user.setAvatar(PreferenceManager.getInstance().getUserAvatar());
        user.setNickname(PreferenceManager.getInstance().getUserNickName());
        globalSeatData.setUser(user);
    }

    /**
     * This lighter variant switches to the publishing view but does not touch the uid, the mic
     * indicator or globalSeatData, so the previously recorded seat data stays in place.
     */
    public void setPushView(String streamID) {
        //主播推流
        viewLive.setVisibility(View.VISIBLE);
        viewLive.setStreamID(streamID);
        viewLive.setPublishView(true);
        llEmptyAnchorSaw.setVisibility(GONE);
        llEmptyAudienceSaw.setVisibility(GONE);
        llSeatForbid.setVisibility(GONE);
        sdvVoiceAvatar.setVisibility(GONE);
        tvName.setText(PreferenceManager.getInstance().getUserNickName());
    }

    /**
     * Plays the anchor's stream using the room id as the uid. It leaves globalSeatData unchanged,
     * so the next updateSeatInfo still compares against the earlier data.
     */
    public void replayAnchorStream() {
        //这里暂时不作为一个seatData处理
        sdvVoiceAvatar.setVisibility(GONE);
        llEmptyAnchorSaw.setVisibility(GONE);
        llEmptyAudienceSaw.setVisibility(GONE);
        llSeatForbid.setVisibility(GONE);
        viewLive.setVisibility(View.VISIBLE);
        viewLive.setPlayView(true);
        //给主播使用的uid
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null) {
            String uid = RoomController.getInstance().getRoomManager().getRoomId();
            viewLive.setUid(uid);
            RoomController.getInstance().getRoomManager().startPlayRemoteView(uid, viewLive);
        }
    }

    /**
     * 在麦位上播放主播的推流
     */
    public void playAnchorStream(RoomStateInfo data) {
        // A null room state is ignored. Otherwise the seat gets the anchor background (status 2),
        // the anchor's name and avatar, and starts playing the stream keyed by the anchor's id.
        if (data == null) return;
        setSeatNumBg(2);
        tvName.setText(data.getNickname());
        sdvVoiceAvatar.setVisibility(GONE);
        llEmptyAnchorSaw.setVisibility(GONE);
        llEmptyAudienceSaw.setVisibility(GONE);
        sdvVoiceAvatar.setVisibility(VISIBLE);
        sdvVoiceAvatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
        llSeatForbid.setVisibility(GONE);
        viewLive.setVisibility(VISIBLE);
        viewLive.setPlayView(true);
        viewLive.setUid(String.valueOf(data.getId()));
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null) {
            RoomController.getInstance().getRoomManager().startPlayRemoteView(String.valueOf(data.getId()), viewLive);
        }
        // The local record stores the anchor's id and stream id with video 1, so a later
        // updateSeatInfo carrying the same uid with video on will not restart the stream.
        globalSeatData = new TalkUserList.SeatData();
        globalSeatData.setSeat(-1);
        globalSeatData.setVideo(1);
        globalSeatData.setMute(0);
        globalSeatData.setUid(data.getId());
        globalSeatData.setStream_id(data.getStream_id());
        TalkUserList.SeatData.User user = new TalkUserList.SeatData.User();
        user.setAvatar(data.getAvatar());
        user.setNickname(data.getNickname());
        globalSeatData.setUser(user);
        cbSpeakerStatus.setVisibility(VISIBLE);
        // The indicator is forced on here rather than read from any mic state.
        cbSpeakerStatus.setChecked(true);
    }


    /**
     * 更新麦位信息
     *
     * @param seatData 指定的用户信息，这个信息有些时候可能为空，甚至可能是个空信息
     */
    public void updateSeatInfo(TalkUserList.SeatData seatData) {
        //先判断这个麦位是否已经记录了这个变化了
        if (globalSeatData != null && globalSeatData.equals(seatData)) return;
        //这里不为空就是有人，否则就是空状态
        if (seatData == null || 0 == seatData.getUid()) {  //在一些情况下，这里有可能是一个有信息但是uid是0的数据
            // A null SeatData and one with uid 0 both count as an empty seat; the close and mute
            // flags of a non-null uid-0 record still decide the locked and muted look.
            showEmptyStatusView(seatData);
        } else {
            showSomeOneStatusView(seatData);
        }
        // The new data is recorded only after rendering, because showSomeOneStatusView compares
        // against the previous globalSeatData to decide whether video needs restarting.
        globalSeatData = seatData;
    }

    //显示有人时的业务
    private void showSomeOneStatusView(TalkUserList.SeatData seatData) {
        // The user object is read without a null check, so an occupied SeatData must carry a user.
        TalkUserList.SeatData.User user = seatData.getUser();
        tvName.setVisibility(View.VISIBLE);
        tvName.setText(user.getNickname());
        setSeatNumBg(1);
        llEmptyAnchorSaw.setVisibility(GONE);
        llEmptyAudienceSaw.setVisibility(GONE);
        llSeatForbid.setVisibility(GONE);
        cbSpeakerStatus.setVisibility(VISIBLE);
        // Mute 1 always shows the mic as off. Otherwise the current user sees the local toggle
        // state, and every other occupant is shown as on.
        if (seatData.getMute() == 1) {
            //静音且控制状态，改变图标且不能对此操作
            cbSpeakerStatus.setChecked(false);
        } else {
            //真正有客户，都是能关闭麦克风的
            if (isMySelf(seatData.getUid())) {
                //如果是自己，就给看本地的状态
                cbSpeakerStatus.setChecked(isTurnOnMicByMyself());
            } else {
                cbSpeakerStatus.setChecked(true);
            }
        }
        // Video is restarted only when there was no previous data, the previous data had video 0,
        // or the uid changed. An update for the same uid that already had video keeps the running
        // stream untouched.
        if (seatData.getVideo() == 1) {
            //需要预览视频
            if (globalSeatData == null || globalSeatData.getVideo() == 0
                    || globalSeatData.getUid() != seatData.getUid()) {
                //如果globalSeatData为空，很可能就是自己上麦了，这种就是应该走自己的预览的那个值
                if (isMySelf(seatData.getUid())) {
                    // The current user's own seat is re-previewed locally instead of played from a
                    // remote stream.
                    RoomController.getInstance().getRoomManager().audienceChangeSeatRePreview(this);
                } else {
                    //其他人，走拉流，拉流不会拉自己的
                    playVideo(seatData);
                }
            }
            sdvVoiceAvatar.setVisibility(GONE);
        } else {
            //需要语音直播，显示头像
            String avatarPath = user.getAvatar();
            // Voice mode first frees the video view and stops that uid's stream before showing the
            // avatar, so switching from video to voice does not leave the stream running.
            releaseViewLine(String.valueOf(seatData.getUid()), seatData.getStream_id());
            sdvVoiceAvatar.setVisibility(VISIBLE);
            sdvVoiceAvatar.setImageURI(OtherUtils.getFileUrl(avatarPath));
        }
    }

    /**
     * 重置麦位，将一个麦位重置到最初的麦位状态
     */
    public void resetToEmpty(TalkUserList.SeatData seatData) {
        // Restores the default numeric label before drawing the empty state, since the label may
        // have been changed through setSeatDesc.
        setSeatDesc(String.valueOf(seatIndex + 1));
        showEmptyStatusView(seatData);
    }

    //显示麦位无人时的业务
    private void showEmptyStatusView(TalkUserList.SeatData seatData) {
        //没有麦位数据时按未封禁、未闭麦处理
        int close = seatData == null ? 0 : seatData.getClose();
        // Example: close 1 with mute 1 shows the locked layout and a visible, off mic indicator;
        // with no data both flags are 0, giving the normal empty placeholder and a hidden
        // indicator.
        int mute = seatData == null ? 0 : seatData.getMute();
        viewLive.setVisibility(GONE);
        tvName.setVisibility(View.GONE);
        tvName.setText("");
        // Any nonzero close picks the locked background (status 3), while only close == 1 below
        // shows the locked layout.
        setSeatNumBg(close == 0 ? 0 : 3);
        //需要区分是否封禁，封禁背景是麦位关闭图片
        if (close == 1) {
            //封麦逻辑
            llSeatForbid.setVisibility(VISIBLE);
            llEmptyAnchorSaw.setVisibility(GONE);
            llEmptyAudienceSaw.setVisibility(GONE);
        } else {
            //无人空麦逻辑
            llSeatForbid.setVisibility(GONE);
            if (isAnchor()) {
                llEmptyAnchorSaw.setVisibility(VISIBLE);
                llEmptyAudienceSaw.setVisibility(GONE);
            } else {
                llEmptyAnchorSaw.setVisibility(GONE);
                llEmptyAudienceSaw.setVisibility(VISIBLE);
            }
        }
        //需要判断是否是需要闭麦
        if (mute == 1) {
            //即使是没人的情况下，显示闭麦状态且不让操作
            cbSpeakerStatus.setChecked(false);
            cbSpeakerStatus.setVisibility(VISIBLE);
        } else {
            //不需要闭麦在这里默认不显示任何
            cbSpeakerStatus.setChecked(true);
            cbSpeakerStatus.setVisibility(GONE);
        }
        sdvVoiceAvatar.setVisibility(GONE);
    }

    //切换为音频直播，显示静态头像
    public void showVoiceOnlyView() {
        // Does nothing until seat data has been applied; it uses the recorded user's avatar and
        // stops that uid's stream.
        if (globalSeatData == null) return;
        //切换显示静态的图片
        TalkUserList.SeatData.User user = globalSeatData.getUser();
        String avatarPath = user.getAvatar();
        releaseViewLine(String.valueOf(globalSeatData.getUid()), globalSeatData.getStream_id());
        sdvVoiceAvatar.setVisibility(VISIBLE);
        sdvVoiceAvatar.setImageURI(OtherUtils.getFileUrl(avatarPath));
    }

    //是否是主播本身
    private boolean isAnchor() {
        // The role string comes from the room manager; any value other than "anchor" gets the
        // audience placeholder.
        return "anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole());
    }

    //是否是在这个麦位上的是自己（uid之间对比）
    private boolean isMySelf(long uid) {
        // The uid is compared with the logged-in user id from PreferenceManager.
        return uid == PreferenceManager.getInstance().getUserId();
    }

    /**
     * 停止麦位单元的推拉流以及销毁
     */
    private void releaseViewLine(String uid, String streamID) {
        // The view is freed first, and the room manager's stream is stopped only when both
        // RoomController and its room manager are present.
        viewLive.setFree();
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null) {
            RoomController.getInstance().getRoomManager().stopHiliveVideo(uid, streamID);
        }
    }

    /**
     * 设置麦位编号的背景
     *
     * @param status 根据状态显示背景，    0为空（正常状态）， 1为被占， 2为主播专属  3 被封了
     */
    private void setSeatNumBg(int status) {
        // Every status currently produces the same background (see getSeatNumberBg), so the status
        // value has no visible effect; the text is always white.
        tvSeatDesc.setBackground(getSeatNumberBg(status));
        tvSeatDesc.setTextColor(Color.WHITE);
    }

    //播放时使用seatData全内容
    private void playVideo(TalkUserList.SeatData seatData) {
        viewLive.setVisibility(View.VISIBLE);
        //这里直接就决定了播放视频了
        if (RoomController.getInstance().getRoomManager() != null) {
            // Playback is handed the whole SeatData, and nothing is played when the room manager
            // is absent, although the view has already been made visible.
            RoomController.getInstance().getRoomManager().playHiliveVideo(viewLive, seatData);
        }
    }

    //自己操作闭麦
    public void toggleMicByOwn(boolean on) {
        // Always shows the indicator, even on a seat that was hiding it, and sets it directly
        // without changing globalSeatData.
        cbSpeakerStatus.setVisibility(VISIBLE);
        cbSpeakerStatus.setChecked(on);
    }

    //是否是自己打开了或关闭了麦克风的
    public boolean isTurnOnMicByMyself() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.isUserMicToggle();
        }
        // Without a helper the mic is assumed to be on.
        return true;
    }

    //暴露一个当前麦位的动画imageview
    public ImageView getAnimationView() {
        return ivAnimation;
    }

    public VolumeView getVolumeView() {
        return cbSpeakerStatus;
    }

    public HiLiveSeatView(Context context) {
        this(context, null);
    }

    public HiLiveSeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiLiveSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels into init, so the layout is inflated and the attributes are
        // read whatever way the view is created.
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.hilive_seat_view, this);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.HiLiveSeatView);
        // Styled attributes are read by position: index 0 is the seat label and index 1 is the
        // anchor-seat flag.
        seatDesc = array.getString(0);
        isAnchorSeat = array.getBoolean(1, false);
        array.recycle();
        // The corner radius is 4 dp; for example, at density 2.0 it is 8 px.
        setRadius(dpToPx(4));
        setCardElevation(0);
        setBackgroundResource(R.drawable.hili_seat_bg);
        // Taps reach the listener only through this overlay view, and nothing happens when no
        // listener is set.
        findViewById(R.id.view_to_click).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (listener != null) {
                    listener.onSeatClick(HiLiveSeatView.this);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here, after the layout has been inflated, and every rendering
        // method relies on these fields being set.
        viewLive = findViewById(R.id.view_live);
        tvName = findViewById(R.id.tv_name);
        llEmptyAnchorSaw = findViewById(R.id.fl_empty_anchor_saw);
        llEmptyAudienceSaw = findViewById(R.id.fl_empty_audience_saw);
        llSeatForbid = findViewById(R.id.fl_seat_forbid);
        sdvVoiceAvatar = findViewById(R.id.sdv_avatar);
        ivAnimation = findViewById(R.id.iv_anim);
        tvSeatDesc = findViewById(R.id.tv_seat_number);
        cbSpeakerStatus = findViewById(R.id.cb_speaker_status);
        tvSeatDesc.setText(seatDesc);
        setSeatNumBg(isAnchorSeat ? 2 : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = getDefaultSize(0, widthMeasureSpec);
        int defaultHeight = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(defaultWidth, defaultHeight);
        //修改成一个正方形
        int spec2 = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // Both dimensions are forced to the measured width, so the seat is always square; for
        // example, a width of 300 px yields a 300 × 300 px seat whatever height was offered.
        super.onMeasure(spec2, spec2);
    }

    /**
     * 设置麦位文案，例如 1 2 之类
     */
    public void setSeatDesc(String desc) {
        tvSeatDesc.setText(desc);
    }


    /**
     * dp2px
     */
    private int dpToPx(int dpValue) {
        // Uses the system display density and truncates the result; for example, 4 dp at density
        // 2.75 gives 11 px.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 获取背景bg，这里所有状态使用同一个固定的颜色
     */
    private Drawable getSeatNumberBg(int status) {
        // Both gradient stops are the same color, which makes the background a flat fill.
        int[] colors = new int[]{0xFFB84DFF, 0xFFB84DFF};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        float[] conner = new float[8];
        conner[0] = conner[1] = conner[2] = conner[3] = 0;
        int dpValue = 12;
        // Corner radii come in x/y pairs ordered top-left, top-right, bottom-right, bottom-left,
        // so only the bottom-right corner is rounded, by 12 dp (36 px at density 3.0).
        conner[4] = conner[5] = dpToPx(dpValue);
        conner[6] = conner[7] = 0;
        gradientDrawable.setCornerRadii(conner);
        return gradientDrawable;
    }


    /**
     * Implemented by whoever owns the seats, and receives the tapped seat so it can read its index
     * and seat data.
     */
    public interface OnSeatClickListener {
        //麦位点击监听
        void onSeatClick(HiLiveSeatView seatView);
    }
    //4个麦位状态，0为空（正常状态）， 1为被占， 2为主播专属  3 被封了
    private static final int SEAT_STATUS_EMPTY = 0;
    private static final int SEAT_STATUS_FULL = 1;
    private static final int SEAT_STATUS_ANCHOR = 2;
    private static final int SEAT_STATUS_FORBID = 3;
}
