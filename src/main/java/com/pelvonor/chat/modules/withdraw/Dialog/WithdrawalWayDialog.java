/*
 * Shows a dialog with a list of withdrawal options and two buttons that both close it. onCreate
 * sets the layout, then initView fills the list from a WithdrawalWayAdapter and attaches one
 * shared click listener to both buttons, then adaptiveWindow resizes the window.
 */
package com.pelvonor.chat.modules.withdraw.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.withdraw.adapter.WithdrawalWayAdapter;

public class WithdrawalWayDialog extends Dialog {
    /**
     * Assigned only in initView, so it stays null until the dialog has been shown and onCreate has
     * run.
     */
    public RecyclerView mRecyclerView;

    public WithdrawalWayDialog(@NonNull Context context) {
        super(context);
    }

    public WithdrawalWayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WithdrawalWayDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdrawl_way);
        initView();
        // Runs after setContentView, so the size applies to the built window: MATCH_PARENT fills
        // the screen width, and WRAP_CONTENT sizes the height to the list's three rows and the
        // buttons.
        adaptiveWindow();
    }
    private void adaptiveWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new WithdrawalWayAdapter(getContext()));
        findViewById(R.id.yes_btn).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.no_btn).setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * A field initializer runs when the dialog is constructed, before onCreate, so the listener
     * already exists when initView attaches it to both buttons. Clicks that get through are
     * delivered to onNoDoubleClick.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View view) {
            // Both button ids lead to the same dismiss.
            switch (view.getId()) {
                case R.id.yes_btn:
                    dismiss();
                    break;
                case R.id.no_btn:
                    dismiss();
                    break;
            }
        }
    };
}
