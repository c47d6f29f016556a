/*
 * Binds a ranking list of users to RecyclerView rows. Each row shows a rank badge or number, an
 * avatar, a nickname and a score, and ranks one to five also show a prize amount and a claim
 * button. Rows are filled through addAll and emptied through clear, and both notify the adapter.
 * Tapping a claim button sends a Volley request; an "ok" reply opens a reused dialog listing up to
 * four prizes, and its confirm button closes the dialog and asks the hosting DiamondRankActivity
 * to reload. Tapping an avatar opens HomepageActivity for that row's uid.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiamondRankAdapter extends RecyclerView.Adapter<DiamondRankAdapter.Holder> {
    /**
     * Used to inflate the dialog, show toasts and start activities. The dialog's confirm button
     * casts it to DiamondRankActivity, so the adapter must be built with that activity.
     */
    private Context context;
    /**
     * Backing rows. They are changed only through clear and addAll, so the adapter notifications
     * stay in step with the list.
     */
    private List<DiamondRankList.ListBean> mDatas = new ArrayList<>();
    /**
     * Prize dialog, created on the first showPopupWindow call and reused after that. The view
     * fields below belong to its layout and stay null until then.
     */
    private Dialog popupWindow;
    private LinearLayout linear1, linear2, linear3, linear4;
    private ImageView imageView_gift1, imageView_gift2, imageView_gift3, imageView_gift4;
    private TextView textView_gift1, textView_gift2, textView_gift3, textView_gift4;
    private TextView textView_num1, textView_num2, textView_num3, textView_num4;

    public DiamondRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empties every row and redraws the whole list, not a range.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public DiamondRankList.ListBean getItem(int position) {
        return mDatas.get(position);
    }

    public void addAll(List<DiamondRankList.ListBean> list) {
        // Index where the new rows begin: with 10 rows held and 5 added, rows 10 to 14 are
        // announced as inserted.
        int start = mDatas.size();
        // ArrayList.addAll returns false for an empty list, so nothing is announced in that case;
        // a null list throws.
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(start, list.size());
        }
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_text_msg_dialog_fans_group_layout, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        DiamondRankList.ListBean bean = mDatas.get(position);
        // Ranks 1 to 3 get an image badge and hide the number; any other value shows the number as
        // text. Both views are set in every case because recycled holders may still carry the
        // other state. A null rank number throws in the string switch.
        switch (bean.getRank_number()) {
            case "1":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_third);
                break;
            case "2":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.dihuang_fayankuang);
                break;
            case "3":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.dihuang_xiaotu);
                break;
            default:
                holder.iv_diamond_rank.setVisibility(View.GONE);
                holder.tv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setText(String.valueOf(bean.getRank_number()));
                break;
        }
        holder.iv_diamond_rank_avator.setImageURI(OtherUtils.getFileUrl(bean.getAvatar()));
        holder.tv_diamond_rank_nickname.setText(bean.getNickname());
        // The score is shown only when it is present and non-empty, and it must then parse as a
        // long, or Long.parseLong throws NumberFormatException. format3Num receives the parsed
        // value.
        if (bean.getScore() != null && !"".equals(bean.getScore()))
            holder.tv_diamond_money.setText(OtherUtils.format3Num(Long.parseLong(bean.getScore())));
        // The top five ranks show the prize and the claim button
        switch (mDatas.get(position).getRank_number()) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                if (bean.getPrize_money() != null && !"".equals(bean.getPrize_money()))
                    holder.tv_encourage_coins_num.setText(OtherUtils.format3Num(Long.parseLong(bean.getPrize_money())));
                holder.tv_get_coins.setText(bean.getButton_text());
                // A button_click of "0" picks one background and any other value picks another.
                // Both branches show the prize row and claim button the same way, so only the
                // background differs.
                if ("0".equals(bean.getButton_click())) {
                    holder.ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setBackgroundResource(R.drawable.shape_gradient_diamond_rank_me);
                    holder.tv_no_coins.setVisibility(View.GONE);
                } else {
                    holder.ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);
                    holder.tv_no_coins.setVisibility(View.GONE);
                }
                break;
            // Ranks after five hide the prize row and the claim button, and put the button text in
            // the plain label instead.
            default:
                holder.ll_diamond_rank_hasCoins.setVisibility(View.GONE);
                holder.tv_no_coins.setVisibility(View.VISIBLE);
                holder.tv_get_coins.setVisibility(View.GONE);
                holder.tv_no_coins.setText(bean.getButton_text());
                break;
        }
        // Each click sends a fresh claim request. The server reply, not this row's data, decides
        // what the dialog lists.
        holder.tv_get_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDiamondGift();

            }
        });

        holder.iv_diamond_rank_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The uid must parse as an int. It is read through the position captured when this
                // row was bound.
                intent.putExtra("uid", Integer.parseInt(mDatas.get(position).getUid()));
                context.startActivity(intent);
            }
        });

        // The divider is hidden under the last row only.
        if (position == mDatas.size() - 1) {
            holder.iv_diamond_rank_line.setVisibility(View.GONE);
        } else {
            holder.iv_diamond_rank_line.setVisibility(View.VISIBLE);
        }
        holder.itemView.setTag(bean.getAvatar());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView iv_diamond_rank;
        SimpleDraweeView iv_diamond_rank_avator;
        ImageView iv_diamond_rank_line;
        TextView tv_diamond_rank, tv_diamond_rank_nickname, tv_encourage_coins_num, tv_diamond_money, tv_get_coins, tv_no_coins;
        LinearLayout ll_diamond_rank_hasCoins;

        /**
         * Looks up each row view once per holder, so binding does not search the layout again.
         */
        public Holder(View itemView) {
            super(itemView);
            iv_diamond_rank = itemView.findViewById(R.id.iv_level_top1);
            iv_diamond_rank_avator = itemView.findViewById(R.id.iv_level_top2);
            iv_diamond_rank_line = itemView.findViewById(R.id.iv_level_top3);
            tv_diamond_rank = itemView.findViewById(R.id.tv_intro_title);
            tv_diamond_rank_nickname = itemView.findViewById(R.id.tv_invitation1);
            tv_encourage_coins_num = itemView.findViewById(R.id.tv_item_title);
            tv_diamond_money = itemView.findViewById(R.id.tv_input_number);
            tv_get_coins = itemView.findViewById(R.id.tv_menu_name);
            tv_no_coins = itemView.findViewById(R.id.tv_reward);
            ll_diamond_rank_hasCoins = itemView.findViewById(R.id.ll_preview);
        }
    }


    private void getDiamondGift() {
        // A JsonObjectRequest with a null body is sent by Volley as a GET.
        String url = ApiUtils.getApiRankGetDiamondPrize();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply is parsed only when showErrorCode returns false, and the dialog
                    // opens only when status equals "ok", ignoring case. Any exception from
                    // parsing or showing the dialog is printed and dropped.
                    if (!MySingleton.showErrorCode(context, response)) {
                        User_Vip_Gift userVipGift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        if (userVipGift.getStatus() != null && "ok".equalsIgnoreCase(userVipGift.getStatus()))
                            showPopupWindow(userVipGift.getPrize());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error shows only a short failure toast; no dialog opens.
                ToastUtils.getInstance().showToast(context, context.getString(com.laolaiyue.dating.R.string.fail), Toast.LENGTH_SHORT).show();
            }
        });
        // A 5000 ms timeout, 3 retries and a backoff multiplier of 1.0 give up to four attempts of
        // 5000 ms each. An unresponsive server therefore fails after about 20 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Fills the shared prize dialog from the list the server returned and shows it. It creates the
     * dialog and caches its row views on the first call, and only refills and reshows them on
     * later calls.
     */
    private void showPopupWindow(List<PrizeBean> pricies) {
        // The layout is inflated and its views looked up only once. Later calls reuse the cached
        // fields and just refill the rows.
        if (popupWindow == null) {
            View layout = LayoutInflater.from(context).inflate(R.layout.rank_switch_item, null);
            linear1 = (LinearLayout) layout.findViewById(R.id.ll_button);
            linear2 = (LinearLayout) layout.findViewById(R.id.ll_buy_container);
            linear3 = (LinearLayout) layout.findViewById(R.id.ll_callin_info);
            linear4 = (LinearLayout) layout.findViewById(R.id.ll_chat_bottom);
            imageView_gift1 = (ImageView) layout.findViewById(com.lihang.R.id.italic);
            imageView_gift2 = (ImageView) layout.findViewById(R.id.item1);
            imageView_gift3 = (ImageView) layout.findViewById(R.id.item2);
            imageView_gift4 = (ImageView) layout.findViewById(R.id.item3);
            textView_gift1 = (TextView) layout.findViewById(R.id.toast_txt);
            textView_gift2 = (TextView) layout.findViewById(R.id.todaySalary);
            textView_gift3 = (TextView) layout.findViewById(R.id.todaySalaryHint);
            textView_gift4 = (TextView) layout.findViewById(R.id.todaySalaryLayout);
            textView_num1 = (TextView) layout.findViewById(R.id.toggle_stealth_label);
            textView_num2 = (TextView) layout.findViewById(R.id.toggle_switch);
            textView_num3 = (TextView) layout.findViewById(R.id.tomorrowSalary);
            textView_num4 = (TextView) layout.findViewById(R.id.tomorrowSalaryHint);
            textView_num1 = (TextView) layout.findViewById(R.id.toggle_stealth_label);
            textView_num2 = (TextView) layout.findViewById(R.id.toggle_switch);
            textView_num3 = (TextView) layout.findViewById(R.id.tomorrowSalary);
            textView_num4 = (TextView) layout.findViewById(R.id.tomorrowSalaryHint);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm shows a toast, closes the dialog and calls initData on the host. The
                    // cast throws ClassCastException if context is not a DiamondRankActivity.
                    Toast.makeText(context, "\u9886\u53d6\u6210\u529f", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    ((DiamondRankActivity) context).initData();
                }
            };
            layout.findViewById(R.id.buyWardButton).setOnClickListener(listener);
            popupWindow = new Dialog(context, R.style.Dialog_Fullscreen);
            // requestWindowFeature must come before setContentView, because Android rejects
            // feature requests once content has been added.
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(layout);
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            popupWindow.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.color.black30));
        }
        // All four rows are hidden first, so a reused dialog does not keep rows from an earlier,
        // longer prize list.
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);
        // Rows fill in order from the start of the list: two prizes show rows one and two, and
        // four or more show all four rows and ignore the rest. A null list throws here. Each count
        // gets an X prefix, so a number of 3 reads X3.
        if (pricies.size() >= 1) {
            linear1.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, pricies.get(0).getPic(), imageView_gift1);
            textView_gift1.setText(pricies.get(0).getName());
            textView_num1.setText("X" + pricies.get(0).getNumber());
        }
        if (pricies.size() >= 2) {
            linear2.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, pricies.get(1).getPic(), imageView_gift2);
            textView_gift2.setText(pricies.get(1).getName());
            textView_num2.setText("X" + pricies.get(1).getNumber());
        }
        if (pricies.size() >= 3) {
            linear3.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, pricies.get(2).getPic(), imageView_gift3);
            textView_gift3.setText(pricies.get(2).getName());
            textView_num3.setText("X" + pricies.get(2).getNumber());
        }
        if (pricies.size() >= 4) {
            linear4.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, pricies.get(3).getPic(), imageView_gift4);
            textView_gift4.setText(pricies.get(3).getName());
            textView_num4.setText("X" + pricies.get(3).getNumber());
        }
        popupWindow.show();
    }
}
