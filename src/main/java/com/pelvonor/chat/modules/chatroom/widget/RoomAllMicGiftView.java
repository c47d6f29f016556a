/*
 * Plays a full-screen animation for a gift sent to several mic seats at once. For each recipient,
 * a gift image with a count label drops in from the top, grows, then flies to that recipient's
 * seat while spinning and shrinking; the image then fades and the count blinks in. Seat positions
 * come from the voice-room seat view or, in a party room, the live sudoku seat view, both reached
 * through RoomController. All per-recipient animators go into one AnimatorSet whose end callback
 * removes the gift views, and a new showGift discards any previous run first.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.HiLiveSudokuSeatView;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomAllMicGiftView extends CustomBaseViewRelative implements Animator.AnimatorListener {

    /**
     * Shared by every recipient of one showGift call. It is replaced, not reused, when a new gift
     * arrives, so old listeners and animators are dropped.
     */
    private AnimatorSet set = new AnimatorSet();
    private RelativeLayout gift_rl;
    /**
     * Seat index the seat views use for the anchor. Recipients not found on any seat are sent here
     * too.
     */
    private final int ANCHOR_SEAT_LOCATION = 0;

    public RoomAllMicGiftView(Context context) {
        super(context);
    }

    public RoomAllMicGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_allmic_gift_view;
    }

    @Override
    protected void initView() {
        gift_rl = (RelativeLayout) findViewById(R.id.gift_rl);
        // A hardware layer lets the scale, rotation and translation animations run on the cached
        // layer instead of redrawing the children on each frame.
        gift_rl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        gift_rl.setPersistentDrawingCache(PERSISTENT_NO_CACHE);
    }

    public void showGift(GiftModel giftModel) {
        // A null gift is ignored without changing visibility.
        if (giftModel == null) return;
        //手机顶部偏移量
        int statusBarHeight = 0;
        // Only on API 21+ without a notch is the status bar height later added back into the final
        // vertical target; otherwise it stays 0.
        if (Build.VERSION.SDK_INT >= 21 && !OtherUtils.hasNotchScreen((Activity) getContext())) {
            statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
        }

        VoiceRoomSeatView voiceRoomSeatView;
        HiLiveSudokuSeatView hiliveSeats;

        // Any failure reaching either seat view through the RoomController chain, including a null
        // link, aborts the gift before anything is shown.
        try {
            voiceRoomSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
            hiliveSeats = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getHiliveSeats();
        } catch (Exception e) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Drops the views and listeners of a previous run and starts a new AnimatorSet, also once
        // that run has ended and cleared its views. Without this, new animators would pile into the
        // old set and its end callback would clear the new views.
        if (gift_rl.getChildCount() != 0 || !set.getChildAnimations().isEmpty()) {
            gift_rl.removeAllViews();
            set.removeAllListeners();
            set = null;
            set = new AnimatorSet();
        }
        // Height of the gift image and label, 35dp.
        int SIZE = OtherUtils.dpToPx(35);

        // Builds one container per recipient, centered horizontally at the top of gift_rl. Child 0
        // is the count label and child 1 the gift image; the alpha animators below depend on that
        // order.
        for (int i = 0; i < giftModel.getGroup().size(); i++) {
            RelativeLayout view = new RelativeLayout(context);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setLayoutParams(rllp);

            TextView tv = new TextView(context);
            RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SIZE);
            tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv.setLayoutParams(tvlp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);
            // Every recipient shows the same count from the gift model; a number of 5 gives "X5".
            tv.setText(String.format("X%s", giftModel.getNumber()));
            tv.setSingleLine();
            tv.setPadding(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2), 0);
            tv.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            tv.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            //添加描边
            tv.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.black));
            tv.setTextColor(context.getResources().getColor(R.color.all_mic_gift_number));
            view.addView(tv);
            final SimpleDraweeView sdv = new SimpleDraweeView(context);
            RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(SIZE, SIZE);
            rllp1.addRule(RelativeLayout.CENTER_IN_PARENT);

            sdv.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
            sdv.setLayoutParams(rllp1);
            view.addView(sdv);
            gift_rl.addView(view);
        }

        int ScreenWidth = OtherUtils.getScreenWidth(context);
        int ScreenHeight = OtherUtils.getScreenHeight(context);
        int index = 0;
        List<Integer> listPos = new ArrayList<>();

        // Maps each recipient uid to a seat index, in the same order as the views. getUid must
        // parse as a long, and an unseated user (-1) falls back to the anchor seat 0.
        for (Group g : giftModel.getGroup()) {
            if (isParty()) {
                index = hiliveSeats.getUserSeat(Long.parseLong(g.getUid()));
            } else {
                index = voiceRoomSeatView.getUserSeat(Long.parseLong(g.getUid()));
            }

            if (index != -1) {
                listPos.add(index);
            } else {
                listPos.add(0);
            }
        }
        listPos.add(0);
        for (int i = 0; i < gift_rl.getChildCount(); i++) {
            int x = 0, y = 0, size = 0;
            if (isParty()) {
                // Anchor targets use the anchor avatar's screen location and size; other seats use
                // that seat's own location. Subtracting the status bar height turns the screen y
                // into a y within this view.
                if (listPos.get(i) == ANCHOR_SEAT_LOCATION) {
                    x = hiliveSeats.getAnchorLocation()[0];
                    y = hiliveSeats.getAnchorLocation()[1] - ScreenUtil.getStatusBarHeight(context);
                    size = hiliveSeats.getAnchorAvatorViewMeasure();
                } else {
                    x = hiliveSeats.getAudiencelocation(listPos.get(i))[0];
                    y = hiliveSeats.getAudiencelocation(listPos.get(i))[1] - ScreenUtil.getStatusBarHeight(context);
                    size = hiliveSeats.getAnchorAvatorViewMeasure();
                }
            } else {
                if (listPos.get(i) == ANCHOR_SEAT_LOCATION) {
                    x = voiceRoomSeatView.getAnchorLocation()[0];
                    y = voiceRoomSeatView.getAnchorLocation()[1] - ScreenUtil.getStatusBarHeight(context);
                    size = voiceRoomSeatView.getAnchorAvatorViewMeasure();
                } else {
                    x = voiceRoomSeatView.getAudiencelocation(listPos.get(i))[0];
                    y = voiceRoomSeatView.getAudiencelocation(listPos.get(i))[1] - ScreenUtil.getStatusBarHeight(context);
                    size = voiceRoomSeatView.getSeatViewMeasure(listPos.get(i));
                }
            }

            // Phase one, 700ms: the container drops from 200px above its place to half the screen
            // height while scaling from 1 to 3. A zero-length fade hides the label at once.
            ObjectAnimator gift_text_alpha1 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 1f, 0f);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "translationY", -200f, (float) (ScreenHeight / 2.0));
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 1f, 3f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 1f, 3f);
            // Constant 3x animators act as a hold between growing and flying. With no duration
            // set, they use the default of 300ms.
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 3f, 3f);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 3f, 3f);

            translationY.setInterpolator(new DecelerateInterpolator());
            scaleX.setInterpolator(new DecelerateInterpolator());
            scaleY.setInterpolator(new DecelerateInterpolator());

            // Single-value animators start from the current translation. The target centers the
            // container on the seat: with screen width 1080, seat x 100 and size 150, 100 - 540 +
            // 75 = -365 moves the center from 540 to 175, which is the seat's center.
            ObjectAnimator translationX1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "translationX", x - (float) (ScreenWidth / 2.0) + (float) (size / 2.0));
            // Likewise vertically: the seat's top plus half its size, minus half the 35dp gift,
            // puts the gift's center on the seat's center.
            ObjectAnimator translationY1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "translationY", y + (float) (size / 2.0) - (float) SIZE / 2 + statusBarHeight);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "rotation", 0, 360);


            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 3f, 1f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 3f, 1f);
            // Child 1 is the gift image; it fades out after the gift has landed and the short hold
            // has passed.
            ObjectAnimator gift_text_alpha2 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(1), "alpha", 1f, 0f);

            ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 1f, 1f);
            ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 1f, 1f);

            gift_text_alpha1.setDuration(0);
            translationY.setDuration(700);
            scaleX.setDuration(700);
            scaleY.setDuration(700);
            scaleX3.setDuration(500);
            scaleY3.setDuration(500);
            translationX1.setDuration(500);
            translationY1.setDuration(500);
            rotation.setDuration(500);
            scaleX2.setDuration(500);
            scaleY2.setDuration(500);

            scaleX3.setDuration(100);
            scaleY3.setDuration(100);

            // Each recipient's chain runs: drop and grow, hold, fly with rotation and shrink,
            // hold, fade the image, then the label fades in over 300ms, holds 400ms and fades out
            // over 200ms. The chains do not depend on each other, so all recipients animate in
            // parallel.
            set.play(translationY).with(scaleX).with(scaleY).with(gift_text_alpha1);
            set.play(scaleX1).with(scaleY1).after(scaleY);
            set.play(translationX1).with(translationY1).with(scaleX2).with(rotation).with(scaleY2).after(scaleX1);
            set.play(scaleX3).with(scaleY3).after(scaleY2);
            set.play(gift_text_alpha2).after(scaleY3);

            ObjectAnimator gift_text_alpha3 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 0f, 1f);
            ObjectAnimator gift_text_alpha4 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 1f, 1f);
            ObjectAnimator gift_text_alpha5 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 1f, 0f);

            gift_text_alpha3.setDuration(300);
            gift_text_alpha4.setDuration(400);
            gift_text_alpha5.setDuration(200);

            set.play(gift_text_alpha3).after(gift_text_alpha2);
            set.play(gift_text_alpha4).after(gift_text_alpha3);
            set.play(gift_text_alpha5).after(gift_text_alpha4);
        }
        set.start();
        // onAnimationEnd clears gift_rl once every chain has finished. A finished run therefore
        // has no views left but still holds animators in set, which the check near the top covers.
        set.addListener(this);
    }

    private boolean isParty() {
        return RoomController.getInstance().isParty();
    }

    /**
     * Clears the gift views and hides this view, keeping the current AnimatorSet; showGift
     * replaces it on its next call.
     */
    public void reset() {
        if (gift_rl.getChildCount() != 0) {
            gift_rl.removeAllViews();
        }
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs when the whole set ends and removes every recipient container at once.
        gift_rl.removeAllViews();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Loads giftImg into the given view through a Fresco controller that auto-plays animated
     * images and reuses the view's previous controller. A null view is ignored.
     */
    public void setSdvGiftURI(SimpleDraweeView simpleDraweeView, String giftImg) {
        if (simpleDraweeView != null) {
            simpleDraweeView.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            simpleDraweeView.getHierarchy().reset();
            simpleDraweeView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse(giftImg))
                            .setOldController(simpleDraweeView.getController())
                            .build());
        }
    }
}
