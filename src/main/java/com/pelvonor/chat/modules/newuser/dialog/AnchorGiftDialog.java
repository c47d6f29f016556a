/*
 * Shows one suggested host as a dialog, with an avatar, a title built from the nickname and HTML
 * gift info, all taken from an AnchorGiftGuide. "Go" dismisses the dialog and opens that host's
 * voice room, close only dismisses, and "next" fetches another guide and rebinds the same dialog
 * in place. setData uses views found in onCreate, so it must be called after the dialog has been
 * shown.
 */
package com.pelvonor.chat.modules.newuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.AnchorGiftGuide;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

public class AnchorGiftDialog extends Dialog implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvGifts;
    private SimpleDraweeView mSdvAvatar;
    /**
     * %s is replaced by the host's nickname in setData.
     */
    private static final String TITLE_FARMAL = "主播%s想收到你的打赏";
    private AnchorGiftGuide mGuide;

    public AnchorGiftDialog(@NonNull Context context) {
        super(context);
    }

    public AnchorGiftDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AnchorGiftDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anchor_gift_guide_dialog);
        mSdvAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvGifts = (TextView) findViewById(R.id.tv_gift);
        View tvNext = findViewById(R.id.tv_next);
        View tvGo = findViewById(R.id.tv_go);
        View ivClose = findViewById(R.id.iv_close);

        tvGo.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // Makes the dialog span the full screen width and wrap its content height.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    /**
     * Requires onCreate to have run and guide.getUser_data() to be non-null. The guide is stored
     * so that enterRoom can use it later.
     */
    public void setData(AnchorGiftGuide guide) {
        mGuide = guide;
        mTvGifts.setText(Html.fromHtml(guide.getUser_data().getPackage_luck_info()));
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(guide.getUser_data().getAvatar()));
        mTvTitle.setText(String.format(TITLE_FARMAL, guide.getUser_data().getNickname()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is dismissed before the room is started.
            case R.id.tv_go:
                dismiss();
                enterRoom();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_next:
                requestNext();
                break;
        }
    }

    private void enterRoom() {
        // Without a bound guide, "go" only dismisses.
        if (mGuide == null || mGuide.getUser_data() == null) {
            return;
        }
        // The covers and the gift-guide flag are set on the shared RoomController before
        // startVoiceRoom, so that room start can read them.
        RoomController.getInstance().setRoom_cover(mGuide.getUser_data().getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(mGuide.getUser_data().getRoom_enter_cover());
        RoomController.getInstance().setGiftGuide(true);
        // scanForActivity resolves the dialog's context to its Activity for starting the room.
        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()),
                mGuide.getUser_data().getId());
    }

    protected void requestNext() {
        // This query fragment is appended to the anchor gift URL to ask for the next host.
        String before_url = "&next=1";
        String url = ApiUtils.getAnchorGift(before_url);
        // The loading popup is hidden in both the success and the error listener.
        PopLoading.getInstance().setText("加载中").show(getContext());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getContext());
                // Any early return or caught exception leaves the current host displayed
                // unchanged.
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }

                    // A missing or empty user_data means there is no next host, so the dialog
                    // keeps its current content.
                    if (!response.has("user_data") || TextUtils.isEmpty(response.optString("user_data")))
                        return;

                    // This local shadows the field, and setData below assigns the field.
                    AnchorGiftGuide mGuide = JSON.parseObject(response.toString(), AnchorGiftGuide.class);
                    // A host id is required, because enterRoom passes it to startVoiceRoom.
                    if (mGuide == null || mGuide.getUser_data() == null || TextUtils.isEmpty(mGuide.getUser_data().getId())) {
                        return;
                    }

                    // The server's interval is saved before rebinding the views.
                    PreferenceManager.getInstance().setShowGiftDialogInterval(mGuide.getInterval());
                    setData(mGuide);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
                PopLoading.getInstance().hide(getContext());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        // The request goes straight onto the shared Volley queue, with the same 5000 ms and
        // 3-retry policy used elsewhere.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
