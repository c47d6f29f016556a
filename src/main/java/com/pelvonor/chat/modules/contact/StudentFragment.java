/*
 * Shows the signed-in user's invited users (apprentices) as a paged, pull-to-refresh list, with a
 * mode for choosing up to 20 of them and sending one message to all. getDataFromServer fetches the
 * invite count and one page of users, then merges them into datas, which Adapter renders. The
 * shared field massViewState switches both the row click handler and the row layout between normal
 * mode (open a profile, room, call or chat) and select mode (toggle checkboxes into
 * selectedItems). In select mode the mass button opens a menu for text, private photo or private
 * video. A successful send resets selection and reloads from page 1.
 */
package com.pelvonor.chat.modules.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Works only once setMassView has supplied the button, because resetMassView and clickMassView use
 * massView without a null check.
 */
public class StudentFragment extends BaseFragment {
    private LayoutInflater inflater;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private TextView countView;
    /**
     * Holds the 1-based page last asked for. Load-more raises it before fetching, and a failed
     * reply lowers it again, so the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Holds the rows the adapter shows, in arrival order. It has no duplicate uids, because
     * Bean.equals compares uid and the merge step checks contains first.
     */
    private ArrayList<Model.Bean> datas = new ArrayList<>();
    /**
     * Serves both the whole row and its status button; each view is tagged with its ViewHolder, so
     * the tag gives back the bound Bean. Integer.valueOf on uid throws if the server sends a
     * non-numeric uid.
     */
    private View.OnClickListener onClickListener = view -> {
        ViewHolder holder = (ViewHolder) view.getTag();
        Model.Bean user = holder.data;
        // In select mode a click only toggles selection. The checkbox is set by hand here because
        // no adapter refresh follows.
        if (this.massViewState == 1) {
            if (isSelected(Integer.valueOf(user.uid))) {
                holder.cb_mass_message.setChecked(false);
                removeSelected(Integer.valueOf(user.uid));
            } else {
                // Refuses a 21st pick and leaves the checkbox unchecked; unchecking stays allowed
                // at any count.
                if (this.selectedItems.size() >= 20) {
                    ToastUtils.getInstance().showToast(getActivity(), "一次最多可以选20个");
                    return;
                }
                holder.cb_mass_message.setChecked(true);
                addSelected(user);
            }
        } else {
            // Checks status in the same order as onBindViewHolder: live room, then dating, then
            // private chat. The action always matches the icon shown.
            if (view.getId() == R.id.btn_status) {
                if (TextUtils.equals("1", user.is_in_live)) {
                    RoomController.getInstance().startVoiceRoom(getContext(), user.uid);
                } else if (TextUtils.equals("1", user.is_in_dating)) {
                    // When a speed-dating session is not idle, it is ended first; the video call
                    // starts only from that callback.
                    if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                        AVChatController.getInstance().startVideoChat(getActivity(), user.uid, CreateInType.UNKNOWN.getValue(), null);
                    } else {
                        SpeedDatingConstants.endDating(getActivity(), () -> {
                            AVChatController.getInstance().startVideoChat(getActivity(), user.uid, CreateInType.UNKNOWN.getValue(), null);
                        });
                    }
                } else {
                    ChatActivity.navToChat(getActivity(), user.uid, user.nickname, user.avatar);
                }
            } else {
                // Starts through the host activity with request code 1, so the result goes to the
                // activity, not to this fragment's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                                .putExtra("uid", Integer.parseInt(user.uid))
                                .putExtra("avatar", user.avatar)
                                .putExtra("nickname", user.nickname)
                        , 1);
            }
        }
    };
    private Typeface typeface;
    private int massViewState = 0;//0 普通模式，1 群发选择模式
    private TextView massView;
    /**
     * Holds the users chosen in select mode, copied into User objects. Its size drives the counter
     * on the mass button and is capped at 20 by the click handler.
     */
    private List<User> selectedItems = new ArrayList<>();

    /**
     * Returns this so the call can be chained after construction. It replaces any earlier click
     * listener on the given button.
     */
    public StudentFragment setMassView(TextView massView) {
        this.massView = massView;
        massView.setOnClickListener(v -> {
            clickMassView();
        });
        return this;
    }

    /**
     * The inflated view is cached in contentView. When the system asks for the view again, it gets
     * the same tree and no new first-page request is sent. Only the typeface is loaded again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The font is loaded before initView creates the adapter. Each ViewHolder applies it to
        // the age label.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_student, container, false);
            initView();
            getDataFromServer();
        }
        return contentView;
    }

    private void initView() {
        countView = contentView.findViewById(R.id.count);

        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // A pull refresh leaves select mode and reloads from page 1. Setting page to 1 also makes
        // any load-more reply still in flight count as stale.
        refreshLayout.setOnRefreshListener(() -> {
            resetMassView();
            page = 1;
            getDataFromServer();
        });
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new Adapter());
        // The page is raised before the request so the stale check in getDataFromServer compares
        // against the new value.
        recyclerView.setOnLoaMoreListener(() -> {
            page++;
            getDataFromServer();
        });
    }

    /**
     * Asks for the invite count and one page of invited users in a single request, then merges the
     * page into datas. It also decides whether more pages can load, and at the end always stops
     * both the refresh spinner and the load-more indicator. Failures undo the page increment.
     */
    private void getDataFromServer() {
        // Captures the page at send time; both callbacks compare it with the field to detect a
        // refresh or another load that happened meanwhile.
        final int requestPage = page;
        String url = ApiUtils.getApiUserInfo("inviter_number|inviter_user&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            // A reply for a page other than the current one is stale and is dropped.
            if (requestPage != page) {
                return;
            }
            // showErrorCode returning true means the server reported an error, which is handled
            // like a network failure in the else branch.
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                Model model = JSONUtil.fromJSON(jsonObject, Model.class);
                if (!TextUtils.isEmpty(model.inviter_number)) {
                    countView.setText("徒弟人数：" + model.inviter_number);
                }
                if (model.inviter_user != null) {
                    // Only a first-page reply replaces the list. Later pages append, so a refresh
                    // drops rows that are no longer returned.
                    if (page == 1) {
                        datas.clear();
                    }
                    // Tracks whether the page brought any uid not already shown. For example, a
                    // page whose users overlap the previous page completely adds nothing.
                    boolean add = false;
                    for (Model.Bean bean : model.inviter_user) {
                        if (!datas.contains(bean)) {
                            datas.add(bean);
                            add = true;
                        }
                    }
                    // When nothing new arrived, the list scrolls back by 52dp instead of growing.
                    if (!add) {
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                }
                // Loading more stops when the server returns an empty page, or when fewer than 10
                // rows exist in total. For example, a first page of 8 users disables load-more,
                // while 10 users keeps it on. A reply without the inviter_user key falls to the
                // size check.
                if (model.inviter_user != null && model.inviter_user.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (datas.size() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
            } else {
                // Page 1 is never decremented, so a failed first load is retried as page 1.
                if (page > 1) {
                    page--;
                }
                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, volleyError -> {
            // Applies the same stale-reply check as the success path, so a late failure cannot
            // undo a newer page change.
            if (requestPage != page) {
                return;
            }
            if (page > 1) {
                page--;
            }
            recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });

        // Each attempt times out after 5 seconds, with up to 3 retries at the default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Each time the fragment becomes visible, select mode is left and the selection cleared, so
     * picks never survive leaving the page.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        resetMassView();
    }

    /**
     * The mass button steps through states. From normal it enters select mode with a zero count.
     * In select mode with nothing picked it goes back to normal. With picks it opens the send menu
     * and stays in select mode.
     */
    private void clickMassView() {
        if (massViewState == 0) {
            massViewState = 1;
            massView.setText("群发(0)");
        } else if (massViewState == 1) {
            if (selectedItems.isEmpty()) {
                massViewState = 0;
                massView.setTextColor(getResources().getColor(R.color.black70));
                massView.setText("群发");
            } else {
                showPopMenu();
            }
        }
        // Rebinding all rows is needed because onBindViewHolder shows or hides the checkbox,
        // status button and distance line according to massViewState.
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns to normal mode with no picks. It is called on refresh, on becoming visible and after
     * each successful send.
     */
    private void resetMassView() {
        massViewState = 0;
        selectedItems.clear();
        // Only the color lookup depends on the fragment being attached; setting the label text
        // does not.
        if (getContext() != null) {
            massView.setTextColor(getResources().getColor(R.color.black70));
        }
        massView.setText("群发");
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a four-entry menu: text message, private photo, private video and a cancel entry with
     * no action. The photo and video entries start a picker whose result comes back through
     * onActivityResult.
     */
    private void showPopMenu() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.setLineColor(R.color.gray_line);
        popMenuView
                .addMenu("发送文字消息", v -> {
                    SendMessageView sendMessageView = new SendMessageView(getActivity());
                    // After the text dialog reports a send, the list shows the spinner, leaves
                    // select mode and reloads from page 1, as the photo and video paths do.
                    sendMessageView.setSendMessageResultCallBack(() -> {
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(true);
                        page = 1;
                        resetMassView();
                        getDataFromServer();
                    });
                    // The dialog gets both the comma-joined uid string and the selection list
                    // itself.
                    sendMessageView.show(getSelectedUidString(), selectedItems);
                    sendMessageView.showDialog();
                })
                .addMenu("发送私照", v -> {
                    Intent intent = new Intent(getActivity(), PhotoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    // Request code 111 routes the picked ids to photo(); 112 routes video ids to
                    // video().
                    startActivityForResult(intent, 111);
                })
                .addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", v -> {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivityForResult(intent, 112);
                })
                .addMenu(getResources().getString(R.string.cancel), v -> {
                })
                .show(getActivity());
    }

    /**
     * Joins the selected uids with commas and no trailing separator; for uids 5, 9 and 12 it
     * returns "5,9,12", and an empty selection gives an empty string.
     */
    private String getSelectedUidString() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            uid.append(selectedItems.get(i).getUid());
            uid.append(i + 1 == selectedItems.size() ? "" : ",");
        }
        return uid.toString();
    }


    /**
     * Looks for the uid with a linear scan over at most 20 entries. It is used by both the click
     * handler and onBindViewHolder to show the checkbox state.
     */
    private boolean isSelected(int uid) {
        boolean selected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Removes only the first match, which is enough because a uid is added only when isSelected is
     * false. It then refreshes the counter.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
        setChatNum();
    }

    /**
     * Copies uid, avatar and nickname into a User, the type the send paths and the message dialog
     * work with.
     */
    private void addSelected(Model.Bean bean) {
        User user = new User();
        user.setUid(Integer.valueOf(bean.uid));
        user.setAvatar(bean.avatar);
        user.setNickname(bean.nickname);
        selectedItems.add(user);
        setChatNum();
    }

    /**
     * Shows the count in the button label and colors it pink when at least one user is picked. At
     * zero it still shows "(0)" in grey, which differs from resetMassView's plain label.
     */
    private void setChatNum() {
        int chatNum = selectedItems.size();
        if (massView != null) {
            String num;
            if (chatNum > 0) {
                num = "群发" + "(" + chatNum + ")";
                massView.setTextColor(getResources().getColor(R.color.pink_1));
            } else {
                num = "群发" + "(0)";
                massView.setTextColor(getResources().getColor(R.color.black70));
            }
            massView.setText(num);
        }
    }

    /**
     * Acts only on RESULT_OK with data; a cancelled picker or any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int[] intArray = data.getIntArrayExtra("ids");
                    photo(intArray);
                }
                break;
            case 112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int[] intArray = data.getIntArrayExtra("ids");
                    video(intArray);
                }
                break;
        }
    }

    /**
     * 发送私照
     *
     * @param photoIds
     */
    private void photo(int[] photoIds) {
        // Only the first picked id is sent, and only if it is positive; an empty or missing array
        // does nothing.
        if (photoIds != null && photoIds.length > 0 && photoIds[0] > 0) {
            int photoId = photoIds[0];
            JSONObject json = new JSONObject();
            try {
                json.put("type", "private_photo");
                json.put("photo_id", photoId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String to_uid = getSelectedUidString();
            if (TextUtils.isEmpty(to_uid)) {
                return;
            }
            // The JSON content, such as {"type":"private_photo","photo_id":7}, is appended as-is
            // to the query together with the uid list.
            String params = "&to_uid=" + to_uid + "&content=" + json;
            String url = ApiUtils.getApiCoinGroup(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response) && "ok".equals(response.getString("status"))) {
                        // The server answers with the subset of recipients it accepted, as uid
                        // strings. Only those users get the photo in their chat.
                        List<String> toUids = JSON.parseArray(response.getString("to_uid"), String.class);
                        if (toUids != null && toUids.size() > 0) {
                            // This loop must run before resetMassView clears selectedItems further
                            // down, or no chat message would be sent.
                            for (User user : selectedItems) {
                                String targetId = String.valueOf(user.getUid());
                                if (toUids.contains(targetId)) {
                                    PrivatePhotoAction.sendPhoto(getActivity(), user, photoId);
                                }
                            }
                            ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                            if (refreshLayout != null)
                                refreshLayout.setRefreshing(true);
                            page = 1;
                            resetMassView();
                            getDataFromServer();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, volleyError -> volleyError.printStackTrace());
            // Zero retries means a timed-out send is not issued a second time.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * 发送私密视频
     *
     * @param videoIds
     */
    private void video(int[] videoIds) {
        // Mirrors photo(), but with a private_video payload keyed video_id. The accepted
        // recipients get a video message instead.
        if (videoIds != null && videoIds.length > 0 && videoIds[0] > 0) {
            int videoId = videoIds[0];

            JSONObject json = new JSONObject();
            try {
                json.put("type", "private_video");
                json.put("video_id", videoId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String to_uid = getSelectedUidString();
            if (TextUtils.isEmpty(to_uid)) {
                return;
            }
            String params = "&to_uid=" + to_uid + "&content=" + json;
            String url = ApiUtils.getApiCoinGroup(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response) && "ok".equals(response.getString("status"))) {
                        List<String> toUids = JSON.parseArray(response.getString("to_uid"), String.class);
                        if (toUids != null && toUids.size() > 0) {
                            for (User user : selectedItems) {
                                String targetId = String.valueOf(user.getUid());
                                if (toUids.contains(targetId)) {
                                    PrivateVideoAction.sendVideo(getActivity(), user, videoId);
                                }
                            }
                            ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                            if (refreshLayout != null)
                                refreshLayout.setRefreshing(true);
                            page = 1;
                            resetMassView();
                            getDataFromServer();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, volleyError -> volleyError.printStackTrace());
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }


    /**
     * Maps the server reply through JSONUtil.fromJSON, so its field names match the reply's keys:
     * inviter_number for the count text and inviter_user for the page of users.
     */
    class Model {
        String inviter_number;
        List<Bean> inviter_user;

        /**
         * Compares and hashes by uid only. This makes datas.contains treat the same user from two
         * pages as one row.
         */
        class Bean {

            public int age;
            public String avatar;
            public String city;
            public String distance_text;
            public int gender;
            public String is_in_dating;
            public String is_in_live;
            public String last_online_at_text;
            public int live_level;
            public String nickname;
            public String sign;
            public String uid;
            public int wealth_level;

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof Bean) {
                    return this.uid.equals(((Bean) obj).uid);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return uid == null ? 0 : uid.hashCode();
            }
        }
    }

    /**
     * Shows the rows of datas. Each bind also sets the mode-dependent visibility, so
     * notifyDataSetChanged is enough to switch modes.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.student_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The bound Bean is stored on the holder so the shared click listener can read it
            // through the view tag.
            Model.Bean user = datas.get(position);
            holder.data = user;
            holder.avatarView.setImageURI(OtherUtils.getFileUrl(user.avatar));
            holder.nicknameView.setText(user.nickname);

            // A gender value of 2 selects the girl background and female icon; any other value,
            // including 0, gets the boy ones.
            holder.gender_layout.setBackgroundResource(user.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
            holder.tv_age.setText(String.valueOf(user.age));
            holder.sdv_gender.setImageResource(user.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);

            holder.liveLevelView.setLiveLevel(user.live_level);
            holder.wealthLevelView.setWealthLevel(user.wealth_level);

            holder.signView.setText(user.sign);

            // Live takes priority over dating, and both over chat, the same order the click
            // handler uses.
            if (TextUtils.equals("1", user.is_in_live)) {
                holder.btnStatusView.setImageResource(R.drawable.icon_kantazhibo);
            } else if (TextUtils.equals("1", user.is_in_dating)) {
                holder.btnStatusView.setImageResource(R.drawable.icon_hetaxiangqin);
            } else {
                holder.btnStatusView.setImageResource(R.drawable.icon_hetasiliao);
            }
            // Falls back to the city when the distance text is null or empty.
            holder.distanceAndTimeView.setText(getString(R.string.distance_and_time,
                    (TextUtils.isEmpty(user.distance_text) ? user.city : user.distance_text),
                    user.last_online_at_text));

            // Holders are recycled, so the checked state is always restored from selectedItems,
            // even while the checkbox is hidden.
            holder.cb_mass_message.setChecked(isSelected(Integer.valueOf(user.uid)));
            // In normal mode the status button and distance line show; in select mode only the
            // checkbox does, so a row tap there can only toggle selection.
            if (massViewState == 0) {
                holder.btnStatusView.setVisibility(View.VISIBLE);
                holder.distanceAndTimeView.setVisibility(View.VISIBLE);
                holder.cb_mass_message.setVisibility(View.GONE);
            } else {
                holder.btnStatusView.setVisibility(View.GONE);
                holder.distanceAndTimeView.setVisibility(View.GONE);
                holder.cb_mass_message.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }
    }

    /**
     * Finds its child views once and wires clicks; data is filled in later by onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView;

        private View gender_layout;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;

        private LevelView liveLevelView;
        private LevelView wealthLevelView;

        private TextView signView;
        private TextView distanceAndTimeView;
        private ImageView btnStatusView;
        private CheckBox cb_mass_message;
        private Model.Bean data;

        ViewHolder(View itemView) {
            super(itemView);
            // The row and its status button share one listener and both carry this holder as their
            // tag. The listener tells them apart by view id.
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);

            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);

            tv_age = itemView.findViewById(R.id.tv_age);
            // Uses the typeface loaded in onCreateView, which runs before any holder is created.
            tv_age.setTypeface(typeface);

            liveLevelView = itemView.findViewById(R.id.liveLevel);
            wealthLevelView = itemView.findViewById(R.id.wealthLevel);

            signView = itemView.findViewById(R.id.sign);
            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            btnStatusView = itemView.findViewById(R.id.btn_status);
            // The status button has its own listener, so a tap on it starts a room, call or chat
            // instead of opening the profile.
            btnStatusView.setOnClickListener(onClickListener);
            btnStatusView.setTag(this);
            cb_mass_message = itemView.findViewById(R.id.cb_mass_message);
        }
    }
}
