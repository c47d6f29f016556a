/*
 * Shows the VIP purchase page, where the user picks one of three levels and a payment channel,
 * then pays, renews, claims a level gift or toggles stealth. The view is inflated once and wired
 * in initView, and each onResume calls initData, which fetches the user record into the shared
 * user field and passes it to setData to fill the screen. Picking a level goes through
 * onSelectVipType, which stores a 1-based level in type_id and redraws through
 * updateViewTypeDetailInfo, setStealthView and setPay. doPay, getVipGift and setStealth read
 * type_id, the adapter's selected row and user, so they depend on a completed load.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Vip_level_data;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.pay.ChannelPay;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class OpenVipFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "OpenVipFragment";
    private Activity mActivity;

    private User user;
    /**
     * Sent unchanged as the created_in query value on each user info request. Defaults to empty
     * and is replaced from the arguments in onCreate.
     */
    private String created_in = "";

    /**
     * Built anew in setData on each load that returns payment types; doPay reads its selected row
     * to choose the channel.
     */
    private TypeAdapter typeAdapter;
    /**
     * Selected level as a 1-based string: "1" to "3" match the three level slots, and "0" means
     * nothing is selected, which doPay treats as no purchase.
     */
    private String type_id = "0";
    /**
     * Index into the pay config's vip list used by doPay; nothing in this class assigns it, so the
     * first entry is always used.
     */
    private String time_id = "0";


    private View view;
    private ScrollGrideView grideViewVip;

    private View userInfoLayout;

    private TextView tv_nickname;
    private TextView tv_vip_end_at;
    private TextView tv_vip_name;
    private TextView tv_level_name_1;
    private TextView tv_level_name_2;
    private TextView tv_level_name_3;

    private ImageView iv_level_icon;
    private SimpleDraweeView sdv_avatar;
    private TextView toggle_stealth_label;
    private ToggleButton toggle_stealth;

    private TextView tv_level_price_text_1;
    private TextView tv_level_price_text_2;
    private TextView tv_level_price_text_3;

    private TextView vip_detail;

    private TextView tv_sure_openVip;
    private TextView tv_get_vip_gift;

    private View vip_level_1, vip_level_2, vip_level_3;

    private CheckBox cb_agreement;
    /**
     * True when the page is hosted as a dialog, which drops the status bar height from the scroll
     * view's top margin in initView.
     */
    private boolean isDialog;

    /**
     * Packs both values into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static OpenVipFragment newInstance(String created_in, boolean isDialog) {
        OpenVipFragment fragment = new OpenVipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("created_in", created_in);
        bundle.putBoolean("isDialog", isDialog);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for popups, web views, resources and payment calls made later, including inside
        // network callbacks.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the defaults stay: created_in empty and isDialog false.
        if (bundle != null) {
            created_in = bundle.getString("created_in");
            isDialog = bundle.getBoolean("isDialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field, so initView and its listener wiring run only
        // once even if the view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.recharge_fragment_open_vip, null);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user data on every resume, not only the first one, so the page reflects
        // changes made on another screen, such as a finished payment.
        initData();
    }

    private void initView() {
        ScrollView scView = view.findViewById(R.id.scView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)scView.getLayoutParams();
        // From API 19 on, the scroll view sits 48dp below the top plus the status bar height,
        // unless shown as a dialog; on older versions it gets only the 48dp.
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.topMargin = OtherUtils.dpToPx(48) + (isDialog?0:OtherUtils.getStatusBarHeight(getContext()));
        } else {
            layoutParams.topMargin = OtherUtils.dpToPx(48);
        }
        scView.setLayoutParams(layoutParams);


        userInfoLayout = view.findViewById(R.id.userInfoLayout);
        // Hidden until setData finds that the user already holds level 1, 2 or 3.
        userInfoLayout.setVisibility(View.GONE);

        tv_nickname = view.findViewById(R.id.tv_nickname);
        iv_level_icon = view.findViewById(R.id.iv_level_icon);
        tv_vip_name = view.findViewById(R.id.tv_vip_name);
        tv_vip_end_at = view.findViewById(R.id.tv_vip_end_at);
        sdv_avatar = view.findViewById(R.id.sdv_avatar);

        toggle_stealth_label = view.findViewById(R.id.toggle_stealth_label);
        toggle_stealth = view.findViewById(R.id.toggle_stealth);
        toggle_stealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state has already flipped by the time the click arrives, so the new
                // wanted value is sent; setStealth reverts it if the server reports an error.
                setStealth(toggle_stealth.isChecked());
            }
        });

        tv_sure_openVip = view.findViewById(R.id.tv_sure_openVip);
        tv_get_vip_gift = view.findViewById(R.id.tv_get_vip_gift);

        tv_get_vip_gift.setOnClickListener(this);

        // Name and avatar come from local preferences at inflation, not from the server response,
        // and are not refreshed on later loads.
        tv_nickname.setText(PreferenceManager.getInstance().getUserNickName());

        sdv_avatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));

        cb_agreement = view.findViewById(R.id.cb_agreement);

        TextView tv_agreement = view.findViewById(R.id.tv_agreement);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);
        // Looked up again by id and given the same click handler as the field assigned above; both
        // refer to the same pay button.
        view.findViewById(R.id.tv_sure_openVip).setOnClickListener(this);

        grideViewVip = view.findViewById(R.id.gridView_open_vip_type);
        // Keeps the embedded grid from taking focus, so it does not pull the surrounding scroll
        // view toward it.
        grideViewVip.setFocusable(false);

        vip_level_1 = view.findViewById(R.id.vip_level_1);
        vip_level_2 = view.findViewById(R.id.vip_level_2);
        vip_level_3 = view.findViewById(R.id.vip_level_3);
        vip_level_1.setOnClickListener(this);
        vip_level_2.setOnClickListener(this);
        vip_level_3.setOnClickListener(this);

        tv_level_name_1 = view.findViewById(R.id.tv_level_name_1);
        tv_level_name_2 = view.findViewById(R.id.tv_level_name_2);
        tv_level_name_3 = view.findViewById(R.id.tv_level_name_3);

        tv_level_price_text_1 = view.findViewById(R.id.tv_level_price_text_1);
        tv_level_price_text_2 = view.findViewById(R.id.tv_level_price_text_2);
        tv_level_price_text_3 = view.findViewById(R.id.tv_level_price_text_3);

        vip_detail = view.findViewById(R.id.vip_detail);
    }

    private void initData() {
        // The loading popup is hidden in both the success and error callbacks, so one of them must
        // always run for it to go away.
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // Pipe-separated list of the user fields to return; setData relies on pay config, pay type
        // list, level data, vip data and stealth state from this set.
        String size = "wealth_level|live_level|coins|pay_type_list|vip_data|vip_level_data|pay_config|is_stealth";
        String param = "&created_in_action=page&created_in=" + created_in;
        String url = ApiUtils.getApiUserInfo(size + param);

        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(mActivity);
                // The whole response is mapped onto User; if mapping or setData throws, the stack
                // trace is printed and the screen keeps its previous contents.
                user = JSON.parseObject(response.toString(), User.class);
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, volleyError -> {
            PopLoading.getInstance().hide(mActivity);
        });

        // 5000 ms timeout with up to 3 retries and a backoff multiplier of 1.0, so each attempt
        // keeps the 5000 ms limit, up to four attempts in total.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Fills the screen from user in a fixed order: agreement box, payment grid, three level slots,
     * then the current level, which also selects a level and redraws the buttons.
     */
    private void setData() {
        if (user.getPay_config() != null) {
            String agree = user.getPay_config().getAgree();
            // The box starts checked only when the server's agree value is exactly "1"; any other
            // value or null leaves it unchecked.
            cb_agreement.setChecked(TextUtils.equals("1", agree));
        }

        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list());
            grideViewVip.setAdapter(typeAdapter);
            // Tapping a row stores its position as the selected channel and redraws, so only the
            // tapped row shows the selected image.
            grideViewVip.setOnItemClickListener((parent, view, position, id) -> {
                typeAdapter.setType(position);
                typeAdapter.notifyDataSetChanged();
            });
            typeAdapter.notifyDataSetChanged();
        }

        if (user.getVip_level_data() != null) {
            // The level list fills three fixed slots by index 0, 1 and 2; each slot shows the name
            // and the price passed through format3Num, in parentheses with a per-month suffix.
            Vip_level_data vip_level_data = user.getVip_level_data().get(0);
            tv_level_name_1.setText(vip_level_data.getName());
            tv_level_price_text_1.setText("(" + OtherUtils.format3Num(vip_level_data.getPrice()) + "元/月)");

            Vip_level_data vip_level_data2 = user.getVip_level_data().get(1);
            tv_level_name_2.setText(vip_level_data2.getName());
            tv_level_price_text_2.setText("(" + OtherUtils.format3Num(vip_level_data2.getPrice()) + "元/月)");

            Vip_level_data vip_level_data3 = user.getVip_level_data().get(2);
            tv_level_name_3.setText(vip_level_data3.getName());
            tv_level_price_text_3.setText("(" + OtherUtils.format3Num(vip_level_data3.getPrice()) + "元/月)");
        }

        if (user.getVip_data() != null) {
            Vip_data vip_data = user.getVip_data();
            if(UserHelper.getInstance().getUser() !=null) {
                // Copies the freshly loaded vip data into the app-wide user held by UserHelper
                // when one exists, so other screens see the same level.
                UserHelper.getInstance().getUser().setVip_data(vip_data);
            }
            if (vip_data.getLevel() != null) {
                Vip_level_data vip_level_data = null;
                // Resetting to "0" makes onSelectVipType see a change for any index (0 - 1 = -1
                // never equals 0, 1 or 2), so the level styling and buttons are redrawn on every
                // load even if the same level was selected before.
                type_id = "0";
                switch (vip_data.getLevel()) {
                    case "1":
                        vip_level_data = user.getVip_level_data().get(0);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        onSelectVipType(0);
                        break;
                    case "2":
                        vip_level_data = user.getVip_level_data().get(1);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        onSelectVipType(1);
                        break;
                    case "3":
                        vip_level_data = user.getVip_level_data().get(2);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        onSelectVipType(2);
                        break;
                    // Any other level string, for example "0", selects the first slot and hides
                    // the user info block; its end date is still read from level slot 0.
                    default:
                        vip_level_data = user.getVip_level_data().get(0);
                        userInfoLayout.setVisibility(View.GONE);
                        onSelectVipType(0);
                        break;
                }
                // The icon is looked up from the raw level string, so it follows the server's
                // value even in the default branch above.
                iv_level_icon.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));

                String s = vip_data.getName();
                if (!TextUtils.isEmpty(s)) {
                    tv_vip_name.setText(s);
                }

                // The expiry text comes from the matched level entry, not from vip_data; an empty
                // value leaves the previous text in place.
                s = vip_level_data.getEnd_at_text();
                if (!TextUtils.isEmpty(s)) {
                    tv_vip_end_at.setText(s);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the gift button, agreement link, pay button and the three level slots;
        // slot views map to indexes 0 to 2, matching the level list order.
        switch (v.getId()) {
            case R.id.tv_get_vip_gift:
                getVipGift();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.tv_sure_openVip:
                checkAgreement();
                break;
            case R.id.vip_level_1:
                onSelectVipType(0);
                break;
            case R.id.vip_level_2:
                onSelectVipType(1);
                break;
            case R.id.vip_level_3:
                onSelectVipType(2);
                break;
        }
    }

    /**
     * Adapter for the payment channel grid, holding the channel list and the selected position;
     * each row gets a label and icon chosen from the channel code.
     */
    class TypeAdapter extends BaseAdapter {
        /**
         * Selected row index, starting at 0, so the first channel is preselected until the user
         * taps another.
         */
        private int type = 0;
        private List<PayTypeListBean> typeList;
        private Context context;

        TypeAdapter(Context context, List<PayTypeListBean> stringList) {
            this.typeList = stringList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; callers use the position and getType instead of
            // item objects.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null entry yields no row view.
            if (typeList.get(position) == null) return null;

            ViewHolder holder;

            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag; recycled rows reuse the holder instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                holder = new ViewHolder();
                holder.radioButton = (ImageView) convertView.findViewById(R.id.btn_type);
                holder.imageView_type = (ImageView) convertView.findViewById(R.id.imageView_type);
                holder.textView_type = (TextView) convertView.findViewById(R.id.textView_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Codes are compared ignoring case and only the first matching branch applies; a code
            // matching none of them leaves the row's label and icon untouched.
            if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay1")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay2")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay3")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay4")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay5")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx1")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx2")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx3")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx4")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx5")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            }

            // Redrawn on every call, so after setType and notifyDataSetChanged exactly the row
            // equal to type shows the selected image and the others the default.
            holder.radioButton.setImageDrawable(context.getResources().getDrawable(type == position ? R.drawable.cz_zf_selected : R.drawable.cz_zf_default));

            return convertView;
        }


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Caches the row's selection image, channel icon and channel label.
         */
        class ViewHolder {
            ImageView radioButton, imageView_type;
            TextView textView_type;
        }
    }

    /**
     * Requests the gift for the selected level; with type_id "0" the request carries level=0.
     */
    private void getVipGift() {
        String param = "&level=" + type_id;

        String url = ApiUtils.getApiUserGetVipPrize() + param;
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                // showErrorCode returns true when the response carried an error it already
                // reported; the gift button is then left as it is.
                if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                    return;
                }

                User_Vip_Gift user_vip_gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                // The reward dialog opens only for status "ok" with a non-empty prize list.
                if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                    List<PrizeBean> prize = user_vip_gift.getPrize();
                    if (prize != null && !prize.isEmpty())
                        new ReceiveRewardDialog(getContext(), prize).show();
                }
                // Apart from the error check above, the button is disabled and its text set
                // whatever the status, then initData reloads the page, where setPay sets the
                // button from can_get again.
                if (tv_get_vip_gift != null) {
                    tv_get_vip_gift.setEnabled(false);
                    tv_get_vip_gift.setText("已领取");
                }
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(getContext(), volleyError);
        });

        // Same 5000 ms timeout and 3 retries as initData, but queued through addToRequestQueue
        // rather than the raw request queue.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void openAgreement() {
        // Opens an in-app web view with the payment agreement page and its title string.
        MyWebView.getInstance().setTitle(mActivity.getString(R.string.pay_agreement_line)).setUrl(ApiUtils.getApiUserAgreementPay()).show(mActivity);
    }

    /**
     * The agreement box gates payment: when checked, doPay runs at once; otherwise a confirm popup
     * asks the user to read the agreement first.
     */
    private void checkAgreement() {
        if (cb_agreement.isChecked()) {
            doPay();
        } else {
            // The no button reopens the agreement page; the yes button checks the box and calls
            // checkAgreement again, which now takes the checked branch and pays.
            PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview_pay_agreement).setText("请确认已阅读并同意\n《用户充值协议》").setNoText("重新阅读").setYesText("已阅读并同意").setOnNoClickListener(v -> {
                openAgreement();
            }).setYesClickListener(v -> {
                cb_agreement.setChecked(true);
                checkAgreement();
            }).show(mActivity);
        }
    }

    /**
     * Redraws only when the index differs from the current selection; type_id "2" means index 1,
     * so tapping slot 2 again skips the redraw but type_id is still rewritten to "2".
     */
    private void onSelectVipType(int index) {
        if (index != Integer.parseInt(type_id) - 1) {
            updateViewTypeDetailInfo(index);
        }
        type_id = (index + 1) + "";
    }

    /**
     * Highlights the chosen slot with its own background and text color, greys the other two, then
     * updates the stealth toggle and buttons from that slot's level entry.
     */
    private void updateViewTypeDetailInfo(int select) {
        switch (select) {
            case 0:
                vip_level_1.setBackgroundResource(R.drawable.shape_vip_btn_bg_1);
                vip_level_2.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_3.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);

                tv_level_name_1.setTextColor(Color.parseColor("#FF4FB9"));
                tv_level_name_2.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_3.setTextColor(mActivity.getResources().getColor(R.color.gray_3));

                break;
            case 1:
                vip_level_1.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_2.setBackgroundResource(R.drawable.shape_vip_btn_bg_2);
                vip_level_3.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);

                tv_level_name_1.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_2.setTextColor(Color.parseColor("#26B4F1"));
                tv_level_name_3.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                break;
            case 2:
                vip_level_1.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_2.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_3.setBackgroundResource(R.drawable.shape_vip_btn_bg_3);

                tv_level_name_1.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_2.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_3.setTextColor(Color.parseColor("#7D28EF"));
                break;
        }

        // Without level data only the highlighting changes; the toggle and pay buttons keep their
        // previous state.
        if (user.getVip_level_data() != null) {
            Vip_level_data vip_level_data = user.getVip_level_data().get(select);
            setStealthView(vip_level_data);
            setPay(vip_level_data);
        }
    }

    /**
     * The stealth toggle is offered only on the level the user currently holds, and only when that
     * level's is_stealth is not "-1".
     */
    private void setStealthView(Vip_level_data vip_level_data) {
        if (vip_level_data == null)
            return;

        Vip_data vip_data = user.getVip_data();
        if (vip_data == null)
            return;

        if (TextUtils.equals(vip_level_data.getLevel(), vip_data.getLevel())) {
            if (TextUtils.equals("-1", vip_level_data.getIs_stealth())) {
                toggle_stealth_label.setVisibility(View.GONE);
                toggle_stealth.setVisibility(View.GONE);
            } else {
                toggle_stealth_label.setVisibility(View.VISIBLE);
                toggle_stealth.setVisibility(View.VISIBLE);
                // The checked state comes from the user-wide stealth value, "1" meaning on, not
                // from the level entry.
                toggle_stealth.setChecked(TextUtils.equals("1", user.getIs_stealth()));
            }
        } else {
            toggle_stealth_label.setVisibility(View.GONE);
            toggle_stealth.setVisibility(View.GONE);
        }
    }

    /**
     * is_renew "0" means a first purchase: the gift button is hidden and the main button shows the
     * pay text; any other value shows the renew text and the gift button.
     */
    private void setPay(Vip_level_data vip_level_data) {
        if (vip_level_data == null)
            return;

        if (TextUtils.equals("0", vip_level_data.getIs_renew())) {
            tv_get_vip_gift.setVisibility(View.GONE);

            tv_sure_openVip.setText("立即支付");
            tv_sure_openVip.setBackgroundResource(R.drawable.selector_get_vip_gift);
            tv_sure_openVip.setTextColor(Color.WHITE);
        } else {
            // can_get "0" disables the gift button with the claimed text; any other value, null
            // included, enables it.
            if (TextUtils.equals("0", vip_level_data.getCan_get())) {
                tv_get_vip_gift.setEnabled(false);
                tv_get_vip_gift.setText("已领取");
            } else {
                tv_get_vip_gift.setEnabled(true);
                tv_get_vip_gift.setText("领取礼包");
            }
            tv_get_vip_gift.setVisibility(View.VISIBLE);

            tv_sure_openVip.setText("立即续费");
            tv_sure_openVip.setBackgroundResource(R.drawable.shape_open_vip);
            tv_sure_openVip.setTextColor(Color.parseColor("#C18B48"));
        }

    }

    /**
     * Runs only with loaded data, a pay config and a selected level; with type_id "0" the tap does
     * nothing.
     */
    private void doPay() {
        if (user != null && user.getPay_config() != null && !TextUtils.equals("0", type_id)) {

            // The price is the selected level's price parsed as an integer; with type_id "3" it
            // comes from level entry index 2.
            int price = Integer.parseInt(user.getVip_level_data().get(Integer.valueOf(type_id) - 1).getPrice());
            // The month count is read from the pay config's vip list at index time_id and parsed
            // as an integer.
            int month = Integer.parseInt(user.getPay_config().getVip().get(Integer.valueOf(time_id)));

            // With no payment channels the tap does nothing.
            if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            } else {
                try {
                    // The channel is the grid row selected in the adapter, and its code picks the
                    // payment handler that receives the price, level, month count, checked id and
                    // channel entry.
                    PayTypeListBean payTypeListBean = user.getPay_type_list().get(typeAdapter.getType());
                    new ChannelPay(payTypeListBean.getCode()).startVipPay(mActivity, price, type_id, month, user.getPay_config().getChecked_id(), payTypeListBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置隐身状态
     */
    private void setStealth(final boolean isChecked) {
        // Sends the stealth setting as "1" for on and "0" for off.
        String param = "&key=stealth&value=" + (isChecked ? "1" : "0");

        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserSettingCreate(param), null, jsonObject -> {
            try {
                if (MySingleton.showErrorCode(mActivity, jsonObject)) {
                    // When the server reports an error, a visible toggle is flipped back to the
                    // state before the tap.
                    if (toggle_stealth != null && toggle_stealth.getVisibility() == View.VISIBLE) {
                        toggle_stealth.setChecked(!isChecked);
                    }
                    return;
                }

                // On success the shared user info is refreshed, and the value echoed in the
                // response, not the requested one, is stored in user and drives the toggle.
                UserHelper.getInstance().refreshUserInfo();

                String value = jsonObject.optString("value");
                user.setIs_stealth(value);
                if (toggle_stealth != null && toggle_stealth.getVisibility() == View.VISIBLE) {
                    toggle_stealth.setChecked(TextUtils.equals("1", user.getIs_stealth()));
                }
                try{
                    // Also pushes the value into the current room's user state; any failure here
                    // is ignored, so the setting stays saved even without an active room.
                    RoomController.getInstance().getRoomManager().getRoomStateInfo().getUser().setIs_stealth(value);
                }catch (Exception e){}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(mActivity, volleyError);
        });

        // Zero retries, so the setting request is sent once, with a 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

}
