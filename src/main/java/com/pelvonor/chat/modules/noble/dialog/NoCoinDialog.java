/*
 * Offers a user who lacks coins three choices: close, upgrade their nobility, or top up. Callers
 * configure it fluently, e.g. getInstance(ctx).setDescribe(text).setData(item).show(). The setters
 * only store values and onCreate reads them once, so they must be called before the dialog is
 * first shown. With a GoodPayItem, the top-up button opens a one-unit payment dialog at that
 * item's price; without one, it opens the recharge screen. Every tap vibrates briefly and closes
 * the dialog.
 */
package com.pelvonor.chat.modules.noble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.noble.GoodPayItem;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.thridparty.pay.PayDialog;

public class NoCoinDialog extends Dialog implements View.OnClickListener {

    private Vibrator mVibrator;
    public TextView mTvDescribe;
    public String mDescribe;
    private GoodPayItem mGoodPayItem;

    /**
     * Uses the common dialog style, unlike the one-argument constructor, which passes theme 0 and
     * so gets the context's default dialog theme.
     */
    public static NoCoinDialog getInstance(Context context) {
        return new NoCoinDialog(context, R.style.CommonDialogStyle);
    }

    public NoCoinDialog setDescribe(String describe) {
        this.mDescribe = describe;
        return this;
    }
    public NoCoinDialog setData(GoodPayItem goodPayItem) {
        this.mGoodPayItem = goodPayItem;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_coin_upgrade_noble_dialog); // 设置布局
        adaptiveWindow();
        initView();
    }

    private void initView() {
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mTvDescribe = (TextView) findViewById(R.id.tv_describe);
        mTvDescribe.setText(mDescribe);

        // Without an item, the coin line is hidden and the button shows a fixed recharge label
        // instead of item text.
        if (mGoodPayItem != null) {
            ((TextView)findViewById(R.id.tv_coin)).setText(mGoodPayItem.getCoin_text());
            ((TextView)findViewById(R.id.top_up)).setText(mGoodPayItem.getPay_text());
        } else {
            findViewById(R.id.tv_coin).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.top_up)).setText("充值金币");
        }

        findViewById(R.id.bt_close).setOnClickListener(this);
        findViewById(R.id.upgrade).setOnClickListener(this);
        findViewById(R.id.bt_top_up).setOnClickListener(this);
    }

    /**
     * Stretches the dialog to the full screen width while its height follows its content; this
     * runs after setContentView in onCreate.
     */
    private void adaptiveWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public NoCoinDialog(@NonNull Context context) {
        this(context, 0);
    }

    public NoCoinDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NoCoinDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // The 30 ms vibration runs for any click, including the close button, which has no case of
        // its own and so only reaches dismiss below.
        mVibrator.vibrate(30);
        switch (v.getId()) {
            case R.id.upgrade:
                Intent intent = new Intent(getContext(), NobleActivity.class);
                // The boolean extra is set to true for NobleActivity to read when it starts.
                intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
                getContext().startActivity(intent);
                break;
            case R.id.bt_top_up:
                if (mGoodPayItem == null) {
                    // The recharge intent is built against the application's topmost activity,
                    // while getContext() starts it; the payment dialog is likewise attached to
                    // that topmost activity.
                    getContext().startActivity(new Intent(MyApplication.getInstance().getTopActivityStance(), RechargeActivity.class));
                } else {
                    new PayDialog.Builder()
                            .number(1)
                            .act(MyApplication.getInstance().getTopActivityStance())
                            .price(Integer.valueOf(mGoodPayItem.getRmb()))
                            .build()
                            .show();
                }
                break;
        }
        dismiss();
    }
}
