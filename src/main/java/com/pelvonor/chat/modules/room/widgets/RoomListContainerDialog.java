/*
 * Base DialogFragment for the room's list dialogs; a subclass supplies only the list fragment
 * through createListFragment. This class inflates the shared layout, adds that fragment once into
 * its container with the dialog's own arguments, and sizes the window at the bottom of the screen.
 * Title and rule can be set before or after the view exists. The values are kept in fields and
 * applied when the views appear or when the setter runs.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * A room list shown from the bottom of the room screen: a title, an optional rule text behind a
 * "rules" button, and the list fragment, which gets this dialog's arguments.
 */
abstract class RoomListContainerDialog extends DialogFragment {
    /**
     * Null until onCreateView. applyTitle and applyRule skip the view while it is null.
     */
    private TextView titleView;
    private TextView ruleView;
    private String title;
    private String rule;

    /**
     * The list shown in the dialog.
     */
    protected abstract Fragment createListFragment();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_list_container, container, false);
        titleView = view.findViewById(R.id.tv_room_list_title);
        ruleView = view.findViewById(R.id.tv_room_list_rule);
        view.findViewById(R.id.tv_room_list_close).setOnClickListener(v -> dismiss());
        ruleView.setOnClickListener(v -> {
            // Nothing opens when no rule is set or the fragment is not attached to an activity.
            if (!TextUtils.isEmpty(rule) && getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.rules).setMessage(rule)
                        .setPositiveButton(R.string.close, null).show();
            }
        });
        // Applies a title or rule that was set before the view was created.
        applyTitle();
        applyRule();
        // After a recreation the child fragment manager already holds the list. Adding another
        // would stack a second list in the same container.
        if (getChildFragmentManager().findFragmentById(R.id.fl_room_list_container) == null) {
            Fragment fragment = createListFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fl_room_list_container, fragment).commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window changes are made only when both the dialog and its window exist.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Fixed height of three fifths of the screen; a 2000 px screen gives 1200 px. Integer
            // division drops any remainder.
            lp.height = OtherUtils.getScreenHeight(window.getContext()) * 3 / 5;
            window.setAttributes(lp);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        applyTitle();
    }

    /**
     * The rule text behind the "rules" button; the button shows once there is one.
     */
    public void setRule(String rule) {
        this.rule = rule;
        applyRule();
    }

    private void applyTitle() {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void applyRule() {
        if (ruleView != null) {
            ruleView.setVisibility(TextUtils.isEmpty(rule) ? View.GONE : View.VISIBLE);
        }
    }
}
