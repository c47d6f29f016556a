/*
 * Bottom-anchored share sheet for the speed-dating screen. Its constructor inflates the layout,
 * sizes the window and wires four share buttons to the dialog itself. A tap on any of them goes
 * through onClick to share, which asks the user-info API for dating_share_info of the uid set
 * through setUid. The dialog is dismissed once the response carries that field. setUid should be
 * called before the dialog is shown, since uid otherwise stays 0.
 */
package com.pelvonor.chat.modules.speeddating.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfoResp;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;

public class SpeedDatingShareDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Cast from the constructor's context, so the dialog can only be built from a
     * SpeedDatingActivity; any other Context throws ClassCastException there. It is also the
     * context used to show network error messages.
     */
    private SpeedDatingActivity mContext;

    private long uid;

    public SpeedDatingShareDialog(Context context) {
        super(context, 0);
        mContext = (SpeedDatingActivity) context;
        setContentView(R.layout.dialog_speed_dating_share);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0)); //取消window默认背景
        // Removing the decor padding, together with the MATCH_PARENT width below, lets the sheet
        // span the full screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        findViewById(R.id.room_speek_dialog_share_qq).setOnClickListener(this);
        findViewById(R.id.room_speek_dialog_share_wechat).setOnClickListener(this);
        findViewById(R.id.room_speek_dialog_share_friend).setOnClickListener(this);
        findViewById(R.id.room_speek_dialog_share_qq_space).setOnClickListener(this);
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        share(id);
    }

    private void share(final int id) {
        mContext.getResources().getString(com.lihang.R.string.app_name);
        String info = "dating_share_info&uid=" + uid;
        String url = ApiUtils.getApiUserInfo(info);
        // Parse errors are caught and printed and leave the dialog open, as does a response
        // without dating_share_info.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                ShareInfoResp shareInfoResp = JSON.parseObject(jsonObject.toString(), ShareInfoResp.class);
                if (shareInfoResp != null && shareInfoResp.getDating_share_info() != null) {
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(mContext, volleyError);
        });
        // Each attempt gets 5000 ms, with up to 3 retries; the multiplier 1.0 keeps the timeout at
        // 5000 ms, so there are at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
