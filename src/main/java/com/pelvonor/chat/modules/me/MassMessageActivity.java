/*
 * Loads a list of users from the server for mass messaging and lets the user send one text
 * message, private photo or private video to a chosen subset of them. initData fetches the list,
 * and setData fills both the adapter's rows and the selection, so every loaded user starts out
 * selected. Row taps change selectedItems, and setChatNum keeps the top-bar button's count and
 * enabled state in step with it. The top-bar button opens a menu: text goes through
 * SendMessageView, while photos and videos come back from picker activities into onActivityResult,
 * which calls photo() or video(). A successful send of any kind reloads the list, and the reload
 * resets the selection to all users again.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MassMessageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Its spinner is started before each load and stopped in both the success and the error
     * callback of initData.
     */
    private SwipeRefreshLayout refreshLayout;
    private MassListAdapter adapter;
    /**
     * Top-bar button that opens the send menu; setChatNum rewrites its label, colour and enabled
     * state.
     */
    private TextView btn_group_chat;
    /**
     * Rows shown by the adapter, in server order; replaced as a whole on each load.
     */
    private List<User> data = new ArrayList<>();
    /**
     * Current selection shared by the adapter, the send menu and photo()/video(); getSelectedUser
     * hands out this same list, not a copy.
     */
    private List<User> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_message);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(com.lihang.R.id.title)).setText("新人列表");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        btn_group_chat = (TextView) findViewById(R.id.topBarRightBtnTxt);
        btn_group_chat.setOnClickListener(this);
        btn_group_chat.setTextSize(12);
        btn_group_chat.setTextColor(getResources().getColor(R.color.black70));
        btn_group_chat.setText("群发");
        btn_group_chat.setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // The spinner shows before the first load starts, because the refresh listener only fires
        // on a user swipe.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_mass);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new MassListAdapter());
    }

    /**
     * Fetches the user list; each call serves the first load, a swipe refresh and the reload after
     * every successful send.
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfo("mass_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Rows are replaced only when showErrorCode returns false for this response;
                    // otherwise the current rows and selection stay as they were.
                    if (!MySingleton.showErrorCode(MassMessageActivity.this, response)) {
                        List<User> list = JSON.parseArray(response.getString("mass_list"), User.class);
                        setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(MassMessageActivity.this, error);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Volley policy: a 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0, so
        // the timeout does not grow between attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Replaces both lists with the new result, so after every load all listed users are selected.
     * With an empty result it shows a toast, still clears both lists and disables the button.
     */
    private void setData(List<User> list) {
        if (list.isEmpty()) {
            ToastUtils.getInstance().showToast(this, "暂无数据");
        }
        data.clear();
        selectedItems.clear();
        data.addAll(list);
        selectedItems.addAll(list);
        // The button label has to be updated before the rows are redrawn so the count matches the
        // freshly filled selection.
        setChatNum();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the list, which also drops any changes the user made to the selection.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtnTxt: {
                showPopMenu();
                break;
            }
        }
    }

    /**
     * Builds a four-entry menu. The photo and video entries open pickers with request codes 111
     * and 112, and onActivityResult sends on those same codes. The last entry has an empty
     * handler.
     */
    private void showPopMenu() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.setLineColor(R.color.gray_line);
        popMenuView.addMenu("发送文字消息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets both the comma-joined uid string and the live selection list. On
                // a successful send the list is reloaded the same way as after a swipe.
                SendMessageView sendMessageView = new SendMessageView(MassMessageActivity.this);
                sendMessageView.setSendMessageResultCallBack(new SendMessageView.SendMessageResultCallBack() {
                    @Override
                    public void onSendMessageSuccess() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                        initData();
                    }
                });
                sendMessageView.show(getSelectedUidString(), getSelectedUser());
                sendMessageView.showDialog();
            }
        }).addMenu("发送私照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MassMessageActivity.this, PhotoListActivity.class);
                // Both pickers are opened in "select" mode for the current user's own uid, and
                // they hand their picks back as the "ids" int array.
                intent.putExtra("type", "select");
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivityForResult(intent, 111);
            }
        }).addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MassMessageActivity.this, VideoListActivity.class);
                intent.putExtra("type", "select");
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivityForResult(intent, 112);
            }
        }).addMenu(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show(this);
    }

    public List<User> getSelectedUser() {
        return selectedItems;
    }

    /**
     * Joins the selected uids with commas and no trailing comma; for uids 5, 9 and 12 it returns
     * "5,9,12". An empty selection gives an empty string, never null.
     */
    public String getSelectedUidString() {
        StringBuilder uidString = new StringBuilder();
        List<User> selectedUser = getSelectedUser();
        for (int i = 0; i < selectedUser.size(); i++) {
            uidString.append(selectedUser.get(i).getUid()).append(i + 1 == selectedUser.size() ? "" : ",");
        }
        return uidString.toString();
    }

    /**
     * Linear scan by uid, so the check depends on uids being unique within the selection.
     */
    public boolean isSelected(int uid) {
        boolean isSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first entry with a matching uid; it does nothing when the uid is not
     * selected.
     */
    public void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    class MassListAdapter extends RecyclerView.Adapter<ItemHolder> {

        public MassListAdapter() {
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mass_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The user is captured in the click listeners below, so every listener acts on the
            // user bound at this position.
            final User user = data.get(position);
            holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            holder.sdv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MassMessageActivity.this, HomepageActivity.class);
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                }
            });

            holder.tv_nickname.setText(user.getNickname());
            holder.ll_gender_box.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
            // The checkbox state is read from selectedItems on every bind, so recycled views show
            // the right state after scrolling.
            holder.cb_mass_message.setChecked(isSelected(user.getUid()));
            // Made unclickable so that only the row listener changes the selection; otherwise the
            // checkbox could toggle without updating selectedItems.
            holder.cb_mass_message.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles membership. Adding is refused with a toast once 20 users are already
                    // selected, leaving the checkbox and the count unchanged. Removing has no
                    // limit.
                    if (isSelected(user.getUid())) {
                        holder.cb_mass_message.setChecked(false);
                        removeSelected(user.getUid());
                        setChatNum();
                    } else {
                        if (selectedItems.size() >= 20) {
                            ToastUtils.getInstance().showToast(MassMessageActivity.this, "一次最多可以选20个");
                            return;
                        }
                        holder.cb_mass_message.setChecked(true);
                        selectedItems.add(user);
                        setChatNum();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView sdv_avatar;
        private final TextView tv_nickname;
        private final GenderAndAgeView ll_gender_box;
        private final CheckBox cb_mass_message;

        ItemHolder(View itemView) {
            super(itemView);
            sdv_avatar = itemView.findViewById(R.id.sdv_avatar);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            ll_gender_box = itemView.findViewById(R.id.ll_gender_box);
            cb_mass_message = itemView.findViewById(R.id.cb_mass_message);
        }
    }

    /**
     * Rebuilds the button from the selection size. For 3 selected it shows the count in brackets,
     * is enabled and uses the highlight colour. For 0 it shows the bare label, is disabled and
     * uses the default colour, so the menu cannot open with nobody selected.
     */
    private void setChatNum() {
        int size = selectedItems.size();
        if (btn_group_chat != null) {
            String text = "群发";
            if (size > 0) {
                text = "群发(" + size + ")";
                btn_group_chat.setEnabled(true);
                btn_group_chat.setTextColor(getResources().getColor(R.color.pink_1));
            } else {
                btn_group_chat.setEnabled(false);
                btn_group_chat.setTextColor(getResources().getColor(R.color.black70));
            }
            btn_group_chat.setText(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the picker returned RESULT_OK with an intent; a cancelled picker sends
        // nothing.
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int[] ids = data.getIntArrayExtra("ids");
                        photo(ids);
                    }
                }
                break;
            case 112:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int[] ids = data.getIntArrayExtra("ids");
                        video(ids);
                    }
                }
                break;
        }
    }

    /**
     * Sends only the first picked photo and ignores any further ids. It returns without a request
     * when nothing was picked or the first id is not positive.
     */
    private void photo(int[] ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        int photo_id = ids[0];
        if (photo_id <= 0) return;

        // The content is a small JSON object whose "type" tells the server this is a private
        // photo. The object's string form is appended to the query as the content parameter.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "private_photo");
            jsonObject.put("photo_id", photo_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String receiver_uid_list = getSelectedUidString();
        if (receiver_uid_list == null) return;

        // Every selected uid goes out in a single request to the group endpoint that
        // ApiUtils.getApiCoinGroup builds from these query parameters.
        String post_data = "&to_uid=" + receiver_uid_list + "&content=" + jsonObject;
        String url = ApiUtils.getApiCoinGroup(post_data);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(MassMessageActivity.this, jsonObject)) {
                        return;
                    }
                    if ("ok".equals(jsonObject.getString("status"))) {
                        // The server answers with the uids it accepted as "to_uid". A message is
                        // sent only to selected users whose uid, compared as a string, is in that
                        // list, so a user left out by the server gets nothing.
                        List<String> uidList = JSON.parseArray(jsonObject.getString("to_uid"), String.class);
                        if (uidList != null && uidList.size() > 0) {
                            for (User user : getSelectedUser()) {
                                if (uidList.contains(String.valueOf(user.getUid()))) {
                                    PrivatePhotoAction.sendPhoto(MassMessageActivity.this, user, photo_id);
                                }
                            }
                            ToastUtils.getInstance().showToast(MassMessageActivity.this, "消息发送成功");
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            // The list is reloaded only when the server confirmed at least one
                            // recipient; a status of "ok" with an empty list shows no toast and
                            // does no reload.
                            initData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request is only logged. There is no toast, and the spinner state is
                // left as it was.
                volleyError.printStackTrace();
            }
        });
        // Zero retries, so a request that times out is not sent again by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Follows the same steps as photo(), but for the first picked video: it sends a
     * "private_video" content object to the group endpoint.
     */
    private void video(int[] ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        int video_id = ids[0];
        if (video_id <= 0) return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "private_video");
            jsonObject.put("video_id", video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String receiver_uid_list = getSelectedUidString();
        if (receiver_uid_list == null) return;

        String post_data = "&to_uid=" + receiver_uid_list + "&content=" + jsonObject;
        String url = ApiUtils.getApiCoinGroup(post_data);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(MassMessageActivity.this, jsonObject)) {
                        return;
                    }
                    if ("ok".equals(jsonObject.getString("status"))) {
                        // As in photo(), only selected users whose uid string is in the returned
                        // "to_uid" list get the video through PrivateVideoAction.
                        List<String> uidList = JSON.parseArray(jsonObject.getString("to_uid"), String.class);
                        if (uidList != null && uidList.size() > 0) {
                            for (User user : getSelectedUser()) {
                                if (uidList.contains(String.valueOf(user.getUid()))) {
                                    PrivateVideoAction.sendVideo(MassMessageActivity.this, user, video_id);
                                }
                            }
                            ToastUtils.getInstance().showToast(MassMessageActivity.this, "消息发送成功");
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            initData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // Like the photo send, this request is never retried, so a slow reply cannot trigger a
        // second group send.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
