/*
 * Lists payment methods with a checkmark on one row, tracked by the index type. The constructor
 * preselects the row whose client matches the last saved pay type from PreferenceManager. getView
 * turns each entry's code into a label and icon through an if/else chain. Callers read the chosen
 * index with getType and change it with setType; the row itself has to be looked up in their own
 * list, because getItem returns nothing.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PayTypeListBean;

import java.util.List;

public class PayTypeAdapter extends BaseAdapter {

    private Context context;
    private List<PayTypeListBean> typeList;
    /**
     * Index of the checked row; with no saved match it stays 0, so the first row is checked.
     */
    private int type = 0;

    public PayTypeAdapter(Context context, List<PayTypeListBean> types) {
        this.typeList = types;
        this.context = context;

        String lastPayType = PreferenceManager.getInstance().getLastPayType();
        // With no saved pay type or an empty or null list, the loop is skipped and type stays 0.
        if (TextUtils.isEmpty(lastPayType) || types == null || types.size() <= 0) {
            return;
        }

        for (int i = 0; i < types.size(); i++) {
            // Matches on client, not code, ignoring case, and the first match wins; for example, a
            // saved "ALIPAY" matching the client of the entry at index 2 sets type to 2.
            if (lastPayType.equalsIgnoreCase(types.get(i).getClient())) {
                type = i;
                break;
            }
        }

    }

    public void refresh(List<PayTypeListBean> result) {
        // Changes the list passed to the constructor in place, so the caller's list changes too;
        // type is not reset, and result must not be null.
        typeList.clear();
        typeList.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers index their own list with the position or with getType.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if (typeList.get(position) != null) {
            // The first use of a row inflates it and caches its child views in a ViewHolder stored
            // as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pay_type_item, null);
                view = new ViewHolder();
                view.radioButton = (ImageView) convertView.findViewById(R.id.btn_type);
                view.imageView_type = (ImageView) convertView.findViewById(R.id.imageView_type);
                view.textView_type = (TextView) convertView.findViewById(R.id.textView_type);

                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }
            // Codes are compared ignoring case, the first matching branch wins, and getCode must
            // not return null. A code that matches no branch sets neither the text nor the icon
            // here.
            if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.imageView_type.setImageResource(R.drawable.pay_by_wechat);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                view.imageView_type.setImageResource(R.drawable.pay_by_wechat);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.imageView_type.setImageResource(R.drawable.pay_by_wechat);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay1")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay2")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay3")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay4")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay5")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) { // qq
                view.textView_type.setText(context.getString(R.string.recharge_type_qq));
                // Loads the icon through getResources().getDrawable instead of setImageResource;
                // the same icon is set again for aibei_qpay below.
                view.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) { // 微信
                // This branch and aibei_wx set only the label; neither assigns an icon.
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) { // 微信
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) { // 支付宝
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) { // 财付通
                // Tenpay, bank and JD each have their own icon, loaded through
                // getResources().getDrawable.
                view.textView_type.setText(context.getString(R.string.recharge_type_cft));
                view.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) { // 银联
                view.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                view.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) { // 京东
                view.textView_type.setText(context.getString(R.string.recharge_type_jd));
                view.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) { // qq
                view.textView_type.setText(context.getString(R.string.recharge_type_qq));
                view.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                // The pullmi pair mirrors the aibei pair: the WeChat code sets only the label, and
                // the Alipay code sets both label and icon.
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                view.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) { // 微信
                // From tongle_wx through xz_wx, every WeChat code sets only the label.
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx1")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx2")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx3")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx4")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx5")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
                view.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }

            // Both states are set on every bind because views are recycled; with type 2, only the
            // third row shows the checked image.
            if (type == position) {
                view.radioButton.setImageResource(R.drawable.ic_item_status_checked);
            } else {
                view.radioButton.setImageResource(R.drawable.ic_item_status_normal);
            }
            return convertView;
        }
        return null;
    }

    /**
     * Holds the three child views for one row so findViewById runs only at inflation.
     */
    class ViewHolder {
        ImageView radioButton;
        ImageView imageView_type;
        TextView textView_type;
    }

    /**
     * Returns an index into the list, not a code.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Does not redraw the rows or check the range; the caller must call notifyDataSetChanged,
        // and a value matching no position leaves every row unchecked.
        this.type = type;
    }

}
