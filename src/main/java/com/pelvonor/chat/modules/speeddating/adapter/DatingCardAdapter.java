/*
 * Shows speed-dating cards in which only the card at position 0 gets a profile, a live video
 * stream and a countdown, while the other positions only hide their loading layouts. Playback goes
 * through the SpeedDatingPullHelper passed in. Each bind of position 0 stops the helper, attaches
 * a new PLVideoTextureView and starts the stream. The countdown runs on a progress bar owned by
 * the host screen and passed in through setDisplayView. setDisplayView must be called before
 * clear() or before a card with a play URL is bound, because both paths use that bar without a
 * null check. A CountDownCallBack is told when the countdown reaches zero.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class DatingCardAdapter extends RecyclerView.Adapter {

    public static final String TAG = "DatingCardAdapter";

    /**
     * The constructor replaces this empty list with the caller's list reference, so addAll and
     * clear change the caller's list too.
     */
    private List<JoinDating> list = new ArrayList<>();
    private Context mContext;
    private TextView tv_name, tv_id, tv_fav;
    private SimpleDraweeView sd_avator;
    private CircleTextProgressbar tv_count_down;
    /**
     * Countdown length in seconds. It is read from preferences here and read again each time a
     * playable card is bound.
     */
    private int count_down = PreferenceManager.getInstance().getDatingNextTime();
    private CountDownCallBack mCountDownCallBack;
    /**
     * Holds the video view attached most recently; a new one is made on every bind of a playable
     * first card.
     */
    private PLVideoTextureView mPl_video;
    private LinearLayout ll_change_accept;
    private SpeedDatingPullHelper speedDatingPullHelper;

    /**
     * Of these views, the adapter itself only uses tv_count_down and ll_change_accept. It shows
     * them once playback starts and drives the countdown on tv_count_down.
     */
    public void setDisplayView(TextView tv_name, TextView tv_id, TextView tv_fav, SimpleDraweeView sd_avator, CircleTextProgressbar tv_count_down, LinearLayout ll_change_accept) {
        this.tv_name = tv_name;
        this.tv_id = tv_id;
        this.tv_fav = tv_fav;
        this.sd_avator = sd_avator;
        this.tv_count_down = tv_count_down;
        this.ll_change_accept = ll_change_accept;
    }

    public DatingCardAdapter(Context context, List<JoinDating> list, SpeedDatingPullHelper speedDatingPullHelper) {
        this.list = list;
        this.mContext = context;
        this.speedDatingPullHelper = speedDatingPullHelper;
    }

    /**
     * Notifies only the appended range that starts at the old size: with 3 cards and 2 new ones,
     * this calls notifyItemRangeInserted(3, 2). If nothing was added, no notification is sent.
     */
    public void addAll(List<JoinDating> list) {
        int startPosition = this.list.size();
        if (this.list.addAll(list)) {
            this.notifyItemRangeInserted(startPosition, list.size());
        }
    }

    /**
     * Stops and resets the countdown before emptying the list, so a running timer cannot fire the
     * callback for a card that is gone.
     */
    public void clear() {
        countDownEnd();
        list.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dating_card, parent, false);
        return new DatingCardAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Only the first card is filled in and played; the list works as a queue whose head is the
        // live card.
        if (position == 0) {
            JoinDating datingRoom = list.get(position);
            myViewHolder.sd_avator.setImageURI(OtherUtils.getFileUrl(datingRoom.getAvatar()));
            myViewHolder.tv_name.setText(datingRoom.getNickname());
            myViewHolder.tv_locate_age.setText(datingRoom.getCity() + " " + datingRoom.getAge() + "岁");
            myViewHolder.tv_sign.setText(datingRoom.getSign());
            myViewHolder.tv_sign.setVisibility(datingRoom.getSign() != null && !datingRoom.getSign().isEmpty() ? View.VISIBLE : View.GONE);
            // Removes the previous video view and stops the helper first, so the helper never
            // drives two views or two streams from repeated binds.
            myViewHolder.fl_video_layout.removeAllViews();
            speedDatingPullHelper.stopPlay();
            // With a null or empty URL there is no video and no countdown; only the speeding
            // loading layout is hidden.
            if (datingRoom.getDating_play_url() != null && !datingRoom.getDating_play_url().isEmpty()) {
                initCountDown();
                // State code 0 marks the start of playback. It shows the countdown and the accept
                // controls, hides both loading overlays and stops their animations. Other codes
                // are ignored here.
                speedDatingPullHelper.setOnPlayCallback(new SpeedDatingPullHelper.OnPlayCallback() {
                    @Override
                    public void onPlay(int stateCode) {
                        if (stateCode == 0) {
                            if (tv_count_down != null) {
                                tv_count_down.setVisibility(View.VISIBLE);
                            }
                            if (ll_change_accept != null) {
                                ll_change_accept.setVisibility(View.VISIBLE);
                            }
                            myViewHolder.ll_speeding_loading.setVisibility(View.GONE);
                            myViewHolder.loadingDrawable.stop();
                            myViewHolder.loadingDotDrawable.stop();
                            myViewHolder.ll_loading.setVisibility(View.GONE);
                        }
                    }
                });
                mPl_video = new PLVideoTextureView(mContext);
                mPl_video.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                myViewHolder.fl_video_layout.addView(mPl_video);
                // The view, URL and mic are all handed to the helper before playVideo, which
                // starts the stream.
                speedDatingPullHelper.setPLVideoTextureView(mPl_video);
                speedDatingPullHelper.setPlayUrl(datingRoom.getDating_play_url());
                speedDatingPullHelper.setMic(datingRoom.getMic());
                speedDatingPullHelper.playVideo();
            } else {
                noListData(myViewHolder);
            }
        } else {
            // Positions other than 0 only hide the speeding loading layout. Position 1 leaves
            // ll_loading and its animations as they are, while later positions stop them and hide
            // ll_loading.
            noListData(myViewHolder);
            if (position != 1) {
                myViewHolder.loadingDrawable.stop();
                myViewHolder.loadingDotDrawable.stop();
                myViewHolder.ll_loading.setVisibility(View.GONE);
            }
        }
    }

    private void noListData(DatingCardAdapter.MyViewHolder myViewHolder) {
        myViewHolder.ll_speeding_loading.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * The two loading drawables are cast from the ImageViews' drawables. The layout must therefore
     * give iv_loading and iv_loading_dot AnimationDrawables, or the constructor throws
     * ClassCastException.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_video_layout;
        public SimpleDraweeView sd_avator;
        public TextView tv_locate_age;
        public TextView tv_sign;
        public TextView tv_name;
        public LinearLayout ll_loading;
        public LinearLayout ll_speeding_loading;
        public AnimationDrawable loadingDrawable;
        public AnimationDrawable loadingDotDrawable;
        public TextView tv_loading;
        public ImageView iv_loading;
        public ImageView iv_loading_dot;
        public ViewLive viewLive;

        MyViewHolder(View itemView) {
            super(itemView);
            fl_video_layout = itemView.findViewById(R.id.fl_video_layout);
            sd_avator = itemView.findViewById(R.id.sd_avator);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_locate_age = itemView.findViewById(R.id.tv_locate_age);
            tv_sign = itemView.findViewById(R.id.tv_sign);
            ll_speeding_loading = itemView.findViewById(R.id.ll_speeding_loading);
            ll_loading = itemView.findViewById(R.id.ll_loading);
            iv_loading = itemView.findViewById(R.id.iv_loading);
            iv_loading_dot = itemView.findViewById(R.id.iv_loading_dot);
            loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
            loadingDotDrawable = (AnimationDrawable) iv_loading_dot.getDrawable();
        }
    }

    /**
     * Stops both loading animations when a card leaves the window.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.loadingDrawable.stop();
        viewHolder.loadingDotDrawable.stop();
    }

    /**
     * Reads the length from preferences again, shows it as text, then starts the ring.
     */
    private void initCountDown() {
        count_down = PreferenceManager.getInstance().getDatingNextTime();
        tv_count_down.setText(String.valueOf(count_down));
        countDownUpdate();
    }

    private void countDownUpdate() {
        // Converts seconds to milliseconds for the bar: 15 seconds becomes 15000.
        tv_count_down.setTimeMillis(count_down * 1000);
        tv_count_down.start();
        // Listener id 0. When progress reaches 0, the callback fires and the bar is stopped. If no
        // callback is set, the bar is not stopped here.
        tv_count_down.setCountdownProgressListener(0, new CircleTextProgressbar.OnCountdownProgressListener() {
            @Override
            public void onProgress(int what, int progress) {
                if (progress == 0) {
                    if (mCountDownCallBack != null) {
                        mCountDownCallBack.onCountDownEnd();
                        tv_count_down.stop();
                    }
                }
            }
        });
    }

    public interface CountDownCallBack {
        void onCountDownEnd();
    }

    public void setCountDownCallBack(CountDownCallBack m) {
        mCountDownCallBack = m;
    }

    /**
     * Stops the bar and returns its progress to the start.
     */
    private void countDownEnd() {
        tv_count_down.stop();
        tv_count_down.resetProgress();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<JoinDating> getList() {
        return list;
    }
}
