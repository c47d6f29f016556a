/*
 * Debug screen that wires buttons to developer shortcuts. These cover entering a voice room by a
 * typed id, opening the share, H5 and video-config debug screens, starting a live room, face
 * liveness, a gift picker, one-key recharge and an in-app message popup. The activity is the
 * single click listener for these buttons and the title bar, and onClick dispatches on the view
 * id. A toggle mirrors a boolean kept by PreferenceManager.
 */
package com.pelvonor.chat.debug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.face.OfflineFaceLivenessActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.pop.MessagePopEntity;
import com.tencent.qcloud.timchat.pop.MessagePopViewModel;
import com.tencent.qcloud.timchat.pop.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class DebugActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtRoomId;
    private TitleBarLayout mTitleBarLayout;
    private ToggleButton mToggleButton;
    /**
     * Created on the first gift-picker tap and kept for later taps.
     */
    private AVChatGiftPickerDialogFragment avChatGiftPickerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        mTitleBarLayout = findViewById(R.id.title_bar);
        mTitleBarLayout.setBarTitle("Debug");
        mTitleBarLayout.setOnBarClickListener(this);
        mEtRoomId = findViewById(R.id.et_room_id);
        findViewById(R.id.btn_room_in_voice).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
        findViewById(R.id.h5_debug_layout).setOnClickListener(this);
        findViewById(R.id.btn_video_config).setOnClickListener(this);
        findViewById(R.id.btn_start_live).setOnClickListener(this);
        findViewById(R.id.btn_face).setOnClickListener(this);
        findViewById(R.id.btn_av_gift).setOnClickListener(this);
        findViewById(R.id.btn_quick_pay).setOnClickListener(this);

        findViewById(R.id.btn_msg_pop).setOnClickListener(this);

        mToggleButton = findViewById(R.id.tb_mirror);
        // The toggle is set from the stored value before its listener is attached, so this initial
        // setChecked does not write the value back.
        mToggleButton.setChecked(PreferenceManager.getInstance().getToggleMirror());
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved as soon as it happens, with no confirm step.
                PreferenceManager.getInstance().setToggleMirror(isChecked);
            }
        });

    }

    /**
     * Checks the typed id before starting a voice room; an empty field and a field with any
     * non-digit each give a toast and go no further. For example, "123" and "0042" pass, while
     * "12a", "-5" and "1.0" are rejected. The id stays a String, so a very long digit string is
     * not parsed here and cannot overflow.
     */
    private void roomIn() {
        String roomIdStr = mEtRoomId.getText().toString();
        if (TextUtils.isEmpty(roomIdStr)) {
            ToastUtils.getInstance().showToast("Input the room id that you will room in");
        } else if (!TextUtils.isDigitsOnly(roomIdStr)) {
            ToastUtils.getInstance().showToast("Room id must be Integer");
        } else {
            RoomController.getInstance().startVoiceRoom(this, roomIdStr);
        }
    }

    @Override
    public void onClick(View v) {

        // An id with no matching case, including any other clickable view sending its clicks here,
        // falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_room_in_voice:
                roomIn();

                break;
            case R.id.btn_share:
                startActivity(new Intent(this, ShareDebugActivity.class));
                break;
            case R.id.h5_debug_layout:
                startActivity(new Intent(this, H5DebugActivity.class));
                break;

            case R.id.btn_video_config:
                startActivity(new Intent(this, DebugVideoConfigActivity.class));
                break;
            case R.id.btn_start_live:

                // Uses the clicked view's context rather than the activity reference to start the
                // live room.
                RoomController.getInstance().startLiveRoomWithFrom(v.getContext(), 0);
                break;
            case R.id.btn_face:
                startActivity(new Intent(this, OfflineFaceLivenessActivity.class));
                break;

            case R.id.btn_av_gift:
                showAvGiftPicker();
                break;

            case R.id.btn_quick_pay:
                OnekeyRechargeView.getInstance().show(this,"live");
                break;

            case R.id.btn_msg_pop:

                // The sample popup is built and posted only inside the callback handed to the
                // floating-window permission check, not directly on click.
                Utils.INSTANCE.checkSuspendedWindowPermission(this, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {

                        MessagePopEntity msg = new MessagePopEntity("1", "李小花",
                                "https://cdn.pixabay.com/photo/2021/09/15/12/34/woman-6626742_960_720.jpg",
                                "你好啊");

                        // postValue hands the value to the main thread, so observers of this data
                        // receive the popup later, not during this call.
                        MessagePopViewModel.INSTANCE.getData().postValue(msg);

                        // A Java implementation of Function0<Unit> must return something, and null
                        // is returned here instead of Unit.INSTANCE.
                        return  null;
                    }
                });

                break;

            default:
                break;
        }
    }


    private void showAvGiftPicker() {

        // Reusing one instance means repeated taps show the same dialog object rather than
        // creating a new one each time.
        if (avChatGiftPickerDialogFragment == null) {
            avChatGiftPickerDialogFragment = new AVChatGiftPickerDialogFragment();
        }
        avChatGiftPickerDialogFragment.show(getSupportFragmentManager(), "AVChatGiftPickerDialogFragment", 116L, "lly_116", "");

    }

    private OutputStream getNextFilePath() {
        String filePath = String.format("%s/webtest-%d.gif", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), System.currentTimeMillis());
        LogUtil.log("path --> " + filePath);

        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputStream = null;
        }

        return outputStream;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
