/*
 * Shows a full-screen dialog with a two-column grid of recommended users and a button that sends a
 * greeting to the user selected in the adapter. The content view starts scaled to zero. It appears
 * only after four avatar loads succeed, and any failed load dismisses the dialog instead. setData
 * feeds the adapter, which initView creates during onCreate, so setData works only after the
 * dialog has been created, for example after show(). A successful greeting request shows a toast,
 * hands the response to MassMessageHelper and closes the dialog.
 */
package com.pelvonor.chat.modules.index.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.index.adpater.RandomUserListAdapter;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class RandomUserListDialog extends Dialog implements View.OnClickListener{

    private RandomUserListAdapter adapter;
    /**
     * Counts successful avatar loads. It is never reset, so the reveal at four happens at most
     * once per dialog instance.
     */
    private int loadImgNum=0;
    private View dialog_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_random_user_list);
        // Runs before initView so that the root view, whose clicks dismiss the dialog, covers the
        // whole window.
        adaptiveWindow();
        initView();
    }



    /**
     * Uses the RecommendDatingDialog style; the other constructors take the theme or the cancel
     * settings from the caller.
     */
    public RandomUserListDialog(Context context) {
        super(context, R.style.RecommendDatingDialog);
    }

    public RandomUserListDialog(Context context, int theme) {
        super(context, theme);
    }


    protected RandomUserListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public void initView(){
        RecyclerView rv_user_list= (RecyclerView) findViewById(R.id.rv_user_list);
        adapter = new RandomUserListAdapter(getContext());
        adapter.setOnLoadImgListener(new RandomUserListAdapter.OnLoadImgListener() {
            @Override
            public void onLoadImgSuc() {
                loadImgNum++;
                // Show the dialog once all four avatars have loaded
                if (loadImgNum==4){
                    dialog_view.setScaleX(1.0f);
                    dialog_view.setScaleY(1.0f);
                }
            }

            @Override
            public void onLoadImgFail() {
                dismiss();
            }
        });
        rv_user_list.setLayoutManager(new GridLayoutManager(getContext(),2));
        rv_user_list.setAdapter(adapter);
        findViewById(R.id.tv_btn).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                chatSayHi();
            }
        });
        // Assigned after the image listener is registered; the listener only touches it from load
        // callbacks, which arrive later.
        dialog_view = findViewById(R.id.dialog_view);
        // Kept invisible at zero scale until the load counter reaches four.
        dialog_view.setScaleX(0.0f);
        dialog_view.setScaleY(0.0f);
        dialog_view.setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        // Consume clicks on the content so they don't reach the dismissing background
        findViewById(R.id.dialog_centent).setOnClickListener(view -> {

        });
    }

    /**
     * Posts to_uid with the adapter's current selection. If showErrorCode reports an error, the
     * dialog stays open, and network errors are only printed.
     */
    public void chatSayHi(){
        Map<String, String> params = new ArrayMap<>();
        params.put("to_uid",adapter.getSelectUser());
        String url = ApiUtils.chatSayHi();
        NormalPostRequest sendMessageRequest = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                // 结果处理
                ToastUtils.getInstance().showToast(getContext().getString(R.string.greetings_sent_suc));
                MassMessageHelper.handleMassResult(response);
                dismiss();
            }
        }, error -> error.printStackTrace(), params);
        // 5000 ms timeout and zero retries, so the greeting is never re-sent automatically.
        sendMessageRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(sendMessageRequest);
    }
    public void setData(List<RecommendUser.RecommendUserItem> recommend_user){
        adapter.refreshData(recommend_user);
    }


    private void adaptiveWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(attributes);
    }


    @Override
    public void onClick(View view) {
        // The full-screen background and the close label both dismiss. Taps on the content are
        // swallowed by the dialog_centent listener.
        switch (view.getId()){
            case R.id.dialog_view:
            case R.id.tv_close:
                dismiss();
                break;
        }
    }
}
