/*
 * Shows the user's current chat price and a list of HTML price descriptions, and lets the price be
 * changed through a bottom-sheet picker. onCreate builds the title bar and an empty adapter, then
 * request fetches three user fields in one call, parses them into the inherited user object, and
 * setupData fills the views. Tapping the current price row opens the picker with the server's
 * price list, or with a built-in list of four prices when that list is null or empty.
 * onUpdatePriceSuccess stores the picker's list and shows the chosen price.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VideoPrice;
import com.pelvonor.chat.modules.me.dialog.PriceSelecteBottomSheetFragment;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPriceSettingActivity extends BaseActivity implements View.OnClickListener, PriceSelecteBottomSheetFragment.OnPriceDialogListener {


    private TitleBarLayout mTitleBar;
    private RecyclerView mRecyclerView;
    private VideoPriceSettingInfoAdapter mAdapter;
    private TextView mTvCurrentPrice;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_price_setting);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("详情");
        mTitleBar.setOnBarClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerview);
        // The adapter starts on an empty list that it owns; refresh later clears and refills this
        // same list.
        mAdapter = new VideoPriceSettingInfoAdapter(this, new ArrayList<>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        this.findViewById(R.id.ll_current_price).setOnClickListener(this);
        mTvCurrentPrice = findViewById(R.id.tv_current_price);
        mProgressBar = findViewById(R.id.progress_bar);
        request();
    }

    private void setupData() {
        mTvCurrentPrice.setText(user.getCurrent_price());
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.refresh(user.getChat_price_desc());
    }

    private void request() {
        // Pipe-separated field names sent to the user info API, naming the three fields this
        // screen reads.
        String key = "chat_price_list|chat_price_desc|current_price";
        String url = ApiUtils.getApiUserInfo(key);
        //请求个人信息
        mProgressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            // The progress bar hides on both outcomes; an exception while parsing or in setupData
            // is only printed, and the screen stays without the new data.
            mProgressBar.setVisibility(View.GONE);
            try {
                user = JSON.parseObject(jsonObject.toString(), User.class);
                setupData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            // A network error is only printed; the price label and description list keep whatever
            // they showed before.
            mProgressBar.setVisibility(View.GONE);
            volleyError.printStackTrace();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_current_price) {
            showPriceSeletedDialog();
        }
    }

    private void showPriceSeletedDialog() {
        PriceSelecteBottomSheetFragment seletecBottomSheetFragment = new PriceSelecteBottomSheetFragment();
        // A null or empty server list falls back to getTemp, so the picker always has options to
        // show.
        if (user.getChat_price_list() == null || user.getChat_price_list().size() == 0) {
            seletecBottomSheetFragment.setData("聊价", true, getTemp());
        } else {
            seletecBottomSheetFragment.setData("聊价", true, user.getChat_price_list());
        }
        seletecBottomSheetFragment.setOnPriceDialogListener(this);
        seletecBottomSheetFragment.show(getSupportFragmentManager(), "video_price");
    }

    private List<VideoPrice> getTemp() {
        // Fixed fallback of four prices, with the first marked selected (is_select 1) and the
        // others 0.
        List<VideoPrice> videoList = new ArrayList<>();
        VideoPrice video1 = new VideoPrice();
        video1.setIs_select(1);
        video1.setPrice_detail("1200金币/分钟");
        videoList.add(video1);
        VideoPrice video2 = new VideoPrice();
        video2.setIs_select(0);
        video2.setPrice_detail("2400金币/分钟");
        videoList.add(video2);
        VideoPrice video3 = new VideoPrice();
        video3.setIs_select(0);
        video3.setPrice_detail("3600金币/分钟");
        videoList.add(video3);
        VideoPrice video4 = new VideoPrice();
        video4.setIs_select(0);
        video4.setPrice_detail("7200金币/分钟");
        videoList.add(video4);
        return videoList;
    }

    @Override
    public void onUpdatePriceSuccess(VideoPrice bean, List<VideoPrice> priceList) {
        // Keeps the picker's updated list on user so reopening the dialog starts from the new
        // selection; only the price label is redrawn, and the description list is left as it was.
        user.setChat_price_list(priceList);
        mTvCurrentPrice.setText(bean.getPrice_detail());
    }

    /**
     * Binds each description string, parsed as HTML, into the row's root view, so the row layout's
     * root must be a TextView for the cast in onBindViewHolder to succeed.
     */
    class VideoPriceSettingInfoAdapter extends RecyclerView.Adapter<VideoPriceSettingInfoAdapter.InfoHolder> {
        private LayoutInflater mInflater;
        private List<String> mData;


        public VideoPriceSettingInfoAdapter(Context context, List<String> data) {
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_video_price_setting_info, parent, false);
            return new InfoHolder(view);
        }

        @Override
        public void onBindViewHolder(InfoHolder holder, int position) {
            TextView txtView = (TextView) holder.itemView;
            txtView.setText(Html.fromHtml(mData.get(position)));
        }


        @Override
        public int getItemCount() {
            return mData.size();
        }

        public void refresh(List<String> data) {
            // Replaces the contents in place rather than swapping the list; null leaves it empty,
            // and notifyDataSetChanged then redraws every row.
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        class InfoHolder extends RecyclerView.ViewHolder {

            public InfoHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
