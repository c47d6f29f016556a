/*
 * Sends a request to open a ward of a given level and number for another user and, on success,
 * shows ProtectOpenSuccessPopView naming the level and the guarded user. A shared loading popup
 * covers the request and is hidden on both reply and error. Errors reported inside a reply are
 * left to MySingleton.showErrorCode.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class ProtectOpenView {
    public static void updateProtectForNet(final Context context, String to_uid, final String level, String number, final String nickname) {
        // Without a target uid or nickname, the call stops with a toast asking the user to choose
        // whom to guard, and no request is sent.
        if (TextUtils.isEmpty(to_uid) || TextUtils.isEmpty(nickname)) {
            ToastUtils.getInstance().showToast("请先选择您要守护的Ta");
            return;
        }
        PopLoading.getInstance().setText("加载中").show(context);
        // level and number are sent as given; level is also used below to pick the icon and the
        // name in the title.
        String params = "&to_uid=" + to_uid +
                "&level=" + level +
                "&number=" + number;
        String apiWardCreate = ApiUtils.getApiWardCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiWardCreate, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (MySingleton.showErrorCode(context, response) == false) {
                        // The icon and the name in the title both come from ImageRes for the same
                        // level, and the content line names the guarded user.
                        int iconId = ImageRes.getWardLevel(String.valueOf(level));
                        String title = "您已成功开通" + ImageRes.getWardName(String.valueOf(level), context);
                        String content = "守护：" + nickname;
                        ProtectOpenSuccessPopView protectOpenSuccessPopView = new ProtectOpenSuccessPopView();
                        protectOpenSuccessPopView.show(context, iconId, title, content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(context);
            }
        });
        // The timeout is 5000 ms with no retries, so the request is sent once and a slow reply
        // ends in the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
