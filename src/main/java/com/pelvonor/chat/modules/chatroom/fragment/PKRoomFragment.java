/*
 * Drives the head-to-head PK overlay of a live room: two avatar rows, a score bar split between
 * the two sides, a countdown, win/lose badges, reward icons and a daily sign-in button. Other room
 * code pushes PKInfo snapshots in through updateRoomInfo, udPkPunishmentData, updatePkStarNumber
 * and updatePkAward, and each refreshes the views from the snapshot it gets. mPKInfo holds the
 * latest snapshot so that avatar taps and result stickers can read it later. Null mPKInfo means no
 * PK is running yet, and pkEnd or pkResetViews put every view and counter back to that state. The
 * views are bound only in onActivityCreated, so updates need to arrive after it.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.chatroom.widget.PKAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.PKStarView;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.BaseRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Left-hand views (the m-prefixed ones without Pk) show this room's side, the mPk-prefixed ones
 * show the opponent. Clicks from avatars and the reward animation all go through onClick.
 */
public class PKRoomFragment extends BaseRoomFragment implements View.OnClickListener {
    /**
     * Sticker name passed to VideoEffectHelper.setSticker when this room wins and the local user
     * is the anchor.
     */
    private final static String VICTORY_EFFECTS_TYPE = "head_huangguan2_20170718184130";
    /**
     * Sticker name passed to VideoEffectHelper.setSticker on a draw or a loss when the local user
     * is the anchor and the PK type is not 3.
     */
    private final static String FAILURE_EFFECTS_TYPE = "eyes_yanlei2_20161026122737";
    // PK
    private View rootView;
    /**
     * MVP badge and first-gift label for this room's side. showPkResultView and pkEnd hide them.
     */
    private ImageView mGiftMvp;
    private TextView mGifFirst;
    /**
     * Top three gift senders of this room. The tag of each holds the avatar URL it last loaded, or
     * "" when it is empty.
     */
    private ImageView mUser_1, mUser_2, mUser_3;
    /**
     * Score bar whose pixel width is this room's share of the full bar. The rest of the row
     * belongs to the opponent.
     */
    private ImageView mBlood;
    private PKStarView mMyPkStarView;
    private TextView mScore;

    private ImageView mPkGiftMvp;
    private TextView mPkGifFirst;
    private ImageView mPkUser_1, mPkUser_2, mPkUser_3;
    private ImageView mPkBlood;
    private PKStarView mUserPkStarView;
    private TextView mPkScore;
    /**
     * Latest PK snapshot. updateRoomInfo and updatePkLevelAndAvatar set it, and
     * pkEndWithResetBeauty clears it back to null.
     */
    private PKInfo mPKInfo;

    private View mPkLiveBg, mLiveBg;
    private ImageView mResultLeft, mResultRight;
    private TextView mCountDownText;
    private Chronometer mCountDownTime;
    private TextView mPkAwardLeft, mPkAwardRight;
    private SimpleDraweeView mPkAwardIcon;
    private SimpleDraweeView mPkAwardAni;

    private SimpleDraweeView mPkAwardIconLeft, mPkAwardIconRight;
    private SimpleDraweeView user_sign_in;
    private ImageView mPkType;
    private TextView mTvPkType;

    /**
     * win_uid of the result already shown. udPkPunishmentData uses it to ignore repeated pushes of
     * the same result.
     */
    private String cacheWinUid;
    private DragonBall2 dragonBall;

    private SimpleDraweeView mSdvFireWar;
    public ImageView mIvPkFireWar;
    /**
     * Last pixel width given to mBlood. moveFireWar reads it to place the fire markers on the
     * boundary between the two sides.
     */
    private int mLastBloodith;
    private PKAnimationView pkAnimationView;

    public String getCacheWinUid() {
        return cacheWinUid;
    }

    public void setCacheWinUid(String cacheWinUid) {
        this.cacheWinUid = cacheWinUid;
    }

    private long mCountDownBase = 0; // 记录单次倒计时的基线计数值
    /**
     * True until a countdown has ticked with time left. Only while it is true does
     * setCountDownTimeStart reset the Chronometer's own base.
     */
    private boolean isFirstCountDown = true;
    private BaseRoomHelper mBaseRoomHelper;
    /**
     * Set once onActivityCreated has run. The views are only bound from that point on.
     */
    private boolean onActivityCreated = false;

    /**
     * Lets the owner check whether the views are bound before it pushes PK data in.
     */
    public boolean getOnActivityCreated() {
        return onActivityCreated;
    }

    private FragmentOnActivityCreated fragmentOnActivityCreated;

    public void setFragmentOnActivityCreated(FragmentOnActivityCreated fragmentOnActivityCreated) {
        this.fragmentOnActivityCreated = fragmentOnActivityCreated;
    }

    /**
     * Links this fragment and the helper both ways so the helper can call back into it. The helper
     * must not be null.
     */
    public void setBaseRoomHelper(BaseRoomHelper mBaseRoomHelper) {
        this.mBaseRoomHelper = mBaseRoomHelper;
        this.mBaseRoomHelper.setPkRoomHelper(this);
    }

    /**
     * The inflated view is kept across view recreation. It is detached from any earlier parent
     * before being returned, because Android refuses to add a view that already has a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pk_room, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated = true;
        // The listener runs before initView, so at that point the view fields are still unbound.
        if (fragmentOnActivityCreated != null) {
            fragmentOnActivityCreated.onActivityCreated();
        }
        // Binds the views, then sizes the backgrounds, sets up sign-in and puts the score bar back
        // to half width.
        initView();
        initWebp();
        showFireWarAnimation();
    }

    private void initView() {
        mIvPkFireWar = rootView.findViewById(R.id.iv_pk_fire_war);
        mUser_1 = (ImageView) rootView.findViewById(R.id.fragment_send_gift_1);
        mUser_2 = (ImageView) rootView.findViewById(R.id.fragment_send_gift_2);
        mUser_3 = (ImageView) rootView.findViewById(R.id.fragment_send_gift_3);
        mBlood = (ImageView) rootView.findViewById(R.id.fragment_blood);
        mScore = (TextView) rootView.findViewById(R.id.fragment_score);
        mGiftMvp = (ImageView) rootView.findViewById(R.id.fragment_send_gift_mvp);
        mGifFirst = (TextView) rootView.findViewById(R.id.fragment_send_gift_first);
        mMyPkStarView = (PKStarView) rootView.findViewById(R.id.mypkstarview);

        mPkGiftMvp = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_mvp);
        mPkGifFirst = (TextView) rootView.findViewById(R.id.fragment_pk_send_gift);
        pkAnimationView = (PKAnimationView) rootView.findViewById(R.id.pk_animation_view);
        mSdvFireWar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_pk_fire_war);

        mPkUser_1 = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_1);
        mPkUser_2 = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_2);
        mPkUser_3 = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_3);
        mPkBlood = (ImageView) rootView.findViewById(R.id.fragment_pk_blood);
        mPkScore = (TextView) rootView.findViewById(R.id.fragment_pk_score);
        mUserPkStarView = (PKStarView) rootView.findViewById(R.id.userpkstarview);

        mPkLiveBg = rootView.findViewById(R.id.fragment_pk_live_bg);
        mLiveBg = rootView.findViewById(R.id.fragment_live_bg);
        mResultLeft = (ImageView) rootView.findViewById(R.id.fragment_result_left);
        mResultRight = (ImageView) rootView.findViewById(R.id.fragment_result_right);
        mCountDownText = (TextView) rootView.findViewById(R.id.fragment_count_down_time_title);
        mCountDownTime = (Chronometer) rootView.findViewById(R.id.fragment_count_down_time);

        mPkAwardIcon = (SimpleDraweeView) rootView.findViewById(R.id.fragment_award);
        mPkAwardAni = (SimpleDraweeView) rootView.findViewById(R.id.fragement_award_ani);
        mPkAwardLeft = (TextView) rootView.findViewById(R.id.fragment_award_left);
        mPkAwardRight = (TextView) rootView.findViewById(R.id.fragment_award_right);
        mPkAwardIconLeft = (SimpleDraweeView) rootView.findViewById(R.id.fragment_award_left_icon);
        mPkAwardIconRight = (SimpleDraweeView) rootView.findViewById(R.id.fragment_award_right_icon);

        user_sign_in = (SimpleDraweeView) rootView.findViewById(R.id.user_sign_in);

        mPkType = (ImageView) rootView.findViewById(R.id.fragment_pk_status);
        mTvPkType = (TextView) rootView.findViewById(R.id.tv_pk_type);

        dragonBall = (DragonBall2) rootView.findViewById(R.id.dragonBall);
        // The dragon ball only opens a help dialog. It is not part of onClick.
        dragonBall.setOnClickListener(v -> {
            DragonBallHelpDialog dragonBallHelpDialog = new DragonBallHelpDialog(getContext());
            dragonBallHelpDialog.show();
        });

        mPkAwardAni.setOnClickListener(this);
        mUser_1.setOnClickListener(this);
        mUser_2.setOnClickListener(this);
        mUser_3.setOnClickListener(this);
        mPkUser_1.setOnClickListener(this);
        mPkUser_2.setOnClickListener(this);
        mPkUser_3.setOnClickListener(this);

        // Tells the activity which video area was touched, 1 for this room and 2 for the opponent.
        // Returning false leaves the touch unconsumed, so normal handling continues.
        mLiveBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getActivity() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getActivity()).setPkClick(1);
                }
                // false keeps the event flowing to other touch handling.
                return false;
            }
        });
        mPkLiveBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getActivity() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getActivity()).setPkClick(2);
                }
                return false;
            }
        });
        // The live area and the PK animation view get the same top margin and height, so the
        // animation lines up over the video.
        setViewBgHeight(mLiveBg);
        setViewBgHeight(pkAnimationView);
        initSignIn();

        // Starts with an even split until the first scores arrive.
        restBlood();
    }

    /**
     * 设置顶部的高度
     *
     * @param mLiveBg
     */
    private void setViewBgHeight(View mLiveBg) {
        // Assumes the view's parent is a ConstraintLayout. Any other layout params type fails this
        // cast.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mLiveBg.getLayoutParams();
        int status = 0;
        // The status bar height is counted only from API 19 up.
        if (Build.VERSION.SDK_INT >= 19) {
            status = ScreenUtil.getStatusBarHeight(getActivity());
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 on, the status bar height is kept only for notch screens. Otherwise
                // the margin is just 75dp.
                status = OtherUtils.hasNotchScreen(getActivity()) ? status : 0;
            }
            // Example: a 72px status bar on a notch screen at 3px per dp gives 72 + 225 = 297px of
            // top margin.
            layoutParams.topMargin = status + ScreenUtil.dip2px(75);
        } else {
            layoutParams.topMargin = ScreenUtil.dip2px(75);
        }
        // Height is 90% of screen width. On a 1080px-wide screen that is 972px.
        layoutParams.height = (int) (OtherUtils.getScreenWidth(getActivity()) * 0.9f);
        mLiveBg.setLayoutParams(layoutParams);
    }

    private void initWebp() {
    }

    private void showFireWarAnimation() {
    }

    /**
     * 移动pk火焰值
     */
    private void moveFireWar() {
        // Needs a live activity for the size conversions. Otherwise nothing moves.
        if (mSdvFireWar != null && getActivity() != null) {
            // Subtracting half of each view's width centres it on the bar end. With mLastBloodith
            // 750 and 66dp = 198px, the 66dp view gets an x offset of 750 - 99 = 651.
            mSdvFireWar.setTranslationX(mLastBloodith - OtherUtils.dpToPx(66) / 2f);
            mIvPkFireWar.setTranslationX(mLastBloodith - OtherUtils.dpToPx(18) / 2f);
        }
    }

    public void updateCountDownTimeInfo(boolean isPunish) {
    }


    /**
     * Type 0 or a null snapshot hides both type views and clears the label. Type 1 or 2 shows a
     * fixed label. Any other nonzero type shows the views but keeps the label's previous text.
     */
    private void showPkType(PKInfo pkInfo) {
        if (pkInfo != null && pkInfo.getPk_type() != 0) {
            mPkType.setVisibility(View.VISIBLE);
            mTvPkType.setVisibility(View.VISIBLE);
            if (pkInfo.getPk_type() == 1) {
                mTvPkType.setText(R.string.friend_pk);
            } else if (pkInfo.getPk_type() == 2) {
                mTvPkType.setText(R.string.random_pk);
            }
        } else {
            mTvPkType.setVisibility(View.GONE);
            mPkType.setVisibility(View.GONE);
            mTvPkType.setText("");
        }
    }

    /**
     * Shows the final scores, stars and win/lose badges once per result. Each guard ends the call
     * before any view changes.
     */
    public void udPkPunishmentData(PKInfo pkInfo) {
        if (getActivity() == null)
            return;
        if (pkInfo == null) {
            return;
        }
        if (pkInfo.getRoomid() == null) {
            return;
        }

        if (RoomController.getInstance().getRoomManager() == null) {
            return;
        }

        // TextUtils.equals treats two nulls as equal. So when the cache is still null, a snapshot
        // with a null win_uid is skipped as well.
        if (TextUtils.equals(pkInfo.getWin_uid(), getCacheWinUid())) {
            return;
        }

        // Called before the result badges so the reward text and icon for the punishment stage are
        // already in place.
        updatePkAward(pkInfo);
        // 头像和等级需要

        updatePkLevelAndAvatar(pkInfo);

        if (pkInfo.getInfo1() != null) {
            if (pkInfo.getInfo1().getUser() != null) {
                mMyPkStarView.setStarNumber(pkInfo.getInfo1().getUser().getPk_level_star());
            }
        }
        if (pkInfo.getInfo2() != null) {
            if (pkInfo.getInfo2().getUser() != null) {
                mUserPkStarView.setStarNumber(pkInfo.getInfo2().getUser().getPk_level_star());
            }
        }

        if (pkInfo.getInfo1() != null)
            mScore.setText(String.valueOf(pkInfo.getInfo1().getScore()));
        if (pkInfo.getInfo2() != null)
            mPkScore.setText(String.valueOf(pkInfo.getInfo2().getScore()));
        // updatePkLevelAndAvatar has just stored pkInfo as mPKInfo when both users were present,
        // so showPkResultView reads this snapshot's pk_type when it picks stickers.
        showPkResultView(pkInfo.getWin_uid());
        // 保存赢家
        setCacheWinUid(pkInfo.getWin_uid());

    }

    /**
     * PK的直播间数据
     */
    public void updateRoomInfo(PKInfo pkInfo) {
        if (getActivity() == null) {
            return;
        }
        if (pkInfo != null) {

            if (pkInfo.getRoomid() == null) {
                return;
            }

            if (RoomController.getInstance().getRoomManager() == null) {
                return;
            }

            // Only the first snapshot of a PK, while mPKInfo is still null, sets the countdown
            // mode and the PK type label.
            if (mPKInfo == null) {
                updateCountDownTimeInfo(pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH);
                showPkType(pkInfo);
            }

            // Unlike udPkPunishmentData, the code after this point reads info1 and info2 without
            // null checks. Callers must fill both.
            updatePkAward(pkInfo);

            // Avatar loading skips any slot whose tag already holds the same URL, so repeated
            // updates don't reload the images.
            stAvatars(pkInfo.getInfo1().getAvatars());
            mScore.setText(String.valueOf(pkInfo.getInfo1().getScore()));
            mPkScore.setText(String.valueOf(pkInfo.getInfo2().getScore()));
            //设置血条宽度
            int screenWidth = OtherUtils.getScreenWidth(getActivity());
            // The bar width runs from dpToPx(40) to screenWidth minus dpToPx(40), and equal scores
            // give exactly half the screen.
            if (pkInfo.getInfo1().getScore() > pkInfo.getInfo2().getScore()) {
                //设置赢家血条权重值
                double winerWeight = calcuateWinerWeight(pkInfo.getInfo1().getScore(), pkInfo.getInfo2().getScore());
                // Example at 1080px width and 80dp = 240px: scores 300 vs 100 give weight 0.75, so
                // 540 + 840 * 0.25 = 750px. A 300 vs 0 lead gives weight 1, so 540 + 420 = 960px,
                // the upper limit.
                int bloodwidth = screenWidth / 2 + (int) ((screenWidth - OtherUtils.dpToPx(80)) * (winerWeight - 0.5));
                ViewGroup.LayoutParams params = mBlood.getLayoutParams();
                params.width = bloodwidth;
                mBlood.setLayoutParams(params);
                setBloodAnimate(bloodwidth);
            } else if (pkInfo.getInfo1().getScore() < pkInfo.getInfo2().getScore()) {
                //设置输家血条权重值
                double loserWeight = calcuateLoseWeight(pkInfo.getInfo2().getScore(), pkInfo.getInfo1().getScore());
                // Example at 1080px width and 40dp = 120px: scores 100 vs 300 give weight 1/3, so
                // 120 + 420 / 3 = 260px. A score of 0 gives the 120px minimum.
                int bloodwidth = OtherUtils.dpToPx(40) + (int) ((screenWidth / 2 - OtherUtils.dpToPx(40)) * loserWeight);
                ViewGroup.LayoutParams params = mBlood.getLayoutParams();
                params.width = bloodwidth;
                mBlood.setLayoutParams(params);
                setBloodAnimate(bloodwidth);
            } else {
                // A tie, including 0 vs 0, splits the bar in the middle.
                int bloodwidth = (int) (screenWidth * 0.5f);
                ViewGroup.LayoutParams params = mBlood.getLayoutParams();
                params.width = bloodwidth;
                mBlood.setLayoutParams(params);
                setBloodAnimate(bloodwidth);
            }

            stPkAvatars(pkInfo.getInfo2().getAvatars());
            // Stored only after all views are updated, so the null check above sees only the first
            // snapshot.
            mPKInfo = pkInfo;
            // Restarts the countdown from getPk_time() on every update, so the server's remaining
            // time replaces the local count.
            setCountDownTimeStart(pkInfo.getPk_time());
        }
    }

    // 更新pk星星
    public void updatePkStarNumber(PKInfo mPKInfo) {
        // Updates only the star counts. Each side is skipped when its info or user is missing.
        if (getActivity() == null) {
            return;
        }
        if (mPKInfo != null) {

            if (mPKInfo.getRoomid() == null) {
                return;
            }

            if (RoomController.getInstance().getRoomManager() == null) {
                return;
            }

            if (mMyPkStarView == null) {
                return;
            }

            if (mUserPkStarView == null) {
                return;
            }

            if (mPKInfo.getInfo1() != null) {
                if (mPKInfo.getInfo1().getUser() != null) {
                    mMyPkStarView.setStarNumber(mPKInfo.getInfo1().getUser().getPk_level_star());
                }
            }

            if (mPKInfo.getInfo2() != null) {
                if (mPKInfo.getInfo2().getUser() != null) {
                    mUserPkStarView.setStarNumber(mPKInfo.getInfo2().getUser().getPk_level_star());
                }

            }
        }
    }

    /**
     * Share of the total that the leader holds. For 300 and 100 that is 300 / 400 = 0.75. It is
     * called only when higherScore is strictly larger.
     */
    private double calcuateWinerWeight(long higherScore, long lowerScore) {
        return (double) higherScore / (double) (higherScore + lowerScore);
    }

    /**
     * Trailing score as a fraction of the leading one. For 300 and 100 that is 100 / 300 ≈ 0.33.
     * Like the winner case, it is used only when the two scores differ.
     */
    private double calcuateLoseWeight(long higherScore, long lowerScore) {
        return (double) lowerScore / (double) higherScore;
    }

    /**
     * Puts the bar back to half the screen and stores that width as mLastBloodith. Without a live
     * activity it changes nothing.
     */
    private void restBlood() {
        if (getActivity() != null) {
            int width = (int) (OtherUtils.getScreenWidth(getActivity()) * 0.5f);
            if (mBlood != null) {
                ViewGroup.LayoutParams params = mBlood.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    mBlood.setLayoutParams(params);
                }
            }
            mLastBloodith = width;
        }
    }

    /**
     * Records the new width and repositions the fire markers. No animation runs here.
     */
    private void setBloodAnimate(int destWidth) {
        if (mLastBloodith != destWidth) {
            mLastBloodith = destWidth;
        }
        moveFireWar();
    }

    /**
     * Fills this room's three avatar slots from the list. Missing entries get the default round
     * image and an empty tag.
     */
    private void stAvatars(List<PKInfo.InfoBean.UserBean> avatars) {
        if (avatars == null || avatars.isEmpty()) {
            mUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_1.setTag("");
            mUser_2.setTag("");
            mUser_3.setTag("");
            return;
        }
        // 逐个赋值 每个图片添加到tag，如果不相同则重新赋值，如果相同则跳过赋值，减少图片渲染
        if (avatars.size() > 0) {
            // The tag check compares the new URL with the one already loaded into the view. The
            // image is reloaded only when they differ.
            if (!avatars.get(0).getAvatar().equals(mUser_1.getTag())) {
                OtherUtils.glideLoadCircleImage(avatars.get(0).getAvatar(), mUser_1, getActivity());
                mUser_1.setTag(avatars.get(0).getAvatar());
            }
        } else {
            mUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_1.setTag("");
        }
        if (avatars.size() > 1) {
            if (!avatars.get(1).getAvatar().equals(mUser_2.getTag())) {
                OtherUtils.glideLoadCircleImage(avatars.get(1).getAvatar(), mUser_2, getActivity());
                mUser_2.setTag(avatars.get(1).getAvatar());
            }
        } else {
            mUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_2.setTag("");
        }
        if (avatars.size() > 2) {
            if (!avatars.get(2).getAvatar().equals(mUser_3.getTag())) {
                OtherUtils.glideLoadCircleImage(avatars.get(2).getAvatar(), mUser_3, getActivity());
                mUser_3.setTag(avatars.get(2).getAvatar());
            }
        } else {
            mUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_3.setTag("");
        }
    }

    /**
     * Same slot logic as stAvatars, applied to the opponent's three views.
     */
    private void stPkAvatars(List<PKInfo.InfoBean.UserBean> avatars) {
        if (avatars == null || avatars.isEmpty()) {
            mPkUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_1.setTag("");
            mPkUser_2.setTag("");
            mPkUser_3.setTag("");
            return;
        }
        if (avatars.size() > 0) {
            if (!avatars.get(0).getAvatar().equals(mPkUser_1.getTag())) {
                OtherUtils.glideLoadCircleImage(avatars.get(0).getAvatar(), mPkUser_1, getActivity());
                mPkUser_1.setTag(avatars.get(0).getAvatar());
            }
        } else {
            mPkUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_1.setTag("");
        }
        if (avatars.size() > 1) {
            if (!avatars.get(1).getAvatar().equals(mPkUser_2.getTag())) {
                OtherUtils.glideLoadCircleImage(avatars.get(1).getAvatar(), mPkUser_2, getActivity());
                mPkUser_2.setTag(avatars.get(1).getAvatar());
            }
        } else {
            mPkUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_2.setTag("");
        }
        if (avatars.size() > 2) {
            if (!avatars.get(2).getAvatar().equals(mPkUser_3.getTag())) {
                OtherUtils.glideLoadCircleImage(avatars.get(2).getAvatar(), mPkUser_3, getActivity());
                mPkUser_3.setTag(avatars.get(2).getAvatar());
            }
        } else {
            mPkUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_3.setTag("");
        }
    }

    /**
     * Opens the user info popup for this room's main user from the stored snapshot. Any missing
     * piece ends the call silently.
     */
    public void clickImage() {
        if (mPKInfo == null) {
            return;
        }
        if (mPKInfo.getInfo1() == null) {
            return;
        }
        if (mPKInfo.getInfo1().getUser() == null) {
            return;
        }

        if (mBaseRoomHelper == null) {
            return;
        }

        if (mBaseRoomHelper.getLiveRoomPresenter() == null) {
            return;
        }

        PKInfo.InfoBean.UserBean user = mPKInfo.getInfo1().getUser();

        // The three-argument form is used for this room's own user.
        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(user.getUid(), user.getAvatar(), user.getNickname());
    }

    /**
     * Opponent counterpart of clickImage. It reads info2 instead of info1.
     */
    public void clickPkImage() {
        if (mPKInfo == null) {
            return;
        }
        if (mPKInfo.getInfo2() == null) {
            return;
        }
        if (mPKInfo.getInfo2().getUser() == null) {
            return;
        }

        if (mBaseRoomHelper == null) {
            return;
        }

        if (mBaseRoomHelper.getLiveRoomPresenter() == null) {
            return;
        }

        PKInfo.InfoBean.UserBean user = mPKInfo.getInfo2().getUser();

        // The extra true and "pk" arguments mark this popup as opened from the opponent side of a
        // PK.
        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(user.getUid(), user.getAvatar(), user.getNickname(), true, "pk");
    }

    /**
     * Returns the overlay to its pre-PK state. resetBeauty also switches off the PK result
     * sticker.
     */
    private void pkEndWithResetBeauty(boolean resetBeauty) {
        if (mCountDownTime != null)
            mCountDownTime.stop();
        // Clearing mPKInfo makes the next updateRoomInfo treat its snapshot as the first one
        // again.
        mPKInfo = null;
        // With this reset, the next setCountDownTimeStart rebases the Chronometer as well.
        isFirstCountDown = true;
        restBlood();
        mCountDownBase = 0;
        if (mResultLeft != null)
            mResultLeft.setVisibility(View.GONE);
        if (mResultRight != null)
            mResultRight.setVisibility(View.GONE);
        // Emptying the tags forces the next PK's avatars to load again, even when the URLs are the
        // same.
        if (mUser_1 != null)
            mUser_1.setTag("");
        if (mUser_2 != null)
            mUser_2.setTag("");
        if (mUser_3 != null)
            mUser_3.setTag("");
        if (mPkUser_1 != null)
            mPkUser_1.setTag("");
        if (mPkUser_2 != null)
            mPkUser_2.setTag("");
        if (mPkUser_3 != null)
            mPkUser_3.setTag("");
        if (mPkAwardLeft != null)
            mPkAwardLeft.setVisibility(View.GONE);
        if (mPkAwardRight != null)
            mPkAwardRight.setVisibility(View.GONE);
        if (mPkAwardIconLeft != null)
            mPkAwardIconLeft.setVisibility(View.GONE);
        if (mPkAwardIconRight != null)
            mPkAwardIconRight.setVisibility(View.GONE);
        if (mPkAwardIcon != null)
            mPkAwardIcon.setVisibility(View.GONE);
        if (mPkAwardAni != null)
            mPkAwardAni.setVisibility(View.GONE);
        if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null) {
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().hideUserInfoPopWindow();
        }
        if (mCountDownText != null)
            mCountDownText.setText("");
        if (mScore != null)
            mScore.setText("");
        if (mPkScore != null)
            mPkScore.setText("");
        if (mPkType != null)
            mPkType.setVisibility(View.GONE);
        if (mTvPkType != null)
            mTvPkType.setVisibility(View.GONE);
        if (mGiftMvp != null)
            mGiftMvp.setVisibility(View.GONE);
        if (mPkGiftMvp != null)
            mPkGiftMvp.setVisibility(View.GONE);
        if (mSdvFireWar != null)
            mSdvFireWar.setVisibility(View.GONE);
        // An empty cache lets the next PK's result through the duplicate check in
        // udPkPunishmentData.
        setCacheWinUid("");
        // Turns stickers off, then sets the sticker back to VideoEffectHelper.current_effect_path.
        if (resetBeauty) {
            WTBeautyApiManager.setStickerEnable(false);
            VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
        }
    }

    /**
     * Full end of a PK, sticker reset included. onDestroy also calls it.
     */
    public void pkEnd() {
        pkEndWithResetBeauty(true);
    }

    /**
     * Clears the views but leaves the current sticker alone.
     */
    public void pkResetViews() {
        pkEndWithResetBeauty(false);
    }

    // 0 为打平 ,mRoomId 主播为winner
    public void showPkResultView(String win_uid) {
        // The left badge is this room and the right one is the opponent. A draw shows the defeat
        // image on both sides.
        mResultLeft.setVisibility(View.VISIBLE);
        mResultRight.setVisibility(View.VISIBLE);
        // A draw puts the failure sticker on the anchor only when a snapshot is stored and its
        // type is not 3.
        if ("0".equals(win_uid)) {
            //设置打平的滤镜
            if (mPKInfo != null) {
                if (mPKInfo.getPk_type() != 3 && RoomController.getInstance().isAnchor()) {
                    VideoEffectHelper.getInstance().setSticker(FAILURE_EFFECTS_TYPE);
                }
            }
            mResultLeft.setImageResource(R.drawable.shibai);
            mResultRight.setImageResource(R.drawable.shibai);

        } else if (win_uid != null && win_uid.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            //当前直播间为胜利者 设置胜利的滤镜
            if (RoomController.getInstance().isAnchor()) {
                // Only the anchor's video gets the victory sticker. Viewers just see the badges.
                VideoEffectHelper.getInstance().setSticker(VICTORY_EFFECTS_TYPE);
            }
            mResultLeft.setImageResource(R.drawable.shengli);
            mResultRight.setImageResource(R.drawable.shibai);
            // 连胜礼物信息
            mGifFirst.setVisibility(View.GONE);
            mPkGiftMvp.setVisibility(View.GONE);

        } else {
            //失败
            if (mPKInfo != null && mPKInfo.getPk_type() != 3) {
                // A loss in a non-type-3 PK gives the anchor the failure sticker.
                if (RoomController.getInstance().isAnchor()) {
                    VideoEffectHelper.getInstance().setSticker(FAILURE_EFFECTS_TYPE);
                }
            } else {
                // When the type is 3 or no snapshot is stored, the sticker is switched off
                // instead, for anchor and viewers alike.
                WTBeautyApiManager.setStickerEnable(false);
            }

            mResultLeft.setImageResource(R.drawable.shibai);
            mResultRight.setImageResource(R.drawable.shengli);

            mGiftMvp.setVisibility(View.GONE);
            mPkGifFirst.setVisibility(View.GONE);
        }
    }

    /**
     * rewardTime is the number of seconds left, counted from this call. Each tick recomputes the
     * text from elapsed real time, not by counting ticks.
     */
    public void setCountDownTimeStart(final long rewardTime) {
        if (mCountDownTime == null)
            return;
        // The Chronometer base is set only at the start of a countdown. Later calls only move
        // mCountDownBase, and the tick listener uses that to measure elapsed time.
        if (isFirstCountDown) {
            long baseTime = SystemClock.elapsedRealtime();
            mCountDownTime.setBase(baseTime);
            mCountDownBase = baseTime;
        } else {
            // Restarting here means the new rewardTime counts down from now.
            mCountDownBase = SystemClock.elapsedRealtime();
        }
        mCountDownTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole seconds elapsed since the last call, with each timestamp divided by 1000
                // first. Example: base 10,000ms and now 15,200ms give 15 - 10 = 5.
                long ct = (SystemClock.elapsedRealtime() / 1000 - mCountDownBase / 1000);
                long elapseShowTime = rewardTime - ct;
                // Example: rewardTime 125 after 5 seconds leaves 120, so hh = 0, mm = 2, ss = 0
                // and the text is "02:00". Only minutes and seconds are shown.
                int hh = (int) (elapseShowTime / 3600);
                int mm = (int) (elapseShowTime - hh * 3600) / 60;
                int ss = (int) ((elapseShowTime - hh * 3600 - mm * 60));
                // The variable named hour holds the zero-padded minutes, and min holds the
                // zero-padded seconds.
                String hour = mm < 10 ? "0" + mm + "" : mm + "";
                String min = ss < 10 ? "0" + ss : ss + "";
                String textTime = hour + ":" + min;
                mCountDownTime.setText(textTime);

                // Reaching zero or going negative stops the clock at "00:00" and marks the next
                // call as a fresh countdown.
                if (hh == 0 && mm == 0 && ss == 0 || hh < 0 || mm < 0 || ss < 0) {
                    mCountDownTime.setText("00:00");
                    mCountDownTime.stop();
                    isFirstCountDown = true;
                } else {
                    isFirstCountDown = false;
                }
            }
        });
        mCountDownTime.start();
    }

    /**
     * Updates both avatar rows and stores the snapshot only when both sides have info and a user.
     * Otherwise it does nothing.
     */
    public void updatePkLevelAndAvatar(PKInfo mPKInfo) {
        if (mPKInfo != null) {
            if (mPKInfo.getInfo1() != null) {
                if (mPKInfo.getInfo1().getUser() != null) {
                    if (mPKInfo.getInfo2() != null) {
                        if (mPKInfo.getInfo2().getUser() != null) {
                            stAvatars(mPKInfo.getInfo1().getAvatars());

                            stPkAvatars(mPKInfo.getInfo2().getAvatars());

                            // Saved here so that avatar taps and showPkResultView read this
                            // snapshot.
                            this.mPKInfo = mPKInfo;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the popup for the sender in slot pos, where 0 to 2 match mUser_1 to mUser_3. It
     * returns early if the stored list has no such entry.
     */
    private void setAvatarClick(int pos) {
        if (mPKInfo == null) {
            return;
        }
        if (mPKInfo.getInfo1() == null) {
            return;
        }

        if (mPKInfo.getInfo1().getAvatars() == null) {
            return;
        }

        // Guards the get() below for lists shorter than three.
        if (mPKInfo.getInfo1().getAvatars().size() <= pos) {
            return;
        }

        if (mBaseRoomHelper == null) {
            return;
        }

        if (mBaseRoomHelper.getLiveRoomPresenter() == null) {
            return;
        }

        PKInfo.InfoBean.UserBean user = mPKInfo.getInfo1().getAvatars().get(pos);

        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(user.getUid(), user.getAvatar(), user.getNickname());

    }

    /**
     * Opponent version of setAvatarClick. It reads info2's list for the mPkUser_ slots.
     */
    private void setPkAvatarClick(int pos) {
        if (mPKInfo == null) {
            return;
        }
        if (mPKInfo.getInfo2() == null) {
            return;
        }

        if (mPKInfo.getInfo2().getAvatars() == null) {
            return;
        }

        if (mPKInfo.getInfo2().getAvatars().size() <= pos) {
            return;
        }

        if (mBaseRoomHelper == null) {
            return;
        }

        if (mBaseRoomHelper.getLiveRoomPresenter() == null) {
            return;
        }

        PKInfo.InfoBean.UserBean user = mPKInfo.getInfo2().getAvatars().get(pos);

        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(user.getUid(), user.getAvatar(), user.getNickname());
    }

    /**
     * Chains through RoomController with no null checks. initSignIn catches what this throws, and
     * initSign's response handler catches it as well.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Ending the PK on destroy also restores the sticker that was in use before the PK.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pkEnd();
    }

    @Override
    public void onClick(View v) {
        // The slot position passed in matches the _1/_2/_3 suffix of the view id, minus one.
        switch (v.getId()) {
            case R.id.fragment_send_gift_1:
                setAvatarClick(0);
                break;
            case R.id.fragment_send_gift_2:
                setAvatarClick(1);
                break;
            case R.id.fragment_send_gift_3:
                setAvatarClick(2);
                break;
            case R.id.fragment_pk_send_gift_1:
                setPkAvatarClick(0);
                break;
            case R.id.fragment_pk_send_gift_2:
                setPkAvatarClick(1);
                break;
            case R.id.fragment_pk_send_gift_3:
                setPkAvatarClick(2);
                break;

            case R.id.fragement_award_ani:
                clickPkAward();
                break;
        }
    }

    /**
     * 更新pk-award数据
     *
     * @param pkInfo
     */
    public void updatePkAward(PKInfo pkInfo) {
        if (pkInfo == null)
            return;

        // Stage "1" is the PK itself. It shows the bonus icon only when a picture path is present,
        // and shows the fire marker.
        if ("1".equals(pkInfo.getStage())) {// pk阶段
            if (TextUtils.isEmpty(pkInfo.getBonus_pic())) {
                mPkAwardIcon.setVisibility(View.GONE);
            } else {
                mPkAwardIcon.setVisibility(View.VISIBLE);
                mPkAwardIcon.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
            }
            // The fire marker is visible only in stage 1. Stage 2 hides it.
            mSdvFireWar.setVisibility(View.VISIBLE);
        } else if ("2".equals(pkInfo.getStage())) {// 惩罚阶段
            mPkAwardIcon.setVisibility(View.GONE);
            mSdvFireWar.setVisibility(View.GONE);
            // A bonus picture with no text shows the tappable award animation. Tapping it calls
            // clickPkAward.
            if (!TextUtils.isEmpty(pkInfo.getBonus_pic()) && TextUtils.isEmpty(pkInfo.getBonus_text())) {
                // The visibility guard builds the animated controller only once, so later
                // snapshots don't restart the animation.
                if (mPkAwardAni.getVisibility() != View.VISIBLE) {
                    mPkAwardAni.setVisibility(View.VISIBLE);
                    mPkAwardAni.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    // The controller loads from the asset host and starts playing as soon as the
                    // image is ready. Passing the old controller lets Fresco reuse it.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(ApiUtils.getAssetHost() + pkInfo.getBonus_pic()))
                            .setAutoPlayAnimations(true)
                            .setOldController(mPkAwardAni.getController())
                            .build();
                    mPkAwardAni.setController(controller);
                }
            } else if (!TextUtils.isEmpty(pkInfo.getBonus_pic()) && !TextUtils.isEmpty(pkInfo.getBonus_text())) {
                // Picture and text together show a static reward next to the winning side and hide
                // the tappable animation.
                mPkAwardAni.setVisibility(View.GONE);
                String win_uid = pkInfo.getWin_uid();
                // A draw shows no reward on either side.
                if ("0".equals(win_uid)) {// 平局
                    mPkAwardLeft.setVisibility(View.GONE);
                    mPkAwardIconLeft.setVisibility(View.GONE);
                    mPkAwardRight.setVisibility(View.GONE);
                    mPkAwardIconRight.setVisibility(View.GONE);
                } else if (win_uid != null && win_uid.equals(RoomController.getInstance().getRoomManager().getRoomId())) {//主播胜利
                    // This room won, so the reward appears on the left.
                    mPkAwardLeft.setText(pkInfo.getBonus_text());
                    mPkAwardIconLeft.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    mPkAwardLeft.setVisibility(View.VISIBLE);
                    mPkAwardIconLeft.setVisibility(View.VISIBLE);
                    mPkAwardRight.setVisibility(View.GONE);
                    mPkAwardIconRight.setVisibility(View.GONE);
                } else {// 主播失败
                    // Any other win_uid, null included, counts as the opponent winning, so the
                    // reward appears on the right.
                    mPkAwardRight.setText(pkInfo.getBonus_text());
                    mPkAwardIconRight.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    mPkAwardLeft.setVisibility(View.GONE);
                    mPkAwardIconLeft.setVisibility(View.GONE);
                    mPkAwardRight.setVisibility(View.VISIBLE);
                    mPkAwardIconRight.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 开始播放pk动画
     *
     * @param pkInfo
     */
    public void startPkAnimation(boolean max, PKInfo pkInfo) {
        // max is passed straight to playAnimation. Before the views are bound the call does
        // nothing.
        if (pkAnimationView != null) {
            pkAnimationView.setData(pkInfo);
            pkAnimationView.playAnimation(max);
        }
    }

    /**
     * The button appears only when the room state reports "1". Any exception, including one from a
     * missing room manager, is printed and leaves the button as the layout defines it.
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                user_sign_in.setVisibility(View.VISIBLE);
                // Taps within 300ms of each other are ignored so the dialog opens only once.
                user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        PopConfirmView.getInstance()
                                .setLayoutId(R.layout.customview_popconfirmview2)
                                .setTitle(getContext().getString(R.string.sign_in))
                                .setText(getContext().getString(R.string.will_get_diamond_rewards))
                                .setNoText(getContext().getString(R.string.cancel))
                                .setYesText(getContext().getString(R.string.confirm))
                                .setYesClickListener(new NoDoubleClickListener(1000) {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        // The first attempt sends empty captcha fields, so only
                                        // the room id goes in the query.
                                        initSign("", "", "", "", "");
                                    }
                                })
                                .show(getContext());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the check-in request. If the server asks for a captcha, the same method runs again
     * with the captcha results.
     */
    private void initSign(String c_id, String c_ticket, String c_rand, String c_route, String c_key) {
        // The string starts with "&" and ApiUtils.getApiRoomCheckIn adds it to the check-in
        // endpoint.
        String url = "&id=" + getRoomId();
        // Captcha fields are added only on the retry after a captcha, when c_id holds the appid.
        if (!TextUtils.isEmpty(c_id)) {
            url = url + "&c_id=" + c_id + "&c_route=" + c_route + "&c_key=" + c_key + "&c_ticket=" + c_ticket + "&c_rand=" + c_rand;
        }
        // Builds the full request URL from the query fragment.
        url = ApiUtils.getApiRoomCheckIn(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The success branch runs when status is missing, when status is "ok", or when
                    // there is no err_code. Only a non-ok status together with an err_code goes on
                    // to the error checks.
                    if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                        SignSuccessBean successBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        new RoomSignInDialog(getContext(), successBean).show();

                        // Marks check-in as done in the shared room state and hides the button, so
                        // it isn't offered again during this room session.
                        getRoomStateInfo().setRoom_show_check_in("0");
                        user_sign_in.setVisibility(View.GONE);
                    } else if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                        // The captcha route and key come from err_msg_detail and are sent back
                        // unchanged on the retry.
                        JSONObject detail = response.getJSONObject("err_msg_detail");
                        String route = detail.getString("route");
                        String key = detail.getString("key");
                        // A successful captcha calls initSign again with its ticket data. No retry
                        // is sent without one.
                        MySingleton.getInstance().showTCaptchaDialog(getContext(), "", route, key, new CaptchaListener() {
                            @Override
                            public void onSuccess(String appid, String ticket, String randstr) {
                                initSign(appid, ticket, randstr, route, key);
                            }
                        });
                    } else {
                        // Any other error code is shown to the user through the shared error
                        // display.
                        MySingleton.showErrorCode(getContext(), response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // Volley policy: 5-second timeout, no retries, backoff multiplier 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Asks the server for the PK bonus and lists any prizes in a dialog. Network failures are
     * ignored silently.
     */
    private void clickPkAward() {
        String url = ApiUtils.getApiPkGetBonus();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is parsed only when showErrorCode returns false for this response.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User_Vip_Gift json = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        // The dialog opens only for an "ok" status with at least one prize.
                        if ("ok".equalsIgnoreCase(json.getStatus())) {
                            List<PrizeBean> prizeBeans = json.getPrize();
                            if (prizeBeans != null && !prizeBeans.isEmpty()) {
                                ReceiveRewardDialog dialog = new ReceiveRewardDialog(getActivity(), prizeBeans);
                                dialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors give the user no feedback.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Same single-attempt, 5-second policy as the sign-in request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Assumes the room manager exists. A null manager makes this throw.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Exposes the dragon ball view so room code outside this fragment can update it.
     */
    public DragonBall2 getDragonBall() {
        return dragonBall;
    }

    /**
     * Adds nothing to the parent behaviour. Hiding the fragment leaves the PK state as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
