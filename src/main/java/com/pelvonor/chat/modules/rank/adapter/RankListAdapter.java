/*
 * Feeds a RecyclerView ranking list in which row 0 is a single header showing the first three
 * users and every later row shows one of the remaining users. refresh splits the incoming list: it
 * moves up to three leading users into mHeadData and leaves the rest in mData, while loadMore only
 * appends to mData. Both holders read the shared mShowLevel to pick which level to draw, and both
 * send prize-button clicks to the RankItemClickListener as a rank string. updateAwardStatus takes
 * that kind of rank string back, disables the matching user's button and redraws the affected row.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.listener.RankItemClickListener;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type keys returned by getItemViewType: position 0 is ITEM_TYPE_HEAD, every other
     * position is ITEM_TYPE_LIST.
     */
    private static final int ITEM_TYPE_HEAD = 100;
    private static final int ITEM_TYPE_LIST = 102;


    /**
     * Users shown as ordinary rows; adapter position p (p ≥ 1) shows mData.get(p - 1).
     */
    private List<RankUser> mData;
    /**
     * At most three users, drawn together in the header at position 0; only refresh fills it.
     */
    private List<RankUser> mHeadData;
    private Context mContext;
    private RankItemClickListener mListener;
    private LayoutInflater mInflater;
    /**
     * Which level the rows draw, "wealth_level" or "live_level"; set on every refresh and read at
     * bind time.
     */
    private String mShowLevel;
    /**
     * Loaded once here and applied to the rank number of each list holder, so holders don't each
     * read the asset.
     */
    private Typeface typeface;


    public RankListAdapter(Context context, RankItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        mHeadData = new ArrayList<>();
        mListener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
    }

    /**
     * Replaces all data, and a null list clears both lists. Example: with 5 users, the first three
     * go to the header, 2 stay in mData and getItemCount() is 3; with 2 users, the header holds 2
     * and mData is empty.
     */
    public void refresh(List<RankUser> list, String showLevel) {
        mShowLevel = showLevel;
        mData.clear();
        mHeadData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        // Each remove(0) shifts the next user to the front, so the header keeps the incoming
        // order; the size check stops early when fewer than three users arrived.
        for (int i = 0; i < 3; i++) {
            if (mData.size() > 0) {
                mHeadData.add(mData.remove(0));
            }
        }
        // A full rebind is needed because both the header contents and the row count change.
        notifyDataSetChanged();
    }

    /**
     * Appends rows only; the header is never topped up here, even if refresh gave it fewer than
     * three users. Null or empty input changes nothing.
     */
    public void loadMore(List<RankUser> list) {
        if (list == null || list.size() == 0) return;
        // Taken before the append, it equals mData.size() + 1, which is the adapter position of
        // the first new row. Example: 10 users already in mData occupy positions 1–10, so 4 new
        // users are announced at positions 11–14.
        int len = getItemCount();
        mData.addAll(list);
        notifyItemRangeInserted(len, list.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout; the header holder is rebound with the whole
        // mHeadData list rather than a single user.
        if (viewType == ITEM_TYPE_HEAD) {
            return new HeadItemViewHolder(mInflater.inflate(R.layout.ranking_list_head, parent, false));
        } else if (viewType == ITEM_TYPE_LIST) {
            return new ListItemViewHolder(mInflater.inflate(R.layout.item_ranking_list, parent, false));
        } else {
            return new EmptyItemViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the position; the header receives the
        // whole head list on each bind.
        if (holder instanceof HeadItemViewHolder) {
            HeadItemViewHolder holder2 = (HeadItemViewHolder) holder;
            holder2.setData(mHeadData);
        } else if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder holder2 = (ListItemViewHolder) holder;
            // Position 0 is the header, so list rows are offset by one; the bounds check skips
            // binding if the position runs past mData.
            if ((position - 1) < mData.size()) {
                holder2.setData(mData.get(position - 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header row is always counted, so an empty ranking still shows one item with all
        // three slots blanked.
        return (mData.size() + 1);
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ITEM_TYPE_HEAD;
        return ITEM_TYPE_LIST;
    }


    /**
     * Disables the prize button of the user at a 1-based rank and redraws that user's row. Ranks
     * 1–3 live in mHeadData, and later ranks live in mData starting at rank 4. Example: rank "2"
     * gives head index 1 and redraws position 0; rank "6" gives mData index 2 and redraws position
     * 3. parseInt throws NumberFormatException on a non-numeric string, and the bounds checks
     * ignore ranks of 0 or below and ranks past the lists. The mapping assumes mData holds
     * consecutive ranks after the three head users.
     */
    public void updateAwardStatus(String rank) {
        int count = Integer.parseInt(rank);
        if (count < 4) {
            count--;//由名次得到索引
            if (count >= 0 && count < mHeadData.size()) {
                RankUser rankUser1 = mHeadData.get(count);
                // With "0", the holders' setData leaves the button disabled, because it is enabled
                // only when button_click equals "1".
                rankUser1.setButton_click("0");
                // The three head users share one row, so any of them means redrawing position 0.
                notifyItemChanged(0);
            }
        } else {
            count = count - 3;//由名次得到索引
            count = count - 1;
            if (count >= 0 && count < mData.size()) {
                RankUser rankUser2 = mData.get(count);
                rankUser2.setButton_click("0");
                notifyItemChanged(count + 1);//通知的是Holder索引 需要加头部
            }

        }

    }

    /**
     * Holder for a bare empty View, created for any view type other than the two keys.
     */
    private class EmptyItemViewHolder extends RecyclerView.ViewHolder {
        EmptyItemViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Binds the three top slots inside the single header row; each slot has its own avatar,
     * animated overlay, nickname, level, VIP badge, text and prize button.
     */
    private class HeadItemViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView civ_avatar_top1;
        private SimpleDraweeView civ_avatar_top_anima1;
        private TextView tv_nickname_top1;
        private LevelView iv_level_top1;
        private TextView tv_text_top1;
        private TextView btn_receive_vip1;


        /**
         * Users currently bound to slots 1–3, or null when a slot is empty; the click listener
         * reads them, so it acts on what is on screen.
         */
        private RankUser user1, user2, user3;
        private SimpleDraweeView civ_avatar_top2;
        private SimpleDraweeView civ_avatar_top_anima2;
        private TextView tv_nickname_top2;
        private LevelView iv_level_top2;
        private TextView tv_text_top2;
        private TextView btn_receive_vip2;


        private SimpleDraweeView civ_avatar_top3;
        private SimpleDraweeView civ_avatar_top_anima3;
        private TextView tv_nickname_top3;
        private LevelView iv_level_top3;
        private TextView tv_text_top3;
        private TextView btn_receive_vip3;
        private ImageView iv_rank_top1_vip_grade;
        private ImageView iv_rank_top2_vip_grade;
        private ImageView iv_rank_top3_vip_grade;


        /**
         * One listener serves all six clickable views and branches on the view id; it is built
         * with 1000, while the list holder's listener is built with 2000.
         */
        NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.civ_avatar_top1:
                        if (user1 != null) {
                            intent = new Intent(mContext, HomepageActivity.class);
                            // Integer.valueOf throws NumberFormatException if the uid string is
                            // not numeric; the extra is stored as an Integer under "uid".
                            intent.putExtra("uid", Integer.valueOf(user1.getUid()));
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.btn_receive_vip1:
                        // Slots pass their number as the rank string, "1" to "3", which are the
                        // same values updateAwardStatus maps back to head indices 0–2.
                        getPrize("1");
                        break;
                    case R.id.civ_avatar_top2:
                        if (user2 != null) {
                            intent = new Intent(mContext, HomepageActivity.class);
                            intent.putExtra("uid", Integer.valueOf(user2.getUid()));
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.btn_receive_vip2:
                        getPrize("2");
                        break;
                    case R.id.civ_avatar_top3:
                        if (user3 != null) {
                            intent = new Intent(mContext, HomepageActivity.class);
                            intent.putExtra("uid", Integer.valueOf(user3.getUid()));
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.btn_receive_vip3:
                        getPrize("3");
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Views are looked up and listeners attached once here; setData only changes content, so a
         * recycled header keeps working listeners.
         */
        HeadItemViewHolder(View itemView) {
            super(itemView);
            civ_avatar_top1 = itemView.findViewById(R.id.civ_avatar_top1);
            civ_avatar_top_anima1 = itemView.findViewById(R.id.civ_avatar_top_anima1);
            tv_nickname_top1 = itemView.findViewById(R.id.tv_nickname_top1);
            iv_level_top1 = itemView.findViewById(R.id.iv_level_top1);
            iv_rank_top1_vip_grade = itemView.findViewById(R.id.iv_rank_top1_vip_grade);
            tv_text_top1 = itemView.findViewById(R.id.tv_text_top1);
            btn_receive_vip1 = itemView.findViewById(R.id.btn_receive_vip1);
            civ_avatar_top1.setOnClickListener(noDoubleClickListener);
            btn_receive_vip1.setOnClickListener(noDoubleClickListener);


            civ_avatar_top2 = itemView.findViewById(R.id.civ_avatar_top2);
            civ_avatar_top_anima2 = itemView.findViewById(R.id.civ_avatar_top_anima2);
            tv_nickname_top2 = itemView.findViewById(R.id.tv_nickname_top2);
            iv_level_top2 = itemView.findViewById(R.id.iv_level_top2);
            iv_rank_top2_vip_grade = itemView.findViewById(R.id.iv_rank_top2_vip_grade);
            tv_text_top2 = itemView.findViewById(R.id.tv_text_top2);
            btn_receive_vip2 = itemView.findViewById(R.id.btn_receive_vip2);
            civ_avatar_top2.setOnClickListener(noDoubleClickListener);
            btn_receive_vip2.setOnClickListener(noDoubleClickListener);


            civ_avatar_top3 = itemView.findViewById(R.id.civ_avatar_top3);
            civ_avatar_top_anima3 = itemView.findViewById(R.id.civ_avatar_top_anima3);
            tv_nickname_top3 = itemView.findViewById(R.id.tv_nickname_top3);
            iv_level_top3 = itemView.findViewById(R.id.iv_level_top3);
            iv_rank_top3_vip_grade = itemView.findViewById(R.id.iv_rank_top3_vip_grade);
            tv_text_top3 = itemView.findViewById(R.id.tv_text_top3);
            btn_receive_vip3 = itemView.findViewById(R.id.btn_receive_vip3);
            civ_avatar_top3.setOnClickListener(noDoubleClickListener);
            btn_receive_vip3.setOnClickListener(noDoubleClickListener);

        }

        /**
         * Each slot is filled when headList has a non-null entry at that index; otherwise the slot
         * is blanked, so a recycled header shows no stale user.
         */
        private void setData(List<RankUser> headList) {


            // The assignment inside the condition updates user1 as part of the test, and a failing
            // test falls to the else branch, which sets it to null.
            if (headList.size() > 0 && (user1 = headList.get(0)) != null) {
                civ_avatar_top1.setImageURI(OtherUtils.getFileUrl(user1.getAvatar()));
                setAvatorAnimation(civ_avatar_top_anima1);
                tv_nickname_top1.setText(user1.getNickname());
                String vipLevel = user1.getVip_level();
                // The badge is hidden only when vip_level equals "0"; any other value is passed to
                // ImageRes.getVipLevel.
                if (!TextUtils.equals("0", vipLevel)) {
                    iv_rank_top1_vip_grade.setImageResource(ImageRes.getVipLevel(vipLevel));
                    iv_rank_top1_vip_grade.setVisibility(View.VISIBLE);
                } else {
                    iv_rank_top1_vip_grade.setVisibility(View.GONE);
                }
                iv_level_top1.setVisibility(View.VISIBLE);
                // Both levels are parsed even though only one is drawn, so a non-numeric value in
                // either throws NumberFormatException.
                int liver = Integer.valueOf(user1.getLive_level());
                int wealth = Integer.valueOf(user1.getWealth_level());
                boolean isWealth = TextUtils.equals("wealth_level", mShowLevel);
                boolean isLivel = TextUtils.equals("live_level", mShowLevel);
                // The level view was made visible above and is only updated when mShowLevel
                // matches one of the two keys.
                if (isWealth) {
                    iv_level_top1.setWealthLevel(wealth);
                } else if (isLivel) {
                    iv_level_top1.setLiveLevel(liver);
                }
                tv_text_top1.setVisibility(View.VISIBLE);
                tv_text_top1.setText(user1.getText());
                if (!TextUtils.isEmpty(user1.getButton_text())) {
                    btn_receive_vip1.setVisibility(View.VISIBLE);
                    btn_receive_vip1.setText(user1.getButton_text());
                } else {
                    btn_receive_vip1.setVisibility(View.GONE);
                }
                // Enabled only when button_click is exactly "1"; updateAwardStatus writes "0" to
                // turn it off.
                btn_receive_vip1.setEnabled(TextUtils.equals("1", user1.getButton_click()));

            } else {
                user1 = null;
                //头像
                civ_avatar_top1.setActualImageResource(R.drawable.avatar_default);
                //昵称
                tv_nickname_top1.setText("");
                //文案
                tv_text_top1.setVisibility(View.GONE);
                iv_level_top1.setVisibility(View.GONE);
                //奖励
                btn_receive_vip1.setVisibility(View.GONE);
                iv_rank_top1_vip_grade.setVisibility(View.GONE);
                // The overlay animation is still attached for an empty slot.
                setAvatorAnimation(civ_avatar_top_anima1);
            }


            // Same steps as slot 1, reading index 1.
            if (headList.size() > 1 && (user2 = headList.get(1)) != null) {
                civ_avatar_top2.setImageURI(OtherUtils.getFileUrl(user2.getAvatar()));
                setAvatorAnimation(civ_avatar_top_anima2);
                tv_nickname_top2.setText(user2.getNickname());
                String vipLevel = user2.getVip_level();
                if (!TextUtils.equals("0", vipLevel)) {
                    iv_rank_top2_vip_grade.setImageResource(ImageRes.getVipLevel(vipLevel));
                    iv_rank_top2_vip_grade.setVisibility(View.VISIBLE);
                } else {
                    iv_rank_top2_vip_grade.setVisibility(View.GONE);
                }
                iv_level_top2.setVisibility(View.VISIBLE);
                int liver = Integer.valueOf(user2.getLive_level());
                int wealth = Integer.valueOf(user2.getWealth_level());
                boolean isWealth = TextUtils.equals("wealth_level", mShowLevel);
                boolean isLivel = TextUtils.equals("live_level", mShowLevel);
                if (isWealth) {
                    iv_level_top2.setWealthLevel(wealth);
                } else if (isLivel) {
                    iv_level_top2.setLiveLevel(liver);
                }
                tv_text_top2.setVisibility(View.VISIBLE);
                tv_text_top2.setText(user2.getText());
                if (!TextUtils.isEmpty(user2.getButton_text())) {
                    btn_receive_vip2.setVisibility(View.VISIBLE);
                    btn_receive_vip2.setText(user2.getButton_text());
                } else {
                    btn_receive_vip2.setVisibility(View.GONE);
                }
                btn_receive_vip2.setEnabled(TextUtils.equals("1", user2.getButton_click()));

            } else {
                user2 = null;
                civ_avatar_top2.setActualImageResource(R.drawable.avatar_default);
                //昵称
                tv_nickname_top2.setText("");
                //文案
                tv_text_top2.setVisibility(View.GONE);
                iv_level_top2.setVisibility(View.GONE);

                //奖励
                btn_receive_vip2.setVisibility(View.GONE);
                iv_rank_top2_vip_grade.setVisibility(View.GONE);
                setAvatorAnimation(civ_avatar_top_anima2);
            }

            // Slot 3 reads index 2, so it stays blank when fewer than three head users were
            // loaded.
            if (headList.size() > 2 && (user3 = headList.get(2)) != null) {

                civ_avatar_top3.setImageURI(OtherUtils.getFileUrl(user3.getAvatar()));
                setAvatorAnimation(civ_avatar_top_anima3);
                tv_nickname_top3.setText(user3.getNickname());
                String vipLevel = user3.getVip_level();
                if (!TextUtils.equals("0", vipLevel)) {
                    iv_rank_top3_vip_grade.setImageResource(ImageRes.getVipLevel(vipLevel));
                    iv_rank_top3_vip_grade.setVisibility(View.VISIBLE);
                } else {
                    iv_rank_top3_vip_grade.setVisibility(View.GONE);
                }
                iv_level_top3.setVisibility(View.VISIBLE);
                int liver = Integer.valueOf(user3.getLive_level());
                int wealth = Integer.valueOf(user3.getWealth_level());
                boolean isWealth = TextUtils.equals("wealth_level", mShowLevel);
                boolean isLivel = TextUtils.equals("live_level", mShowLevel);
                if (isWealth) {
                    iv_level_top3.setWealthLevel(wealth);
                } else if (isLivel) {
                    iv_level_top3.setLiveLevel(liver);
                }
                tv_text_top3.setVisibility(View.VISIBLE);
                tv_text_top3.setText(user3.getText());
                if (!TextUtils.isEmpty(user3.getButton_text())) {
                    btn_receive_vip3.setVisibility(View.VISIBLE);
                    btn_receive_vip3.setText(user3.getButton_text());
                } else {
                    btn_receive_vip3.setVisibility(View.GONE);
                }
                btn_receive_vip3.setEnabled(TextUtils.equals("1", user3.getButton_click()));

            } else {
                user3 = null;
                //头像
                civ_avatar_top3.setActualImageResource(R.drawable.avatar_default);

                //昵称
                tv_nickname_top3.setText("");

                //文案
                tv_text_top3.setVisibility(View.GONE);
                iv_level_top3.setVisibility(View.GONE);
                //奖励
                btn_receive_vip3.setVisibility(View.GONE);
                iv_rank_top3_vip_grade.setVisibility(View.GONE);
                setAvatorAnimation(civ_avatar_top_anima3);
            }


        }

        /**
         * Attaches an auto-playing Fresco controller for the rank_animation drawable the first
         * time a view is seen. Later calls leave the existing controller alone, so rebinding
         * neither rebuilds nor restarts it.
         */
        private void setAvatorAnimation(SimpleDraweeView target) {
            if (target.getController() == null) {
                // A res: URI with the drawable's resource id as its path lets Fresco load the
                // local resource through its usual image pipeline.
                Uri uri = new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.rank_animation))//规定资源路径
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .setOldController(target.getController())
                        .build();
                target.setController(controller);
            }


        }

        /**
         * Forwards the slot's rank string to the screen's listener; the adapter itself changes
         * nothing until updateAwardStatus is called.
         */
        public void getPrize(String rank) {
            mListener.onGetAwardClick(rank);
        }

    }

    /**
     * Holder for one ranked user below the top three.
     */
    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_rank;
        private TextView btn_receive_vip;
        private SimpleDraweeView mIv_icon;
        private ConstraintLayout mll;
        private TextView mTv_nickname;
        private TextView mTv_text;
        private ImageView iv_vip_grade;
        private LevelView mIv_lever;

        /**
         * Both the row and the button read the bound user from the button's tag, and setData sets
         * that tag on every bind, so a recycled holder always acts on its current user.
         */
        NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_receive_vip:
                        RankUser user = (RankUser) btn_receive_vip.getTag();
                        // Unlike the header, this takes the rank from the user record itself.
                        getPrize(user.getRank());
                        break;
                    case R.id.ll_item_rankinglist:
                        Intent intent;
                        user = (RankUser) btn_receive_vip.getTag();
                        // The intent is built against the Activity that OtherUtils.scanForActivity
                        // finds from mContext, while startActivity is still called on mContext.
                        intent = new Intent(OtherUtils.scanForActivity(mContext), HomepageActivity.class);
                        intent.putExtra("uid", Integer.valueOf(user.getUid()));
                        mContext.startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        };

        public ListItemViewHolder(View itemView) {
            super(itemView);
            mTv_rank = itemView.findViewById(R.id.tv_item_rankinglist_rank);
            // Uses the typeface the adapter loaded once in its constructor.
            mTv_rank.setTypeface(typeface);
            mTv_nickname = itemView.findViewById(R.id.tv_item_rankinglist_nickname);
            mIv_icon = itemView.findViewById(R.id.iv_item_rankinglist_icon);
            mIv_lever = itemView.findViewById(R.id.iv_item_rankinglist_lever);
            mll = itemView.findViewById(R.id.ll_item_rankinglist);
            mTv_text = itemView.findViewById(R.id.tv_text);
            iv_vip_grade = itemView.findViewById(R.id.iv_rank_vip_grade);
            btn_receive_vip = itemView.findViewById(R.id.btn_receive_vip);
            mll.setOnClickListener(noDoubleClickListener);
            btn_receive_vip.setOnClickListener(noDoubleClickListener);
        }

        private void setData(RankUser rankUser) {
            // The rank text comes straight from the record, not from the row position.
            mTv_rank.setText(rankUser.getRank());
            mIv_icon.setImageURI(OtherUtils.getFileUrl(rankUser.getAvatar()));
            mTv_nickname.setText(rankUser.getNickname());
            String vipLevel = rankUser.getVip_level();
            if (!TextUtils.equals("0", vipLevel)) {
                iv_vip_grade.setImageResource(ImageRes.getVipLevel(vipLevel));
                iv_vip_grade.setVisibility(View.VISIBLE);
            } else {
                iv_vip_grade.setVisibility(View.GONE);
            }
            int liver = Integer.valueOf(rankUser.getLive_level());
            int wealth = Integer.valueOf(rankUser.getWealth_level());
            boolean isWealth = TextUtils.equals("wealth_level", mShowLevel);
            boolean isLivel = TextUtils.equals("live_level", mShowLevel);
            // Unlike the header, this hides the level view when mShowLevel matches neither key.
            if (isWealth) {
                mIv_lever.setWealthLevel(wealth);
                mIv_lever.setVisibility(View.VISIBLE);
            } else if (isLivel) {
                mIv_lever.setLiveLevel(liver);
                mIv_lever.setVisibility(View.VISIBLE);
            } else {
                mIv_lever.setVisibility(View.GONE);
            }
            mTv_text.setText(rankUser.getText());
            if (!TextUtils.isEmpty(rankUser.getButton_text())) {
                btn_receive_vip.setText(rankUser.getButton_text());
                btn_receive_vip.setVisibility(View.VISIBLE);
            } else {
                btn_receive_vip.setVisibility(View.GONE);
            }
            // Enabled only when button_click is "1"; updateAwardStatus sets "0" and redraws this
            // row.
            btn_receive_vip.setEnabled(TextUtils.equals("1", rankUser.getButton_click()));
            // The tag must be set on every bind, because the click listener reads the user from
            // it.
            btn_receive_vip.setTag(rankUser);
            btn_receive_vip.setClickable(true);

        }


        /**
         * Passes the user's own rank string, which updateAwardStatus later parses to find this
         * row.
         */
        private void getPrize(String rank) {
            mListener.onGetAwardClick(rank);
        }


    }

}
