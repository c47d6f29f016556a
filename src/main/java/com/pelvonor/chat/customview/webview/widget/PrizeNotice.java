/*
 * Turns a JSON array of award entries into AwardInfo objects and shows them in a full-screen
 * dialog with one row per award. setAwardInfo is the entry point: it builds the list and calls
 * showPopupWindow only when at least one entry was parsed. showPopupWindow inflates the layout,
 * hides all three rows, then reveals one row per award; the fourth and later awards are not
 * displayed. Each call builds a new dialog and stores it in popupWindow, and the dialog's button
 * dismisses it.
 */
package com.pelvonor.chat.customview.webview.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息提醒框
 */

public class PrizeNotice {
    /**
     * Used to inflate the layout, build the dialog and read resources, so it must be able to host
     * a dialog window.
     */
    private Context mContext;
    /**
     * Holds the most recently shown dialog; each showPopupWindow call overwrites it.
     */
    private Dialog popupWindow;

    public PrizeNotice(Context context) {
        mContext = context;

    }

    /**
     * Expects a JSON array such as [{"number":2,"name":"...","pic":"..."}]; any exception while
     * parsing or showing is caught and printed, so bad input shows nothing instead of crashing.
     */
    public void setAwardInfo(String award) {
        try {
            JSONArray awardArr = JSON.parseArray(award);
            List<AwardInfo> awardInfoList = new ArrayList<>();
            if (awardArr != null && awardArr.size() > 0) {
                for (int i = 0; i < awardArr.size(); i++) {
                    JSONObject awardJson = awardArr.getJSONObject(i);
                    AwardInfo awardInfo = new AwardInfo();
                    // fastjson's getIntValue yields 0 when "number" is absent, so such an entry
                    // renders as "X0".
                    awardInfo.setNumber(awardJson.getIntValue("number"));
                    awardInfo.setName(awardJson.getString("name"));
                    awardInfo.setPic(awardJson.getString("pic"));
                    awardInfoList.add(awardInfo);
                }
            }
            // A null or empty array leaves the list empty and no dialog is created.
            if (awardInfoList.size() > 0) {
                showPopupWindow(awardInfoList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showPopupWindow(List<AwardInfo> awardInfoList) {
        // Inflated without a parent; the view gets its window parameters from setContentView
        // below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.quick_play, null);//自定义提示弹窗布局
        final Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);

        LinearLayout ll_button = (LinearLayout) view.findViewById(R.id.ll_button);
        LinearLayout ll_buy_container = (LinearLayout) view.findViewById(R.id.ll_buy_container);
        LinearLayout ll_callin_info = (LinearLayout) view.findViewById(R.id.ll_callin_info);
        SimpleDraweeView iv_avatar_focus = (SimpleDraweeView) view.findViewById(com.lihang.R.id.italic);
        SimpleDraweeView giftPic = (SimpleDraweeView) view.findViewById(R.id.item1);
        SimpleDraweeView roomPic = (SimpleDraweeView) view.findViewById(R.id.item2);
        TextView focusMessage = (TextView) view.findViewById(R.id.toast_txt);
        TextView giftName = (TextView) view.findViewById(R.id.todaySalary);
        TextView roomDesc = (TextView) view.findViewById(R.id.todaySalaryHint);
        TextView sumNumber1 = (TextView) view.findViewById(R.id.toggle_stealth_label);
        TextView sumNumber2 = (TextView) view.findViewById(R.id.toggle_switch);
        TextView sumNumber3 = (TextView) view.findViewById(R.id.tomorrowSalary);

        // The only close action wired here; it dismisses the local dialog, which is the same
        // object later stored in popupWindow.
        view.findViewById(R.id.buyWardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        popupWindow = dialog;
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the next line.
        popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupWindow.setContentView(view);
        popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        popupWindow.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.color.black30));

        // All three rows start hidden so that only rows with a matching award become visible
        // below.
        ll_button.setVisibility(View.GONE);
        ll_buy_container.setVisibility(View.GONE);
        ll_callin_info.setVisibility(View.GONE);

        // Each row shows when the list reaches its index; with two awards, rows one and two show
        // and the third stays gone.
        if (awardInfoList.size() >= 1) {//有第一个奖品时显示第一栏
            ll_button.setVisibility(View.VISIBLE);
            iv_avatar_focus.setImageURI(OtherUtils.getFileUrl(awardInfoList.get(0).getPic()));

            focusMessage.setText(awardInfoList.get(0).getName());//礼物名字
            // Number 3 renders as "X3".
            sumNumber1.setText("X" + awardInfoList.get(0).getNumber());//礼物数量
        }

        if (awardInfoList.size() >= 2) {//有第二个奖品时显示第二栏
            ll_buy_container.setVisibility(View.VISIBLE);
            giftPic.setImageURI(OtherUtils.getFileUrl(awardInfoList.get(1).getPic()));

            giftName.setText(awardInfoList.get(1).getName());//礼物名字
            sumNumber2.setText("X" + awardInfoList.get(1).getNumber());//礼物数量
        }

        if (awardInfoList.size() >= 3) {//有第三个奖品时显示第三栏
            ll_callin_info.setVisibility(View.VISIBLE);
            roomPic.setImageURI(OtherUtils.getFileUrl(awardInfoList.get(2).getPic()));

            roomDesc.setText(awardInfoList.get(2).getName());//礼物名字
            sumNumber3.setText("X" + awardInfoList.get(2).getNumber());//礼物数量
        }
        popupWindow.show();
    }

    /**
     * Plain holder for one parsed award: display name, picture path passed through
     * OtherUtils.getFileUrl, and count.
     */
    class AwardInfo implements Serializable {

        String name;
        String pic;
        int number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

}
