/*
 * Registration step where the user picks one to three interest tags from a server list and saves
 * them. onCreate sets up a two-column grid backed by the inner adapter and fetches the tag list
 * into it. It also fetches the user's sys_config profile into the inherited user field. The
 * adapter owns the selection as a map from tag id to name. The confirm button reads that map,
 * rejects an empty selection with a toast, and otherwise posts the ids joined by commas, moving to
 * the main screen on success.
 */
package com.pelvonor.chat.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.HobbyTabList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginSetHobbyActivity extends BaseActivity {

    public RecyclerView mRecyclerView;
    public TextView mTvHobbyDesc;
    public HobbyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set_hobby);
        initView();
        initData();
        initSysConfig();
    }

    private void initView() {
        mTvHobbyDesc = (TextView) findViewById(R.id.tv_hobby_desc);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The description gets a red asterisk, rendered through Html.fromHtml, to mark the choice
        // as required.
        mTvHobbyDesc.setText(Html.fromHtml(String.format("<font color='#FF5B6F'>*</font>%s", getString(R.string.hobby_desc))));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new HobbyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        findViewById(R.id.tv_ok).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // This size check keeps setHobby from running with an empty selection, the one
                // case where getSelectHobby returns null.
                if (mAdapter.getHobbyMap().size() > 0) {
                    setHobby();
                } else {
                    ToastUtils.getInstance().showToast(getString(R.string.no_select_hobby_tips));
                }
            }
        });
    }

    public void initData() {
        String url = ApiUtils.getUserTagList();
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Returns early when showErrorCode reports a server error, so the adapter keeps
                // its previous contents.
                if (MySingleton.showErrorCode(LoginSetHobbyActivity.this, response)) return;
                HobbyTabList hobbyTabList = JSONUtil.fromJSON(response, HobbyTabList.class);
                List<UserTag> list = hobbyTabList.getTag_list();
                // refresh replaces the whole list rather than appending to it, so a repeated fetch
                // does not duplicate tags.
                mAdapter.refresh(list);
            }
        }, error -> MySingleton.showVolleyError(LoginSetHobbyActivity.this, error));
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Runs alongside initData, and its result goes only into the inherited user field. A parse
     * exception is only printed, and a request error reaches an empty handler, so neither shows
     * the user anything.
     */
    private void initSysConfig() {
        String url = ApiUtils.getApiUserInfo("sys_config");
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                user = JSON.parseObject(response.toString(), User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // With a 5000 ms initial timeout, three retries and a multiplier of 1, Volley doubles the
        // timeout on each retry, giving attempts of 5, 10, 20 and 40 seconds.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    public void setHobby() {
        Map<String, String> map = new HashMap<>();
        map.put("key", "interest");
        // The value is a comma-separated list of tag ids; it is non-null here because the click
        // handler checked that the selection is not empty.
        map.put("value", mAdapter.getSelectHobby());
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest mModifyRequest = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(LoginSetHobbyActivity.this, response)) {
                // toMainActivity finishes this screen itself after starting MainActivity.
                toMainActivity(true);
            }
        }, error -> MySingleton.showVolleyError(LoginSetHobbyActivity.this, error), map);
        mModifyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(mModifyRequest);
    }

    @Override
    public void onBackPressed() {

    }

    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(LoginSetHobbyActivity.this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);//从首页进入还是从新用户注册进入
        // The speed-dating flag is forwarded only when the activity that started this screen set
        // login_dialog to true.
        if (getIntent().getBooleanExtra("login_dialog", false)) {
            intent.putExtra("startSpeedDatingActivity", true);//是否跳入轻聊页面
        }
        // Reuses an existing MainActivity instance through onNewIntent and clears the activities
        // above it, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Grid adapter that draws each tag as a toggle. It keeps the selection in mHobbyMap keyed by
     * tag id, so the selection outlives view recycling and is redrawn on every bind.
     */
    private class HobbyAdapter extends RecyclerView.Adapter<HobbyAdapter.HobbyViewHolder> {

        public Context context;
        public List<UserTag> mList = new ArrayList<>();
        /**
         * Tag id mapped to tag name for the selected tags; the click handler keeps it at no more
         * than three entries.
         */
        public Map<String, String> mHobbyMap = new ArrayMap<>();

        public HobbyAdapter(Context context) {
            this.context = context;
        }

        public void refresh(List<UserTag> list) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public HobbyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new HobbyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_hobby_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(HobbyViewHolder holder, int position) {
            holder.tv_hobby.setText(mList.get(position).getName());
            // Selected styling is set from mHobbyMap on every bind, and both branches set
            // background and text color, because a recycled holder may still carry another row's
            // look.
            if (mHobbyMap.containsKey(mList.get(position).getId())) {
                holder.tv_hobby.setBackgroundResource(R.drawable.shape_hobby_select_bg);
                holder.tv_hobby.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.tv_hobby.setBackgroundResource(R.drawable.shape_hobby_item_bg);
                holder.tv_hobby.setTextColor(context.getResources().getColor(R.color.gala_desc_color));
            }
            holder.tv_hobby.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View view) {
                    // Tapping a selected tag removes it. Tapping an unselected tag adds it, unless
                    // three are already chosen; in that case the description toast is shown and
                    // nothing changes.
                    if (mHobbyMap.containsKey(mList.get(position).getId())) {
                        mHobbyMap.remove(mList.get(position).getId());
                    } else {
                        if (mHobbyMap.size() >= 3) {
                            ToastUtils.getInstance().showToast(getString(R.string.hobby_desc));
                            return;
                        }
                        mHobbyMap.put(mList.get(position).getId(), mList.get(position).getName());
                    }
                    // Only the tapped row is rebound, which restyles it from the updated map.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public Map<String, String> getHobbyMap() {
            return mHobbyMap;
        }

        /**
         * Appends each key followed by a comma, then cuts the trailing comma; for example, keys 3
         * and 7 give "3,7", in the map's key iteration order. The early null return for an empty
         * map keeps substring from being called with an end index of -1.
         */
        public String getSelectHobby() {
            if (mHobbyMap.size() <= 0) return null;
            String id = "";
            for (String s : mHobbyMap.keySet()) {
                id += s + ",";
            }
            id = id.substring(0, id.length() - 1);
            return id;
        }

        public class HobbyViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_hobby;

            public HobbyViewHolder(View itemView) {
                super(itemView);
                tv_hobby = (TextView) itemView.findViewById(R.id.tv_hobby);
            }
        }
    }
}
