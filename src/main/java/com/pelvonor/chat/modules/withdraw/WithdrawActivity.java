/*
 * Wallet withdraw screen that shows an amount, a list of regions, and buttons for phone binding,
 * face recognition and withdrawing. initView looks up the views, gives the list a
 * WithdrawRegionAdapter, sets both verification buttons to off and sends their clicks to one
 * listener. The phone button opens BindPhoneActivity with request code 1; when that returns
 * RESULT_OK, onActivityResult turns the phone button on. The withdraw button opens a
 * WithdrawalWayDialog.
 */
package com.pelvonor.chat.modules.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.BindPhoneActivity;
import com.pelvonor.chat.modules.withdraw.Dialog.WithdrawalWayDialog;
import com.pelvonor.chat.modules.withdraw.adapter.WithdrawRegionAdapter;

public class WithdrawActivity extends BaseActivity {
    private TitleBarLayout mTitlebar;
    private TextView mTvWithdrawNumber;
    private ButtonView mPhoneBtn;
    private ButtonView mFaceRecognitionBtn;
    public TextView mWithdrawBtn;
    public RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initView();
    }

    public void initView() {
        mTitlebar = findViewById(R.id.titlebar);
        mTvWithdrawNumber = findViewById(R.id.tv_withdraw_number);
        mPhoneBtn = findViewById(R.id.phone_btn);
        mFaceRecognitionBtn = findViewById(R.id.face_recognition_btn);
        mWithdrawBtn = findViewById(R.id.Withdraw_btn);
        mRecyclerView = findViewById(R.id.recycler_view);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new WithdrawRegionAdapter(this));


        mTitlebar.setBarTitle(getString(R.string.my_wallet));
        // This activity is registered as the title bar's click listener.
        mTitlebar.setOnBarClickListener(this);
        // The format wraps the fixed text, so "50" is shown as "$50".
        mTvWithdrawNumber.setText(String.format("$%s", "50"));
        // Both buttons start in the off state. Only the phone button is later switched on, in
        // onActivityResult.
        mPhoneBtn.setStatue(false);
        mFaceRecognitionBtn.setStatue(false);

        mPhoneBtn.setOnClickListener(mNoDoubleClickListener);
        mFaceRecognitionBtn.setOnClickListener(mNoDoubleClickListener);
        mWithdrawBtn.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * Built as a field initializer, before onCreate, so it is non-null when initView attaches it.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.phone_btn:
                    // Request code 1 must match the check in onActivityResult, or a successful
                    // binding won't update the button.
                    startActivityForResult(new Intent(WithdrawActivity.this, BindPhoneActivity.class), 1);
                    break;
                case R.id.Withdraw_btn:
                    // The dialog builds its list and sizes its window in its own onCreate, which
                    // runs when show is called.
                    WithdrawalWayDialog dialog = new WithdrawalWayDialog(WithdrawActivity.this, R.style.CommonDialogStyle);
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The phone button is switched on only when both the result is RESULT_OK and the
            // request code is 1. A cancelled binding leaves it off.
            if (requestCode == 1) {
                mPhoneBtn.setStatue(true);

            }
        }
    }
}
