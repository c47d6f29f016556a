/*
 * Lets the user buy a guard level for another user. It loads the level options, privilege text and
 * notice text from the server and shows them with a price. The price is recalculated whenever the
 * level or the month count changes, and a create request is sent after the user confirms. The
 * target user comes first from the fragment arguments and can be replaced by picking a friend in
 * ProtectChooseFriendActivity, whose result arrives in onActivityResult. The selected level, its
 * name, price, discount and month count are fields shared by setData, both adapters' click
 * handlers and the purchase request, so whichever wrote them last decides what is priced and sent.
 */
package com.pelvonor.chat.modules.protect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.textview.DINTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.WardLevelData;
import com.pelvonor.chat.model.WardTeQuan;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 购买守护
 */
public class BuyWardFragment extends BaseFragment {

    /**
     * HTML font markup colours the nickname; openWard fills the first slot with the target
     * nickname and the second with the level name, and passes the text with true to the confirm
     * dialog.
     */
    private static final String FORMAT_OPEN_TIP = "确定为 <font color='#FF4D81'>%s</font> 开通%s吗?";
    /**
     * Button label; its argument is the discounted total, already grouped by
     * OtherUtils.format3Num.
     */
    private static final String FORMAT_SPEND_COINS = "开通守护（金币：%s）";

    private View rootView;
    private Activity activity;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private TextView btn_open_ward;
    private TextView tv_ward_discount_label;
    private TextView tv_coin_before_discount;
    private TextView tv_coin;
    private WardLevelAdapter wardLevelAdapter;
    private TextView tv_tequan_label;
    private TextView tv_tequan;
    private TextView tv_tips_label;
    private TextView tv_tips;

    /**
     * The target user starts as empty strings rather than null, because openWard blocks the
     * purchase while user_id or user_name is empty.
     */
    private String user_id = "";
    private String user_name = "";
    private String user_avatar = "";
    private String level = "";
    private String levelName = "";
    /**
     * The selected level's price per month and its flat discount stay as server strings and are
     * parsed with Long.valueOf at each recalculation, so a non-numeric value throws
     * NumberFormatException there.
     */
    private String coin_price = "0";
    private String discount = "0";
    /**
     * Month count, one of 1, 3, 6 or 12 from WardTimeAdapter; it multiplies the per-month price
     * and is sent as the number parameter.
     */
    private int wardTime = 1;
    private String created_in = "";


    /**
     * Stores the target user and the created_in tag in the arguments Bundle under the same keys
     * initUser reads back.
     */
    public static BuyWardFragment getInstance(String user_id, String user_name, String user_avatar, String created_in) {
        BuyWardFragment fragment = new BuyWardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("user_name", user_name);
        bundle.putString("user_avatar", user_avatar);
        bundle.putString("created_in", created_in);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the views and the first data request are created once
        // per fragment instance even if onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_buy_ward, container, false);
            initView();
            initUser();
            initData();
        }
        // A reused root may still be attached to its old container; it is detached first because a
        // view cannot be added to a second parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        sdv_avatar = rootView.findViewById(R.id.sdv_avatar);
        tv_nickname = rootView.findViewById(R.id.tv_nickname);
        btn_open_ward = rootView.findViewById(R.id.btn_open_ward);
        rootView.findViewById(R.id.btn_choose_friend).setOnClickListener(noDoubleClickListener);
        btn_open_ward.setOnClickListener(noDoubleClickListener );
        tv_ward_discount_label = rootView.findViewById(R.id.tv_ward_discount_label);
        RecyclerView recyclerView_ward_level = rootView.findViewById(R.id.recyclerView_ward_level);
        RecyclerView recyclerView_ward_time = rootView.findViewById(R.id.recyclerView_ward_time);
        tv_coin_before_discount = rootView.findViewById(R.id.tv_coin_before_discount);
        // Strike-through styles the pre-discount total, which setCoin shows only when a discount
        // applies.
        tv_coin_before_discount.setPaintFlags(tv_coin_before_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_coin = rootView.findViewById(R.id.tv_coin);
        tv_coin.setTypeface(Typeface.createFromAsset(activity.getAssets(), "DINCondensedBold.woff.ttf"));

        recyclerView_ward_level.setLayoutManager(new GridLayoutManager(activity, 3));
        wardLevelAdapter = new WardLevelAdapter();
        // A zero change duration removes the item change animation, so redrawing the selection
        // highlight with notifyDataSetChanged does not fade.
        recyclerView_ward_level.getItemAnimator().setChangeDuration(0);
        recyclerView_ward_level.setAdapter(wardLevelAdapter);
        recyclerView_ward_time.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView_ward_time.setAdapter(new WardTimeAdapter());

        tv_tequan_label = rootView.findViewById(R.id.tv_tequan_label);
        tv_tequan = rootView.findViewById(R.id.tv_tequan);
        tv_tips_label = rootView.findViewById(R.id.tv_tips_label);
        tv_tips = rootView.findViewById(R.id.tv_tips);
    }

    /**
     * Requests the discount label, the level list, privilege and notice in one user-info call
     * keyed by a pipe-separated field list. It runs again after a successful purchase.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(activity);
        String url = ApiUtils.getApiUserInfo("ward_discount_label|ward_level_data|ward_privilege|ward_notice");
        JsonObjectRequest request = new JsonObjectRequest(url, null, 
            new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(activity);
                    // When showErrorCode returns true, the response is treated as an error and
                    // nothing is parsed.
                    if (MySingleton.showErrorCode(activity, response)) {
                        return;
                    }
                    String ward_discount_label = response.optString("ward_discount_label");
                    // getString, unlike optString, throws when ward_level_data is absent; the
                    // catch below only logs it, so the level grid stays empty.
                    List<WardLevelData> wardLevelDataList = JSON.parseArray(response.getString("ward_level_data"), WardLevelData.class);
                    WardTeQuan ward_privilege = JSON.parseObject(response.optString("ward_privilege"), WardTeQuan.class);
                    WardTeQuan ward_notice = JSON.parseObject(response.optString("ward_notice"), WardTeQuan.class);
                    setData(ward_discount_label, wardLevelDataList, ward_privilege, ward_notice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 
            new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
            }
        });

        // Timeout of 5000 ms, up to three retries and a backoff multiplier of 1, so each retry
        // gets the same timeout; the purchase request below uses zero retries instead.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(String ward_discount_label, List<WardLevelData> wardLevelDataList, WardTeQuan ward_privilege, WardTeQuan ward_notice) {
        // The label is hidden when the server sends no text and shown with that text otherwise.
        if (tv_ward_discount_label != null) {
            if (!TextUtils.isEmpty(ward_discount_label)) {
                tv_ward_discount_label.setText(ward_discount_label);
            }
            tv_ward_discount_label.setVisibility(TextUtils.isEmpty(ward_discount_label) ? View.GONE : View.VISIBLE);
        }
        
        // A missing privilege or notice object leaves those text views with their layout text.
        if (ward_privilege != null) {
            tv_tequan_label.setText(ward_privilege.getTitle());
            tv_tequan.setText(ward_privilege.getContent());
        }
        if (ward_notice != null) {
            tv_tips_label.setText(ward_notice.getTitle());
            tv_tips.setText(ward_notice.getContent());
        }
        
        // the second level is selected by default
        WardLevelData wardLevelData = wardLevelDataList.get(1);
        // At least two levels are required: with fewer, get(1) throws, the catch in onResponse
        // logs it, and the grid is never filled.
        level = wardLevelData.getLevel();
        levelName = wardLevelData.getName();
        coin_price = wardLevelData.getCoin_price();
        // An empty discount becomes "0", so Long.valueOf does not fail and setCoin hides the
        // struck-through price.
        discount = TextUtils.isEmpty(wardLevelData.getDiscount()) ? "0" : wardLevelData.getDiscount();
        // Example: coin_price "300", wardTime 3 and discount "100" give 900 before discount and
        // 800 payable.
        setCoin(Long.valueOf(coin_price) * wardTime, Long.valueOf(discount));

        // The grid is filled after level is set, so the first bind already highlights the default
        // item.
        wardLevelAdapter.addAll(wardLevelDataList);
        wardLevelAdapter.notifyDataSetChanged();
    }

    /**
     * The discount is a flat amount subtracted from the whole multi-month total. For example,
     * price 300 for 6 months with discount 100 shows 1800 struck through and 1700 payable. The
     * null checks keep each view update independent.
     */
    private void setCoin(long coinBeforeDiscount, long discount) {
        if (tv_coin_before_discount != null) {
            tv_coin_before_discount.setText(OtherUtils.format3Num(coinBeforeDiscount));
            tv_coin_before_discount.setVisibility(discount == 0 ? View.GONE : View.VISIBLE);
        }
        if (btn_open_ward != null) {
            btn_open_ward.setText(String.format(FORMAT_SPEND_COINS, OtherUtils.format3Num(coinBeforeDiscount - discount)));
        }
        if (tv_coin != null) {
            tv_coin.setText(OtherUtils.format3Num(coinBeforeDiscount - discount));
        }
    }
    
    /**
     * Reads the factory arguments; created_in is appended to the purchase request only when it is
     * non-empty.
     */
    private void initUser() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            setUser(bundle.getString("user_id", ""), bundle.getString("user_name", ""), bundle.getString("user_avatar", ""));
            created_in = bundle.getString("created_in", "");
        }
    }

    /**
     * Each value is applied only when non-empty, so a partial result keeps the earlier values.
     * user_id is stored under the same user_name check, so the id and the name change together.
     */
    private void setUser(String user_id, String user_name, String user_avatar) {
        if (!TextUtils.isEmpty(user_name)) {
            this.user_id = user_id;
        }
        if (!TextUtils.isEmpty(user_name)) {
            this.user_name = user_name;
            if (tv_nickname != null) {
                tv_nickname.setText(user_name);
            }
        }
        if (!TextUtils.isEmpty(user_avatar)) {
            this.user_avatar = user_avatar;
            if (sdv_avatar != null) {
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(user_avatar));
            }
        }
    }

    /**
     * A single listener serves both buttons and dispatches by view id.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_open_ward) {
                openWard();
            } else if (id == R.id.btn_choose_friend) {
                chooseFriend();
            }
        }
    };

    /**
     * Request code 101 is matched in onActivityResult, where the picked user's id, name and avatar
     * are read from the result extras.
     */
    private void chooseFriend() {
        Intent intent = new Intent(activity, ProtectChooseFriendActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Stops with a toast when no target has been chosen; otherwise the server call happens only
     * from the dialog's yes button.
     */
    private void openWard() {
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(user_name)) {
            ToastUtils.getInstance().showToast("请先选择您要守护的Ta");
            return;
        }
        PopConfirmView.getInstance().setTitle("提示").setText(String.format(FORMAT_OPEN_TIP, user_name, levelName), true)
                .setYesClickListener(v -> requestServerToOpenWard()).show(getActivity());
    }

    private void requestServerToOpenWard() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(activity);
        // Sends only the target id, the selected level and the month count; no price or discount
        // goes into the request.
        String params = "&to_uid=" + user_id + "&level=" + level + "&number=" + wardTime;
        if (!TextUtils.isEmpty(created_in)) {
            params += "&created_in=" + created_in;
        }
        String url = ApiUtils.getApiWardCreate(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
            new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        PopLoading.getInstance().hide(activity);
                        // This showErrorCode overload is also given the WARD created-in value.
                        if (MySingleton.showErrorCode(activity, response, CreateInType.WARD.getValue())) {
                            return;
                        }
                        // Reloading resets the selection to the second level and its price, while
                        // wardTime keeps the current month count.
                        initData();
                        int resId = ImageRes.getWardLevel(String.valueOf(level));
                        String wardName = "您已成功开通" + ImageRes.getWardName(String.valueOf(level), activity);
                        String tips = "守护：" + user_name;
                        new ProtectOpenSuccessPopView().show(activity, resId, wardName, tips);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
            new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PopLoading.getInstance().hide(activity);
                    MySingleton.showVolleyError(activity, error);
                }
            });

        // Zero retries, so Volley does not send a timed-out purchase a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            setUser(data.getStringExtra("user_id"), data.getStringExtra("user_name"), data.getStringExtra("user_avatar"));
        }
    }

    /**
     * Level grid; the selection is the shared level field, and each bind compares its item's level
     * with it to pick the highlighted background.
     */
    class WardLevelAdapter extends RecyclerView.Adapter<WardLevelViewHolder> {

        private List<WardLevelData> wardLevelDataList = new ArrayList<>();

        /**
         * Replaces the contents instead of appending; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void addAll(List<WardLevelData> wardLevelDataList) {
            this.wardLevelDataList.clear();
            this.wardLevelDataList.addAll(wardLevelDataList);
        }

        @NonNull
        @Override
        public WardLevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WardLevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ward_level, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WardLevelViewHolder holder, int position) {
            WardLevelData wardLevelData = wardLevelDataList.get(position);
            holder.sdv_percent.setImageURI(OtherUtils.getFileUrl(wardLevelData.getPercent()));
            // The percent badge is hidden when the level has no percent image.
            holder.sdv_percent.setVisibility(TextUtils.isEmpty(wardLevelData.getPercent()) ? View.GONE : View.VISIBLE);
            holder.iv_icon.setImageResource(ImageRes.getWardLevel(wardLevelData.getLevel()));
            holder.tv_name.setText(wardLevelData.getName());
            holder.tv_name.setTextColor(activity.getResources().getColor(ImageRes.getWardTextColor(wardLevelData.getLevel())));
            holder.root.setBackgroundResource(TextUtils.equals(level, wardLevelData.getLevel()) ? R.drawable.shouhu_shijian_selected : R.drawable.shape_corners_4_stroke_b06);
            holder.root.setTag(position);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click stores every selection field, redraws all items so the old highlight
                    // clears, and then reprices using the current month count.
                    level = wardLevelData.getLevel();
                    levelName = wardLevelData.getName();

                    coin_price = wardLevelData.getCoin_price();
                    discount = TextUtils.isEmpty(wardLevelData.getDiscount()) ? "0" : wardLevelData.getDiscount();
                    notifyDataSetChanged();
                    setCoin(Long.valueOf(coin_price) * wardTime, Long.valueOf(discount));
                }
            });
        }

        @Override
        public int getItemCount() {
            return wardLevelDataList == null ? 0 : wardLevelDataList.size();
        }

    }

    class WardLevelViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private SimpleDraweeView sdv_percent;
        private ImageView iv_icon;
        private TextView tv_name;

        public WardLevelViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            sdv_percent = itemView.findViewById(R.id.sdv_percent);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

    }

    /**
     * Month grid with fixed options of 1, 3, 6 and 12; the selected option is the shared wardTime
     * field.
     */
    class WardTimeAdapter extends RecyclerView.Adapter<WardTimeViewHolder> {

        private List<Integer> timeList = new ArrayList<>();

        WardTimeAdapter() {
            timeList.clear();
            timeList.add(1);
            timeList.add(3);
            timeList.add(6);
            timeList.add(12);
        }

        @NonNull
        @Override
        public WardTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WardTimeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ward_time, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WardTimeViewHolder holder, int position) {
            int time = timeList.get(position);
            holder.tv_time.setText(time + "个月");
            holder.tv_time.setTextColor(activity.getResources().getColor(wardTime == time ? R.color.pink_1 : R.color.black40));
            holder.root.setBackgroundResource(wardTime == time ? R.drawable.shouhu_shijian_selected : R.drawable.shape_corners_4_stroke_b06);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with coin_price 300 and discount 0, choosing 12 sets the total to
                    // 3600; the level and the discount are kept.
                    wardTime = time;
                    setCoin(Long.valueOf(coin_price) * wardTime, Long.valueOf(discount));
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return timeList == null ? 0 : timeList.size();
        }
    }

    class WardTimeViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private DINTextView tv_time;

        public WardTimeViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

}
