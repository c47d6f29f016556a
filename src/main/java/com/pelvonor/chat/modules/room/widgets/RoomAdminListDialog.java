/*
 * Shows a bottom-anchored dialog that lists a room's administrators, fetched from the server with
 * Volley and parsed by JSONUtil into User rows. The list lives in a one-page ViewPager fed by a
 * single AdminListView that is built once in the constructor and reused. Callers must open it
 * through show(Activity, String), because only that sets the activity and roomId that the requests
 * and the confirm popup read. Tapping a row opens that user's homepage; tapping its cancel button
 * asks for confirmation, sends the remove-admin request, then reloads the list. A second page
 * type, WardListView, pages through ward entries twenty at a time and ranks them.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomAdminListDialog extends AppCompatDialog {
    private Activity activity;
    private String roomId;
    private AdminListView adminListView;
    private TextView adminTabView;
    private ViewPager viewPager;
    /**
     * Read once when the dialog is built; the ward list compares each row id against it to tint
     * the current user's own row.
     */
    private String myUid=String.valueOf(PreferenceManager.getInstance().getUserId());
    /**
     * Loaded in init before any view holder exists, because both holder types apply it to the age
     * text as they are created.
     */
    private Typeface typeface;
   //管理员Item点击事件
    private View.OnClickListener onItemClickListenerAdmin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel_admin:
                    onRemoveAdminClick(String.valueOf(((User) view.getTag()).getUid()));
                    break;
                default:
                    String uid = String.valueOf(((User) view.getTag()).getUid());
                    getContext().startActivity(new Intent(getContext(), HomepageActivity.class).putExtra("uid", uid));
                    break;
            }
        }
    };

    //守护者Item点击事件
    private View.OnClickListener onItemClickListenerWard = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the WardListBean set during binding, so the homepage receives the bean's
            // string id unchanged.
            WardList.WardListBean userBean = (WardList.WardListBean) view.getTag();
            getContext().startActivity(new Intent(getContext(), HomepageActivity.class).putExtra("uid", userBean.id));
        }
    };

    public RoomAdminListDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: the font must exist before holders are made, and the content view must be set
     * before setWindowAttributes and initView look up windows and child views.
     */
    private void init() {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        setContentView(R.layout.dialog_room_admin_list);
        setWindowAttributes();
        initView();
    }


    /**
     * 设置窗口属性
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        // No dim and a transparent window background, so only the layout's own drawing shows over
        // the activity; full width, wrap height and bottom gravity make it slide up as a sheet.
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // A single instance is kept, so show() can reload the same view each time the dialog opens
        // instead of rebuilding it.
        adminListView = new AdminListView(getContext());
        adminTabView = findViewById(R.id.tabAdmin);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float tabSize = adminTabView.getLayoutParams().width;

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // With getCount fixed at one, only this view is ever added; destroyItem removes it
                // again, so it has no parent if the pager asks for it later.
                View view = adminListView;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // The page object returned by instantiateItem is the view itself, so identity is
                // the whole match.
                return view == o;
            }
        });
        setOnClickListener();
    }

    private void setOnClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tabAdmin:
                        // The admin tab always maps to page 0, the only page the adapter offers.
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        };
        adminTabView.setOnClickListener(onClickListener);
    }

    /**
     * Views already exist from the constructor; activity must be assigned before initData, because
     * the request callbacks pass it to MySingleton for error display.
     */
    public void show(Activity activity, String roomId) {
        super.show();
        this.activity = activity;
        this.roomId = roomId;
        viewPager.setCurrentItem(0);
        // Bold and 16 dip are applied on each open, so the tab looks selected even though no
        // page-change logic updates it.
        adminTabView.getPaint().setFakeBoldText(true);
        adminTabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        adminListView.initData();
    }

    /**
     * The popup's yes handler captures the uid, so nothing changes on the server until the user
     * confirms.
     */
    private void onRemoveAdminClick(String uid) {
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview2)
                .setTitle(activity.getString(R.string.remove_admin))
                .setText(activity.getString(R.string.remove_him_from_admins))
                .setYesClickListener(view -> cancelAdmin(uid))
                .show(activity);
    }

    private void cancelAdmin(String uid) {
        // The target uid and the current roomId are appended as query parameters to the set-admin
        // endpoint.
        String url = ApiUtils.getApiRoomSetAdmin("&uid=" + uid + "&id=" + this.roomId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The list is reloaded only when showErrorCode returns false, so a
                    // server-reported error leaves the shown rows as they are.
                    if (!MySingleton.showErrorCode(activity, jsonObject))
                        adminListView.getDataFromServer();
                } catch (Exception e) {
                    // Any exception thrown while handling the reply is printed and swallowed, so
                    // the dialog stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        // A 5000 ms first timeout with up to three retries; Volley's backoff multiplier of 1.0
        // doubles the timeout on each retry, giving 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Target type for JSONUtil; only room_admin is read from it when refreshing the admin rows.
     */
    static class AdminList {
        public List<User> room_admin;
    }

    /**
     * Target type for the ward reply: ward_count is the total the server reports and ward_list is
     * one page, and the two together decide when paging stops.
     */
    class WardList {
        private final int ward_count;
        private final ArrayList<WardListBean> ward_list;

        WardList(int wardCount, ArrayList<WardListBean> wardList) {
            ward_count = wardCount;
            ward_list = wardList;
        }

        class WardListBean {
            String id;
            String nickname;
            String avatar;
            int wealth_level;
            int gender;
            int live_level;
            String age;
            WardDataBean ward_data;
            VipDataBean vip_data;
            String club_name;
            String club_level;

            WardListBean(String id, String nickname, String avatar, int wealth_level, VipDataBean vip_data, WardDataBean ward_data, String club_name, String club_level) {
                this.id = id;
                this.nickname = nickname;
                this.avatar = avatar;
                this.wealth_level = wealth_level;
                this.vip_data = vip_data;
                this.ward_data = ward_data;
                this.club_name = club_name;
                this.club_level = club_level;
            }

            class WardDataBean {
                private final int level;
                private final String name;
                private final int fans_club_level;
                private final int signin;

                WardDataBean(int level, String name, int fansClubLevel, int signin) {
                    this.level = level;
                    this.name = name;
                    this.fans_club_level = fansClubLevel;
                    this.signin = signin;
                }
            }

            class VipDataBean {
                private final int level;

                VipDataBean(int level) {
                    this.level = level;
                }
            }
        }

    }

    /**
     * One pager page: a pull-to-refresh list whose adapter reads adminList directly, so the list
     * is changed in place and never replaced.
     */
    private class AdminListView extends ConstraintLayout {
        private SwipeRefreshLayout refreshLayout;
        private LoadMoreRecyclerView adminRecyclerView;
        private ArrayList<User> adminList = new ArrayList<User>();
        private AdminListAdapter adminListAdapter = new AdminListAdapter();

        public AdminListView(Context context) {
            super(context, null, 0);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_room_admin_list, this, true);
            refreshLayout = findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
            adminRecyclerView = findViewById(R.id.loadMoreRecyclerView);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh resets the load-more footer before reloading, so an earlier
                    // no-more-data state does not hide the footer for the fresh load.
                    adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    getDataFromServer();
                }
            });

            adminRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            adminRecyclerView.setAdapter(adminListAdapter);
        }

        private void initData() {
            // setRefreshing(true) only shows the spinner and does not call the refresh listener,
            // so this path sends the request itself.
            refreshLayout.setRefreshing(true);
            adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }

        private void getDataFromServer() {
            // The whole admin list comes back in one reply, so there is no page parameter and no
            // load-more handling.
            String url = ApiUtils.getApiUserInfo("room_admin");
            JsonObjectRequest request = new JsonObjectRequest(url, null, (jsonObject) -> {
                if (!MySingleton.showErrorCode(RoomAdminListDialog.this.activity, jsonObject)) {
                    AdminList adminList = JSONUtil.fromJSON(jsonObject, AdminList.class);
                    // Clearing and then adding replaces the old rows while the adapter keeps the
                    // same list instance.
                    AdminListView.this.adminList.clear();
                    AdminListView.this.adminList.addAll(adminList.room_admin);
                    // The admin list is never paged, so the footer is set to no-more-data after
                    // every successful load.
                    adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    adminTabView.setText(R.string.admin);
                    adminListAdapter.notifyDataSetChanged();
                }
                // Reached on both the success and the error-code path, so the spinner and footer
                // always stop after a reply.
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            }, (volleyError) -> {
                MySingleton.showVolleyError(RoomAdminListDialog.this.activity, volleyError);
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }

        private class AdminListAdapter extends RecyclerView.Adapter<AdminListViewHolder> {
            private LayoutInflater inflater = LayoutInflater.from(AdminListView.this.getContext());

            @NonNull
            @Override
            public AdminListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new AdminListViewHolder(inflater.inflate(R.layout.item_room_admin_list, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull AdminListViewHolder viewHolder, int i) {
                User userBean = adminList.get(i);
                viewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(userBean.getAvatar()));
                viewHolder.nicknameView.setText(userBean.getNickname());
                // VIP level arrives as a string; "0" clears the badge, and any other value is
                // looked up in ImageRes.
                if (!"0".equals(userBean.getVip_data().getLevel())) {
                    viewHolder.vipLevelView.setImageResource(ImageRes.getVipLevel(userBean.getVip_data().getLevel()));
                } else {
                    viewHolder.vipLevelView.setImageBitmap(null);
                }
                viewHolder.tv_age.setText(String.valueOf(userBean.getAge()));
                // Gender 2 selects the female background and icon; every other value, including 0,
                // gets the male ones.
                viewHolder.gender_layout.setBackgroundResource(userBean.getGender()==2 ? R.drawable.me_gender_box_girl_bg:R.drawable.me_gender_box_boy_bg);
                viewHolder.sdv_gender.setImageResource(userBean.getGender()==2 ? R.drawable.icon_female:R.drawable.icon_male);
                viewHolder.liveLevel.setLiveLevel(userBean.getLive_level());
                viewHolder.wealthLevelView.setWealthLevel(userBean.getWealth_level());
                viewHolder.fansGroupNameView.setText(userBean.getClub_name());
                // An empty club level hides both the club icon and the club name; otherwise the
                // string is parsed with Integer.valueOf, so a non-numeric value would throw here.
                if (!TextUtils.isEmpty(userBean.getClub_level())) {
                    viewHolder.fansGroupLevelView.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(userBean.getClub_level())));
                    viewHolder.fansGroupLevelView.setVisibility(View.VISIBLE);
                    viewHolder.fansGroupNameView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fansGroupLevelView.setVisibility(View.GONE);
                    viewHolder.fansGroupNameView.setVisibility(View.GONE);
                }
                viewHolder.signView.setText(userBean.getSign());
                // Both tags are needed because the shared click listener reads the User from
                // whichever view was tapped.
                viewHolder.itemView.setTag(userBean);
                viewHolder.tv_cancel_admin.setTag(userBean);
            }

            @Override
            public int getItemCount() {
                return adminList.size();
            }
        }

        /**
         * Views are looked up once per holder, and the click listeners are attached here rather
         * than on each bind, since they read the row from the tag.
         */
        private class AdminListViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatarView;
            TextView nicknameView;
            ImageView vipLevelView;
            LevelView liveLevel;
            SimpleDraweeView sdv_gender;
            TextView tv_age;
            View gender_layout;
            LevelView wealthLevelView;
            ImageView fansGroupLevelView;
            TextView fansGroupNameView;
            TextView signView;
            View tv_cancel_admin;

            AdminListViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                nicknameView = itemView.findViewById(R.id.nickname);
                vipLevelView = itemView.findViewById(R.id.vipLevel);
                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = itemView.findViewById(R.id.tv_age);
                tv_age.setTypeface(typeface);
                liveLevel = itemView.findViewById(R.id.liveLevel);
                wealthLevelView = itemView.findViewById(R.id.wealthLevel);
                signView = itemView.findViewById(R.id.tv_sign);
                fansGroupLevelView = itemView.findViewById(R.id.fansGroupLevel);
                fansGroupNameView = itemView.findViewById(R.id.fansGroupName);
                tv_cancel_admin = itemView.findViewById(R.id.tv_cancel_admin);
                tv_cancel_admin.setOnClickListener(onItemClickListenerAdmin);
                itemView.setOnClickListener(onItemClickListenerAdmin);
            }
        }
    }

    /**
     * A paged ranking list: pageIndex starts at 1, refresh resets it, load-more advances it, and a
     * failed page rolls it back.
     */
    private class WardListView extends ConstraintLayout {
        private SwipeRefreshLayout refreshLayout;
        private LoadMoreRecyclerView adminRecyclerView;
        private int pageIndex = 1;
        private ArrayList<WardList.WardListBean> wardList = new ArrayList<>();
        private WardListAdapter wardListAdapter = new WardListAdapter();
        private String uid = "";

        public WardListView(Context context) {
            super(context, null, 0);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_room_admin_ward_list, this, true);
            refreshLayout = findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
            adminRecyclerView = findViewById(R.id.loadMoreRecyclerView);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh restarts at page 1, which also makes the reply handler clear the old
                    // rows before adding new ones.
                    pageIndex = 1;
                    adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    getDataFromServer();
                }
            });
            adminRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
                @Override
                public void onLoadMore() {
                    // With zero or one row loaded the index is not advanced, so the request asks
                    // for the current page again; for example, after one 20-row page, pageIndex
                    // becomes 2.
                    if (wardList.size() > 1)
                        pageIndex++;
                    getDataFromServer();
                }
            });
            adminRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            adminRecyclerView.setAdapter(wardListAdapter);
        }

        private void initData() {
            refreshLayout.setRefreshing(true);
            adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }

        private void getDataFromServer() {
            // The requested fields, the uid and the current page number all go into a single query
            // string.
            String url = ApiUtils.getApiUserInfo("ward_count|ward_list&uid=" + uid + "&page=" + pageIndex);
            JsonObjectRequest request = new JsonObjectRequest(url, null, (jsonObject) -> {
                if (!MySingleton.showErrorCode(RoomAdminListDialog.this.activity, jsonObject)) {
                    WardList wardList = JSONUtil.fromJSON(jsonObject, WardList.class);
                    // Page 1 replaces the rows; later pages are appended after them.
                    if (pageIndex == 1) {
                        this.wardList.clear();
                    }
                    this.wardList.addAll(wardList.ward_list);
                    // Paging stops when the loaded total reaches ward_count or a page holds fewer
                    // than 20 rows. For example, with ward_count 45, pages of 20, 20 and 5 give
                    // 45, which ends the list; a 12-row page also ends it whatever the count says.
                    if (this.wardList.size() == wardList.ward_count || wardList.ward_list.size() < 20) {
                        adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                    wardListAdapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            }, (volleyError) -> {
                MySingleton.showVolleyError(RoomAdminListDialog.this.activity, volleyError);
                // Network failures roll the page back the same way, and page 1 is never
                // decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }

        private class WardListAdapter extends RecyclerView.Adapter<WardListViewHolder> {
            private LayoutInflater inflater = LayoutInflater.from(WardListView.this.getContext());

            @NonNull
            @Override
            public WardListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new WardListViewHolder(inflater.inflate(R.layout.item_room_admin_ward_list, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull WardListViewHolder holder, int position) {
                WardList.WardListBean userBean = wardList.get(position);
                // The row matching the current user's id is tinted; all others are reset to
                // transparent, since rows are recycled.
                holder.itemView.setBackgroundColor(TextUtils.equals(userBean.id, myUid) ? 0xFFFFE2E8 : Color.TRANSPARENT);
                holder.avatarView.setImageURI(OtherUtils.getFileUrl(userBean.avatar));
                holder.nicknameView.setText(userBean.nickname);
                // Positions 0 to 2 get medal images and empty text; later rows clear the image and
                // show a one-based number, so position 3 shows "4".
                switch (position) {
                    case 0:
                        holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_1st);
                        holder.rankTextView.setText("");
                        break;
                    case 1:
                        holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_2st);
                        holder.rankTextView.setText("");
                        break;
                    case 2:
                        holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_3rd);
                        holder.rankTextView.setText("");
                        break;
                    default:
                        holder.rankImgView.setImageBitmap(null);
                        holder.rankTextView.setText(String.valueOf(position + 1));
                        break;
                }
                // The VIP level is an int here and is turned into a string for ImageRes; zero or
                // less clears the badge.
                if (userBean.vip_data.level > 0) {
                    holder.vipLevelView.setImageResource(ImageRes.getVipLevel(String.valueOf(userBean.vip_data.level)));
                } else {
                    holder.vipLevelView.setImageBitmap(null);
                }
                holder.tv_age.setText(String.valueOf(userBean.age));
                holder.gender_layout.setBackgroundResource(userBean.gender==2 ? R.drawable.me_gender_box_girl_bg:R.drawable.me_gender_box_boy_bg);
                holder.sdv_gender.setImageResource(userBean.gender==2 ? R.drawable.icon_female:R.drawable.icon_male);
                holder.liveLevel.setLiveLevel(userBean.live_level);
                holder.wealthLevelView.setWealthLevel(userBean.wealth_level);
                // A ward level of 0 clears both the icon and the name, so a recycled row shows no
                // stale ward title.
                if (userBean.ward_data.level != 0) {
                    holder.wardLevelIconView.setImageResource(ImageRes.getWardLevel(String.valueOf(userBean.ward_data.level)));
                    holder.wardLevelNameView.setText(userBean.ward_data.name);
                } else {
                    holder.wardLevelIconView.setImageBitmap(null);
                    holder.wardLevelNameView.setText("");
                }
                // As in the admin list, an empty club level hides the club views, and any other
                // value must parse as an integer.
                if (!TextUtils.isEmpty(userBean.club_level)) {
                    holder.fansGroupLevelView.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(userBean.club_level)));
                    holder.fansGroupLevelView.setVisibility(View.VISIBLE);
                    holder.fansGroupNameView.setVisibility(View.VISIBLE);
                    holder.fansGroupNameView.setText(userBean.club_name);
                } else {
                    holder.fansGroupLevelView.setVisibility(View.GONE);
                    holder.fansGroupNameView.setVisibility(View.GONE);
                }
                // The sign-in count is formatted into the string resource as text.
                holder.hintView.setText(getContext().getString(R.string.sign_in_hint, String.valueOf(userBean.ward_data.signin)));
                holder.itemView.setTag(userBean);
            }

            @Override
            public int getItemCount() {
                return wardList.size();
            }
        }

        private class WardListViewHolder extends RecyclerView.ViewHolder {
            ImageView rankImgView;
            TextView rankTextView;
            SimpleDraweeView avatarView;
            TextView nicknameView;
            ImageView vipLevelView;
            SimpleDraweeView sdv_gender;
            TextView tv_age;
            View gender_layout;
            LevelView liveLevel;
            LevelView wealthLevelView;
            ImageView wardLevelIconView;
            TextView wardLevelNameView;
            ImageView fansGroupLevelView;
            TextView fansGroupNameView;
            TextView hintView;

            /**
             * Holders attach the shared ward listener once; it reads the row bean back from the
             * itemView tag.
             */
            WardListViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                nicknameView = itemView.findViewById(R.id.nickname);
                rankImgView = itemView.findViewById(R.id.rankImg);
                rankTextView = itemView.findViewById(R.id.rankText);
                vipLevelView = itemView.findViewById(R.id.vipLevel);
                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = itemView.findViewById(R.id.tv_age);
                tv_age.setTypeface(typeface);
                liveLevel = itemView.findViewById(R.id.liveLevel);
                wealthLevelView = itemView.findViewById(R.id.wealthLevel);
                hintView = itemView.findViewById(R.id.hint);
                wardLevelIconView = itemView.findViewById(R.id.wardLevelIcon);
                wardLevelNameView = itemView.findViewById(R.id.wardLevelName);
                fansGroupLevelView = itemView.findViewById(R.id.fansGroupLevel);
                fansGroupNameView = itemView.findViewById(R.id.fansGroupName);
                // This local font shadows the dialog's typeface field and is loaded from the
                // application's assets for the rank number only; the age text keeps the field
                // loaded in init.
                Typeface typeface = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "DINCondensedBold.woff.ttf");
                rankTextView.setTypeface(typeface);
                itemView.setOnClickListener(onItemClickListenerWard);
            }
        }
    }
}
