/*
 * Base fragment that tracks its pager visibility, runs a one-time lazy load, and times how long it
 * stayed paused. onPause stamps the clock and onResume measures the gap. A gap over
 * TIME_OUT_WHILE_SHARE calls the checkToReportShare hook, and both timing fields are then reset.
 * The visibility, lazy-load and share hooks are empty here for subclasses to override.
 */
package com.pelvonor.chat.customview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.AnchorGiftGuide;
import com.pelvonor.chat.modules.newuser.dialog.AnchorGiftDialog;

public class BaseFragment extends Fragment {

    protected String mPageName = getClass().getSimpleName();
    // Time away (ms) after which a share is checked for reporting
    public static final int TIME_OUT_WHILE_SHARE = 8000;
    protected long mOutTime;
    protected long mOutStartTime;
    protected boolean isVisible;
    public boolean isLazyLoaded;

    private AnchorGiftDialog mGiftGuideDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void checkToReportShare() {

    }

    protected void requestAnchor() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void innerLazyLoad() {
    }

    protected void onInvisible() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Elapsed time since the last onPause. For example, paused at 1000 and resumed at 10000
        // gives 9000, which is over 8000 and triggers the check.
        mOutTime = System.currentTimeMillis() - mOutStartTime;
        if (mOutTime > TIME_OUT_WHILE_SHARE) {
            checkToReportShare();
        }
        mOutStartTime = 0;
        mOutTime = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        mOutTime = 0;
        mOutStartTime = System.currentTimeMillis();
    }

    /**
     * Lazy load
     */
    public void lazyLoad() {
        // The flag means repeated calls run innerLazyLoad only once. It is public, so outside code
        // can also set or clear it.
        if (!isLazyLoaded) {
            isLazyLoaded = true;
            innerLazyLoad();
        }
    }


    private void showAnchorGuide(AnchorGiftGuide guide) {
        // A dialog still on screen is kept, so guides never stack.
        if (mGiftGuideDialog != null && mGiftGuideDialog.isShowing()) {
            return;
        }
        mGiftGuideDialog = new AnchorGiftDialog(getContext(), R.style.CommonDialogStyle);
        mGiftGuideDialog.show();
        mGiftGuideDialog.setData(guide);
    }

}
