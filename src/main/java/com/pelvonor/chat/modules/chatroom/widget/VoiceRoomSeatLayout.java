/*
 * Holds the ten seats of a voice room, with the anchor in the first list slot and the audience
 * seats after it, and routes seat taps to a listener. The constructor inflates the layout and
 * creates the seat list, the animator map and a debounced click listener. onFinishInflate then
 * fills the list, numbers each seat and tags it with the location number that both click handlers
 * parse back. A speaking event starts a rotation animator, cached per location number, together
 * with the seat's volume ripple.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoiceRoomSeatLayout extends ConstraintLayout implements View.OnLongClickListener {


    /**
     * Index of the anchor in mSeatViews; seat tags and the location-to-index mapping are both
     * computed from it.
     */
    public final static int ANCHOR_POSITION = 0;
    private VoiceRoomSeatClickListener mSeatClickListener;
    /**
     * Filled once in onFinishInflate in order from seat_01 to seat_10.
     */
    private List<VoiceRoomSeat> mSeatViews;
    /**
     * Animators keyed by location number and created on first use; the anchor uses key -1.
     */
    private Map<Integer, ObjectAnimator> animators;
    private NoDoubleClickListener mNoDoubleSeatClickListener;


    public void setVoiceRoomSeatClickListener(VoiceRoomSeatClickListener mVoiceRoomSeatClickListener) {
        this.mSeatClickListener = mVoiceRoomSeatClickListener;
    }


    public ImageView getSeatImgMicClose(int locationNumber) {
        return getSeatView(locationNumber).getIvMicClose();
    }

    public void initAnchorSeatUI(String avathar, String nickName) {
        getAnchorSeatView().showAnchorUI(avathar, nickName);
    }

    public VoiceRoomSeat getAnchorSeatView() {
        return mSeatViews.get(ANCHOR_POSITION);
    }

    /**
     * The anchor's animator uses key -1, the same value as the anchor's tag, and is started only
     * when it is not already running, so a repeated speaking event does not restart it.
     */
    public void playAnchorAnim(boolean isSpeaking) {
        int locationNumber = -1;
        if (isSpeaking) {
            ObjectAnimator audioAnimator = getAudioAnimator(locationNumber, getAnchorSeatView().getSeatAnimView());
            if (!audioAnimator.isRunning()) {
                audioAnimator.start();
            }
            getAnchorSeatView().getVolumeRippleView().startRipple();
        } else {
            closeAnimation(ANCHOR_POSITION);
        }
    }

    public void playAudienceAnim(int locationNumber, boolean isSpeaking) {
        if (isSpeaking) {
            ObjectAnimator audioAnimator = getAudioAnimator(locationNumber, getSeatView(locationNumber).getSeatAnimView());
            if (!audioAnimator.isRunning()) {
                audioAnimator.start();
            }
            getSeatView(locationNumber).getVolumeRippleView().startRipple();
        } else {
            closeAnimation(locationNumber);
        }
    }

    public void stopAudienceAnim(int locationNumber) {
        // Creates the animator first if this location never had one, then cancels it.
        getAudioAnimator(locationNumber, getSeatView(locationNumber).getSeatAnimView()).cancel();
    }

    /**
     * Maps an audience location number to its list index. Example: location 3 gives index 2, which
     * becomes 3, the view from seat_04, whose tag is 3. Location 0 or below leaves the index under
     * 0, and get throws.
     */
    public VoiceRoomSeat getSeatView(int seatIndex) {
        int index = seatIndex - 1;
        // audience seats follow the anchor seat in the list
        if (index >= ANCHOR_POSITION) {
            index += 1;
        }
        return mSeatViews.get(index);
    }

    public void showAnchorOffLine(boolean isShowOffLine) {
        getAnchorSeatView().showOffline(isShowOffLine);
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag is the Integer set in onFinishInflate, parsed back through its string form; -1
        // means the anchor, and long-pressing the anchor reports the same event as tapping it.
        // Returning true consumes the long press, so no click follows it.
        int locationNumber = Integer.parseInt(v.getTag().toString());
        if (locationNumber == -1) {
            mSeatClickListener.onAnchorSeatClick();
        } else {
            mSeatClickListener.onAudienceSeatLongClick(locationNumber);
        }
        return true;
    }

    public interface VoiceRoomSeatClickListener {
        void onAnchorSeatClick();

        void onAudienceSeatClick(int locationNumber);

        void onAudienceSeatLongClick(int locationNumber);
    }

    public VoiceRoomSeatLayout(Context context) {
        this(context, null);
    }

    public VoiceRoomSeatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRoomSeatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.voice_room_seat_layout, this);
        // onFinishInflate adds to this list and attaches the click listener, so both must exist
        // before it runs, which creating them here in the constructor ensures.
        mSeatViews = new ArrayList<>();
        animators = new ArrayMap<>();
        initClick();
    }

    private void initClick() {
        // mSeatClickListener is read only at tap time, so it can be set after inflation but has to
        // be set before the first tap; taps are split by tag the same way as in onLongClick.
        mNoDoubleSeatClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                int locationNumber = Integer.parseInt(v.getTag().toString());
                if (locationNumber == -1) {
                    mSeatClickListener.onAnchorSeatClick();
                } else {
                    mSeatClickListener.onAudienceSeatClick(locationNumber);
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeatViews.add(findViewById(R.id.seat_01));
        mSeatViews.add(findViewById(R.id.seat_02));
        mSeatViews.add(findViewById(R.id.seat_03));
        mSeatViews.add(findViewById(R.id.seat_04));
        mSeatViews.add(findViewById(R.id.seat_05));
        mSeatViews.add(findViewById(R.id.seat_06));
        mSeatViews.add(findViewById(R.id.seat_07));
        mSeatViews.add(findViewById(R.id.seat_08));
        mSeatViews.add(findViewById(R.id.seat_09));
        mSeatViews.add(findViewById(R.id.seat_10));
        // Example: i 0 gives number 1, which equals ANCHOR_POSITION + 1, so the tag is -1; i 4
        // gives 5, so the tag is 4. The seat's text still shows i + 1.
        for (int i = 0; i < mSeatViews.size(); i++) {
            VoiceRoomSeat seat = mSeatViews.get(i);
            seat.setSeatNumStr(String.valueOf(i + 1));
            seat.setOnClickListener(mNoDoubleSeatClickListener);
            seat.setOnLongClickListener(this);
            // the anchor seat is tagged -1, audience seats with their seat number
            int locationNumber = (i + 1);
            if ((i + 1) > ANCHOR_POSITION + 1) {
                locationNumber -= 1;
            } else if ((i + 1) == ANCHOR_POSITION + 1) {
                locationNumber = -1;
            }
            seat.setTag(locationNumber);
        }

    }


    /**
     * Rotates the seat's avatar view from 0 to -45 degrees and back over 1000 ms at constant
     * speed; the view argument matters only when the animator is first created for that key.
     */
    private ObjectAnimator getAudioAnimator(int locationNumber, View seatAnimView) {
        if (!animators.containsKey(locationNumber)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(seatAnimView, "rotation", 0f, -45f, 0f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000);
            animators.put(locationNumber, animator);
        }
        return animators.get(locationNumber);
    }

    private void closeAnimation(int locationNumber) {

    }
}
