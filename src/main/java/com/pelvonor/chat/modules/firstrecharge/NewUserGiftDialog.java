/*
 * Shows a centered, full-width dialog with a gift amount and a description taken from a JSON
 * object. The constructor styles the window, inflates the layout and binds the views in that
 * order. Callers then pass the data to setContent, and the iKnow button closes the dialog.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import org.json.JSONObject;

/**
 * new user gift dialog
 */
public class NewUserGiftDialog extends AppCompatDialog {

    private TextView contentView;
    private TextView tvDesc;

    public NewUserGiftDialog(Context context) {
        super(context, 0);
        // The window is styled before setContentView, and initView runs after it because
        // findViewById only finds views once the layout is inflated.
        setWindowAttributes();
        setContentView(R.layout.dialog_new_user_gift);
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With zero decor padding and a transparent background, the MATCH_PARENT width reaches the
        // screen edges. The window dims what lies behind it by 0.4.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    private void initView() {
        contentView = (TextView) findViewById(com.lihang.R.id.content);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.iKnow).setOnClickListener(view -> dismiss());
    }

    public void setContent(JSONObject jsonObject) {
        // A null object leaves both views as they are. optString turns a missing key into an empty
        // string, so a partial object still sets both texts.
        if (jsonObject != null) {
            String money = jsonObject.optString("money");
            String desc = jsonObject.optString("desc");
            tvDesc.setText(desc);
            contentView.setText(WealthUtil.formatWealth(getContext(), money, OtherUtils.dpToPx(40), OtherUtils.dpToPx(40)));
        }
    }
}
