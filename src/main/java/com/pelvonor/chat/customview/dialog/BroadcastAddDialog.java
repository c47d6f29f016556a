/*
 * Bottom-sheet dialog for adding or editing one broadcast message, up to 14 characters. setData
 * chooses the mode: position -1 means a new entry, while a position of 0 or more opens an existing
 * DefaultBroadcast for editing. A text watcher keeps a colored "count/max" label up to date and
 * cuts longer input down to the limit. The watcher is added again in onStart and removed in
 * onDismiss, so it is attached only while the dialog is shown. Confirming sends the position, the
 * text and the broadcast's id ("" when none was set) to the listener.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.live.DefaultBroadcast;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * 添加喇叭播放的内容
 */
public class BroadcastAddDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Produces HTML for the counter, for example 7 typed characters give a highlighted 7 followed
     * by "/14".
     */
    private static final String NUMBER_FORMAT = "<font color='#FB396F'>%d</font>/%d";
    private EditText mEtInput;
    private TextView mTvNumber;
    private MyTextWatcher mWatcher;
    private AddBroadcastDialogClickListener mListener;

    /**
     * Limit enforced by updateTextNumber, both on typed text and on text loaded for editing.
     */
    private int mMaxLenght = 14;

    private int mPosition = -1; //-1为新增， 大于等于0为编辑

    private DefaultBroadcast mBroadcast;

    public void setDialogClickListener(AddBroadcastDialogClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Must be called before show(), because onStart reads these values to pre-fill the field. A
     * position other than -1 needs a non-null broadcast.
     */
    public void setData(int poistion, DefaultBroadcast broadcast) {
        this.mPosition = poistion;
        this.mBroadcast = broadcast;
    }

    public BroadcastAddDialog(Context context) {
        super(context);
    }

    public BroadcastAddDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BroadcastAddDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, then set as the content; layout size comes from the window
        // settings below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_broadcast, null);
        mEtInput = (EditText) view.findViewById(R.id.et_input);
        mTvNumber = (TextView) view.findViewById(R.id.tv_char_number);
        // The confirm row is the only view wired to onClick, so onClick needs no id check.
        view.findViewById(R.id.ll_ok_to_add).setOnClickListener(this);

        mWatcher = new MyTextWatcher();
        mEtInput.addTextChangedListener(mWatcher);

        setContentView(view);
        setOnDismissListener(this);

        //设置Dialog显示在屏幕底部，并且横向占满屏幕
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        String content = mEtInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入内容");
            return;
        }

        if (mListener != null) {
            dismiss();
            // The position is passed as the type argument, so the caller tells add (-1) from edit.
            // The id is "" when no broadcast was set.
            mListener.onSetBroadcast(mPosition, content, mBroadcast != null ? (mBroadcast.getId()) : "");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing first keeps the watcher from being registered twice when onStart runs again
        // after a dismiss-and-show cycle.
        mEtInput.removeTextChangedListener(mWatcher);
        mEtInput.addTextChangedListener(mWatcher);
        if (mPosition != -1) {
            // setText fires the watcher, so the counter updates and text over the limit is cut at
            // once.
            mEtInput.setText(mBroadcast.getContent());
            mEtInput.setSelection(mBroadcast.getContent().length());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mEtInput != null) {
            mEtInput.removeTextChangedListener(mWatcher);
        }
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateTextNumber(s.length());
        }
    }

    private void updateTextNumber(int lenght) {
        // Example: pasting 20 characters cuts them to 14. The setText call fires afterTextChanged
        // again with length 14, which is not over the limit, so the recursion stops after one
        // pass. The cursor goes to the end.
        if (lenght > mMaxLenght) {
            mEtInput.setText(mEtInput.getText().subSequence(0, mMaxLenght));
            mEtInput.setSelection(mMaxLenght);
            lenght = mMaxLenght;
        }
        mTvNumber.setText(Html.fromHtml(String.format(NUMBER_FORMAT, lenght, mMaxLenght)));
    }


    public interface AddBroadcastDialogClickListener {
        /**
         * 添加喇叭内容
         *
         * @param type type
         * @param msg  msg
         * @param pkId id
         */
        void onSetBroadcast(int type, String msg, String pkId);
    }
}
