/*
 * Shows announcement items in a RecyclerView, each with a red dot for new items, a title and a
 * date, and turns a tap on a row into navigation. Callers fill the list with addAll and empty it
 * with clear; onCreateViewHolder inflates item_system_notice and onBindViewHolder fills the views
 * and attaches the click handler. For "custom" items the handler parses the item's content as JSON
 * and dispatches on its "action" key to a room, a web page or an app screen. For "link" items it
 * opens the in-app browser with the item's title and type id. The constructor's context serves for
 * inflation, intents and dialogs.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.BeansActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.TaskActivity2;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.SystemNoticeHolder> {

    /**
     * Base for inflation, every Intent and every dialog; the "update" action casts it to Activity,
     * so that branch needs the adapter to be built with an Activity.
     */
    private Context mContext;

    public SystemNoticeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Backing list, changed only through addAll and clear; its size is the item count.
     */
    private List<Announcement.AnnsBean> mData = new ArrayList<>();


    /**
     * Appends and announces only the new range, starting at the old size: with 10 rows present and
     * 5 added, rows 10 to 14 are reported inserted. An empty list makes List.addAll return false,
     * so nothing is announced; a null list throws.
     */
    public void addAll(List<Announcement.AnnsBean> data) {
        int oldSize = mData.size();
        if(mData.addAll(data)){
            notifyItemRangeInserted(oldSize, data.size());
        }
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        // The whole range is gone, so every row is refreshed rather than a removed range.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SystemNoticeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SystemNoticeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_system_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SystemNoticeHolder holder, final int position) {
        // Each view is set only when its field is non-null.
        if (mData.get(position) != null) {
            if (mData.get(position).getIs_new() != null) {
                // The dot shows only when is_new is exactly "1"; any other non-null value hides
                // it.
                holder.sdv_red_point.setVisibility(TextUtils.equals("1", mData.get(position).getIs_new()) ? View.VISIBLE : View.GONE);

            }
            if (mData.get(position).getTitle() != null) {
                holder.tv_item_title.setText(mData.get(position).getTitle());
            }
            if (mData.get(position).getCreated_at() != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // created_at is Unix time in seconds as text; times 1000 gives Date's
                // milliseconds, so "1000" becomes 1000000 ms, formatted as year-month-day in the
                // device's time zone. Non-numeric text throws NumberFormatException.
                long jsonTime = Long.valueOf(mData.get(position).getCreated_at());
                String jsonTimes = simpleDateFormat.format(new Date(jsonTime * 1000));
                holder.tv_item_time.setText(jsonTimes);
            }

        }

        // A new listener is set on each bind; it reads the item again by the position captured
        // here.
        holder.rl_item_system_notice.setOnClickListener(new View.OnClickListener() {
            private String action_key;
            private JSONObject params;
            private String title;

            @Override
            public void onClick(View v) {
                String type = mData.get(position).getType();
                if ("custom".equals(type)) {
                    if (mData.get(position).getContent() != null) {
                        // Expected content shape is an object with "action", optional "title" and
                        // optional "params".
                        JSONObject jsonObject = JSON.parseObject(mData.get(position).getContent());
                        if (jsonObject.get("action") != null) {
                            action_key = jsonObject.getString("action");
                        }

                        // Without an action key the tap does nothing.
                        if (action_key == null) {
                            return;
                        }

                        if (jsonObject.get("title") != null) {
                            title = jsonObject.getString("title");
                        }
                        if (jsonObject.get("params") != null) {
                            // params is read as a string and parsed again, so it may arrive as a
                            // nested object or as JSON text.
                            params = JSON.parseObject(jsonObject.getString("params"));
                        }

                        // Action keys are compared ignoring case; keys matched by no branch do
                        // nothing.
                        if (action_key.equalsIgnoreCase("live/room")) {
                            if (params != null && params.get("id") != null) {
                                Activity activity = OtherUtils.scanForActivity(mContext);
                                // The room id is read as a long and passed on as its decimal
                                // string; the activity is found by walking the context with
                                // scanForActivity.
                                RoomController.getInstance().startVoiceRoom(activity, String.valueOf(params.getLong("id")));
                            }
                        } else if (action_key.equalsIgnoreCase("url")) {
                            if (params != null && params.get("link") != null) {
                                // Opens the shared web view with the notice title, the link from
                                // params and a JS bridge bound to the activity.
                                MyWebView.getInstance().setTitle(title).setUrl(params.getString("link")).setJSObj(new LKJSObject(OtherUtils.scanForActivity(mContext))).show(mContext);
                            }
                        } else if (action_key.equalsIgnoreCase("pay")) {
                            Intent intent = new Intent(mContext, RechargeActivity.class);
                            // Tells the recharge screen it was opened from the chat entry point.
                            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
                            mContext.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("update")) {
                            // The loading popup is shown before the manual update check starts.
                            PopLoading.getInstance().setText(mContext.getString(R.string.check_tips)).show(mContext);
                            CheckUpdateVersionHelper.checkUpdateManual((Activity) mContext);
                        } else if (action_key.equalsIgnoreCase("kf")) {
                            if (params != null && params.get("id") != null) {
                                OtherUtils.openQQ(mContext, params.getString("id"));
                            }
                        } else if (action_key.equalsIgnoreCase("user/homepage")) {
                            if (params != null && params.get("id") != null) {
                                Intent intent = new Intent(mContext, HomepageActivity.class);
                                // The home page expects the user id as an int extra named "uid".
                                intent.putExtra("uid", params.getIntValue("id"));
                                mContext.startActivity(intent);
                            }
                        } else if (action_key.equalsIgnoreCase("withdraw")) {
                            mContext.startActivity(new Intent(mContext, BeansActivity.class));
                        } else if (action_key.equalsIgnoreCase("user/profile/edit")) {

                        } else if (action_key.equalsIgnoreCase("user/auth/card")) {
                            mContext.startActivity(new Intent(mContext, AuthNameActivity2.class));
                        } else if (action_key.equalsIgnoreCase("photo/create")) {
                            Intent intent = new Intent(mContext, PhotoListActivity.class);
                            // Photo and video lists open for the current user, whose id comes from
                            // stored preferences.
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            mContext.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("video/create")) {
                            Intent intent = new Intent(mContext, VideoListActivity.class);
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            mContext.startActivity(intent);

                        } else if (action_key.equalsIgnoreCase("dynamic/create") || action_key.equalsIgnoreCase("rank/diamond")) {

                        } else if (action_key.equalsIgnoreCase("pay/vip")) {
                            Intent intent = new Intent(mContext, RechargeActivity.class);
                            // Same recharge screen as "pay", but opened on page index 1.
                            intent.putExtra("pagerPosition", 1);
                            mContext.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("user/task")) {
                            mContext.startActivity(new Intent(mContext, TaskActivity2.class));

                        } else if (action_key.equalsIgnoreCase("user/invite")) {
                            mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));

                        } else if (action_key.equalsIgnoreCase("room/start-live")) {
                            RoomController.getInstance().startLiveRoom(mContext);
                        }
                    }

                } else if ("link".equals(type)) {

                    // Needs a non-empty title and a non-null type id; the type id is passed to
                    // AppChromeActivity as its page argument.
                    if (mData.get(position) != null && mData.get(position).getTitle() != null && !"".equals(mData.get(position).getTitle()) && mData.get(position).getType_id() != null) {
                        String title = mData.get(position).getTitle();
                        AppChromeActivity.showWebView(mContext, title, mData.get(position).getType_id());
                    }

                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once so binds only set their contents.
     */
    class SystemNoticeHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv_red_point;
        private RelativeLayout rl_item_system_notice;
        private TextView tv_item_title;
        private TextView tv_item_time;

        SystemNoticeHolder(View itemView) {
            super(itemView);
            sdv_red_point = itemView.findViewById(R.id.sdv_red_point);
            rl_item_system_notice = itemView.findViewById(R.id.rl_item_system_notice);
            tv_item_title = itemView.findViewById(R.id.tv_item_title);
            tv_item_time = itemView.findViewById(R.id.tv_item_time);
        }
    }
}
