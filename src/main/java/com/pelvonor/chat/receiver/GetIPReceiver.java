/*
 * Reacts to each broadcast it receives by calling UserHelper.initSettingInfo and then
 * UserHelper.sys_config, then logs that it ran. A private helper queues a Volley GET to the
 * user-visit API, and both its response and its error go only to MySingleton's reporting helpers.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class GetIPReceiver extends BroadcastReceiver {
    public static final String TAG = "GetIPReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		UserHelper.initSettingInfo();
		UserHelper.sys_config();
		Log.w(TAG, "onReceive: ok");
	}

    public void visitSMID(){
    }

	private void getVisitSMID(){
		String url = ApiUtils.getApiUserVisit();
		// Passing null as the body makes JsonObjectRequest send a GET.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				MySingleton.showErrorCode(MyApplication.applicationContext, jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				MySingleton.showVolleyError(MyApplication.applicationContext, volleyError);
			}
		});
		// Volley makes up to four attempts, the first plus 3 retries. With a multiplier of 1.0,
		// each failure adds the current timeout to itself, so the attempts wait 5000, 10000, 20000
		// and 40000 ms.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
		MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

	}
}
