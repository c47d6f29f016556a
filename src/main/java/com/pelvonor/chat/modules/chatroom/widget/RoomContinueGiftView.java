/*
 * Shows one chat-room gift banner with the sender's avatar and nickname, a VIP badge, the
 * recipient, a static or animated gift image, a combo count and an optional lucky text. start()
 * fills the banner, slides it in and then plays the count pop. onceMore() feeds later combo events
 * into the same banner, and each one restarts the 3.5 s hide timer. showForOnce() slides the
 * banner in and hides it 3.5 s later. hide() slides the banner up and fades it out, then reset()
 * clears the model and makes the view invisible so it can be reused.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.textview.FuturaTextView;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomContinueGiftView extends CustomBaseViewRelative {

    /**
     * Gift event the banner currently shows; null after reset() and right after showForOnce(),
     * which makes isSelft() return false.
     */
    private GiftModel giftModel;
    private TextView txt_gift_nickname;
    private TextView txt_to_nickname;
    private SimpleDraweeView img_creator_icon;
    private ImageView iv_vip_level;
    private ImageView img_gift_icon;
    private ScaleAnimation scaleAnimation;
    private AnimationSet anim_count;
    private AnimationSet anim_hide = null;
    private AnimationSet crit_count;
    private Animation anim_left_in = null;
    private SimpleDraweeView sdv_gift_webp;
    private FuturaTextView strokeTextView;
    private TextView tv_crit;
    /**
     * True while the shared scale animation of the count pop is running; onceMore() reads it to
     * cancel a running pop before replaying it.
     */
    private boolean isContinueNumAnimating = false;
    private ARoomPresenter roomPresenter;

    public RoomContinueGiftView(Context context) {
        super(context);
    }

    public RoomContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Room variant read from the view's XML attributes; defaults to 0 when the attribute is
     * absent.
     */
    private int mRoomType;
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Reads index 0 of the RoomContinueGiftView styleable; the TypedArray is recycled right
        // after because it is a pooled resource.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftView);
        mRoomType = a.getInt(0, 0);
        a.recycle();
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    /**
     * Static, so all banners share it; each instance posts its own Runnable objects, so
     * removeCallbacks on them only drops this view's pending tasks.
     */
    private static Handler handler = new Handler();


    public GiftModel getGiftModel() {
        return this.giftModel;
    }

    /**
     * 执行动画
     */
    private void playSendAnim(Animation animation, GiftModel model) {
        if (model == null) return;
        // Refreshes the gift image or the recipient text first when the incoming event changes
        // either of them.
        checkGiftModel(model);
        // Picks which of the current and incoming events stays in giftModel, so the count below
        // comes from the event that won.
        replaceRefreshGiftMsg(this.giftModel, model);
        // The combo count shows the seq of the chosen event, not its number field.
        setContinueTime(this.giftModel.getSeq());
        if (strokeTextView != null)
            strokeTextView.startAnimation(animation);

        // A non-empty lucky text is popped into tv_crit for 2 s; otherwise any lucky text still
        // showing is hidden at once.
        if (!TextUtils.isEmpty(this.giftModel.getPk_lucky_text()) && tv_crit != null) {
            tv_crit.setText(this.giftModel.getPk_lucky_text());
            tv_crit.setVisibility(VISIBLE);
            tv_crit.startAnimation(crit_count);
            // Removing before posting keeps only one pending hide per banner, so repeated combos
            // reset the 2 s window.
            handler.removeCallbacks(runnableCrit);
            handler.postDelayed(runnableCrit, 2000);
        } else {
            hideCrit();
        }

        // Each combo cancels the pending hide and schedules a new one, so the banner stays up 3.5
        // s after the last event.
        handler.removeCallbacks(runnable);
        //翻倍动画播放完持续3.5秒
        handler.postDelayed(runnable, 3500);

    }

    /**
     * 根据属性相同，属于同一事件，不同的seq来鉴别哪个是后到的，seq值大的是后到的，则使用seq值大的连发模型刷新礼物界面
     *
     * @param oldModel oldgiftModel
     * @param newModel newgiftModel
     */
    private void replaceRefreshGiftMsg(GiftModel oldModel, GiftModel newModel) {
        // Two different objects created less than 5 apart count as one combo, and the higher seq
        // wins; on equal seq the new one wins. Example: old seq 7 created 100, new seq 5 created
        // 102, so old stays. Further apart, or the same object, always takes the new one.
        if (oldModel != newModel && Math.abs(oldModel.getCreated_at() - newModel.getCreated_at()) < 5) {
            if (oldModel.getSeq() > newModel.getSeq())
                this.giftModel = oldModel;
            else
                this.giftModel = newModel;
        } else {
            this.giftModel = newModel;
        }
    }

    /**
     * 检查礼物类型（送给主播或者其他用户），礼物id是否发生改变，若改变，刷新界面
     */

    private void checkGiftModel(GiftModel model) {
        // With no current model there is nothing to compare, so the view is not refreshed here.
        if (model == null || giftModel == null)
            return;
        GiftModel oldModel = giftModel;
        // A different gift id swaps the gift image through setGiftModel.
        if (model.getGift_id() != oldModel.getGift_id()) {
            this.giftModel = model;
            setGiftModel(model);
        }
        // A different recipient uid rewrites the "sent out" recipient text.
        if (model.getTo_uid() != oldModel.getTo_uid()) {
            this.giftModel = model;
            setGiftToNickName(model);
        }
    }

    /**
     * Posted on the shared handler to end a combo banner; reset() and onceMore() remove it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Hides the lucky text 2 s after it was popped.
     */
    private Runnable runnableCrit = new Runnable() {
        @Override
        public void run() {
            hideCrit();
        }
    };

    private void show(final boolean isContinuous) {
        // The slide-in animation is loaded once and keeps its end state (fill-after).
        if (anim_left_in == null) {
            anim_left_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_left_in.setFillAfter(true);
        }
        // The listener is replaced on each call, so the isContinuous passed most recently decides
        // what happens after the slide-in: the count pop plus hide timer, or a plain 3.5 s
        // countdown.
        anim_left_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isContinuous) {
                    playSendAnim(anim_count, giftModel);
                } else {
                    startCountDownForOnce();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Runs on the gift icon and on the whole banner, so both come in together.
        img_gift_icon.startAnimation(anim_left_in);
        startAnimation(anim_left_in);
    }

    private void setData(final GiftModel model) {
        this.giftModel = model;
        txt_gift_nickname.setText(model.getFrom_nickname());
        String from_avatar = model.getFrom_avatar();
        // When the sender is the logged-in user, the avatar stored in preferences replaces the one
        // carried by the event.
        if (model.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            from_avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        img_creator_icon.setImageURI(OtherUtils.getFileUrl(from_avatar));
        try {
            txt_to_nickname.setVisibility(VISIBLE);
            txt_to_nickname.setText(String.format("%s %s ", txt_to_nickname.getContext().getString(R.string.sent_out), model.getTo_nickname()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no VIP data or no level, the badge is removed from the layout.
        if (model.getUser_vip_data() != null && model.getUser_vip_data().getLevel() != null) {
            showVipLevel(model.getUser_vip_data().getLevel());
        } else {
            iv_vip_level.setVisibility(GONE);
        }
        setGiftModel(model);

    }

    private void showVipLevel(String strLevel) {
        // A null level leaves the badge exactly as it was.
        if (strLevel != null) {
            // "0" means no VIP badge.
            if (!"0".equalsIgnoreCase(strLevel)) {
                iv_vip_level.setImageResource(ImageRes.getVipLevel(strLevel));
                iv_vip_level.setVisibility(VISIBLE);
            } else {
                iv_vip_level.setVisibility(GONE);
            }
        }
    }

    private void hideCrit() {
        if (tv_crit != null) {
            // Cancels and detaches any running pop on tv_crit before hiding it.
            if (tv_crit.getAnimation() != null) {
                tv_crit.getAnimation().cancel();
                tv_crit.clearAnimation();
                tv_crit.setAnimation(null);
            }
            tv_crit.setVisibility(GONE);
        }
    }

    /**
     * The count pop scales from 1.6x down to 1x around its centre while alpha goes from 0.8 to 1
     * over 230 ms; anim_count also decelerates. Each set is built only once.
     */
    private void initNumAnim() {
        if (scaleAnimation == null)
            scaleAnimation = new ScaleAnimation(1.6f, 1f, 1.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        if (anim_count == null) {
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            anim_count.addAnimation(new AlphaAnimation(0.8f, 1f));
            anim_count.setInterpolator(new DecelerateInterpolator());
            anim_count.setDuration(230);
            anim_count.setFillAfter(true);

        }
        if (crit_count == null) {
            crit_count = new AnimationSet(true);
            // The same ScaleAnimation object sits in both sets, so its listener tracks the
            // lucky-text pop as well as the count pop.
            crit_count.addAnimation(scaleAnimation);
            crit_count.addAnimation(new AlphaAnimation(0.8f, 1f));
            crit_count.setDuration(230);
            crit_count.setFillAfter(true);
        }
        // The listener is set again on every call and drives isContinueNumAnimating.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isContinueNumAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isContinueNumAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void startCountDownForOnce() {
        // Uses the view's own post queue, not the shared handler, so removing runnable in reset()
        // or onceMore() does not cancel this single-show timeout.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3500L);
    }

    private void hide() {
        if (anim_hide == null) {
            // The upward distance is the view height at the moment the set is first built; later
            // calls reuse that set.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -getHeight());
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(translateAnimation);
            anim_hide.addAnimation(alphaAnimation);
            // The listener is on the translate part, whose end triggers reset() to clear the
            // banner for reuse.
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The slide-up and fade-out together last 600 ms.
            anim_hide.setDuration(600);
        }
        startAnimation(anim_hide);
    }

    /**
     * 设置连击数
     */
    private void setContinueTime(int num) {
        // For example, num 3 gives "×3 ".
        String str = "×" + num + " ";
        strokeTextView.setText(str);
    }


    private void setGiftModel(GiftModel giftModel) {
        // A non-empty effect_pic is shown as an animated image and the static icon is hidden.
        // Otherwise the static gift image is loaded and the animated view is made INVISIBLE, so it
        // keeps its layout space.
        if (!giftModel.getEffect_pic().isEmpty()) {
            img_gift_icon.setImageDrawable(null);
            img_gift_icon.setVisibility(GONE);
            if (null != sdv_gift_webp) {
                setSdvGiftURI(OtherUtils.getFileUrl(giftModel.getEffect_pic()));
            }
        } else {
            OtherUtils.displayImage(getContext(), giftModel.getGift_img(), img_gift_icon, R.color.transparent);
            sdv_gift_webp.setVisibility(INVISIBLE);
            img_gift_icon.setVisibility(VISIBLE);
        }
    }

    public void setSdvGiftURI(String path) {
        if (sdv_gift_webp != null) {
            // The hierarchy is reset to drop the previous image before the new controller is set.
            sdv_gift_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_gift_webp.getHierarchy().reset();
            sdv_gift_webp.setVisibility(VISIBLE);
            // Passing the old controller lets Fresco reuse it; autoplay starts animated images as
            // soon as they decode.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(path))
                    .setOldController(sdv_gift_webp.getController())
                    .build();
            sdv_gift_webp.setController(draweeController);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_continue_gift_item;
    }

    /**
     * Any failure while building the recipient text is only printed, so the banner keeps showing.
     */
    private void setGiftToNickName(GiftModel model) {
        try {
            if (null != txt_to_nickname) {
                txt_to_nickname.setVisibility(VISIBLE);
                txt_to_nickname.setText(String.format("%s %s     ", txt_to_nickname.getContext().getString(R.string.sent_out), model.getTo_nickname()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        strokeTextView = findViewById(R.id.txt_times);
        img_creator_icon = findViewById(R.id.img_creator_icon);
        iv_vip_level = findViewById(R.id.iv_vip_level);
        txt_gift_nickname = findViewById(R.id.txt_gift_nickname);
        img_gift_icon = findViewById(R.id.img_gift_icon);
        txt_to_nickname = findViewById(R.id.textView_to_nickname);
        sdv_gift_webp = findViewById(R.id.sdv_gift_webp);
        // The gift icon starts hidden and is made visible only when a gift has no animated effect.
        img_gift_icon.setVisibility(GONE);
        tv_crit = findViewById(R.id.tv_crit);
        // tv_crit is optional in the layout; when present it uses a font loaded from the app
        // assets.
        if (tv_crit != null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/lkfontnew.ttf");
            tv_crit.setTypeface(typeface);
        }
    }

    public void onceMore(GiftModel model) {
        // An event created before the current one is ignored, so out-of-order deliveries never
        // roll the count back.
        if (giftModel.getCreated_at() > model.getCreated_at()) {
            return;
        }
        handler.removeCallbacks(runnable);
        // A hide that is already running is cancelled only if it is the animation currently
        // attached to the view.
        if (anim_hide != null)
            if (anim_hide == getAnimation())
                anim_hide.cancel();

        // A running count pop is cancelled and the flag cleared, so the check below always lets
        // the new pop start.
        if (isContinueNumAnimating) {
            anim_count.cancel();
            isContinueNumAnimating = false;
        }

        if (!isContinueNumAnimating) {
            playSendAnim(anim_count, model);
        }
    }

    /**
     * Call instead of start() for a single gift. It has no combo count, and it hides 3.5 s after
     * the slide-in ends.
     */
    public void showForOnce(GiftModel giftModel) {
        setVisibility(VISIBLE);
        strokeTextView.setText("");
        setData(giftModel);
        // Cleared after filling the view, so isSelft() returns false while this banner is up.
        this.giftModel = null;
        show(false);
    }

    public void start(GiftModel giftModel) {
        setVisibility(VISIBLE);
        strokeTextView.setText("");
        img_gift_icon.setVisibility(INVISIBLE);
        setData(giftModel);
        // The first count shown is the event's number; later combos show seq through playSendAnim.
        setContinueTime(giftModel.getNumber());
        // Must run before show(true), because the slide-in end callback plays anim_count.
        initNumAnim();
        show(true);
    }

    // 判断是否是同一发送者
    public boolean isSelft(GiftModel model) {
        // Returns false for a null event, a sender uid of 0, or a banner with no current model.
        if (model == null || model.getFrom_uid() == 0 || giftModel == null)
            return false;
        return model.getFrom_uid() == giftModel.getFrom_uid();
    }


    public void reset() {
        giftModel = null;
        // Only animations that started and have not ended are cancelled.
        if (anim_count != null && anim_count.hasStarted() && !anim_count.hasEnded()) {
            anim_count.cancel();
        }
        if (anim_hide != null && anim_hide.hasStarted() && !anim_hide.hasEnded()) {
            anim_hide.cancel();
        }
        if (anim_left_in != null && anim_left_in.hasStarted() && !anim_left_in.hasEnded()) {
            anim_left_in.cancel();
        }
        setVisibility(INVISIBLE);
        handler.removeCallbacks(runnable);
        // Replaces any animation still attached to the view with a zero-alpha one, so a fill-after
        // slide-in does not keep it drawn.
        startAnimation(new AlphaAnimation(0, 0));
    }

    /**
     * setRoomPresenter() must be called before this.
     */
    public void showUserInfoPopWindow(String uid, String fromNickname, String fromAvatar) {
        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(uid, fromNickname, fromAvatar);
    }
}
