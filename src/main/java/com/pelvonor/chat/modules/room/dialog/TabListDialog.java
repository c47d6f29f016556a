/*
 * A dialog that loads the live tag list from the server, shows it as a wrapping flow of chips, and
 * sends the chosen tag back on confirm. onCreate sets the layout, then initView wires the adapter
 * and starts the load request; its response fills liveTags, hands them to the adapter and
 * preselects the first tag the server reports as current. Confirm reads the adapter's selection,
 * starts the save request and dismisses at once. The listener set through setClickConfirm hears of
 * the tag only after the server accepts it, so it must be set before the user confirms.
 */
package com.pelvonor.chat.modules.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LiveTagList;
import com.pelvonor.chat.modules.room.adapter.TabListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 直播设置标签
 */
public class TabListDialog extends Dialog implements View.OnClickListener {
    public RecyclerView mRecycleView;
    private OnClickConfirmListener mListener;
    /**
     * Created in initView, so it is null until onCreate has run.
     */
    public TabListAdapter mAdapter;

    public void setClickConfirm(OnClickConfirmListener listener) {
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.tab_list_dialog);
        setCanceledOnTouchOutside(true);
        initView();
        // Runs after the content is set, so the width and height changes apply to the window that
        // now holds the layout.
        adaptiveWindow();
    }

    private void initView() {
        mRecycleView = findViewById(R.id.recycle_view_list);
        mAdapter = new TabListAdapter(getContext());
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        // Row direction with wrapping lays tags left to right, starting a new line when a row is
        // full, all aligned to the start.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRecycleView.setLayoutManager(flexboxLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // The request starts as soon as the views exist; Volley delivers the response later on the
        // main thread, where it fills the adapter.
        getTagListFromServer();
    }


    public TabListDialog(Context context) {
        super(context);
    }

    public TabListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TabListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * @description 获取直播标签列表
     */
    private List<LiveTagList.LiveTagListBean> liveTags = new ArrayList<>();

    private void getTagListFromServer() {
        String url = ApiUtils.getApiUserInfo("live_tag_list|live_tags_raw");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // The list is read only when showErrorCode returns false, meaning no error code was
            // shown.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                liveTags.clear();
                LiveTagList liveTagActivity = JSONUtil.fromJSON(response, LiveTagList.class);
                JSONArray live_tags_raw = response.optJSONArray("live_tags_raw");
                try {
                    // If parsing yields no list, addAll throws, the empty catch below absorbs it,
                    // and the adapter and selection are left untouched.
                    liveTags.addAll(liveTagActivity.live_tag_list);
                    mAdapter.setList(liveTags);
                    // Only the first raw tag picks the selection; for example, raw tags
                    // ["Music","Chat"] against names [Chat, Music] give position 1.
                    if (live_tags_raw == null || live_tags_raw.length() == 0) return;
                    String currentTagName = live_tags_raw.optString(0, null);
                    if (currentTagName == null) return;
                    // Stays -1 when no name matches, and that value goes to the adapter unchanged.
                    int position = -1;
                    for (int i = 0; i < liveTags.size(); i++) {
                        if (currentTagName.equals(liveTags.get(i).name)) {
                            position = i;
                            break;
                        }
                    }
                    mAdapter.setCurrentPosition(position);
                } catch (Exception e) {
                }
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // 5000 ms timeout, zero retries and a backoff of 1.0, so each request is tried exactly
        // once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 设置直播标签
     */
    private void setTag(String tag) {
        PopLoading.getInstance().show(getContext());
        // The tag is URL-encoded, so "K pop" is sent as "K%20pop"; a null tag sends an empty tags
        // value.
        String appendParams = "&tags=" + (tag != null ? Uri.encode(tag) : "");
        String url = ApiUtils.getApiRoomSetLiveTags(appendParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(getContext());
            if (!MySingleton.showErrorCode(getContext(), response)) {
                // The listener is told only after the server reports no error, and it gets the
                // same string that was sent.
                if (mListener != null) {
                    mListener.setClickConfirm(tag);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);

        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 自适应窗口大小
     */
    private void adaptiveWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full screen width with height wrapping content, so the dialog spans the screen but grows
        // only as tall as its tag list.
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Dismisses without waiting; the request keeps running and its callback fires
                // after the dialog is gone.
                setTag(mAdapter.getTabName());
                dismiss();
                break;
        }
    }

    public interface OnClickConfirmListener {
        void setClickConfirm(String tag);
    }
}
