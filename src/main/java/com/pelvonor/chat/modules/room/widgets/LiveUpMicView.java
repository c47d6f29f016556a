/*
 * Shows one mic seat as a compound view that switches among four display states: empty seat, the
 * local user waiting to join, an anchor invitation, and the user already talking. Each show method
 * records its state in mStatus and sets the avatar image, the waiting animation and the invitation
 * icon together, so callers can read the current state back through getStatus. The child views are
 * looked up in onFinishInflate, so the state methods work only after the view has been inflated
 * from a layout. The seat data is only stored and returned for callers.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 上麦view
 */
public class LiveUpMicView extends ConstraintLayout {
    /**
     * The only public state value, so outside code can compare getStatus against this one; the
     * other three states are private to this class.
     */
    public static final int STATUS_AUDIENCE_TALK = 4;//观众正在连麦
    /**
     * Fresco loads app drawables through res URIs whose path is the resource id, so these three
     * constants point the avatar view at local icons instead of a network file.
     */
    private static final Uri MIC_URI = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.room_talk_ic)).build();
    private static final Uri WAITING_URI = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.sand_clock)).build();
    private static final Uri MIC_CLOSE_URI = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.dating_end)).build();
    private static final int STATUS_MIC_EMPTY = 1;//麦位上没人
    private static final int STATUS_AUDIENCE_WANT_TALK = 2;//观众申请连麦中
    private static final int STATUS_ANCHOR_APPLY_TALK = 3;//主播要求连麦
    private SimpleDraweeView sdvUpAvatar;
    private ImageView ivAnchorApply;
    private LottieAnimationView lavAudienceWaiting;
    private TalkUserList.SeatData seatData;
    /**
     * Starts in the empty state before any show method has run.
     */
    private int mStatus = STATUS_MIC_EMPTY;

    public LiveUpMicView(Context context) {
        this(context, null);
    }

    public LiveUpMicView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LiveUpMicView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public void initMicStatus() {
        this.mStatus = STATUS_MIC_EMPTY;
        sdvUpAvatar.setImageURI(MIC_URI);
        ivAnchorApply.setVisibility(GONE);
        lavAudienceWaiting.setVisibility(GONE);
        lavAudienceWaiting.pauseAnimation();
    }

    public void showAudienceWantTalk() {
        this.mStatus = STATUS_AUDIENCE_WANT_TALK;
        // Uses the avatar stored in preferences for the current user rather than a passed url; the
        // invitation icon's visibility is not changed here.
        sdvUpAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        lavAudienceWaiting.setVisibility(VISIBLE);
        lavAudienceWaiting.playAnimation();

    }

    public void showAnchorApplyTalk(String url) {
        this.mStatus = STATUS_ANCHOR_APPLY_TALK;
        sdvUpAvatar.setImageURI(OtherUtils.getFileUrl(url));
        lavAudienceWaiting.setVisibility(GONE);
        lavAudienceWaiting.pauseAnimation();
        ivAnchorApply.setVisibility(VISIBLE);
    }

    public void showAudienceTalk() {
        this.mStatus = STATUS_AUDIENCE_TALK;
        // Switches the avatar to the close icon and hides both indicators; the waiting animation
        // is hidden but not paused here.
        sdvUpAvatar.setImageURI(MIC_CLOSE_URI);
        lavAudienceWaiting.setVisibility(GONE);
        ivAnchorApply.setVisibility(GONE);
    }

    public void setSeatData(TalkUserList.SeatData seatData) {
        this.seatData = seatData;
    }

    public TalkUserList.SeatData getSeatData() {
        return this.seatData;
    }

    public int getStatus() {
        return this.mStatus;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sdvUpAvatar = (SimpleDraweeView) findViewById(R.id.sdv_mic_avatar);
        ivAnchorApply = (ImageView) findViewById(R.id.iv_want_talk);
        lavAudienceWaiting = (LottieAnimationView) findViewById(R.id.lav_audience_waiting);
    }

    private void init() {
        // Inflates the layout with this view as parent, so the seat's children are built on every
        // constructor path.
        inflate(getContext(), R.layout.live_up_mic_view, this);
    }
}
