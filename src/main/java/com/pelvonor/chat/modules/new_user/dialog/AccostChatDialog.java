/*
 * Shows a full-width dialog at the bottom of the screen that lists items from the greet_setting
 * endpoint and posts the chosen one to selectUser when say-hi is tapped. The newInstance factories
 * put arguments that onCreate reads. onCreateView inflates the view once and builds the adapter,
 * seeded with any list passed in, and each onResume fetches the items again and replaces the
 * adapter contents. sendGreet reads the adapter's selection, posts it, and on success dismisses
 * and hands the response to OnSendGreetListener. The quick-messages button opens
 * MassTextingCustomActivity, and say-hi does the same when the list is empty.
 */
package com.pelvonor.chat.modules.new_user.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.new_user.adapter.AccostChatAdapter;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccostChatDialog extends DialogFragment {

    /**
     * Optional callback for a successful send; when it is null, sendGreet still toasts and
     * dismisses but notifies no one.
     */
    private OnSendGreetListener mListener;

    public static AccostChatDialog newInstance(String user) {
        Bundle bundle = new Bundle();
        bundle.putString("to_users", user);
        AccostChatDialog dialog = new AccostChatDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The list is cast to Serializable, so its runtime class must implement it (ArrayList does),
     * or the cast throws ClassCastException.
     */
    public static AccostChatDialog newInstance(String user, List<AccostInfoModel.AccostItem> list) {
        Bundle bundle = new Bundle();
        bundle.putString("to_users", user);
        bundle.putSerializable("list", (Serializable) list);
        AccostChatDialog dialog = new AccostChatDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A non-empty type is added as the "type" field of the send request.
     */
    public static AccostChatDialog newInstance(String user, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("to_users", user);
        bundle.putString("type", type);
        AccostChatDialog dialog = new AccostChatDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private String selectUser;
    private String mType;
    /**
     * Starts empty, so initView shows no rows when no "list" argument was given and waits for the
     * fetch in onResume.
     */
    List<AccostInfoModel.AccostItem> accostList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so missing arguments leave selectUser and mType null
        // and accostList empty.
        if (getArguments() != null && getArguments().containsKey("to_users")) {
            selectUser = getArguments().getString("to_users");
        }
        if (getArguments() != null && getArguments().containsKey("type")) {
            mType = getArguments().getString("type");
        }
        if (getArguments() != null && getArguments().containsKey("list")) {
            accostList = (List<AccostInfoModel.AccostItem>) getArguments().getSerializable("list");
        }
    }

    private View rootView;
    private TextView mTvSayHi;
    private AccostChatAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is cached, so initView runs, and mAdapter is created, only once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_accost_chat, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the list is reloaded after returning from the
        // MassTextingCustomActivity this dialog starts.
        initData();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // On API 19 and above the dialog window gets a translucent status bar.
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            // Anchors the window to the bottom, full width, as tall as its content.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();
        // mAdapter is created in initView, so this assumes onCreateView ran before the dialog
        // stops.
        mAdapter.closeVoice();
    }

    private void initView() {
        RecyclerView rv = rootView.findViewById(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter = new AccostChatAdapter(getContext()));
        // Shows the passed-in list at once; the fetch in onResume later replaces it with server
        // data.
        if (accostList.size() > 0) {
            mAdapter.refresh(accostList);
        }
        rootView.findViewById(R.id.tv_set_quick_messages).setOnClickListener(mNoDoubleClickListener);
        mTvSayHi = rootView.findViewById(R.id.tv_say_hi);
        mTvSayHi.setOnClickListener(mNoDoubleClickListener);
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("greet_setting");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A true result from showErrorCode ends handling and leaves the current rows as
                // they are.
                if (MySingleton.showErrorCode(getContext(), response)) {
                    return;
                }
                AccostInfoModel model = JSONUtil.fromJSON(response, AccostInfoModel.class);
                if (model == null || model.getGreet_setting() == null) {
                    return;
                }
                List<AccostInfoModel.AccostItem> list = model.getGreet_setting();
                // An empty list from the server closes the dialog, since there is nothing to
                // choose.
                if (list.size() == 0) {
                    dismiss();
                    return;
                }
                mAdapter.refresh(list);
            }
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(getContext());
        });
        // Volley starts with a 5000 ms timeout, allows 3 retries, and grows the timeout by the
        // default multiplier of 1, giving attempts of 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Both buttons share this listener, which dispatches on the clicked view id.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_say_hi:
                    sendGreet();
                    break;
                case R.id.tv_set_quick_messages:
                    startActivity(new Intent(getContext(), MassTextingCustomActivity.class));
                    break;
            }
        }
    };

    private void sendGreet() {
        // With no rows to send, the user is taken to MassTextingCustomActivity instead of sending
        // an empty request.
        if (mAdapter.getItemCount() == 0) {
            startActivity(new Intent(getContext(), MassTextingCustomActivity.class));
            return;
        }
        // The loader is shown on the top activity and hidden in both the success and error
        // handlers.
        PopLoading.getInstance().show(MyApplication.getInstance().getTopAct());
        final Map<String, String> params = new ArrayMap<>();
        // selectUser is read at send time, so a later setToUser call changes who receives the
        // request.
        params.put("to_uids", selectUser);
        if (!TextUtils.isEmpty(mType)) {
            params.put("type", mType);
        }
        // With no selection, the request carries only to_uids and the optional type. Item type "1"
        // sends the id as video, "2" as picture and "3" as voice, and any other type adds no media
        // field.
        if (mAdapter.getSelectData() != null) {
            AccostInfoModel.AccostItem item = mAdapter.getSelectData();
            switch (item.getType()) {
                case "1":
                    params.put("video", item.getId());
                    break;
                case "2":
                    params.put("picture", item.getId());
                    break;
                case "3":
                    params.put("voice", item.getId());
                    break;
            }
        }
        String url = ApiUtils.sendGreet();
        // On success the toast shows before dismiss and the listener runs after it. The loader is
        // hidden whether or not showErrorCode reported an error.
        NormalPostRequest request = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                ToastUtils.getInstance().showToast(getContext().getString(R.string.greetings_sent_suc));
                dismiss();
                if (mListener != null) {
                    mListener.OnSendGreet(response);
                }
            }
            PopLoading.getInstance().hide(MyApplication.getInstance().getTopAct());
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(MyApplication.getInstance().getTopAct());
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * Receives the raw JSON response of a send that showErrorCode did not flag.
     */
    public interface OnSendGreetListener {
        void OnSendGreet(JSONObject data);
    }

    public void setOnSendGreetListener(OnSendGreetListener listener) {
        this.mListener = listener;
    }

    /**
     * If called before onCreate, the to_users argument overwrites this value.
     */
    public void setToUser(String user) {
        this.selectUser = user;
    }
}
