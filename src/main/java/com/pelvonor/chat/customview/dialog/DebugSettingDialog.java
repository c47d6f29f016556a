/*
 * Builds a developer settings dialog with a centred, transparent-backed window inset from the
 * screen edges. It preselects radio buttons from the room API type and TC user slot that
 * RoomApiManager reports. The constructor applies window attributes, sets the layout and wires the
 * views, in that order, so every field is set before show(boolean) runs. The radio groups start
 * hidden and show(boolean) reveals them only outside a room. The log checkbox is always shown and
 * forwards each toggle to RoomApiManager.
 */
package com.pelvonor.chat.customview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.torvalia.roomlibrary.RoomApiManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.OtherUtils;

public class DebugSettingDialog extends AppCompatDialog {

    /**
     * Kept as fields because show(boolean) changes their visibility after construction; all four
     * start GONE.
     */
    private RadioGroup rg_url, rg_channel, rg_av, rg_av_user;
    private CheckBox cb_trtc_log;

    public DebugSettingDialog(Context context) {
        super(context, 0);
        // Window attributes are applied before the layout is set; getWindow() already returns the
        // dialog's window because the super constructor creates it.
        setWindowAttributes();
        setContentView(R.layout.dialog_debug_setting);
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Padding the decor view insets the MATCH_PARENT width, so the content sits 40dp from each
        // side, and the transparent background keeps the padded area from drawing a frame.
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    private void initView() {
        rg_url = findViewById(R.id.rg_url);
        rg_url.setVisibility(View.GONE);
        RadioButton rb_url_online = findViewById(R.id.rb_url_online);
        RadioButton rb_url_test = findViewById(R.id.rb_url_test);
        rg_url.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        rg_channel = findViewById(R.id.rg_channel);
        rg_channel.setVisibility(View.GONE);
        RadioButton rb_channel_default = findViewById(R.id.rb_channel_default);
        rb_channel_default.setChecked(true);
        RadioButton rb_channel_dev = findViewById(R.id.rb_channel_dev);
        rb_channel_dev.setChecked(false);
        rg_channel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        rg_av = findViewById(R. id.rg_av);
        rg_av.setVisibility(View.GONE);
        RadioButton rb_av_zego = findViewById(R.id.rb_av_zego);
        // Checks the button that matches the current API type; if the type is neither ZEGO nor
        // TRTC, neither button is checked.
        rb_av_zego.setChecked(RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO);
        RadioButton rb_av_tc = findViewById(R.id.rb_av_tc);
        // The TC option is hidden when RoomApiManager reports it invalid, but its checked state is
        // still set from the current type.
        rb_av_tc.setVisibility(RoomApiManager.isTCValid() ? View.VISIBLE : View.GONE);
        rb_av_tc.setChecked(RoomApiManager.getApiType() == RoomApiManager.ApiType.TRTC);

        rg_av.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        rg_av_user = findViewById(R. id.rg_av_user);
        rg_av_user.setVisibility(View.GONE);
        RadioButton rb_av_user0 = findViewById(R.id.rb_av_user0);
        // One of the five buttons is checked when trtcGetTCUser() returns 0 to 4; for example, 2
        // checks rb_av_user2. Any other value leaves all five unchecked, and the value is read
        // again for each button.
        rb_av_user0.setChecked(RoomApiManager.trtcGetTCUser() == 0);
        RadioButton rb_av_user1 = findViewById(R.id.rb_av_user1);
        rb_av_user1.setChecked(RoomApiManager.trtcGetTCUser() == 1);
        RadioButton rb_av_user2 = findViewById(R.id.rb_av_user2);
        rb_av_user2.setChecked(RoomApiManager.trtcGetTCUser() == 2);
        RadioButton rb_av_user3 = findViewById(R.id.rb_av_user3);
        rb_av_user3.setChecked(RoomApiManager.trtcGetTCUser() == 3);
        RadioButton rb_av_user4 = findViewById(R.id.rb_av_user4);
        rb_av_user4.setChecked(RoomApiManager.trtcGetTCUser() == 4);
        rg_av_user.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        cb_trtc_log = findViewById(R.id.cb_trtc_log);
        // The checkbox starts in its layout state and is not synced first; only later toggles
        // reach RoomApiManager.
        cb_trtc_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RoomApiManager.trtcSetDebugView(isChecked);
            }
        });

        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.miit_mdid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugSettingDialog.getMiitMdid(MyApplication.applicationContext);
            }
        });
    }

    /**
     * Plain show() leaves the groups GONE, so this overload is what reveals them: isInRoom true
     * keeps the four radio groups hidden, false shows them, and the log checkbox is visible either
     * way.
     */
    public void show(boolean isInRoom) {
        super.show();
        rg_av_user.setVisibility(isInRoom ? View.GONE : View.VISIBLE);
        rg_url.setVisibility(isInRoom ? View.GONE : View.VISIBLE);
        rg_channel.setVisibility(isInRoom ? View.GONE : View.VISIBLE);
        rg_av.setVisibility(isInRoom ? View.GONE : View.VISIBLE);
        cb_trtc_log.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so the miit_mdid button can call it without an instance, passing the application
     * context.
     */
    public static void getMiitMdid(Context context) {
    }
}
