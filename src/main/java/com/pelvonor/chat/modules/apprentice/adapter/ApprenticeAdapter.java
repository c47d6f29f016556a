/*
 * Renders a mixed list of ApprenticeEntity rows in a RecyclerView, where each entity's type field
 * picks the layout and holder. getItemViewType returns that type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder class to a setup method. Each
 * setup method fills the views and attaches click handlers that forward to the optional
 * ApprenticeClickListener. The adapter keeps the caller's list by reference and edits it in place:
 * refresh appends or replaces rows, while refreshInviter and refreshScore patch the rows at
 * indexes 2 and 3, so they rely on the caller putting those rows in that order.
 */
package com.pelvonor.chat.modules.apprentice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.EventReport;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeEntity;
import com.pelvonor.chat.modules.me.TaskActivity2;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.List;

public class ApprenticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are what ApprenticeEntity.type must hold, since getItemViewType returns that
     * field unchanged as the RecyclerView view type.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_MY_INVITATION_CODE = 2;//邀请码
    public static final int TYPE_SCORE = 3;//当前可领取收益、总收益和今日收益
    public static final int TYPE_APPRENTICE_NUMBER = 4;//徒弟人数
    public static final int TYPE_APPRENTICE_APPRENTICE_NUMBER = 5;//徒弟徒弟人数
    public static final int TYPE_EARNINGS_TITLE = 6;
    public static final int TYPE_NO_EARNINGS = 7;
    public static final int TYPE_EARNINGS_ITEM = 8;
    public static final int TYPE_CURRENT_VIP_LEVEL = 9;
    /**
     * A single params instance is shared by every benefit line that setupInfo adds: full width,
     * wrap height and an 8dp top gap between lines.
     */
    private LinearLayout.LayoutParams mBenefitLayoutParams;
    /**
     * This is the list passed to the constructor, not a copy, so refresh's clear and addAll also
     * change the caller's list.
     */
    private List<ApprenticeEntity> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stays null until setApprenticeClickListener is called, and every click handler checks it for
     * null before use.
     */
    private ApprenticeClickListener mListener;

    public ApprenticeAdapter(Context context, List<ApprenticeEntity> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mContext = context;
        mBenefitLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBenefitLayoutParams.topMargin = OtherUtils.dpToPx(8);
    }

    /**
     * The handlers read mListener when a click happens, not when the row is bound, so a listener
     * set after binding still gets events.
     */
    public void setApprenticeClickListener(ApprenticeClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INFO:
                return new ApprenticeTipViewHolder(mInflater
                        .inflate(R.layout.apprentice_item_info, parent, false));
            case TYPE_MY_INVITATION_CODE:
                return new MyInvitationCodeViewHolder(mInflater
                        .inflate(R.layout.apprentice_item_myinvitaioncase, parent, false));
            case TYPE_SCORE:
                return new ScoreViewHolder(mInflater
                        .inflate(R.layout.apprentice_item_score, parent, false));
            // Both apprentice-count types share one holder class and differ only in layout, so
            // onBindViewHolder has to check the entity type again to choose the counter.
            case TYPE_APPRENTICE_NUMBER:
                return new ApprenticeNumberViewHolder(mInflater
                        .inflate(R.layout.apprentice_item, parent, false));
            case TYPE_APPRENTICE_APPRENTICE_NUMBER:
                return new ApprenticeNumberViewHolder(mInflater
                        .inflate(R.layout.apprentice_apprentice_item, parent, false));
            // Title and empty-state holders need no binding: the title text is set in the holder's
            // constructor and the empty row has no views to fill.
            case TYPE_EARNINGS_TITLE:
                return new EarningTitleViewHolder(mInflater
                        .inflate(R.layout.recommend_item_broadcast_title, parent, false));
            case TYPE_NO_EARNINGS:
                return new NoEarningViewHolder(mInflater
                        .inflate(R.layout.apprentice_no_earning, parent, false));
            case TYPE_EARNINGS_ITEM:
                return new EarningsItemViewHolder(mInflater
                        .inflate(R.layout.apprentice_earning_item, parent, false));
            case TYPE_CURRENT_VIP_LEVEL:
                return new ApprenticeVipInfoHolder(mInflater
                        .inflate(R.layout.apprentice_item_vipinfo, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The dispatch tests the holder class, not the view type, so EarningTitleViewHolder and
        // NoEarningViewHolder match no branch and are left as inflated.
        if (holder instanceof ApprenticeTipViewHolder) {
            setupInfo((ApprenticeTipViewHolder) holder, position);
        } else if (holder instanceof MyInvitationCodeViewHolder) {
            setupMyInvitationCodeItem((MyInvitationCodeViewHolder) holder, position);
        } else if (holder instanceof ApprenticeNumberViewHolder) {
            // This recheck is needed because TYPE_APPRENTICE_NUMBER and
            // TYPE_APPRENTICE_APPRENTICE_NUMBER both create an ApprenticeNumberViewHolder.
            if (mData.get(position).type == TYPE_APPRENTICE_NUMBER) {
                setupApprenticeNumbeItem((ApprenticeNumberViewHolder) holder, position);
            } else {
                setupApprenticeApprenticeNumbeItem((ApprenticeNumberViewHolder) holder, position);
            }
        } else if (holder instanceof EarningsItemViewHolder) {//收益明细
            setupEarningItem((EarningsItemViewHolder) holder, position);
        } else if (holder instanceof ScoreViewHolder) {
            setupScoreViewItem((ScoreViewHolder) holder, position);
        } else if (holder instanceof ApprenticeVipInfoHolder) {
            setupLevelInfo((ApprenticeVipInfoHolder) holder, position);
        }
    }

    private void setupLevelInfo(ApprenticeVipInfoHolder holder, int position) {
        ApprenticeEntity apprenticeEntity = mData.get(position);
        User user = apprenticeEntity.getUser();
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        Vip_data vip_data = user.getVip_data();
        // The level is compared as the string "0". Only that level shows the upgrade button; every
        // other level hides it, including a null level.
        if ("0".equals(vip_data.getLevel())) {
            holder.tvUpGrade.setVisibility(View.VISIBLE);
        } else {
            holder.tvUpGrade.setVisibility(View.GONE);
        }
        holder.tvCurrentLevel.setText("当前身份：" + vip_data.getName());
        // A new listener is set on each bind and replaces the one from the row this recycled
        // holder showed before.
        holder.tvUpGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onUpgradeLevel();
            }
        });
    }


    private void setupInfo(ApprenticeTipViewHolder holder, int position) {
        // Each rate-info string becomes one HTML-formatted line in the benefit container. If
        // anything in the block throws, for example a null list at size(), the exception is
        // dropped and the container keeps whatever had been added by then.
        List<String> rateInfos = mData.get(position).getRateInfo();
        try {
            holder.viewDetail.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, TaskActivity2.class);
                intent.putExtra("is_apprentice_task", true);
                mContext.startActivity(intent);
            });
            // A recycled holder still has the lines from its previous bind, so without this clear
            // the lines would pile up on every rebind.
            holder.llBenefitContainer.removeAllViews();
            for (int i = 0; i < rateInfos.size(); i++) {
                // The view is inflated with no parent, so the root layout's XML params are not
                // applied; mBenefitLayoutParams supplies them in addView.
                TextView tv = (TextView) mInflater.inflate(R.layout.apprentice_benefit_tv_layout, null);
                tv.setText(Html.fromHtml(rateInfos.get(i)));
                holder.llBenefitContainer.addView(tv, mBenefitLayoutParams);
            }
        } catch (Exception e) {

        }
    }

    // 收益成绩项
    private void setupScoreViewItem(ScoreViewHolder holder, int position) {
        ApprenticeEntity item = mData.get(position);
        holder.bindData(item);
        // The click passes the entity's InviterData, the same object bindData just displayed, so
        // the listener sees the amounts that are on screen.
        holder.view_get_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onGetScoreClick(item.getInviterData());
                }
            }
        });
    }


    private void setupMyInvitationCodeItem(final MyInvitationCodeViewHolder holder, int position) {
        ApprenticeEntity item = mData.get(position);
        // This handler is attached even when there is no inviter, so the listener can receive a
        // null InviterUser.
        holder.viewCheckedMyInvitateGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCheckedMyInVitateGuide(item.getInviter_user());
                }
            }
        });
        InviterUser inviterUser = item.getInviter_user();
        // A row with no inviter user or an empty code shows a placeholder prompt instead of a
        // code, and the button reads as "view" rather than "copy".
        if (inviterUser == null || TextUtils.isEmpty(item.getInviter_code())) {
            holder.tvCopy.setText("查看");
            holder.tvInvitationCode.setText("请先拜师");
        } else {
            holder.tvCopy.setText("复制");
            holder.tvInvitationCode.setText(item.getInviter_code());
        }
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same condition as at bind time is checked again. When it holds, the label
                // shows the inviter code, so copying the label's text copies that code.
                if (inviterUser != null && !TextUtils.isEmpty(item.getInviter_code())) {
                    ToastUtils.getInstance().showToast(view.getContext().getResources().getString(R.string.copy_success));
                    OtherUtils.copyToClipboard(view.getContext(), holder.tvInvitationCode.getText().toString());
                } else {
                    ToastUtils.getInstance().showToast("请先拜师");
                }
            }
        });

    }

    private void setupApprenticeApprenticeNumbeItem(final ApprenticeNumberViewHolder holder, int position) {
        ApprenticeEntity entity = mData.get(position);
        holder.tvNumber.setText(entity.getInviter_son_num());
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onApprenticeApprenticeNumberClick();
            }
        });
    }

    private void setupApprenticeNumbeItem(final ApprenticeNumberViewHolder holder, int position) {
        ApprenticeEntity entity = mData.get(position);
        holder.tvNumber.setText(entity.getInviter_number());
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onApprenticeNumberClick();
            }
        });
    }

    private void setupEarningItem(EarningsItemViewHolder holder, int position) {
        // Only the last row of the whole list hides its divider. This is why refresh redraws the
        // old last row when it appends more rows.
        if (position == mData.size() - 1) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        holder.bindData(mData.get(position));
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's own type field picks the holder in onCreateViewHolder, so an entity with a
        // value outside the constants gets no holder from it.
        return mData.get(position).type;
    }

    /***
     * 徒弟人数
     * */
    static class ApprenticeNumberViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        TextView tvNumber;

        public ApprenticeNumberViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }

    /***
     * 徒弟
     * */
    static class ApprenticeTipViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llBenefitContainer;
        private View viewDetail;

        public ApprenticeTipViewHolder(View itemView) {
            super(itemView);
            llBenefitContainer = itemView.findViewById(R.id.ll_benefit_container);
            viewDetail = itemView.findViewById(R.id.tv_detail);
        }
    }

    static class MyInvitationCodeViewHolder extends RecyclerView.ViewHolder {
        TextView tvInvitationCode;
        TextView tvCopy;
        View viewCheckedMyInvitateGuide;

        public MyInvitationCodeViewHolder(View itemView) {
            super(itemView);
            viewCheckedMyInvitateGuide = itemView.findViewById(R.id.rl_check_my_invite_guide);
            tvInvitationCode = (TextView) itemView.findViewById(R.id.tv_invitation_code);
            tvCopy = (TextView) itemView.findViewById(R.id.tv_copy);
        }

        public void bindData() {

        }
    }

    static class ScoreViewHolder extends RecyclerView.ViewHolder {
        TextView tv_can_get_score;
        TickerView tv_can_get_score_ticker;
        View view_get_score;
        TextView tv_total_score;
        TextView tv_today_score;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            tv_can_get_score = (TextView) itemView.findViewById(R.id.tv_can_get_score);
            tv_can_get_score_ticker = (TickerView) itemView.findViewById(R.id.tv_can_get_score_ticker);
            // Giving the ticker the digit character list lets it roll each digit column through
            // the numbers when the value changes.
            tv_can_get_score_ticker.setCharacterLists(TickerUtils.provideNumberList());
            view_get_score = itemView.findViewById(R.id.view_get_score);
            tv_total_score = (TextView) itemView.findViewById(R.id.tv_total_score);
            tv_today_score = (TextView) itemView.findViewById(R.id.tv_today_score);
        }

        public void bindData(ApprenticeEntity item) {
            InviterData inviterData = item.getInviterData();
            // Only the claimable amount goes through the animated ticker; the total and today's
            // amounts are plain text.
            setGetScoreText(inviterData.getMoney());
            tv_total_score.setText(inviterData.getSum_money());
            tv_today_score.setText(inviterData.getToday_money());
        }

        private void setGetScoreText(String money) {
            // If the ticker path throws, the row falls back to the plain TextView showing the raw
            // money string, and the exception is passed to EventReport.
            try {
                setGetScoreTextTicker(money);
            } catch (Exception e) {
                tv_can_get_score_ticker.setVisibility(View.GONE);
                tv_can_get_score.setVisibility(View.VISIBLE);
                tv_can_get_score.setText(money);
                EventReport.report(e);
            }
        }

        /**
         * This method sets up the ticker so its digits roll from sensible starting values, then
         * animates to the new amount.
         */
        private void setGetScoreTextTicker(String money) throws Exception {
            tv_can_get_score_ticker.setVisibility(View.VISIBLE);
            tv_can_get_score.setVisibility(View.GONE);
            // Current text counts as zero when it has only '0' and '.' characters. Empty text also
            // counts, because the loop never runs and the flag stays true.
            String currentMoneyStr = tv_can_get_score_ticker.getText();
            boolean isZeroAtBeginning = true;
            for (char c : currentMoneyStr.toCharArray()) {
                if (!"0".equalsIgnoreCase(String.valueOf(c)) && !".".equalsIgnoreCase(String.valueOf(c))) {
                    isZeroAtBeginning = false;
                    break;
                }
            }
            if (isZeroAtBeginning) {
                // From a zero start, a template is set first without animation that keeps '.' and
                // ',' and turns every other character into '0'. For example, "12.50" becomes
                // "00.00", so each column then rolls up from 0.
                StringBuilder keyValueBuilder = new StringBuilder();
                for (char c : money.toCharArray()) {
                    if (".".equalsIgnoreCase(String.valueOf(c)) || ",".equalsIgnoreCase(String.valueOf(c))) {
                        keyValueBuilder.append(String.valueOf(c));
                    } else {//不是点或逗号的话，均设置为0
                        keyValueBuilder.append("0");
                    }
                }
                tv_can_get_score_ticker.setText(keyValueBuilder.toString(), false);
            } else if (currentMoneyStr.length() < money.length()) {
                StringBuilder keyValueBuilder = new StringBuilder();
                for (int i = 0; i < money.length() - currentMoneyStr.length(); i++) {
                    // The padded positions copy commas from the same positions of the new amount,
                    // so grouping separators stay in their columns.
                    if (",".equalsIgnoreCase(String.valueOf(money.charAt(i)))) {
                        keyValueBuilder.append(",");
                    } else {
                        keyValueBuilder.append(0);
                    }
                }
                keyValueBuilder.append(currentMoneyStr);
                tv_can_get_score_ticker.setText(keyValueBuilder.toString(), false);
            }
            // The one-argument setText animates, unlike the calls above that pass false. When the
            // current text is non-zero and not shorter, the ticker animates straight from the
            // value it is showing.
            tv_can_get_score_ticker.setText(money);
        }
    }

    /***
     * 无收益明细
     * */
    static class NoEarningViewHolder extends RecyclerView.ViewHolder {
        public NoEarningViewHolder(View itemView) {
            super(itemView);
        }
    }

    /***
     * 收益明细标题
     * */
    static class EarningTitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleLabel;

        public EarningTitleViewHolder(View itemView) {
            super(itemView);
            tvTitleLabel = (TextView) itemView.findViewById(R.id.tv_title_label);
            // The title is fixed, so it is set once here and onBindViewHolder has no branch for
            // this holder.
            tvTitleLabel.setText("收益明细");
        }
    }

    /***
     * 收益明细项
     * */
    static class EarningsItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvAction;
        TextView tvTime;
        View viewLine;

        public EarningsItemViewHolder(View itemView) {
            super(itemView);
            tvAction = (TextView) itemView.findViewById(R.id.tv_action);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            viewLine = itemView.findViewById(R.id.view_line);
        }

        public void bindData(ApprenticeEntity item) {
            InviterLog inviter_log = item.getInviter_log();
            // The log's type text is parsed as HTML, so its markup is rendered as formatting; the
            // time text is shown as it is.
            tvAction.setText(Html.fromHtml(inviter_log.getType_text()));
            tvTime.setText(inviter_log.getCreated_at_text());
        }
    }

    /**
     * With isInit true, the list is replaced and fully redrawn. Otherwise rows are appended: for
     * example, with 5 rows and 3 new ones, positionStart is 5, row 4 is changed and rows 5 to 7
     * are inserted.
     */
    public void refresh(boolean isInit, List<ApprenticeEntity> data) {
        if (isInit) {
            mData.clear();
        }
        int positionStart = mData.size();
        mData.addAll(data);
        if (isInit) {
            notifyDataSetChanged();
        } else {
            // The old last row, if any, is redrawn too, as it shows its divider once rows follow it.
            if (positionStart > 0) {
                notifyItemChanged(positionStart - 1);
            }
            notifyItemRangeInserted(positionStart, data.size());
        }
    }

    public void refreshInviter(InviterUser topUser) {
        // The index is hard-coded, so this assumes the invitation-code entity sits at position 2
        // of the list.
        mData.get(2).setInviter_user(topUser);
        notifyItemChanged(2);
    }

    public void refreshScore() {
        // The claimable amount at the hard-coded position 3 is set to "0" and rebound. The ticker
        // then animates down to "0", and the next non-zero value starts from the all-zero
        // template.
        mData.get(3).getInviterData().setMoney("0");
        notifyItemChanged(3);
    }

    public interface ApprenticeClickListener {
        /***
         * 获取成绩（领取收益...）
         * */
        void onGetScoreClick(InviterData inviterData);

        /***
         * 查看我的邀师攻略
         * */
        void onCheckedMyInVitateGuide(InviterUser inviterUser);

        /***
         * 徒弟人数跳转
         * */
        void onApprenticeNumberClick();

        /***
         * 徒弟的徒弟跳转
         * */
        void onApprenticeApprenticeNumberClick();

        /**
         * Fired by the upgrade button, which is shown only when the VIP level string is "0".
         */
        void onUpgradeLevel();

    }

    static class ApprenticeVipInfoHolder extends RecyclerView.ViewHolder {
        TextView tvUpGrade;
        TextView tvCurrentLevel;
        SimpleDraweeView sdvAvatar;

        public ApprenticeVipInfoHolder(View itemView) {
            super(itemView);
            // The upgrade view, the level label and the avatar are looked up once here and reused
            // on each bind of this holder.
            tvUpGrade = (TextView) itemView.findViewById(R.id.tv_upgrade);
            tvCurrentLevel = (TextView) itemView.findViewById(R.id.tv_current_vip);
            sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
        }
    }
}
