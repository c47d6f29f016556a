/*
 * Backs a RecyclerView for the home dating list. The list starts with one header row (type 3) that
 * shows two portraits and an online count. A banner row is type 1, and every other type is a user
 * row, whose layout is chosen by the viewer's stored gender. The expected order is initBannerItem
 * and initDataUsersItem first, then firsLoadFinish to build the first screen. After that, refresh
 * appends or replaces rows, and setBannerData patches the header through a payload so only its
 * images and text update. Row clicks open a profile, post a "hi" and then open chat, or start a
 * video call after checking the call, room and speed-dating state.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.CircleWaveRippleView;
import com.pelvonor.chat.customview.DatingMatchView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.index.model.IndexDatingListItem;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexDatingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True unless the stored gender is 2. It is read once here, so a later gender change does not
     * affect this adapter's row layouts.
     */
    private boolean mIsMale;
    private LayoutInflater mInflater;//用于将xml布局转化成View
    private List<IndexDatingListItem> mData;//要显示的数据
    /**
     * Holds the caller's list by reference. firsLoadFinish clears it, which also empties the list
     * the caller passed in.
     */
    private List<IndexDatingListItem> mInitUsers;//要显示的数据
    private IndexDatingListItem mBannerItem;

    /**
     * Seeds the header placeholder at index 0 so setBannerData has a row to patch before any data
     * arrives.
     */
    public IndexDatingListAdapter(Context context) {
        mIsMale = PreferenceManager.getInstance().getUserGender() != 2;
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        mData.add(IndexDatingListItem.newEmptyDatingInfoItem());
    }

    public void initBannerItem(IndexDatingListItem bannerItem) {
        mBannerItem = bannerItem;
    }

    public void initDataUsersItem(List<IndexDatingListItem> initUsers) {
        mInitUsers = initUsers;
    }

    /**
     * Keeps only index 0, then appends the buffered users; initDataUsersItem must have been called
     * with a non-null list first. The loop runs size-1 times and always removes the last element;
     * with four rows it runs for i = 3, 2, 1 and leaves only the header. A banner set earlier is
     * cut off by the trim, so repeating the call does not duplicate it.
     */
    public void firsLoadFinish() {
        if (mData.size() > 1) {
            for (int i = mData.size() - 1; i > 0; i--) {
                mData.remove(mData.size() - 1);
            }
        }
        mData.addAll(mInitUsers);
        mInitUsers.clear();
        if (mBannerItem != null) {
            // Index 5 places the banner after the header and four users. For example, header plus
            // 10 users (11 rows) puts it at 5, while header plus 3 users (4 rows) appends it at
            // index 4.
            if (mData.size() > 5) {
                mData.add(5, mBannerItem);
            } else {
                mData.add(mBannerItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With clear set, every row is dropped, including the header, and the whole list is redrawn.
     * Otherwise only the appended range is announced.
     */
    public void refresh(boolean clear, List<IndexDatingListItem> list) {
        if (clear) {
            mData.clear();
        }

        // The old size is captured before addAll so the insert notice starts at the first new row.
        // For example, 12 existing rows plus 20 new ones gives an insert at 12 with a count of 20.
        int size = mData.size();
        mData.addAll(list);

        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * Only type 2 rows are compared, via SimpleUserInfo.equals. The type check runs first, so
     * header and banner rows never reach getUser.
     */
    public boolean containItem(SimpleUserInfo simpleUserInfo) {
        if (mData != null) {
            for (IndexDatingListItem item : mData) {
                if (item.getType() == 2 && item.getUser().equals(simpleUserInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes into whatever row is at index 0, which is the header unless a clearing refresh
     * replaced it.
     */
    public void setBannerData(String girl_portrait, String man_portrait, String online_count) {
        mData.get(0).setGirl_portrait(girl_portrait);
        mData.get(0).setMan_portrait(man_portrait);
        mData.get(0).setOnline_count(online_count);

        // The non-null payload makes the bound payload list non-empty, so the header holder takes
        // its light path and leaves its animations running.
        notifyItemChanged(0, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 is the header and type 1 is the banner; any other type becomes a user row, in the
        // male or the default layout depending on mIsMale.
        if (viewType == 3) {
            View itemView = mInflater.inflate(R.layout.adapter_index_dating_info, parent, false);
            return new IndexDatingInfoViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = mInflater.inflate(R.layout.index_dating_list_item_type_banner, parent, false);
            return new IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder(itemView);
        } else {
            if (mIsMale) {
                View itemView = mInflater.inflate(R.layout.adapter_index_dating_list_male, parent, false);
                return new IndexDatingMaleViewHolder(itemView);
            } else {
                View itemView = mInflater.inflate(R.layout.adapter_index_dating_list, parent, false);
                return new IndexDataListViewHolder(itemView);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The numbers returned here must match the branches in onCreateViewHolder, since they come
        // straight from each item.
        return mData.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list sends the header holder down its full bind path.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        final IndexDatingListItem item = mData.get(position);
        // Dispatch is by holder class, so each holder receives only the fields its layout uses.
        if (holder instanceof IndexDataListViewHolder) {
            ((IndexDataListViewHolder) holder).bindViewHolder(holder, item.getUser());
        } else if (holder instanceof IndexDatingInfoViewHolder) {
            ((IndexDatingInfoViewHolder) holder).bindViewHolder(item.getGirl_portrait(), item.getMan_portrait(), item.getOnline_count(), payloads.size() > 0);
        } else if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) {
            ((IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) holder).bindViewHolder(item.getAdList(), holder.itemView.getContext());
        } else if (holder instanceof IndexDatingMaleViewHolder) {
            setupMaleDatingItem((IndexDatingMaleViewHolder) holder, item.getUser(), position);
        }
    }

    /**
     * Header row. Its tap opens speed dating, and it shows two portraits and the online count with
     * ripple and match animations.
     */
    static class IndexDatingInfoViewHolder extends RecyclerView.ViewHolder {

        public CircleWaveRippleView rippleView;
        public DatingMatchView dating_match_view;
        public TextView tv_online_num;
        public SimpleDraweeView sdv_left_avatar, sdv_right_avatar;
        public View dating_view;

        public IndexDatingInfoViewHolder(View itemView) {
            super(itemView);
            rippleView = (CircleWaveRippleView) itemView.findViewById(R.id.ripple_view);
            dating_match_view = (DatingMatchView) itemView.findViewById(R.id.dating_match_view);
            dating_view = itemView.findViewById(R.id.dating_view);
            dating_view.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    // Opens the speed-dating screen unless speed dating is already in
                    // STATE_START_DATING, in which case it only shows a toast. The cast requires
                    // the view's context to be a BaseActivity.
                    if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_START_DATING)
                        SpeedDatingActivity.start((BaseActivity) v.getContext());
                    else
                        ToastUtils.getInstance().showToast(v.getContext(), v.getContext().getResources().getString(R.string.out_room_ann));
                }
            });
            tv_online_num = (TextView) itemView.findViewById(R.id.tv_online_num);
            sdv_left_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_left_avatar);
            sdv_right_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_right_avatar);
        }

        /**
         * Does nothing if any of the three bound views is missing from the layout.
         */
        public void bindViewHolder(String girl_portrait, String man_portrait, String online_count, boolean isFromPayloadChange) {
            if (tv_online_num != null && sdv_left_avatar != null && sdv_right_avatar != null) {
                // The payload path only swaps images and text and formats the count with the
                // view's own context.
                if (isFromPayloadChange) {
                    sdv_left_avatar.setImageURI(OtherUtils.getFileUrl(girl_portrait));
                    sdv_right_avatar.setImageURI(OtherUtils.getFileUrl(man_portrait));
                    tv_online_num.setText(String.format(tv_online_num.getContext().getString(R.string.user_online), online_count));
                } else {
                    // This path formats with the top activity's context.
                    tv_online_num.setText(String.format(MyApplication.getInstance().getTopAct().getString(R.string.user_online), online_count));
                    sdv_left_avatar.setImageURI(OtherUtils.getFileUrl(girl_portrait));
                    sdv_right_avatar.setImageURI(OtherUtils.getFileUrl(man_portrait));

                    // Each animation is started only if it is not already running, so repeated
                    // full binds do not restart it.
                    if (!rippleView.isRippling())
                        rippleView.startRipple();

                    if (!dating_match_view.isRunning())
                        dating_match_view.start();
                }
            }
        }
    }

    /**
     * User row used when the viewer's stored gender is 2. Tapping the row or the avatar opens the
     * profile, and the icon sends a "hi".
     */
    static class IndexDataListViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mAvatar;
        public TextView mNickname;
        public GenderAndAgeView mGenderview;
        public TextView mSign;
        public View mOnlineStatus;
        public TextView mIvOnline;
        public ImageView mCallPhone;
        public LinearLayout mLlHobby;
        public View mAuthView;

        public IndexDataListViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            mNickname = (TextView) itemView.findViewById(R.id.nickname);
            mGenderview = (GenderAndAgeView) itemView.findViewById(R.id.genderview);
            mSign = (TextView) itemView.findViewById(R.id.sign);
            mOnlineStatus = itemView.findViewById(R.id.online_status);
            mCallPhone = (ImageView) itemView.findViewById(R.id.call_phone);
            mLlHobby = (LinearLayout) itemView.findViewById(R.id.ll_hobby);
            mAuthView = itemView.findViewById(R.id.auth_view);
            mIvOnline = itemView.findViewById(R.id.tv_online);
        }

        /**
         * Listeners are reassigned on every bind because holders are recycled and each listener
         * captures the current item.
         */
        public void bindViewHolder(final RecyclerView.ViewHolder holder, final SimpleUserInfo item) {

            mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            mNickname.setText(item.getNickname());
            mGenderview.setData(item.getGender(), item.getAge());
            mSign.setText(item.getSign());
            // The indicators are hidden only when is_online is exactly "0". A null or any other
            // value leaves them visible.
            mOnlineStatus.setVisibility(TextUtils.equals(item.getIs_online(), "0") ? View.GONE : View.VISIBLE);
            mIvOnline.setVisibility(TextUtils.equals(item.getIs_online(), "0") ? View.GONE : View.VISIBLE);
            if (item.getReal_person_state() == 1) {
                mAuthView.setVisibility(View.VISIBLE);
            } else {
                mAuthView.setVisibility(View.GONE);
            }
            mCallPhone.setImageResource(R.drawable.icon_hi);

            holder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), HomepageActivity.class).putExtra("uid", item.getUid()));
                }
            });

            mAvatar.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), HomepageActivity.class).putExtra("uid", item.getUid()));
                }
            });

            mCallPhone.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    // The request is sent with the item's id value as to_uid.
                    clickHi(item.getId());
                }
            });

            mSign.setVisibility(View.VISIBLE);

        }

        /**
         * Checks run in order: an active call blocks with a long toast, then a floating or
         * existing room blocks with a toast. If speed dating is idle the call starts at once;
         * otherwise speed dating is ended first and the call starts in its callback.
         */
        private void videoChat(Context context, String tag_uid) {
            if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
                ToastUtils.getInstance().showToast(context, context.getString(R.string.you_are_dating_now), Toast.LENGTH_LONG).show();
            } else if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
            } else {
                if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                    startAVCall(context, tag_uid);
                } else {
                    SpeedDatingConstants.endDating(context, () -> startAVCall(context, tag_uid));
                }
            }
        }

        private void startAVCall(Context context, String tag_uid) {
            AVChatController.getInstance().startVideoChat(context, tag_uid, CreateInType.HOME_PAGE.getValue(), null);
        }

        /**
         * Posts to_uid to the hi endpoint. If the response carries no error code, the mass-message
         * result is handled and chat with to_uid opens on the top activity; network errors are
         * shown there too.
         */
        private void clickHi(final String to_uid) {
            Map<String, String> params = new ArrayMap<>();
            params.put("to_uid", to_uid);
            String url = ApiUtils.clickHi();
            NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                        MassMessageHelper.handleMassResult(response);
                        ChatActivity.navToChat(MyApplication.getInstance().getTopAct(), to_uid);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(MyApplication.getInstance().getTopAct(), error);
                }
            }, params);
            // A 5000 ms timeout with zero retries means the hi is never resent after a timeout;
            // the backoff multiplier of 1 has no effect without retries.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
            MySingleton.getInstance().addToRequestQueue(request);
        }
    }


    /**
     * Binds the male-layout row. Age is shown with a "岁" suffix, so an age of 25 reads "25岁". The
     * call icon starts a video call to the user's uid, and tapping the row opens that uid's
     * profile.
     */
    private void setupMaleDatingItem(IndexDatingMaleViewHolder holder, SimpleUserInfo info, int position) {
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
        holder.tvName.setText(info.getNickname());
        holder.tvAge.setText(info.getAge() + "岁");
        // As in the other row, only an is_online of exactly "0" hides the indicator.
        holder.viewOnlineStatus.setVisibility(TextUtils.equals(info.getIs_online(), "0") ? View.GONE : View.VISIBLE);

        // The verified badge shows only when real_person_state is 1.
        holder.viewAuth.setVisibility(info.getReal_person_state() == 1 ? View.VISIBLE : View.GONE);

        holder.ivCall.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                videoChat(v.getContext(), info.getUid());
            }
        });

        holder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), HomepageActivity.class).putExtra("uid", info.getUid()));

            }
        });
    }

    /**
     * Views for the male-layout row, filled in by setupMaleDatingItem in the adapter rather than
     * by the holder itself.
     */
    static class IndexDatingMaleViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvAvatar;
        TextView tvName;
        TextView tvAge;
        View viewOnlineStatus;
        ImageView ivCall;
        View viewAuth;


        public IndexDatingMaleViewHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.nickname);
            tvAge = itemView.findViewById(R.id.age);
            ivCall = itemView.findViewById(R.id.call);
            viewAuth = itemView.findViewById(R.id.auth_view);
            // The online indicator here is the ll_online view, not online_status as in the other
            // row.
            viewOnlineStatus = itemView.findViewById(R.id.ll_online);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Applies the same gate as the holder's copy: an active call, then a floating or existing
     * room, each block with a toast. Otherwise the call starts directly when speed dating is idle,
     * or after endDating completes.
     */
    private void videoChat(Context context, String tag_uid) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.you_are_dating_now), Toast.LENGTH_LONG).show();
        } else if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
        } else {
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                startAVCall(context, tag_uid);
            } else {
                SpeedDatingConstants.endDating(context, () -> startAVCall(context, tag_uid));
            }
        }
    }

    /**
     * Tags the call as started from the home page and passes null for the final argument.
     */
    private void startAVCall(Context context, String tag_uid) {
        AVChatController.getInstance().startVideoChat(context, tag_uid, CreateInType.HOME_PAGE.getValue(), null);
    }
}
