/*
 * Shows a bottom dialog listing room users who are waiting for a mic slot, with accept and refuse
 * buttons on each row. show(Activity) requests the list for the current room, stores the parsed
 * TalkUserList on the shared BaseRoomHelper through setMicList, and updateMicList copies its
 * want_talk_user entries into the local want_talk_list that backs ConnectMicListAdapter. Accept
 * and refuse each send a request whose response replaces that shared list and refreshes the rows.
 * The dialog closes itself once no applicants remain. Pull-to-refresh only re-reads the list
 * BaseRoomHelper already holds and sends no request.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurrentConnectMicListDialog extends AppCompatDialog {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned in show(Activity) and passed to MySingleton for error display by every response
     * listener; it stays null until show(Activity) runs.
     */
    private Activity activity;
    private LoadMoreRecyclerView adminRecyclerView;
    private ConnectMicListAdapter connectMicListAdapter;
    /**
     * Backing list for the adapter. updateMicList clears it, refills it from the list kept on
     * BaseRoomHelper and then notifies the adapter.
     */
    private List<TalkUserList.TalkUser> want_talk_list;
    private StatusView statusView;
    private Typeface typeface;

    public CurrentConnectMicListDialog(Context context) {
        super(context);
        // The adapter and list are created before init() because initView attaches this adapter to
        // the recycler view.
        connectMicListAdapter = new ConnectMicListAdapter();
        want_talk_list = new ArrayList<>();
        init();
    }

    private void init() {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");

        // The layout must be set before setWindowAttributes and initView, since initView finds its
        // views in the inflated content.
        setContentView(R.layout.dialog_current_connect_mic_list);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // No dimming behind the dialog, a transparent window background, full width, content
        // height, and anchored to the bottom edge.
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        adminRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recycleView);
        // Swipe refresh redraws from the list cached on BaseRoomHelper instead of calling
        // getMicList, so it shows only what the last request or another writer stored there.
        refreshLayout.setOnRefreshListener(() -> updateMicList());
        adminRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adminRecyclerView.setAdapter(connectMicListAdapter);
        statusView = (StatusView) findViewById(R.id.status_view);
    }

    public void show(Activity activity) {
        super.show();
        this.activity = activity;
        // The loading view stays up until either listener of getMicList calls statusView.hide().
        statusView.showLoading();
        getMicList(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * Copies want_talk_user from the cached TalkUserList into want_talk_list and redraws. With no
     * cached list the rows keep their old content, but the refresh spinner and load-more state are
     * still reset, so a pull-to-refresh always ends.
     */
    private void updateMicList() {
        if (getMicList() != null) {
            // The whole list arrives in one response, so the recycler is marked as having no more
            // data.
            adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            want_talk_list.clear();
            want_talk_list.addAll(getMicList().getWant_talk_user());
            connectMicListAdapter.notifyDataSetChanged();
        }
        refreshLayout.setRefreshing(false);
        adminRecyclerView.loadingComplete();
    }

    /**
     * Sends a GET for the applicants of room_id. On success the "data" field is parsed with
     * fastjson, stored via setMicList and shown through updateMicList. Three cases leave the
     * current rows unchanged: an error code reported by MySingleton.showErrorCode, a missing
     * "data" key (JSONObject.get throws, which the catch below handles), or a null parse result.
     */
    private void getMicList(String room_id) {
        String url = ApiUtils.getApiRoomTalkUserList("&id=" + room_id);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden before any parsing, so the loading view goes away even when the body
                    // carries an error code or fails to parse.
                    statusView.hide();
                    if (!MySingleton.showErrorCode(activity, response) && response.get("data") != null) {
                        TalkUserList mic_list = JSON.parseObject(response.getString("data"), TalkUserList.class);
                        if (mic_list != null) {
                            setMicList(mic_list);
                            updateMicList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                statusView.hide();
                MySingleton.showVolleyError(activity, error);
            }
        });
        int socketTimeout = 5000;// 5s
        // Volley's DefaultRetryPolicy with the default backoff multiplier of 1 doubles the timeout
        // on each retry. With 5000 ms and 3 retries, the attempts time out after 5 s, 10 s, 20 s
        // and 40 s before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Asks the server to grant uid a mic slot in the current room, with created_from=agree. Unlike
     * getMicList, this parses the whole response object, not its "data" field, as the
     * TalkUserList. After storing and redrawing, it dismisses the dialog when the adapter reports
     * zero rows, for example after accepting the only applicant.
     */
    private void agreeUserMic(long uid) {
        String url = ApiUtils.getApiRoomStartTalk("&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&created_from=agree");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList mic_list = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (mic_list != null) {
                            setMicList(mic_list);
                            updateMicList();
                            if (connectMicListAdapter.getItemCount() == 0)
                                dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        int socketTimeout = 5000;// 5s
        // With zero retries there is a single 5 s attempt; a timeout goes straight to the error
        // listener and the request is not re-sent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Refuses uid's request through the refuse endpoint for the current room. The response
     * handling matches agreeUserMic, including the dismissal once the list is empty. This method
     * is public, so code outside the dialog can call it.
     */
    public void closeUserMic(long uid) {
        String url = ApiUtils.getApiRoomRefuseTalk("&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList mic_list = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (mic_list != null) {
                            setMicList(mic_list);
                            updateMicList();
                            if (connectMicListAdapter.getItemCount() == 0)
                                dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        int socketTimeout = 5000;// 5s
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * The applicant list is kept on RoomController's BaseRoomHelper, not in this dialog, so what
     * is written here is shared with other code that uses that helper.
     */
    private void setMicList(TalkUserList list) {
        RoomController.getInstance().getBaseRoomHelper().setMicList(list);
    }

    private TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    private void openFreeMic() {
        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().closeFreeTalk(1);
    }

    /**
     * Reads want_talk_list directly. Its size is the item count that the agree and refuse handlers
     * check before dismissing.
     */
    class ConnectMicListAdapter extends RecyclerView.Adapter<ConnectMicListViewHolder> {

        private LayoutInflater inflater;

        public ConnectMicListAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public ConnectMicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConnectMicListViewHolder(inflater.inflate(R.layout.item_connect_mic_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ConnectMicListViewHolder holder, int position) {
            TalkUserList.TalkUser talkUser = want_talk_list.get(position);
            holder.avatarView.setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
            holder.nicknameView.setText(talkUser.getNickname());

            // Each clickable view carries the same TalkUser as its tag, which lets the shared
            // onItemClickListener find the row's user without knowing its position.
            holder.itemView.setTag(talkUser);
            holder.tv_accept.setTag(talkUser);
            holder.tv_refuse.setTag(talkUser);
            // Gender and age are passed to GenderAndAgeView as strings via String.valueOf.
            holder.genderview.setData(String.valueOf(talkUser.getGender()), String.valueOf(talkUser.getAge()));
            holder.level_view.setLiveLevel(talkUser.getLive_level());
        }

        @Override
        public int getItemCount() {
            return want_talk_list.size();
        }
    }

    /**
     * Looks up the row views once and attaches the one shared onItemClickListener to accept,
     * refuse and the whole row. The tags set in onBindViewHolder tell the listener which user was
     * tapped.
     */
    class ConnectMicListViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nicknameView;
        ImageView tv_accept, tv_refuse;
        GenderAndAgeView genderview;
        LevelView level_view;

        ConnectMicListViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            tv_accept = (ImageView) itemView.findViewById(R.id.tv_accept);
            tv_accept.setOnClickListener(onItemClickListener);
            tv_refuse = (ImageView) itemView.findViewById(R.id.tv_refuse);
            genderview = (GenderAndAgeView) itemView.findViewById(R.id.genderview);
            level_view = (LevelView) itemView.findViewById(R.id.level_view);

            tv_refuse.setOnClickListener(onItemClickListener);
            itemView.setOnClickListener(onItemClickListener);
        }
    }

    /**
     * Dispatches on the clicked view's id. Refuse and accept send the user's id to the server,
     * while any other view (the row itself) opens HomepageActivity with the user's uid as a string
     * extra. id and uid are separate TalkUser fields.
     */
    private View.OnClickListener onItemClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_refuse:
                closeUserMic(((TalkUserList.TalkUser) v.getTag()).getId());
                break;
            case R.id.tv_accept:
                TalkUserList.TalkUser item = (TalkUserList.TalkUser) v.getTag();
                //点击同意时切换麦模式
                RoomController.getInstance().getRoomManager().switchMicMod();
                // switchMicMod has already run before this request is queued, so it happens
                // whether or not the agree request later succeeds.
                agreeUserMic(item.getId());
                break;
            default:
                String uid = String.valueOf(((TalkUserList.TalkUser) v.getTag()).getUid());
                getContext().startActivity(new Intent(getContext(), HomepageActivity.class).putExtra("uid", uid));
                break;
        }
    };
}
