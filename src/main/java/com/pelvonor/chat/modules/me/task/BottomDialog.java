/*
 * A bottom-anchored, full-width picker dialog that shows a title and a list of strings on a
 * WheelView and reports the chosen string through IOnDialogClickListener when Save is pressed. The
 * list constructor seeds the starting choice, onCreate binds the views and listeners, and the
 * wheel callback keeps mSelectedContemt current so Save always sends the latest choice.
 */
package com.pelvonor.chat.modules.me.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;

import java.util.List;

public class BottomDialog extends Dialog {
    private TextView mCancel, mSave, mTtile;
    private Context mContext;
    private WheelView mWheelView;
    /**
     * Set only by the list constructor; the two shorter constructors leave the list, position and
     * title unset.
     */
    private List<String> dataList;
    private String mSelectedContemt;
    private int mSelectedPosition;
    private IOnDialogClickListener mIOnDialogClickListener;
    private String mSelectedTitle;

    public BottomDialog(Context context) {
        super(context);
        mContext = context;

    }

    public BottomDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;

    }

    public BottomDialog(Context context, int theme, List<String> dataList, String mSelectedContemt, int mSelectedPosition, String mSelectedTitle) {
        super(context, theme);
        this.mContext = context;
        this.dataList = dataList;
        this.mSelectedPosition = mSelectedPosition;
        // A position of -1 means no earlier choice, so the first item becomes the default; the
        // list must then hold at least one item or get(0) throws.
        this.mSelectedContemt = mSelectedPosition == -1 ? dataList.get(0) : mSelectedContemt;
        this.mSelectedTitle = mSelectedTitle;

    }

    public void setOnDialogClickListener(IOnDialogClickListener iOnDialogClickListener) {
        mIOnDialogClickListener = iOnDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custmview_wheel_view);
        setCanceledOnTouchOutside(false);
        mCancel = findViewById(R.id.bottom_dialog_cancel);
        mSave = findViewById(R.id.bottom_dialog_save);
        mTtile = findViewById(R.id.bottom_dialog_title);
        mWheelView = findViewById(R.id.wheel_view_wv);
        // Items, selection and title are applied here rather than in the constructor because the
        // views only exist once setContentView has run in onCreate.
        mWheelView.setOffset(2);
        mWheelView.setItems(dataList);
        mWheelView.setSeletion(mSelectedPosition);
        mTtile.setText(mSelectedTitle);
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Each wheel stop replaces the pending choice; nothing is reported until Save is
                // tapped.
                mSelectedContemt = item;
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Save reports the choice only when a listener is set and a choice exists, and it does not
        // dismiss the dialog, so closing is left to the listener.
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIOnDialogClickListener != null) {
                    if (mSelectedContemt != null) {
                        mIOnDialogClickListener.onSaveListener(mSelectedContemt);
                    }
                }
            }
        });
        Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Bottom gravity plus MATCH_PARENT width makes the dialog span the screen along its lower
        // edge.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

    }

    public interface IOnDialogClickListener {
        void onSaveListener(String content);
    }
}
