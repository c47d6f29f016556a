/*
 * Shows a banner that scrolls across the room. setChatEntity shows a RoomRoadEntity at once, or
 * queues it while another is showing. show(ChatEntity) fills a text template and loads the gift
 * icon, then the private show() runs a 10-second linear animator that moves the text from beyond
 * the right edge to past the left edge, fading in and out. When the animator ends, the next queued
 * entity is shown, so banners play one after another.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;

import java.util.LinkedList;

/**
 * 类描述：超级跑道特效：房间内横幅
 */
public class RoomLuxuryPaodaoView extends CustomBaseViewRelative {
    public static final String TAG = "RoomLuxuryPaodaoView";

    private ValueAnimator valueAnimator;
    private RoomRoadEntity roomRoadEntity;
    /**
     * True from show(ChatEntity) until an animation ends with an empty queue; setChatEntity queues
     * while it is set.
     */
    private boolean isShowing = false;
    private String combine_str;
    private int screenWidth;
    private FrameLayout root;
    private TextView mTvContent;
    /**
     * Measured banner width in pixels, set in onLoadingComplete; it is where the scroll ends.
     */
    private int width;
    private LinkedList<RoomRoadEntity> roomRoadEntityList = new LinkedList<>();
    /**
     * Context from the last setChatEntity, also used for queued entities.
     */
    private Context context;

    public RoomLuxuryPaodaoView(Context context) {
        super(context);
    }

    public RoomLuxuryPaodaoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        screenWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext);
        root = findViewById(R.id.root);
        mTvContent = findViewById(R.id.tv_content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_luxury_paodao;
    }


    /**
     * 设置传入的模型，如果在显示中，那么缓存，否则show
     */
    public void setChatEntity(Context context, ChatEntity chatEntity) {
        this.context = context;
        if (isShowing) {
            roomRoadEntityList.add((RoomRoadEntity) chatEntity);
        } else {
            show(chatEntity);
        }
    }


    /**
     * 解析请求，更新界面呈现
     */
    public void show(ChatEntity chatEntity) {
        isShowing = true;
        this.roomRoadEntity = (RoomRoadEntity) chatEntity;
        roomRoadEntity.getSpannableString(context, null);
        Paint paint = new Paint();
        paint.setTextSize(OtherUtils.sp2px(12));
        //提取出来赋值
        String paoDaoNickName = roomRoadEntity.getPaoDaoNickName();
        String paoDaoToNickName = roomRoadEntity.getPaoDaoToNickName();
        String paoDaoGiftName = roomRoadEntity.getPaoDaoGiftName();
        String giftName = OtherUtils.getGiftName(roomRoadEntity.getGiftId());
        // Fills the name and gift placeholders; "[gift_icon]" is left for getSpannableString to
        // turn into an image.
        String replace = context.getString(R.string.room_luxury_paodao)
                .replace("[nickname]", paoDaoNickName)
                .replace("[to_nickname]", paoDaoToNickName)
                .replace("[gift]", TextUtils.isEmpty(giftName) ? paoDaoGiftName : giftName);

        combine_str = replace;
        String paoDaoGiftImg = OtherUtils.getFileUrl(roomRoadEntity.getImgUrl());
        // The banner starts from onLoadingComplete, after the gift image has loaded or, with the
        // default icon, after it failed to load.
        OtherUtils.loadImage(context, paoDaoGiftImg, null, new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                // A failed load goes through the same path with a null bitmap, so the default icon
                // is used.
                onLoadingComplete(imageUri, view, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mTvContent.setText(getSpannableString(context, loadedImage));
                paint.setFakeBoldText(false);
                // The extra 16 dp makes room for the icon. For example, text measuring 300 px at
                // density 3 gives 330 + 48 = 378 px.
                width = (int) (paint.measureText(mTvContent.getText().toString()) * 1.1f) + OtherUtils.dpToPx(16);
                show();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Replaces "[gift_icon]" with a 16 dp centered icon span and puts a shadow over the whole
     * text. combine_str must contain the placeholder; otherwise indexOf returns -1 and the span
     * start is negative.
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap bitmap) {
        SpannableString spannableString = new SpannableString(combine_str);
        Drawable drawable = null;
        if (bitmap != null)
            drawable = new BitmapDrawable(bitmap);
        else
            drawable = context.getResources().getDrawable(R.drawable.loading_pic_default);
        if (drawable != null) {
            drawable.setBounds(0, 0, OtherUtils.dpToPx(16), OtherUtils.dpToPx(16));//根据实际像素
        }
        int giftImgIndex = combine_str.indexOf("[gift_icon]");
        CenterImageSpan span = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, giftImgIndex, giftImgIndex + "[gift_icon]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getNameShadowColorSpan(context), 0, combine_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder modifiedText = new SpannableStringBuilder();
        modifiedText.append(spannableString);
        return modifiedText;
    }

    /**
     * Shadow with radius 2 and a 2 px downward offset, in the color resource.
     */
    public ShadowColorSpan getNameShadowColorSpan(Context context) {
        ShadowColorSpan span = new ShadowColorSpan();
        float radius = 2.0f;
        float deltaX = 0f;
        float deltayY = 2.0f;
        int color = context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color1);
        span.setShadowLayer(radius, deltaX, deltayY, color);
        return span;
    }

    /**
     * 改变跑道位置，显示出来
     */
    private void show() {
        setAlpha(1F);
        setVisibility(VISIBLE);
        // A negative scroll shifts the content right, so -screenWidth puts the text just past the
        // right edge.
        root.scrollTo(-screenWidth, 0);
        int change = screenWidth + width;
        if (valueAnimator == null) {
            // The animated int is never read; only the fraction drives the banner, so the animator
            // built on the first call also serves later banners of other widths.
            valueAnimator = ValueAnimator.ofInt(change);
            // A null interpolator makes the animation linear.
            valueAnimator.setInterpolator(null);
            valueAnimator.setDuration(10000L);
            valueAnimator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                //更改滚动位置
                root.scrollTo((int) (width - (screenWidth + width) * (1 - fraction)), 0);
                //更改透明度
                if (fraction <= 0.2F) {
                    setAlpha(fraction * 5);
                } else if (fraction >= 0.77F) {
                    setAlpha((1F - fraction) * 4.3478255F);
                } else {
                    setAlpha(1F);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {//隐藏并显示队列中的下一条
                    setVisibility(View.GONE);
                    if (roomRoadEntityList.isEmpty()) {
                        isShowing = false;
                    } else {
                        // Queued banners are shown in arrival order.
                        RoomRoadEntity poll = roomRoadEntityList.remove();
                        show(poll);
                    }
                }
            });
        } else {
            valueAnimator.cancel();
        }
        valueAnimator.start();
    }

    /**
     * Only delegates while a banner is on screen.
     */
    public void doJump(Activity activity) {
        if (roomRoadEntity != null) {
            if (isShowing) {
                roomRoadEntity.doJump(activity);
            }
        }
    }

    /**
     * The queue is cleared before cancelling; a running animator's end listener then hides the
     * view and, finding the queue empty, leaves isShowing false.
     */
    public void destroy() {
        isShowing = false;
        if (roomRoadEntityList != null) roomRoadEntityList.clear();
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
