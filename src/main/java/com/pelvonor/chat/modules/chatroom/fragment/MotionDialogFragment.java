/*
 * Shows a bottom sheet for picking a motion. onCreateDialog builds a full-width, wrap-height
 * window with a transparent background, links the picker view to this fragment and loads the
 * motion list. The list is fetched from the server once and re-rendered from memory on later
 * dialog creations. show does nothing while the fragment is already added.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.session.motion.MotionPickerView;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MotionDialogFragment extends DialogFragment {

    private MotionPickerView motionPickerView;
    /**
     * Set only after a response parses, even if it held no motions, so a null or empty list is
     * never requested again.
     */
    private boolean isDataInitialized = false;
    /**
     * Replaced by the server's list, which may be null.
     */
    private List<MotionList.MotionItem> motionItemList = new ArrayList<>();
    public long length;
    public long motionTime;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_dialog_fragment_motion);
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.getAttributes().windowAnimations = R.style.beautyDialogAnim;
        }
        motionPickerView = (MotionPickerView) dialog.findViewById(R.id.motion_picker_view);
        // UNSPECIFIED measure before the picker is shown.
        motionPickerView.measure(0, 0);
        motionPickerView.setMotionDialogFragment(this);
        motionPickerView.show();

        // Called after the picker is wired so the cached path can fill its grid immediately.
        initData();
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Prevents adding the same fragment twice on repeated taps.
        if (!isAdded()) {
            super.show(manager, tag);
        }

    }

    private void initData() {
        // The cached path renders only when the picker's motion view exists and the list is
        // non-empty.
        if (isDataInitialized) {
            if (motionItemList != null && motionItemList.size() > 0) {
                if (motionPickerView.getMotionView() != null) {
                    motionPickerView.getMotionView().showMotionGridView(motionItemList);
                }
            }
            return;
        }

        String url = ApiUtils.getApiUserInfo(MotionList.REQUEST_CODE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MotionList motionList = JSON.parseObject(response.toString(), MotionList.class);
                    motionItemList = motionList.getMotion_list();
                    // Marked done before the null check, so a null list also stops further
                    // requests.
                    isDataInitialized = true;
                    if (motionItemList != null) {
                        if (motionItemList.size() > 0) {
                            if (motionPickerView.getMotionView() != null) {
                                motionPickerView.getMotionView().showMotionGridView(motionItemList);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, errors are shown to the user and leave
                // isDataInitialized false, so the next dialog creation retries.
                MySingleton.showVolleyError(MyApplication.applicationContext, error);
            }
        });
        // 5000 ms timeout, up to 3 retries, constant timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public List<MotionList.MotionItem> getMotionItemList() {
        return motionItemList;
    }

}
