/*
 * Shows the current room's notice title and content in a centred dialog and fetches both from the
 * server as soon as the dialog is built. The constructor sets up the window, binds the two text
 * views and the OK button, then sends the request. Volley delivers the response on the main
 * thread, and the views keep the layout's text until it arrives.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class VoiceRoomNoticeDialog extends AppCompatDialog {
    private TextView titleView, contentView;
    public VoiceRoomNoticeDialog(Context context) {
        super(context, 0);
        setWindowAttributes();
        setContentView(R.layout.dialog_voice_room_notice);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        setCancelable(true);
        findViewById(R.id.okButton).setOnClickListener(v -> dismiss());
        initData();
    }

    private void initData() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without a room manager no request is sent, and the layout's texts stay.
        if (null == roomManager) return;
        // Asks the user-info endpoint for the room_notice and room_notice_content fields, keyed by
        // the room id.
        String apiUrl = ApiUtils.getApiUserInfo("room_notice|room_notice_content&uid=" + roomManager.getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, response -> {
            try {
                // A true result means the response carried an error code that has already been
                // reported, so the views are left unchanged.
                if (MySingleton.showErrorCode(getContext(), response)) {
                    return;
                }
                User user = JSON.parseObject(response.toString(), User.class);
                String room_notice = user.getRoom_notice();
                // A missing or empty field keeps the current text instead of blanking it.
                if (room_notice != null && !room_notice.isEmpty()) {
                    titleView.setText(room_notice);
                }
                String room_notice_content = user.getRoom_notice_content();
                if (room_notice_content != null && !room_notice_content.isEmpty()) {
                    contentView.setText(room_notice_content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // The first timeout is 5000 ms with up to 3 retries. With multiplier 1, Volley doubles the
        // timeout on each retry: 5, 10, 20, then 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * With a transparent background, the 40 dp padding on the decor view leaves a 40 dp margin on
     * each side of the match-parent dialog. Height wraps the content, and the screen behind is
     * dimmed to 40%.
     */
    private void setWindowAttributes() {
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }
}
