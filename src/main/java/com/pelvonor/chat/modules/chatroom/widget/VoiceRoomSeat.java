/*
 * Draws one seat of a voice room: an avatar, a name or seat number, a status image for empty or
 * locked seats, a muted-mic icon and a volume ripple. The constructor inflates the seat layout
 * into this view, and onFinishInflate then looks up the children, so setSeatNumStr and the other
 * setters depend on that lookup. bindData is the entry point: its first call lays the seat out
 * from scratch, and later calls redraw only when the new SeatData differs from the stored one.
 * update is the shared last step that settles the mic icon from the mute and close flags.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.VolumeRippleView;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class VoiceRoomSeat extends ConstraintLayout {

    private AvatarView avatarView;
    private TextView tvName;
    private ImageView ivStatus;
    private View viewOffline;
    /**
     * Last SeatData passed to bindData; while it is null, the next bind takes the full initial
     * layout path.
     */
    private TalkUserList.SeatData mSeatData;
    /**
     * Text shown as the name whenever the seat is reset; the seat layout sets it once from the
     * seat's list position.
     */
    private String seatNumStr;
    private ImageView ivMicClose;
    private VolumeRippleView volumeRippleView;

    public VoiceRoomSeat(Context context) {
        this(context, null);
    }

    public VoiceRoomSeat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRoomSeat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.voice_root_seat_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivMicClose = findViewById(R.id.iv_mic_close);
        avatarView = findViewById(R.id.avatar_view);
        tvName = findViewById(R.id.tv_name);
        ivStatus = findViewById(R.id.iv_seat_status);
        viewOffline = findViewById(R.id.tv_not_online);
        volumeRippleView = findViewById(R.id.volume_ripple_view);
    }

    public void setSeatNumStr(String string) {
        this.seatNumStr = string;
        tvName.setText(string);
    }

    public ImageView getIvMicClose() {
        return ivMicClose;
    }

    public TextView getSeatNameView() {
        return tvName;
    }

    public View getSeatAnimView() {
        return avatarView;
    }

    public VolumeRippleView getVolumeRippleView() {
        return volumeRippleView;
    }

    public ImageView getSeatStatusView() {
        return ivStatus;
    }

    public View getSeatOfflineView() {
        return viewOffline;
    }

    public void showOffline(boolean show) {
        viewOffline.setVisibility(show ? VISIBLE : GONE);
    }

    public void showAnchorUI(String avathar, String nickName) {
        avatarView.setAvatar(OtherUtils.getFileUrl(avathar), "1");
        ivStatus.setVisibility(GONE);
        tvName.setText(nickName);
    }

    private void close(TalkUserList.SeatData seatData) {
        ivStatus.setImageResource(R.drawable.voice_seat_lock);
    }

    /**
     * For closed seats: after the reset, close swaps in the lock image, and the final update hides
     * the mic icon because close is 1.
     */
    private void resetToClose(TalkUserList.SeatData seatData) {
        resetSeat(seatData);
        boolean isMute = seatData.getMute() == 1 ? true : false;
        ivMicClose.setVisibility(isMute ? VISIBLE : GONE);
        close(seatData);
        update(seatData);
    }

    /**
     * The mic icon stays visible only for a seat that is open and muted; then the status image is
     * cleared and the icon gets a round background only when a user sits there. Example: mute 1,
     * close 0, uid 0 leaves the icon visible with no background and no status image.
     */
    private void update(TalkUserList.SeatData seatData) {
        boolean isMute = seatData.getMute() == 1 ? true : false;
        boolean isClose = seatData.getClose() == 1;
        if (isClose || !isMute) {
            ivMicClose.setVisibility(GONE);
        } else {
            ivStatus.setImageResource(0);
            if (seatData.getUid() != 0) {
                ivMicClose.setBackgroundResource(R.drawable.shape_radius_100_color_4);
            } else {
                ivMicClose.setBackgroundResource(0);
            }

        }
    }

    /**
     * Empty open seat; update runs once inside resetSeat and again here with the same flags, so
     * the outcome is the same as running it once.
     */
    private void resetToMiu(TalkUserList.SeatData seatData) {
        resetSeat(seatData);
        boolean isMute = seatData.getMute() == 1 ? true : false;
        ivMicClose.setVisibility(isMute ? VISIBLE : GONE);
        update(seatData);
    }

    /**
     * Empty look without SeatData, so the mic icon keeps whatever visibility it had.
     */
    public void resetSeat() {
        tvName.setText(seatNumStr);
        ivStatus.setImageResource(R.drawable.voice_seat_empty);
        avatarView.setVisibility(INVISIBLE);
        ivStatus.setVisibility(VISIBLE);
    }

    public void resetSeat(TalkUserList.SeatData seatData) {
        tvName.setText(seatNumStr);
        ivStatus.setImageResource(R.drawable.voice_seat_empty);
        avatarView.setVisibility(INVISIBLE);
        ivStatus.setVisibility(VISIBLE);
        update(seatData);
    }


    /**
     * Closing takes priority over emptiness, so close 1 with uid 0 takes the lock path.
     * SeatData.equals decides whether anything is redrawn, and the new data is stored whether or
     * not it was.
     */
    public void bindData(TalkUserList.SeatData mSeatData) {
        if (this.mSeatData == null) {
            initSeatUI(mSeatData);
        } else {
            if (!this.mSeatData.equals(mSeatData)) {
                if (mSeatData.getClose() == 1) {
                    resetToClose(mSeatData);
                } else if (mSeatData.getUid() == 0) {
                    resetToMiu(mSeatData);
                    // Repeats the empty look and update, so the state ends the same as after
                    // resetToMiu.
                    resetSeat(mSeatData);
                } else {
                    showSomeoneSeat(mSeatData);
                }
            }
        }
        this.mSeatData = mSeatData;
    }

    private void initSeatUI(TalkUserList.SeatData mSeatData) {
        // First bind: an empty seat gets the empty look, the lock image if closed and the mic icon
        // from the flags; an occupied seat is drawn with its user.
        if (mSeatData.getUid() == 0) {
            resetSeat(mSeatData);
            boolean isMute = mSeatData.getMute() == 1 ? true : false;
            ivMicClose.setVisibility(isMute ? VISIBLE : GONE);
            boolean isClose = mSeatData.getClose() == 1;
            if (isClose) {
                close(mSeatData);
            }
            update(mSeatData);
        } else {
            showSomeoneSeat(mSeatData);
        }
    }

    /**
     * Reads the avatar and nickname from getUser(), so SeatData for an occupied seat has to carry
     * a user.
     */
    private void showSomeoneSeat(TalkUserList.SeatData mSeatData) {
        avatarView.setAvatar(OtherUtils.getFileUrl(mSeatData.getUser().getAvatar()), "1");
        ivStatus.setVisibility(GONE);
        tvName.setText(mSeatData.getUser().getNickname());
        boolean isMute = mSeatData.getMute() == 1 ? true : false;
        ivMicClose.setVisibility(isMute ? VISIBLE : GONE);
        update(mSeatData);
    }

    /**
     * Falls back to the string 0 when RoomController has no room manager.
     */
    private String getRoomId() {
        if (RoomController.getInstance().getRoomManager() == null) {
            return "0";
        }
        return RoomController.getInstance().getRoomManager().getRoomId();
    }
}
