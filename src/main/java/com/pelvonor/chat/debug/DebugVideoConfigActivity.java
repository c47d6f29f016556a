/*
 * Lets a developer pick one of five fixed video quality levels. Each button passes a single
 * integer from -2 to 2 to RoomApiManager.trtcSetTRTCCloudParam. The screen keeps no state of its
 * own, so nothing here shows which level is active; what the value changes is decided inside
 * RoomApiManager.
 */
package com.pelvonor.chat.debug;

import android.os.Bundle;
import android.view.View;

import com.torvalia.roomlibrary.RoomApiManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;

public class DebugVideoConfigActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_video_config_activity);
        findViewById(R.id.btn_very_small).setOnClickListener(this);
        findViewById(R.id.btn_small).setOnClickListener(this);
        findViewById(R.id.btn_smooth).setOnClickListener(this);
        findViewById(R.id.btn_standard_definition).setOnClickListener(this);
        findViewById(R.id.btn_high_definition).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the five registered buttons have cases; any other id reaches default and leaves the
        // setting unchanged.
        switch (v.getId()) {
            case R.id.btn_very_small:
                RoomApiManager.trtcSetTRTCCloudParam(-2);//very small;
                break;
            case R.id.btn_small:
                RoomApiManager.trtcSetTRTCCloudParam(-1);//small
                break;
            case R.id.btn_smooth:
                RoomApiManager.trtcSetTRTCCloudParam(0);//smooth
                break;
            case R.id.btn_standard_definition:
                RoomApiManager.trtcSetTRTCCloudParam(1);//standard definition
                break;
            case R.id.btn_high_definition:
                RoomApiManager.trtcSetTRTCCloudParam(2);//high definition
                break;
            default:
                break;
        }
    }
}
