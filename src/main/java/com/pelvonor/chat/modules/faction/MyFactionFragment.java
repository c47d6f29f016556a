/*
 * Shows the current user's faction: its logo, its announcement and a member list loaded from the
 * server, along with rank-gated actions to change member roles, remove members, hand over the
 * faction, replace the logo and edit the announcement. onCreateView inflates and wires the view
 * once, and onActivityCreated reads the faction detail from the fragment arguments, sets which
 * controls are visible by rank and starts the first load. Every action shows the shared PopLoading
 * popup, sends a Volley GET through the MySingleton queue, and on success calls getDataFromServer
 * to refill the shared `datas` list that MemberListAdapter renders. A local
 * "factionRecruitDataChanged" broadcast also triggers a reload.
 */
package com.pelvonor.chat.modules.faction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadDetailModel;
import com.pelvonor.chat.model.SquadMembersModel;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.modules.widgets.InputDialog;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFactionFragment extends Fragment {
    private Activity activity;
    private View view;
    private BroadcastReceiver updateDataReceiver;
    private SwipeRefreshLayout refreshLayout;
    private MemberListAdapter adapter;
    /**
     * Faction detail taken from the fragment arguments in onActivityCreated. Its rank is the
     * viewer's own rank, and the listeners compare it against each member's rank. It stays null if
     * the arguments carry no "data" entry.
     */
    private SquadDetailModel.SquadDetailBean data;
    private SimpleDraweeView avatarView;
    private View factionRecruitButton;
    private View editAvatarFlagView;
    private View editFactionAnnouncementButton;
    private TextView factionAnnouncementView;
    private View.OnLongClickListener memberListItemLongClickListener;
    private View.OnClickListener memberListItemClickListener;
    /**
     * Backing list for MemberListAdapter. Only getDataFromServer's success path clears and refills
     * it, and the adapter reads it by position.
     */
    private List<SquadMembersModel.SquadMembersBean> datas = new ArrayList();

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = this.getActivity();
        // The inflated view is cached in a field, so a recreated view reuses the same layout,
        // listeners and adapter instead of wiring them again. initListener runs first so the two
        // item listeners exist before any MemberListViewHolder is built, because each holder
        // copies them in its constructor.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.fargment_my_faction, container, false);
            this.initListener();
            this.initView();
        }

        // A fresh receiver is created and registered on every onCreateView call, and onDestroyView
        // unregisters it, so there is one registration per view lifetime. On receipt it shows the
        // refresh spinner, and getDataFromServer later clears it.
        this.updateDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MyFactionFragment.this.refreshLayout.setRefreshing(true);
                MyFactionFragment.this.getDataFromServer();
            }
        };
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.updateDataReceiver, new IntentFilter("factionRecruitDataChanged"));
        return this.view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same instance that onCreateView stored, which keeps a reused view from
        // holding two receivers.
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.updateDataReceiver);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle param = this.getArguments();
        if (param != null) {
            // The first load only happens when a "data" bean is present. Without one, `data` stays
            // null and no member request is sent.
            SquadDetailModel.SquadDetailBean data = (SquadDetailModel.SquadDetailBean) param.getSerializable("data");
            if (data != null) {
                this.data = data;
                this.avatarView.setImageURI(OtherUtils.getFileUrl(data.avatar));
                this.factionAnnouncementView.setText(data.broadcast == null ? "" : data.broadcast);
                // Only rank 201 shows the avatar edit flag, while rank 200 or higher shows the
                // announcement and recruit buttons. For example, a viewer with rank 200 gets the
                // announcement and recruit buttons but no avatar flag, and rank 0 gets none of
                // them.
                this.editAvatarFlagView.setVisibility(data.rank == 201 ? View.VISIBLE : View.GONE);
                this.editFactionAnnouncementButton.setVisibility(data.rank >= 200 ? View.VISIBLE : View.GONE);
                this.factionRecruitButton.setVisibility(data.rank >= 200 ? View.VISIBLE : View.GONE);
                this.refreshLayout.setRefreshing(true);
                this.getDataFromServer();
            }
        }

    }

    private void initListener() {
        memberListItemClickListener = v -> {
            // The tag is the bean set in onBindViewHolder, so the click opens the homepage of the
            // member on that row, passing its uid as an Integer extra.
            SquadMembersModel.SquadMembersBean bean = (SquadMembersModel.SquadMembersBean) v.getTag();
            startActivity(new Intent(activity, HomepageActivity.class).putExtra("uid", Integer.valueOf(bean.uid)));
        };

        this.memberListItemLongClickListener = (v) -> {
            final SquadMembersModel.SquadMembersBean bean = (SquadMembersModel.SquadMembersBean) v.getTag();
            // No menu is built when the viewer's rank is not above the member's. For example, a
            // rank 200 viewer long-pressing another 200 or a 201 gets nothing. It still returns
            // true so the long press counts as handled.
            if (data.rank <= bean.rank) {
                return true;
            }
            BSheetDialog.Builder builder = BSheetDialog.Builder(this.activity);
            // Items 1 to 3 are offered only to a rank 201 viewer. Item 1 is added for a rank 200
            // target, item 2 for a rank 0 target, and item 3 for any lower-ranked target. Any
            // viewer who passes the rank check gets item 4, so a rank 200 viewer pressing a rank 0
            // member sees item 4 alone.
            if (this.data.rank == 201) {
                if (bean.rank == 200) {
                    builder.addItem(1, "取消副帮主");
                } else if (bean.rank == 0) {
                    builder.addItem(2, "提拔为副帮主");
                }

                builder.addItem(3, "移交帮主");
            }

            builder.addItem(4, "开除").setOnItemClickListener((p) -> {
                // The item ids chosen above map directly to the action methods. Items 3 and 4 pass
                // the nickname because those actions show a confirmation dialog first.
                switch (p) {
                    case 1:
                        this.setMember(bean.uid);
                        break;
                    case 2:
                        this.setManager(bean.uid);
                        break;
                    case 3:
                        this.transfer(bean.uid, bean.nickname);
                        break;
                    case 4:
                        this.deleteMember(bean.uid, bean.nickname);
                }

            }).build().show();
            return true;
        };
    }

    /**
     * Sends the target uid as `to_uid` to the set-member endpoint with no confirmation. On success
     * it shows a toast and reloads the list, and the loading popup is hidden on every outcome.
     */
    private void setMember(String uid) {
        PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(this.activity);
        String URL = ApiUtils.getApiSquadSetMember("&to_uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(URL, null, (response) -> {
            // A false return from showErrorCode is taken as success. In both branches the popup is
            // hidden afterwards, so it never stays on screen after a reply.
            if (!MySingleton.showErrorCode(this.activity, response)) {
                ToastUtils.getInstance().showToast(this.activity, "设置成功");
                this.refreshLayout.setRefreshing(true);
                this.getDataFromServer();
            }

            PopLoading.getInstance().hide(this.activity);
        }, (error) -> {
            MySingleton.showVolleyError(this.activity, error);
            PopLoading.getInstance().hide(this.activity);
        });
        // Volley's DefaultRetryPolicy starts at 5000 ms and allows 3 retries. Each retry adds the
        // current timeout times the 1.0 multiplier, so the attempts wait 5000, 10000, 20000 and
        // 40000 ms. Every request in this class uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Same flow as setMember but against the set-manager endpoint, and it is reached from menu
     * item 2.
     */
    private void setManager(String uid) {
        PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(this.activity);
        String URL = ApiUtils.getApiSquadSetManager("&to_uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(URL, null, (response) -> {
            if (!MySingleton.showErrorCode(this.activity, response)) {
                ToastUtils.getInstance().showToast(this.activity, "设置成功");
                this.refreshLayout.setRefreshing(true);
                this.getDataFromServer();
            }

            PopLoading.getInstance().hide(this.activity);
        }, (error) -> {
            MySingleton.showVolleyError(this.activity, error);
            PopLoading.getInstance().hide(this.activity);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks for confirmation with the member's nickname in the message. Only position 1 of the
     * SelectDialog sends the delete request, and any other choice does nothing.
     */
    private void deleteMember(String uid, String nickname) {
        SelectDialog.Builder(this.activity).setTitle("开除成员").setMessage(String.format("确定要将%1$s开除出帮会吗?", nickname)).setOnSelectedListener((position, noLongerRemind) -> {
            if (position == 1) {
                PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(this.activity);
                String URL = ApiUtils.getApiSquadDeleteMember("&to_uid=" + uid);
                JsonObjectRequest request = new JsonObjectRequest(URL, null, (response) -> {
                    if (!MySingleton.showErrorCode(this.activity, response)) {
                        ToastUtils.getInstance().showToast(this.activity, "开除成员成功");
                        this.refreshLayout.setRefreshing(true);
                        this.getDataFromServer();
                    }

                    PopLoading.getInstance().hide(this.activity);
                }, (error) -> {
                    MySingleton.showVolleyError(this.activity, error);
                    PopLoading.getInstance().hide(this.activity);
                });
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                MySingleton.getInstance().getRequestQueue().add(request);
            }

        }).build().show();
    }

    /**
     * Asks for confirmation first, and only position 1 sends the transfer request for the given
     * uid.
     */
    private void transfer(String uid, String nickname) {
        SelectDialog.Builder(this.activity).setTitle("移交帮主").setMessage(String.format("确定要将帮会移交给%1$s吗?", nickname)).setOnSelectedListener((position, noLongerRemind) -> {
            if (position == 1) {
                PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(this.activity);
                String URL = ApiUtils.getApiSquadTransfer("&to_uid=" + uid);
                JsonObjectRequest request = new JsonObjectRequest(URL, null, (response) -> {
                    if (!MySingleton.showErrorCode(this.activity, response)) {
                        ToastUtils.getInstance().showToast(this.activity, "移交帮主成功");
                        this.refreshLayout.setRefreshing(true);
                        // After a successful transfer the viewer is treated as rank 0 right away.
                        // The rank-gated controls are hidden now, so they match the new rank
                        // before the reload finishes, and later long presses and avatar clicks see
                        // the lowered rank.
                        this.data.rank = 0;
                        this.editAvatarFlagView.setVisibility(View.GONE);
                        this.editFactionAnnouncementButton.setVisibility(View.GONE);
                        this.factionRecruitButton.setVisibility(View.GONE);
                        this.getDataFromServer();
                    }

                    PopLoading.getInstance().hide(this.activity);
                }, (error) -> {
                    MySingleton.showVolleyError(this.activity, error);
                    PopLoading.getInstance().hide(this.activity);
                });
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                MySingleton.getInstance().getRequestQueue().add(request);
            }

        }).build().show();
    }

    private void initView() {
        // The layout's root view is itself the SwipeRefreshLayout, so the cast relies on
        // R.layout.fargment_my_faction keeping that root.
        this.refreshLayout = (SwipeRefreshLayout) this.view;
        this.refreshLayout.setColorSchemeColors(new int[]{-45695, -22208, -16711681, -16776961});
        this.refreshLayout.setOnRefreshListener(() -> {
            // A swipe only starts the request. getDataFromServer turns the spinner off on both
            // success and error.
            this.getDataFromServer();
        });
        this.avatarView = (SimpleDraweeView) this.view.findViewById(R.id.avatar);
        this.avatarView.setOnClickListener((v) -> {
            // Only a rank 201 viewer gets the one-item sheet. The item callback ignores its
            // position because that single entry is the only choice.
            if (this.data != null && this.data.rank == 201) {
                BSheetDialog.Builder(this.activity).addItem(1, "更换帮会Logo").setOnItemClickListener((pos) -> {
                    this.changeAvatar();
                }).build().show();
            }

        });
        this.factionRecruitButton = this.view.findViewById(R.id.factionRecruitButton);
        this.factionRecruitButton.setOnClickListener((v) -> {
            this.startActivity(new Intent(this.activity, FactionRecruitActivity.class));
        });
        this.editAvatarFlagView = this.view.findViewById(R.id.editAvatarFlag);
        this.editFactionAnnouncementButton = this.view.findViewById(R.id.editFactionAnnouncementButton);
        this.editFactionAnnouncementButton.setOnClickListener((v) -> {
            // The editor is prefilled with the current announcement, capped at 40 characters and
            // shown as 4 lines. Only the positive button (pos 1) with non-empty text sends a
            // change, so the announcement cannot be cleared from here.
            InputDialog.Builder(this.activity).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE).setInputHint(R.string.input_faction_announcement_hint).setText(this.data.broadcast).setMaxLength(40).setMinLines(4).setMaxLines(4).setTitle(R.string.faction_announcement).setPositiveButtonText(R.string.submit).setOnSelectedListener((pos, text) -> {
                if (pos == 1 && !text.isEmpty()) {
                    this.changeAnnouncement(text);
                }

            }).build().show();
        });
        this.factionAnnouncementView = (TextView) this.view.findViewById(R.id.factionAnnouncement);
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(R.id.memberList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        this.adapter = new MemberListAdapter();
        recyclerView.setAdapter(this.adapter);
        final AppBarLayout appBarLayout = (AppBarLayout) this.view.findViewById(R.id.appBarLayout);
        // Pull-to-refresh is only enabled while the app bar is fully expanded
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // verticalOffset is 0 when the bar is fully expanded and negative as it collapses. For
            // example, an offset of -120 with a range of 240 gives -0.5 and disables refresh,
            // while an offset of 0 gives 0.0 and enables it again. The isEnabled checks skip
            // redundant setEnabled calls on every scroll tick.
            if ((float) verticalOffset / (float) appBarLayout.getTotalScrollRange() >= 0.0F) {
                if (!this.refreshLayout.isEnabled()) {
                    this.refreshLayout.setEnabled(true);
                }
            } else if (this.refreshLayout.isEnabled()) {
                this.refreshLayout.setEnabled(false);
            }

        });
    }

    /**
     * Saves the cropped bitmap as a timestamped PNG in the external cache and shows that file as
     * an instant preview. If writing fails, the exception is swallowed, the preview is skipped and
     * the upload still goes ahead.
     */
    private void changeAvatar() {
        AndroidImagePicker.getInstance().pickAndCrop(this.activity, true, 1024, (bitmap, orientation) -> {
            File tmp = new File(this.activity.getExternalCacheDir(), System.currentTimeMillis() + ".png");

            try {
                try (FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                this.avatarView.setImageURI(Uri.fromFile(tmp));
            } catch (Exception e) {
                // Ignore
            }

            PopLoading.getInstance().setText("正在设置").show(this.activity);
            // The bitmap itself is uploaded, not the cached file. A usable first result needs a
            // non-empty file name, and any other outcome restores the logo from `data.avatar`.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bitmap), new IUploadCallback() {
                public void onSuccess(int index, ArrayList<UploadFile> uploadFiles) {
                    if (uploadFiles != null && !uploadFiles.isEmpty() && uploadFiles.get(0) != null && (uploadFiles.get(0).getFile_name() != null && !uploadFiles.get(0).getFile_name().isEmpty())) {
                        final UploadFile uploadFile = uploadFiles.get(0);
                        // The image change is posted to the view's message queue so it runs on the
                        // UI thread whatever thread the upload callback arrives on.
                        MyFactionFragment.this.avatarView.post(() -> {
                            MyFactionFragment.this.avatarView.setImageURI(OtherUtils.getFileUrl(uploadFile.getFile_name()));
                        });
                        String URL = ApiUtils.getApiSquadUpdateAvatar("&avatar=" + uploadFile.getFile_name());
                        JsonObjectRequest request = new JsonObjectRequest(URL, null, (response) -> {
                            if (!MySingleton.showErrorCode(MyFactionFragment.this.activity, response)) {
                                ToastUtils.getInstance().showToast(MyFactionFragment.this.activity, "设置成功");
                                // `data.avatar` is changed only after the server accepts the new
                                // name, so until then it still holds the previous logo used by
                                // every rollback path.
                                MyFactionFragment.this.data.avatar = uploadFile.getFile_name();
                            } else {
                                MyFactionFragment.this.avatarView.setImageURI(OtherUtils.getFileUrl(MyFactionFragment.this.data.avatar));
                            }

                            PopLoading.getInstance().hide(MyFactionFragment.this.activity);
                        }, (error) -> {
                            MySingleton.showVolleyError(MyFactionFragment.this.activity, error);
                            PopLoading.getInstance().hide(MyFactionFragment.this.activity);
                            // On a network error the preview is rolled back to the last accepted
                            // logo, the same as when the server reports an error code.
                            MyFactionFragment.this.avatarView.setImageURI(OtherUtils.getFileUrl(MyFactionFragment.this.data.avatar));
                        });
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                        MySingleton.getInstance().getRequestQueue().add(request);
                    } else {
                        ToastUtils.getInstance().showToast(MyFactionFragment.this.activity, "上传帮会Logo失败");
                        PopLoading.getInstance().hide(MyFactionFragment.this.activity);
                        MyFactionFragment.this.avatarView.setImageURI(OtherUtils.getFileUrl(MyFactionFragment.this.data.avatar));
                    }

                }

                // Upload failure hides the popup, shows a toast and restores the previous logo.
                // The index, error code and fail count are not used.
                public void onFailure(int index, int errorCode, int failTime) {
                    PopLoading.getInstance().hide(MyFactionFragment.this.activity);
                    ToastUtils.getInstance().showToast(MyFactionFragment.this.activity, "上传帮会Logo失败");
                    MyFactionFragment.this.avatarView.setImageURI(OtherUtils.getFileUrl(MyFactionFragment.this.data.avatar));
                }
            });
        }, true);
    }

    /**
     * Updates the announcement text on screen before the request and rolls it back to
     * `data.broadcast` if the server or the network fails. `data.broadcast` changes only on
     * success, so it always holds the last accepted text. Uri.encode keeps spaces, line breaks and
     * "&" from breaking the query string.
     */
    private void changeAnnouncement(final String announcement) {
        PopLoading.getInstance().setText("正在设置").show(this.activity);
        this.factionAnnouncementView.setText(announcement);
        String URL = ApiUtils.getApiSquadUpdateBroadcast("&content=" + Uri.encode(announcement));
        JsonObjectRequest request = new JsonObjectRequest(URL, null, (response) -> {
            if (!MySingleton.showErrorCode(this.activity, response)) {
                ToastUtils.getInstance().showToast(this.activity, "设置成功");
                this.data.broadcast = announcement;
            } else {
                this.factionAnnouncementView.setText(this.data.broadcast == null ? "" : this.data.broadcast);
            }

            PopLoading.getInstance().hide(this.activity);
        }, (error) -> {
            MySingleton.showVolleyError(this.activity, error);
            PopLoading.getInstance().hide(this.activity);
            this.factionAnnouncementView.setText(this.data.broadcast == null ? "" : this.data.broadcast);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Requests the "squad_members" user info and rebuilds the member list from it. The list is
     * cleared only inside the success path, so a failed reload keeps the rows already shown.
     */
    private void getDataFromServer() {
        String URL = ApiUtils.getApiUserInfo("squad_members");
        JsonObjectRequest request = new JsonObjectRequest(URL, (JSONObject) null, (response) -> {
            if (!MySingleton.showErrorCode(this.activity, response)) {
                this.datas.clear();
                // A null `squad_members` leaves the list empty after the clear, which then counts
                // as an empty faction below.
                SquadMembersModel squadMembersModel = JSONUtil.fromJSON(response, SquadMembersModel.class);
                if (squadMembersModel.squad_members != null) {
                    this.datas.addAll(squadMembersModel.squad_members);
                }

                // When no members come back and the host is FactionActivity, the host's own
                // getDataFromServer is called. This fragment still empties its list and notifies
                // the adapter.
                if (this.datas.isEmpty() && this.activity instanceof FactionActivity) {
                    ((FactionActivity) this.activity).getDataFromServer();
                }

                this.adapter.notifyDataSetChanged();
            }

            // The spinner is cleared whether or not the response carried an error code.
            this.refreshLayout.setRefreshing(false);
        }, (error) -> {
            MySingleton.showVolleyError(this.activity, error);
            this.refreshLayout.setRefreshing(false);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Holds one row's views. Every holder shares the fragment's click and long-click listeners,
     * which find their member through the row tag rather than the holder.
     */
    private class MemberListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nicknameView;
        LevelView levelView;
        ImageView positionView;
        View line;
        View line2;

        MemberListViewHolder(View itemView) {
            super(itemView);
            this.avatarView = itemView.findViewById(R.id.avatar);
            this.nicknameView = itemView.findViewById(R.id.nickname);
            this.levelView = itemView.findViewById(R.id.level);
            this.positionView = itemView.findViewById(R.id.position);
            this.line = itemView.findViewById(R.id.line);
            this.line2 = itemView.findViewById(R.id.line2);
            itemView.setOnClickListener(memberListItemClickListener);
            itemView.setOnLongClickListener(memberListItemLongClickListener);
        }
    }

    /**
     * Renders `datas` in order, and every row is inflated from the same layout with a single view
     * type.
     */
    private class MemberListAdapter extends RecyclerView.Adapter<MemberListViewHolder> {
        private LayoutInflater inflater;

        MemberListAdapter() {
            this.inflater = LayoutInflater.from(MyFactionFragment.this.activity);
        }

        public MemberListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MemberListViewHolder(this.inflater.inflate(R.layout.faction_member_list_item, parent, false));
        }

        public void onBindViewHolder(MemberListViewHolder holder, int position) {
            SquadMembersModel.SquadMembersBean bean = MyFactionFragment.this.datas.get(position);
            holder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
            holder.nicknameView.setText(bean.nickname);
            // Rank 200 and rank 201 each get their own icon, and any other rank clears the image.
            // The clear is needed because recycled holders would otherwise keep an icon from an
            // earlier row.
            switch (bean.rank) {
                case 200:
                    holder.positionView.setImageResource(R.drawable.fbz_icon);
                    break;
                case 201:
                    holder.positionView.setImageResource(R.drawable.bz_icon);
                    break;
                default:
                    holder.positionView.setImageBitmap(null);
            }

            holder.levelView.setWealthLevel(bean.wealth_level);
            // Only the last row hides `line` and shows `line2`. For example, with 5 members,
            // position 4 takes the second separator. Both branches set both views because holders
            // are recycled between positions.
            if (position == this.getItemCount() - 1) {
                holder.line.setVisibility(View.INVISIBLE);
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.INVISIBLE);
            }

            // The tag is what the click and long-click listeners read, so it must be refreshed on
            // every bind to follow the row's current member.
            holder.itemView.setTag(bean);
        }

        public int getItemCount() {
            // Reads the live list size, so notifyDataSetChanged after a reload is enough to resize
            // the list.
            return MyFactionFragment.this.datas.size();
        }
    }
}
