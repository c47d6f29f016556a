/*
 * Lists online notices, each row showing its time, the notice's users as wrapping name chips, and
 * a quick-greet area. Tapping that area shows a loader and requests the greet settings. If any
 * greetings come back, a greet dialog opens aimed at the comma-joined IDs of that row's users and
 * hands its send result to MassMessageHelper. Otherwise the mass-texting screen opens. The loader
 * is hidden on success, on error and on failure while handling the response.
 */
package com.pelvonor.chat.modules.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.new_user.dialog.AccostChatDialog;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineNoticeAdapter extends RecyclerView.Adapter<OnlineNoticeAdapter.OnlineNoticeHolder> {
    private List<OnlineUsers> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public OnlineNoticeAdapter(Context context, List<OnlineUsers> data) {
        mInflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, replacing the empty default, so changes the caller makes
        // show up after a notify call.
        mData = data;
    }

    @Override
    public OnlineNoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_online_notice, parent, false);
        return new OnlineNoticeHolder(view);
    }


    @Override
    public void onBindViewHolder(OnlineNoticeHolder holder, int position) {
        OnlineUsers users = mData.get(position);
        holder.mTimestamp.setText(TimeUtil.getTimeStrForChating(users.getCreated_at_ms()));
        // Each recycled holder reuses its own nested adapter, which only needs its list swapped.
        holder.mAdapter.refresh(users.getUser_list());
        holder.mRlQuickLive.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View view2) {
                // The loader is hidden in two places: the finally block of the response handler
                // and the error callback.
                PopLoading.getInstance().show(view2.getContext());
                String url= ApiUtils.getApiUserInfo("greet_setting");
                JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Returning here still runs the finally block, so the loader is hidden
                            // when the server reports an error code.
                            if (MySingleton.showErrorCode(view2.getContext(), response)) {
                                return;
                            }
                            AccostInfoModel accostInfoModel= JSONUtil.fromJSON(response,AccostInfoModel.class);
                            List<AccostInfoModel.AccostItem> accostItems=accostInfoModel.getGreet_setting();
                            // A non-empty greet list opens the dialog; an empty one sends the user
                            // to set up custom mass texts instead.
                            if (accostItems.size()>0){
                                AccostChatDialog accostChatDialog = AccostChatDialog.newInstance(getSelectUser(position), accostItems);
                                // If the context isn't an AppCompatActivity the cast throws, the
                                // catch below logs it, and the loader is still hidden.
                                accostChatDialog.show(((AppCompatActivity)view2.getContext()).getSupportFragmentManager(), "accost");
                                accostChatDialog.setOnSendGreetListener(response1 -> {
                                    MassMessageHelper.handleMassResult(response1);
                                });
                            }else{
                                view2.getContext().startActivity(new Intent(view2.getContext(), MassTextingCustomActivity.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            PopLoading.getInstance().hide(view2.getContext());
                        }
                    }
                }, error -> {
                    error.printStackTrace();
                    PopLoading.getInstance().hide(view2.getContext());

                });
                // Waits 5000 ms per attempt with up to 3 retries; a backoff multiplier of 1.0
                // keeps every retry's timeout at 5000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        });
    }

    /**
     * Returns null when there are no notices or the chosen row has no users. Otherwise it joins
     * the row's user IDs with commas: IDs 12 and 34 build "12,34," and the substring drops the
     * final comma to give "12,34".
     */
    public String getSelectUser(int position){
        if (mData.size()<=0||mData.get(position).getUser_list().size()<=0){
           return null;
       }
        List<OnlineUsers.UserItem> userItems=mData.get(position).getUser_list();
        String targetIds="";
        for (int i=0;i<userItems.size();i++){
            targetIds+=userItems.get(i).getId();
            targetIds+=",";
        }
        return  targetIds.substring(0,targetIds.length()-1);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class OnlineNoticeHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout mRlQuickLive;
        public RecyclerView mRecyclerView;
        public TextView mTimestamp;
        public OnLineUserAdapter mAdapter;

        public OnlineNoticeHolder(View itemView) {
            super(itemView);
            mRlQuickLive = itemView.findViewById(R.id.rl_quick_live);
            mTimestamp = itemView.findViewById(R.id.timestamp);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);

            // The layout places chips left to right and wraps them onto new lines from the start
            // edge, so a long user list grows downward instead of scrolling sideways.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(MyApplication.getInstance());
            //设置主轴排列方式
            layoutManager.setFlexDirection(FlexDirection.ROW);
            //设置是否换行
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            //设置子项在主轴上对齐方式
            layoutManager.setJustifyContent(JustifyContent.FLEX_START); //左对齐
            // Each row holder gets its own nested adapter, filled on bind through refresh.
            mAdapter = new OnLineUserAdapter();
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }


}
