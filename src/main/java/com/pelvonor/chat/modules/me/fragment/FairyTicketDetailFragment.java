/*
 * Shows a paged list of balance log entries for one flow filter, choosing between coin fields and
 * money fields by the detail type passed in through the factory's arguments. onCreate reads those
 * arguments, onCreateView inflates the layout once and wires up the list, and loadData starts the
 * first request only once. Every request uses the shared pageIndex, and the response handler
 * replaces or appends rows in the inner adapter, then sets the list's load-more status and the
 * empty view. Scrolling to the end advances pageIndex and fetches again, while failures step the
 * page back so the next attempt asks for the same page.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class FairyTicketDetailFragment extends BaseFragment {
    private View contentView;
    private LoadMoreRecyclerView mRecyclerView;
    private WalletAdapter walletAdapter;
    /**
     * Flow filter sent as the flow query parameter; overwritten from the "type" argument in
     * onCreate.
     */
    private String flow = "all";
    /**
     * 1-based page number shared by load-more and both response handlers; stepped back by one when
     * a page beyond the first fails.
     */
    private int pageIndex = 1;
    public StatusView mStatusView;
    /**
     * Any value other than "diamond_type" selects the money request type and the money fields in
     * each row.
     */
    private String mDetailType = "diamond_type";
    /**
     * Set after the first loadData call so later calls don't send the first request again.
     */
    private boolean mIsLoad = false;
    /**
     * Loaded in initView and applied to both number views of each row holder.
     */
    private Typeface typeface;


    /**
     * Packs flow and detail type into the argument bundle under "type" and "detail_type", the keys
     * onCreate reads back.
     */
    public static FairyTicketDetailFragment newInstance(String flow, String detail_type) {
        Bundle mBundle = new Bundle();
        mBundle.putString("type", flow);
        mBundle.putString("detail_type", detail_type);
        FairyTicketDetailFragment mFragment = new FairyTicketDetailFragment();
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults "all" and "diamond_type" stay in place.
        if (getArguments() != null) {
            this.flow = getArguments().getString("type");
            this.mDetailType = getArguments().getString("detail_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so initView and its listener run once per fragment instance
        // even if the view is requested again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_fairy_ticket_detail, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        mRecyclerView = contentView.findViewById(R.id.id_recyclerview);
        mStatusView = contentView.findViewById(R.id.status_view);
        mStatusView.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        walletAdapter = new WalletAdapter();
        mRecyclerView.setAdapter(walletAdapter);
        // Load-more advances the page before requesting; the handlers undo the step on failure.
        mRecyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getListFromServer();
        });
    }

    /**
     * Only the first page is started here; later pages come only through the load-more listener.
     */
    public void loadData() {
        if (!mIsLoad) {
            getListFromServer();
        }
        mIsLoad = true;
    }

    private void setNoDataType() {
        mStatusView.showEmptyStatus(R.drawable.icon_balance, getString(R.string.no_record));
    }

    public void getListFromServer() {
        // The type parameter is coins for the diamond detail type and money otherwise; e.g. flow
        // "all" on page 2 adds &type=coins&flow=all&page=2.
        String requestUrl = ApiUtils.getApiUserInfo("coins|coin_log_list&type=" + (mDetailType.equals("diamond_type") ? "coins" : "money") + "&flow=" + flow + "&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, response -> {
            try {
                List<Coin_log_list.CoinLogBean> coinsLogList = new ArrayList<>();
                // On a reported error code the rows stay as they are and coinsLogList stays empty;
                // a page beyond the first is stepped back so the next load-more asks for it again.
                if (MySingleton.showErrorCode(getContext(), response)) {
                    if (pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                } else {
                    Coin_log_list coinLogList = JSON.parseObject(response.toString(), Coin_log_list.class);
                    // Page 1 replaces the rows, later pages append.
                    walletAdapter.refresh(pageIndex == 1, coinLogList.getCoin_log_list());
                    coinsLogList.addAll(coinLogList.getCoin_log_list());
                }
                mRecyclerView.loadingComplete();
                // Fewer than 20 rows in this response marks the last page: 0 or 19 rows give
                // NO_MORE_DATA, while 20 give NORMAL so load-more stays active.
                LoadMoreRecyclerView.Status types = coinsLogList.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : coinsLogList.size() < 20 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                // An empty adapter overrides that status with NONE and shows the empty view in
                // place of the list footer.
                if (walletAdapter.getItemCount() == 0) {
                    mStatusView.setVisibility(View.VISIBLE);
                    setNoDataType();
                    types = LoadMoreRecyclerView.Status.STATUS_NONE;
                } else {
                    mStatusView.setVisibility(View.GONE);
                }
                mRecyclerView.setStatus(types);
            } catch (Exception e) {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                e.printStackTrace();
            }
        }, error -> {
            // Network error: undo the page step and show the failed-load footer.
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
            mRecyclerView.loadingComplete();
        });
        // 5000 ms initial timeout and up to 3 retries before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Holds the rows of every loaded page in order and renders each one, reading the enclosing
     * fragment's mDetailType to pick coin or money fields.
     */
    private class WalletAdapter extends RecyclerView.Adapter<WalletViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        /**
         * ARGB colour used for the clickable title inside a row's text.
         */
        private int spanColor = 0xFFFF4E4E;
        private List<Coin_log_list.CoinLogBean> mData = new ArrayList<>();

        @Override
        public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WalletViewHolder(inflater.inflate(R.layout.wallet_list_item, parent, false));
        }

        /**
         * The old size is taken before appending so notifyItemRangeInserted gets the right start;
         * e.g. 20 rows plus 20 more inserts 20 items starting at position 20.
         */
        public void refresh(boolean isRefresh, List<Coin_log_list.CoinLogBean> data) {
            if (isRefresh) {
                mData.clear();
            }

            int startPosition = this.mData.size();
            this.mData.addAll(data);
            if (isRefresh) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(startPosition, data.size());
            }
        }

        @Override
        public void onBindViewHolder(WalletViewHolder holder, int position) {
            final Coin_log_list.CoinLogBean finalModel = mData.get(position);
            if (mDetailType.equals("diamond_type")) {
                holder.numberView.setText(String.valueOf(finalModel.getCoins()));
                holder.number2View.setText(String.valueOf(finalModel.getHas_coins()));
            } else {
                holder.numberView.setText(String.valueOf(finalModel.getMoney()));
                holder.number2View.setText(String.valueOf(finalModel.getHas_money()));
            }

            holder.timeView.setText(finalModel.getCreated_at());
            if (finalModel.getCustom_text() != null) {
                String text = finalModel.getCustom_text().getText();
                if (text != null) {
                    // Plain text is used when there is no [##] marker or no custom entry to fill
                    // it.
                    if (!text.contains("[##]") || finalModel.getCustom_text().getCustom() == null || finalModel.getCustom_text().getCustom().size() == 0) {
                        holder.titleView.setText(text);
                    } else {
                        // The span starts at the marker and runs for the title's length; with
                        // "Gift from [##]" and title "abc" it covers indices 10 to 13.
                        int x = text.indexOf("[##]");
                        String title = finalModel.getCustom_text().getCustom().get(0).getTitle();
                        if (title == null) {
                            title = "";
                        }
                        int y = x + title.length();
                        // quoteReplacement keeps $ or backslash in the title from being read as
                        // group references; every marker gets the first entry's title, but only
                        // the first marker's position gets the span.
                        text = text.replaceAll("\\[##]", Matcher.quoteReplacement(title));

                        SpannableString spString = new SpannableString(text);
                        spString.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(spanColor);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                // Tapping opens the homepage of the user whose id sits in the
                                // first custom entry's params, passed as the int extra "uid".
                                startActivity(new Intent(getContext(), HomepageActivity.class).putExtra("uid", Integer.parseInt(finalModel.getCustom_text().getCustom().get(0).getParams().getId())));
                            }
                        }, x, y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.titleView.setText(spString);
                        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                        holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            } else {
                // Set explicitly because holders are recycled and could still show an earlier
                // row's title.
                holder.titleView.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }
    }

    /**
     * Looks up the row views once per holder and applies the shared font; the title and time ids
     * come from the com.lihang R class.
     */
    private class WalletViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView numberView;
        private TextView number2View;
        private View bottomLineView;

        public WalletViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.lihang.R.id.title);
            timeView = itemView.findViewById(com.lihang.R.id.time);
            numberView = itemView.findViewById(R.id.number);
            numberView.setTypeface(typeface);
            number2View = itemView.findViewById(R.id.number2);
            number2View.setTypeface(typeface);
            bottomLineView = itemView.findViewById(R.id.bottomLine);
        }
    }
}
