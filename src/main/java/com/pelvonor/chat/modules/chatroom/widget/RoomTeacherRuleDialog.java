/*
 * Shows a rules text passed in by the caller, with two close controls and a link that closes the
 * dialog and opens ApprenticeActivity. When the owning context is InviteActivity, that link and
 * the wardLevelIcon view are hidden.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.invite.InviteActivity;

/**
 * 房间 带徒规则
 */
public class RoomTeacherRuleDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String mContent;
    private TextView mRuleContent;
    private static final String TAG = "RoomTeacherRuleDialog";

    public RoomTeacherRuleDialog(Context context, String content) {
        super(context, R.style.dialog);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_voice_sign, null));
        mContext = context;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRuleContent = (TextView) findViewById(R.id.downloadProgressBackground);
        mRuleContent.setText(mContent);
        findViewById(R.id.downloadProgressForeground).setOnClickListener(this);
        findViewById(R.id.throw_img).setOnClickListener(this);
        View throwLayout = findViewById(R.id.throw_layout);
        throwLayout.setOnClickListener(this);
        // The check is on the context given to the constructor, so the link stays visible for any
        // other host.
        if (mContext instanceof InviteActivity) {
            findViewById(R.id.wardLevelIcon).setVisibility(View.GONE);
            throwLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadProgressForeground:
            case R.id.throw_img:
                dismiss();
                break;
            // The dialog is dismissed first, then ApprenticeActivity starts from the stored
            // context if there is one.
            case R.id.throw_layout:
                dismiss();
                if (mContext != null)
                    mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
                break;
            default:
                break;
        }
    }

}
