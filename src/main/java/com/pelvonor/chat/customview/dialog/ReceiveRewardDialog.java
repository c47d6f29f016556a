/*
 * Shows a reward amount as "+amount", with an icon chosen by the prize type, centered on a
 * transparent, dimmed window. Either constructor stores the amount and the type. onCreate applies
 * the window attributes, inflates the layout, fills the views and wires the get button to dismiss.
 */
package com.pelvonor.chat.customview.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * VIP领取奖励弹窗
 */
public class ReceiveRewardDialog extends AppCompatDialog {

    private Context mContext;
    private String prize;
    private String prize_type;

    /**
     * Shows the first prize's number; prize_type stays null, so the default award icon is shown.
     */
    public ReceiveRewardDialog(Context context, List<PrizeBean> mPrizeBeanList) {
        super(context, 0);
        this.mContext = context;
        // Throws if the list is empty. Only the first entry's number is used.
        this.prize = mPrizeBeanList.get(0).getNumber();
    }

    public ReceiveRewardDialog(Context context,String prize,String prize_type) {
        super(context, 0);
        this.mContext = context;
        this.prize = prize;
        this.prize_type = prize_type;
    }

    /**
     * Called from onCreate before the content is set. The transparent background lets the layout's
     * own shape show through, and the decor view padding keeps the content 20dp from each side of
     * the screen.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int padding = OtherUtils.dpToPx(20);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f); //背景黑暗度
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.diaolog_get_vip_gift);

        // Only the exact type "money" picks the beans icon. A null type, or any other type, gets
        // the default award icon.
        boolean isMoney = TextUtils.equals(prize_type,"money");

        ImageView iconAwardIV = findViewById(R.id.icon_award);
        iconAwardIV.setImageResource( isMoney? R.drawable.icon_beans_award :R.drawable.icon_award);

        View buttonGet = findViewById(R.id.button_get);
        buttonGet.setOnClickListener(v -> {
            dismiss();
        });

        TextView tvMoney = findViewById(R.id.tv_money);
        // For example, a prize of "50" is shown as "+50".
        tvMoney.setText(String.format("+%s",prize));
    }
}
