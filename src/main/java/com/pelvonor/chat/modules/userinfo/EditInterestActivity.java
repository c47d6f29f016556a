/*
 * Lets the user pick up to three interest tags from the server list and save them to the profile.
 * The starting selection comes from the "interest" extra. requestTags loads all tags, and the
 * adapter's refresh marks those equal to a starting tag as selected. Each tap in the two-column
 * grid toggles a tag, and the listener keeps the title's count in step. Saving posts the chosen
 * ids as one comma-separated value and, on success, returns the selected tags to the caller under
 * "interest" with RESULT_OK.
 */
package com.pelvonor.chat.modules.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditInterestActivity extends BaseActivity{
    /**
     * Upper bound on selected tags, checked by the adapter's click handler and shown in the title.
     */
    private static final int MAX_COUNT = 3;
    private TitleBarLayout mTitleBar;
    private RecyclerView mRecyclerView;
    private List<UserTag> mTags;

    private String mTitleFormat;

    private InterestAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interest);
        mTitleFormat = getString(R.string.update_interests_title);
        // Without the extra, mTags stays null; initView then shows a count of 0 and gives the
        // adapter an empty starting selection.
        if(getIntent().hasExtra("interest")){
            mTags = (List<UserTag>)getIntent().getSerializableExtra("interest");
        }
        initView();
        requestTags();
    }

    private void setData(List<UserTag> tags){
        mAdapter.refresh(tags);
    }

    private void requestTags() {
        String url = ApiUtils.getHost() + "/user/tag-list" + ApiUtils.getApiCommon();
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any error code or network failure closes the screen, since there would be no
                // tags to choose from.
                if (!MySingleton.showErrorCode(EditInterestActivity.this, response)) {
                    List<UserTag> tags = JSON.parseArray(response.optString("tag_list"), UserTag.class);
                    setData(tags);
                } else {
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(EditInterestActivity.this, error);
                finish();
            }
        });
        MySingleton.getInstance().sendRequest(getRequest);
    }

    private void initView(){
        mTitleBar = findViewById(R.id.titlebar);
        int count = 0;
        if(mTags != null) count = mTags.size();
        // The format receives the current count and MAX_COUNT; for example, 2 and 3 when two tags
        // came in the extra.
        mTitleBar.setBarTitle(String.format(mTitleFormat, count, MAX_COUNT));
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showBarRightText(true);
        mTitleBar.setBarRightText(getString(R.string.save));

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The starting list is only used to mark tags in refresh; the grid stays empty until
        // requestTags delivers data.
        mAdapter = new InterestAdapter(this, mTags == null ? new ArrayList<>() : mTags, new OnInterestSelectedListener() {
            @Override
            public void onInterestSelChange(List<UserTag> tags) {
                // Called after every toggle with a freshly built list, so the title shows the
                // count after the change.
                mTitleBar.setBarTitle(String.format(mTitleFormat, tags.size(), MAX_COUNT));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBarRightTextClick() {
        save();
    }

    private void save(){
        List<UserTag> selTags = mAdapter.getSelectedTags();
        // At least one tag is required; an empty selection shows a toast and sends nothing.
        if(selTags.size() == 0){
            ToastUtils.getInstance().showToast(getString(R.string.no_select_hobby_tips));
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        StringBuilder valueBuilder = new StringBuilder();
        // Joins the ids in list order, with commas between them and none at the end. For example,
        // ids 4, 7 and 9 give "4,7,9", and a single id 5 gives "5".
        for(int i=0; i< selTags.size(); i++){
            valueBuilder.append(selTags.get(i).getId());
            if(i != selTags.size() -1){
                valueBuilder.append(",");
            }
        }
        params.put("key", "interest");
        params.put("value", valueBuilder.toString());
        NormalPostRequest saveInterestRequest = new NormalPostRequest(ApiUtils.getApiUserSet(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only success finishes the screen; on an error code or network failure it stays
                // open so the user can try again.
                if(!MySingleton.showErrorCode(EditInterestActivity.this, response)){
                    saveSuc();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(EditInterestActivity.this, error);
            }
        }, params);
        MySingleton.getInstance().sendRequest(saveInterestRequest);
    }

    private void saveSuc(){
        Intent data = new Intent();
        Bundle args = new Bundle();
        // Re-reads the selection from the adapter, so the order follows the server list rather
        // than the order of the taps.
        args.putSerializable("interest", (Serializable)mAdapter.getSelectedTags());
        data.putExtras(args);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    interface OnInterestSelectedListener{
        void onInterestSelChange(List<UserTag> tags);
    }

    /**
     * Keeps its own copy of the server tags in mData. The selection lives in each UserTag's
     * is_select flag, where 1 means selected and 0 not, so getSelectedTags works out the selection
     * by scanning rather than keeping a separate set.
     */
    private static class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.InterestHolder>{
        private final List<UserTag> mData = new ArrayList<>();
        private final LayoutInflater mInflater;
        private OnInterestSelectedListener mListener;
        /**
         * Tags that should start selected; refresh compares each loaded tag against them with
         * equals.
         */
        private List<UserTag> mInitSelected;
        public InterestAdapter(Context context, OnInterestSelectedListener listener){
            mInflater = LayoutInflater.from(context);
            this.mListener = listener;
        }

        public InterestAdapter(Context context, List<UserTag> selectedTags, OnInterestSelectedListener listener){
            mInflater = LayoutInflater.from(context);
            this.mListener = listener;
            mInitSelected = selectedTags;
        }

        @NonNull
        @Override
        public InterestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new InterestHolder(mInflater.inflate(R.layout.adapter_interest_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull InterestHolder holder, int position) {
            final UserTag tag = mData.get(position);
            holder.tvTag.setText(tag.getName());
            if(tag.getIs_select() == 1){
                holder.tvTag.setBackgroundResource(R.drawable.shape_hobby_select_bg);
                holder.tvTag.setTextColor(holder.tvTag.getContext().getResources().getColor(R.color.white));
            }else{
                holder.tvTag.setBackgroundResource(R.drawable.shape_hobby_item_bg);
                holder.tvTag.setTextColor(holder.tvTag.getContext().getResources().getColor(R.color.gala_desc_color));
            }
            holder.tvTag.setOnClickListener(v -> {
                // Blocks only adding a tag when three are already selected; deselecting is always
                // allowed. For example, with 3 selected, tapping an unselected tag shows the limit
                // toast, while tapping a selected one goes on.
                if(tag.getIs_select() == 0 && getSelectedTags().size() == MAX_COUNT) {
                    ToastUtils.getInstance().showToast(v.getContext().getString(R.string.hobby_desc));
                    return;
                }
                // Subtracting from 1 flips 0 to 1 and 1 to 0.
                tag.setIs_select(1 - tag.getIs_select());
                // Rebinding this row swaps its background and text colour to match the new flag.
                notifyItemChanged(position);
                mListener.onInterestSelChange(getSelectedTags());
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Builds a new list on each call, in mData order. Later taps don't change the returned
         * list, though its UserTag objects are shared with the adapter.
         */
        public List<UserTag> getSelectedTags(){
            List<UserTag> tags = new ArrayList<>();
            for(int i=0; i< mData.size(); i++){
                if(mData.get(i).getIs_select() == 1){
                    tags.add(mData.get(i));
                }
            }
            return tags;
        }

        /**
         * Replaces all data. Tags already flagged by the server stay selected, and any tag equal
         * to one in mInitSelected is flagged as well. The nested loop compares every loaded tag
         * with every starting tag before the whole grid is rebound.
         */
        public void refresh(List<UserTag> tags){
            mData.clear();
            mData.addAll(tags);
            for (UserTag userTag : mData) {
                for (UserTag initTag : mInitSelected) {
                    if (userTag.equals(initTag)) {
                        userTag.setIs_select(1);
                    }
                }
            }

            notifyDataSetChanged();
        }


        static class InterestHolder extends RecyclerView.ViewHolder{
            TextView tvTag;

            public InterestHolder(@NonNull View itemView) {
                super(itemView);
                tvTag = itemView.findViewById(R.id.tv_tag_name);
            }
        }
    }
}
