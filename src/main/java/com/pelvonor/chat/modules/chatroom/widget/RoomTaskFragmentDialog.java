/*
 * Bottom-anchored dialog fragment whose child container holds a task page and, for an anchor, a
 * ranking page. onCreateDialog styles the window. onCreateView adds the child fragments and wires
 * the clicks, and the two tab buttons then swap which child is visible. setRule and
 * setCurrentViewPage are called from outside. They store the two intro texts and track which
 * ranking page is current, and that decides whether the rule link shows and which text the rule
 * dialog receives.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskContainerFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;

public class RoomTaskFragmentDialog extends DialogFragment implements View.OnClickListener {

    private RoomTaskContainerFragment mRoomTaskFragment;//任务
    private RoomRateFragment mRoomRateFragment;//排行榜
    private RadioButton mTask, mRate;//任务/排行榜

    private TextView mRule;
    private String mTodayIntro, mTomorrowIntro;
    /**
     * -1 means no ranking page has been reported yet, so a click on the rule link does nothing
     * until setCurrentViewPage or setRule records page 0.
     */
    private int mPageIndex = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // The translucent-status flag is only applied on KitKat and later, and only when the
        // dialog has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // Sits at the bottom of the screen, full width, as tall as its content.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, since the dialog fragment attaches the
        // returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_task_rate, container, false);
        mRoomTaskFragment = new RoomTaskContainerFragment();
        mTask = view.findViewById(R.id.dialog_task);
        mRule = view.findViewById(R.id.rule);
        Bundle bundle = getArguments();
        // The "notshowrate" argument suppresses the ranking tab even for an anchor. With no
        // arguments it defaults to false.
        boolean isNotShowRate = false;
        if (bundle != null)
            isNotShowRate = bundle.getBoolean("notshowrate", false);
        // Only in this branch is the rate fragment created and the task tab given a listener.
        // Otherwise mRoomRateFragment stays null and neither tab click reaches initTaskFragment or
        // initRateFragment, both of which touch both fragments.
        if (RoomController.getInstance().isAnchor() && !isNotShowRate) {
            mRate = view.findViewById(R.id.dialog_rate);
            mRate.setVisibility(View.VISIBLE);
            mRate.setOnClickListener(this);
            mRoomRateFragment = new RoomRateFragment();
            mTask.setOnClickListener(this);
            // Both pages share one container, and the ranking page starts hidden.
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mRoomTaskFragment).add(R.id.fragment_container, mRoomRateFragment).show(mRoomTaskFragment).hide(mRoomRateFragment).commit();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mRoomTaskFragment).show(mRoomTaskFragment).commit();
        }
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.root).setOnClickListener(this);
        mRule.setOnClickListener(this);
        return view;
    }

    private void initTaskFragment() {
        getChildFragmentManager().beginTransaction().show(mRoomTaskFragment).hide(mRoomRateFragment).commit();
    }

    private void initRateFragment() {
        getChildFragmentManager().beginTransaction().show(mRoomRateFragment).hide(mRoomTaskFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
            // Tapping the outer root closes the dialog, the same as the close button.
            case R.id.root:
                dismiss();
                break;
            case R.id.dialog_task:
                // The task page never shows the rule link. Switching to the ranking tab does not
                // bring it back; only setRule or setCurrentViewPage do.
                mRule.setVisibility(View.GONE);
                initTaskFragment();

                break;
            case R.id.dialog_rate:
                initRateFragment();
                break;
            case R.id.rule:
                // Page 0 passes the today intro and any other page passes the tomorrow intro,
                // titled "规则".
                if (mPageIndex > -1)
                    new RankRuleDialog(getActivity(), mPageIndex == 0 ? mTodayIntro : mTomorrowIntro, "规则").show();
                break;
        }

    }

    /**
     * Index 0 stores the today intro and any other index stores the tomorrow intro. If the ranking
     * pager exists, the link's visibility then follows the intro for the pager's current item.
     * Only position 0 also records mPageIndex; other positions update visibility alone.
     */
    public void setRule(int index, String intro) {
        if (index == 0)
            mTodayIntro = intro;
        else
            mTomorrowIntro = intro;
        if (mRoomRateFragment != null) {
            // With no rate fragment (non-anchor, or suppressed), the text is stored but the link
            // is not touched.
            ViewPager mViewPager = null;
            mViewPager = mRoomRateFragment.getmViewPager();
            if (mViewPager != null) {
                int position = mViewPager.getCurrentItem();
                if (position == 0) {
                    mPageIndex = 0;
                    mRule.setVisibility((TextUtils.isEmpty(mTodayIntro) ? View.GONE : View.VISIBLE));
                } else {
                    mRule.setVisibility((TextUtils.isEmpty(mTomorrowIntro) ? View.GONE : View.VISIBLE));

                }
            }
        }


    }

    /**
     * 0 selects page 0 and the today intro, and any other value selects page 1. For example, 2
     * gives mPageIndex 1 and checks the tomorrow intro. The link shows only when the chosen intro
     * is non-empty.
     */
    public void setCurrentViewPage(int currentViewPage) {
        if (currentViewPage == 0) {
            mPageIndex = 0;
            mRule.setVisibility((TextUtils.isEmpty(mTodayIntro) ? View.GONE : View.VISIBLE));
        } else {
            mPageIndex = 1;
            mRule.setVisibility((TextUtils.isEmpty(mTomorrowIntro) ? View.GONE : View.VISIBLE));
        }

    }
}
