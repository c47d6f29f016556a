/*
 * Shows a bottom sheet that hosts a FriendPkFragment above a checkbox, and keeps the checkbox in
 * step with a switch stored on the server. When the view is built, initData asks for the current
 * switch value without sending a status. Each later checkbox click sends the new state as status 1
 * or 0 through the shared Volley queue. A switch value in the reply overrides the checkbox, while
 * a network error, or a reply that throws while being read, flips the box back to where it was
 * before the click.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.fragments.FriendPkFragment;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class FriendPkDialog extends AppCompatDialogFragment {
    private CheckBox mAccept;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it runs before the dialog is created, which is why it is
        // called here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_friend_pk, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The fragment is added only when the container is empty, so a dialog rebuilt from saved
        // state reuses the restored child instead of stacking a second copy on top of it.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FriendPkFragment())
                    .commitAllowingStateLoss();
        }
        mAccept = view.findViewById(R.id.checkbox_accept);
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled itself by the time onClick runs, so isChecked()
                // is the newly requested state, and that state is what gets sent.
                initData(mAccept.isChecked() ? "1" : "0");
            }
        });
        // An empty status makes initData add no status parameter, so this first request only reads
        // the current switch and changes nothing.
        initData("");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // This dims the screen behind the dialog to 70% and pins a full-width,
                // content-height window to the bottom edge. It is done in onStart because the
                // dialog's window exists by then.
                window.setDimAmount(0.7f);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.JifenTaskDialog);
            }
        }
    }

    private void initData(final String status){
        // Example: status "1" gives "&status=1", and an empty status gives "", so the initial
        // request carries no status.
        String params = TextUtils.isEmpty(status) ? "" : "&status=" + status;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.pkSwitch(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the reply is not applied, and the checkbox
                    // keeps whatever state the click left it in.
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    // A reply without a "switch" key makes getString throw, which sends control to
                    // the catch block below.
                    if (!TextUtils.isEmpty(response.getString("switch"))) {
                        mAccept.setChecked(TextUtils.equals(response.getString("switch"), "1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(status)) {
                        // Setting the box to the opposite of the sent status undoes the toggle the
                        // click made; for example, a failed "1" leaves the box unchecked again.
                        // The initial read has an empty status, so it has nothing to undo.
                        mAccept.setChecked(!TextUtils.equals(status, "1"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!TextUtils.isEmpty(status)) {
                    mAccept.setChecked(!TextUtils.equals(status, "1"));
                }
            }
        });
        // A 5000 ms timeout with zero retries means a click is sent at most once, and the error
        // listener reverts the box after a single failure.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
