/*
 * Shows a centered, full-width dialog that lists broadcast messages fetched from the server and
 * lets the user add a message or send the selected one. show() dismisses any earlier dialog,
 * builds a new AlertDialog and shows it only for a live Activity context. It then sets the content
 * layout and calls initView, which wires the click handlers, creates the RecyclerView adapter and
 * starts the network request. The request callbacks hide the progress bar and, on success, fill
 * the adapter with the parsed list. setOnDismissListener only takes effect if called before
 * show(), because initView is where it gets attached.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.adapter.live.DefaultBroadcastAdapter;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.live.DefaultBroadcast;
import com.pelvonor.chat.model.response.BroadcastListResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class BroadcastSendDialog {
    /**
     * The dialog built by the latest show() call; click handlers, network callbacks, dismiss() and
     * close() all act on this instance.
     */
    private AlertDialog win;
    private BroadcastDialogListener mListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private int layoutId = R.layout.dialog_send_broadcast;
    private View mViewClose;
    private RecyclerView mRecyclerView;
    private DefaultBroadcastAdapter mAdapter;
    private ProgressBar mProgressBar;

    public BroadcastSendDialog() {
    }

    public BroadcastSendDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public void setDialogListener(BroadcastDialogListener listener) {
        this.mListener = listener;
    }

    public void show(Context mContext) {
        if (null == mContext) {
            return;
        }
        try {
            // A previous dialog is dismissed only while its hosting activity is not finishing; any
            // exception from this is printed and ignored so a new dialog can still be built.
            if (win != null) {
                if (win.getContext() != null) {
                    Activity activity = OtherUtils.scanForActivity(win.getContext());
                    if (null != activity && !activity.isFinishing()) {
                        win.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            win = new AlertDialog.Builder(mContext).create();
            Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(true);
            // A non-Activity context skips win.show(), but the layout is still set and the request
            // still fires.
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (null != activity && !activity.isFinishing()) {
                    if (!win.isShowing()) {
                        win.show();
                    }
                }
            }
            // This must come after show(): AlertDialog installs its own content when it is first
            // created during show(), which would replace a layout set earlier.
            window.setContentView(layoutId);
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            initView(window);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (win != null) {
            win.dismiss();
        }
    }

    private void initView(Window window) {
        if (null == window) {
            return;
        }
        // Only a listener set before this show() call is attached to the new dialog.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }

        mViewClose = win.findViewById(R.id.fl_close_dialog);
        mViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != win) {
                    win.dismiss();
                }
            }
        });

        win.findViewById(R.id.ll_add_broadcast_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The adapter's current list is handed over so the caller can see the entries
                    // already loaded.
                    mListener.onAddBroadcastClick(mAdapter.getData());
                }
            }
        });

        win.findViewById(R.id.tv_send_broadcase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told which item was selected.
                if (null != win) {
                    win.dismiss();
                }

                if (mListener != null) {
                    mListener.onSendClick(mAdapter.getCurrentSelected());
                }
            }
        });
        mProgressBar = win.findViewById(R.id.progress_bar);
        initRecyclerView();
        requestData();
    }


    private void initRecyclerView() {
        mRecyclerView = win.findViewById(R.id.rv_broadcast_msg_default);
        // The adapter starts empty and is filled later by the requestData response.
        mAdapter = new DefaultBroadcastAdapter(mRecyclerView.getContext(), new ArrayList<>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(win.getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Dismisses only when the given context is the very Activity hosting the dialog and it is not
     * finishing; any other context leaves the dialog open.
     */
    public void close(Context mContext) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (win != null && activity == OtherUtils.scanForActivity(win.getContext())) {
                if (!activity.isFinishing()) {
                    win.dismiss();
                }
            }
        }
    }

    private void requestData() {
        String url = ApiUtils.getApiBroadcastList();
        // With a null request body, this JsonObjectRequest is sent as a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            mProgressBar.setVisibility(View.GONE);
            // The list is made visible and filled only when MySingleton.showErrorCode returns
            // false for the response.
            if (!MySingleton.showErrorCode(win.getContext(), response)) {
                mRecyclerView.setVisibility(View.VISIBLE);
                BroadcastListResponse broadcastListResponse = JSON.parseObject(response.toString(), BroadcastListResponse.class);
                mAdapter.refresh(broadcastListResponse.getData());
            }
        }, error -> {
            if (null != win) {
                MySingleton.showVolleyError(win.getContext(), error);
            }
            mProgressBar.setVisibility(View.GONE);
        });
        // The first attempt waits 5000 ms, with up to 3 retries; Volley adds timeout × 1.0 on each
        // retry, so the retries wait 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private List<DefaultBroadcast> demoData() {
        List<DefaultBroadcast> data = new ArrayList<>();
        return data;
    }

    /**
     * Callbacks for the two footer actions: adding a message receives the loaded list, and sending
     * receives the adapter's current selection.
     */
    public interface BroadcastDialogListener {
        void onAddBroadcastClick(List<DefaultBroadcast> data);

        void onSendClick(DefaultBroadcast broadcast);
    }
}
