/*
 * Shows a full-width dialog that, each time it is shown, fetches the friend rule from the server
 * and displays its first text line above a list of rule rows, each with an icon and a diamond
 * label. show() starts request(). Its response is parsed with fastjson into FriendRule and passed
 * to setupRules, which fills the description view and the RulesAdapter. A server error code or a
 * network error dismisses the dialog instead. The views are bound in onCreate, so they must exist
 * before a response arrives.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsRuleDialog extends Dialog {

    private RecyclerView mRecyclerView;
    private RulesAdapter mAdapter;
    private TextView mTvDesc;

    public FriendsRuleDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public FriendsRuleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FriendsRuleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window attributes are changed only after the content view is set. The dialog then
        // spans the screen width and takes the height its layout needs.
        setContentView(R.layout.dialog_friend_rules);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        initView();
    }

    private void initView() {
        mTvDesc = findViewById(R.id.tv_rule_desc);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RulesAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so initView has bound mTvDesc and mAdapter
        // before request() can deliver data to setupRules.
        super.show();
        request();
    }

    /**
     * Fills the dialog in stages and stops at the first missing part. Without text, neither the
     * description nor the rows change. With text but an empty or null list, only the description
     * changes, and the adapter keeps any rows from an earlier show.
     */
    private void setupRules(FriendRule rule) {
        if (rule == null) {
            return;
        }

        if (rule.getText() == null || rule.getText().size() == 0) {
            return;
        }

        mTvDesc.setText(rule.getText().get(0));

        if (rule.getList() == null || rule.getList().size() == 0) {
            return;
        }

        // The list is checked above to be non-null, which refresh needs because it calls addAll on
        // it.
        mAdapter.refresh(rule.getList());
    }

    private void request() {
        String url = ApiUtils.getApiUserInfo("friend_rule");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                // The "friend_rule" field arrives as a JSON string and is parsed a second time
                // into FriendRule. A null result is ignored by setupRules.
                FriendRule rules = JSON.parseObject(response.optString("friend_rule"), FriendRule.class);
                setupRules(rules);
            } else {
                // The dialog is dismissed rather than left empty when showErrorCode reports a
                // server error code.
                dismiss();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            dismiss();
        });

        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * fastjson fills this model through its setters. text holds description lines, of which only
     * the first is shown, and list holds the rows.
     */
    static class FriendRule {

        private List<String> text;
        private List<FriendRuleItem> list;

        public List<String> getText() {
            return text;
        }

        public void setText(List<String> text) {
            this.text = text;
        }

        public List<FriendRuleItem> getList() {
            return list;
        }

        public void setList(List<FriendRuleItem> list) {
            this.list = list;
        }
    }

    /**
     * One rule row. img is resolved through OtherUtils.getFileUrl into an image URI, and diamond
     * is shown as plain text.
     */
    static class FriendRuleItem {
        private String img;
        private String diamond;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getDiamond() {
            return diamond;
        }

        public void setDiamond(String diamond) {
            this.diamond = diamond;
        }
    }

    /**
     * Holds its own row list, which refresh overwrites as a whole. The dialog never adds or
     * removes single rows.
     */
    private static class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleHolder> {

        private List<FriendRuleItem> mData;
        private LayoutInflater mInflater;

        public RulesAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mData = new ArrayList<>();
        }

        /**
         * Replaces the current rows and then redraws all of them.
         */
        public void refresh(List<FriendRuleItem> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RuleHolder(mInflater.inflate(R.layout.adapter_friends_rule, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RuleHolder holder, int position) {
            FriendRuleItem item = mData.get(position);
            holder.sdvIcon.setImageURI(OtherUtils.getFileUrl(item.getImg()));
            holder.tvDiamond.setText(item.getDiamond());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        static class RuleHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView sdvIcon;
            TextView tvDiamond;

            public RuleHolder(@NonNull View itemView) {
                super(itemView);
                sdvIcon = itemView.findViewById(R.id.sdv_level_icon);
                // The diamond label uses the same id as the dialog's description, but it is looked
                // up inside the row view, so it finds the row's own TextView.
                tvDiamond = itemView.findViewById(R.id.tv_rule_desc);
            }
        }

    }

}
