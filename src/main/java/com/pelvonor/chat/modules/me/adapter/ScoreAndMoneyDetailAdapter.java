/*
 * Lists coin or money log entries, each row showing a reason text, the creation time, a signed
 * amount and a balance; type decides whether the coins or the money fields are used. Entries are
 * appended page by page through addAll and removed with clear. Each bound reason text is built by
 * filling "[##]" placeholders with the entry's custom titles. The first parenthesized part then
 * becomes a tappable span carrying the first custom's id, colored by the sign of the amount.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.avchat.Clickable;

import java.util.ArrayList;
import java.util.List;

public class ScoreAndMoneyDetailAdapter extends RecyclerView.Adapter<ScoreAndMoneyDetailAdapter.ScoreAndMoneyHolder> {

    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Holds only the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    private View mInflate;
    /**
     * Set once in the constructor. 1 reads coins and has_coins, 2 reads money and has_money, and
     * any other value makes setMoney leave the amount and balance untouched and setColor add no
     * color span.
     */
    private int type = 1;//1 按 coins 显示，2 按 money 显示

    public ScoreAndMoneyDetailAdapter(Context context, int type){
        this.context = context;
        this.type = type;
    }

    /**
     * Notifies an inserted range only when the list grew, starting at the old size; e.g. 20
     * existing entries plus 10 new ones inserts positions 20 through 29.
     */
    public void addAll(List<Coin_log_list.CoinLogBean> list) {
        int positionStart = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(positionStart, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }



    @Override
    public ScoreAndMoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the width and height attributes on the layout's root are
        // not applied.
        mInflate = View.inflate(context, R.layout.item_score_and_money_detail, null);
        return new ScoreAndMoneyHolder(mInflate);
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ScoreAndMoneyHolder holder, int position) {
        Coin_log_list.CoinLogBean coinLogBean = mDatas.get(position);
        holder.reason.setText(coinLogBean.getType_text());
        holder.time.setText(coinLogBean.getCreated_at());
        setMoney(coinLogBean,holder);
        SpannableString displaySpannableString = getDisplaySpannableString(coinLogBean, position);
        holder.reason.setText(displaySpannableString);
        // LinkMovementMethod passes taps on the text to its clickable spans, which the name span
        // needs in order to respond.
        holder.reason.setMovementMethod(LinkMovementMethod.getInstance());
        // The divider line is hidden on the first row and shown on all others; both branches are
        // needed because holders are recycled between positions.
        if (position == 0){
            holder.lineView.setVisibility(View.GONE);
        }else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces each "[##]" in the entry's text, left to right, with the custom titles in order;
     * e.g. "[##] sent [##]" with titles "A" and "B" becomes "A sent B". Titles beyond the number
     * of placeholders are ignored, and with no customs the text is returned unchanged.
     */
    protected String getDisplayText(Coin_log_list.CoinLogBean item) {
        String text = item.getCustom_text().getText();
        List<Coin_log_list.CustomBean> customs = item.getCustom_text().getCustom();
        if (customs == null || customs.size() == 0) {
            return text;
        }
        // Any exception during substitution is printed, and the text as replaced so far is
        // returned.
        try {
            for (int i = 0; i < customs.size(); i++) {
                int index = text.indexOf("[##]");
                if (index != -1) {
                    RegexIndex regexIndex = new RegexIndex();
                    regexIndex.start = index;
                    regexIndex.end = regexIndex.start + customs.get(i).getTitle().length();
                    // Each pass searches from the beginning again, which finds the next
                    // placeholder because the previous one has already been replaced.
                    text = text.substring(0, regexIndex.start) + customs.get(i).getTitle() + text.substring(regexIndex.start + "[##]".length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Builds the spannable from the substituted text through MoonUtil. When the text contains "("
     * and customs exist, the range from the first "(" through the first ")" is made tappable,
     * opening the homepage for the first custom's params id, and is colored by setColor.
     */
    private SpannableString getDisplaySpannableString(Coin_log_list.CoinLogBean item, int position) {
        String value = getDisplayText(item);
        int startIndex = value.indexOf("(");
        int endIndex = value.indexOf(")");
        // Adding 1 makes the range include the closing parenthesis; e.g. "gift from (Ann)" gives
        // start 10 and end 15, so the name is "(Ann)".
        endIndex = endIndex + 1;
        // The indexes found in value fit this spannable because both come from the same
        // getDisplayText result.
        SpannableString spanableInfo = MoonUtil.makeSpannableStringTags(context, getDisplayText(item), 0.6f, 0);
        List<Coin_log_list.CustomBean> customs = item.getCustom_text().getCustom();
        if (startIndex != -1 && customs != null && !customs.isEmpty()) {
            // 用户
            String name = value.substring(startIndex, endIndex);
            Coin_log_list.Params params = item.getCustom_text().getCustom().get(0).getParams();

            // 跳转个人主页
            JSONObject jsonObject = new JSONObject();
            // Only the first custom's params supply the id, however many customs there are.
            jsonObject.put("id", params.getId());
            spanableInfo.setSpan(
                    new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, name, jsonObject, R.color.white),
                    startIndex, endIndex, 33);
            setColor(spanableInfo, item, startIndex, endIndex);

        }
        return spanableInfo;
    }

    /**
     * Colors the name range by the sign of coins (type 1) or money (type 2): positive values get
     * zhichu_color, and zero or negative values get shouru_color.
     */
    private void setColor(SpannableString spanableInfo, Coin_log_list.CoinLogBean item, int startIndex, int endIndex) {
        if (type == 1){
            if (item.getCoins()>0){
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zhichu_color)),
                        startIndex, endIndex, 33);
            }else {
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shouru_color)),
                        startIndex, endIndex, 33);
            }
        }else if (type == 2){
            if (item.getMoney()>0){
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zhichu_color)),
                        startIndex, endIndex, 33);
            }else {
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shouru_color)),
                        startIndex, endIndex, 33);
            }
        }

    }



    class RegexIndex {
        int start;
        int end;

        @Override
        public String toString() {
            return "RegexIndex{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }

    /**
     * Writes the signed amount and the balance for the active type. Positive values get a leading
     * "+", so 50 shows "+50" and -20 shows "-20"; zero sets only the text and no color.
     */
    private void setMoney(Coin_log_list.CoinLogBean item, ScoreAndMoneyHolder holder) {
        if (type == 1) {
            if (item.getCoins()>0){
                holder.money.setTextColor(context.getResources().getColor(R.color.zhichu_color));
                holder.money.setText("+" + item.getCoins());
            }else if (item.getCoins()<0){
                holder.money.setTextColor(context.getResources().getColor(R.color.zhichu_color));
                holder.money.setText(item.getCoins() + "");
            }else {
                holder.money.setText(item.getCoins() + "");
            }
            holder.no.setText(item.getHas_coins());
        } else if (type == 2) {
            if (item.getMoney()>0){
                holder.money.setTextColor(context.getResources().getColor(R.color.shouru_color));
                holder.money.setText("+" + item.getMoney());
            }else if (item.getMoney()<0){
                holder.money.setTextColor(context.getResources().getColor(R.color.shouru_color));
                holder.money.setText(item.getMoney() + "");
            }else {
                holder.money.setText(item.getMoney() + "");
            }
            holder.no.setText(item.getHas_money());
        }
    }

    class ScoreAndMoneyHolder extends RecyclerView.ViewHolder {
        private TextView reason, time, money, no;
        private View lineView;
        public ScoreAndMoneyHolder(View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.reason);
            time = itemView.findViewById(com.lihang.R.id.time);
            money = itemView.findViewById(R.id.money);
            no = itemView.findViewById(R.id.no);
            lineView = itemView.findViewById(R.id.item_line);
        }
    }
}
