/*
 * Opened for a result by AvatarAuthActivity's start button; creation only runs BaseActivity's
 * onCreate.
 */
package com.pelvonor.chat.modules.face;

import android.os.Bundle;

import com.pelvonor.chat.base.BaseActivity;

public class FaceValidateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
