/*
 * Entry screen shown while teen mode is off. Its button vibrates for 30 ms, opens
 * AdolescentOpenActivity without the QUIT_PATTERN extra and finishes, and title bar clicks are
 * reported to this activity.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class AdolescentNotOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_not_open_activity);
        TitleBarLayout title_bar = findViewById(R.id.title_bar);
        title_bar.setOnBarClickListener(this);
        //开启青少年模式
        findViewById(R.id.tv_go_adolescent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //震动
                Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                startActivity(new Intent(AdolescentNotOpenActivity.this, AdolescentOpenActivity.class));
                // Finishing removes this screen, so back from the open screen does not return
                // here.
                finish();
            }
        });
    }
}
