/*
 * Base fragment for list screens that pair a pull-to-refresh layout with a status view for
 * loading, error and empty states. onCreateView inflates the layout from getLayoutId once, caches
 * it and runs initView. Both a pull gesture and a tap on the status view end in the subclass's
 * onRefresh. The show and hide helpers forward to the status view, so subclasses can switch states
 * once a refresh completes.
 */
package com.pelvonor.chat.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;

public abstract class BaseLoadingStatusFragment extends BaseFragment {
    protected View rootView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadMoreRecyclerView mLRecyclerView;
    protected SimpleItemAnimator mItemAnimator;
    protected StatusView statusView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per fragment instance; later calls, such as on a return from
        // the back stack, reuse it together with any state it holds.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still belong to its old container, and a View can have only one
        // parent, so it is detached before the framework adds it again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected abstract int getLayoutId();

    protected void initView() {
        // The layout from getLayoutId must contain both status_view and refreshlayout, otherwise
        // the listener calls below fail.
        statusView = (StatusView) rootView.findViewById(R.id.status_view);
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        // Four ARGB colors the refresh spinner cycles through while it is refreshing.
        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
        statusView.setOnStatusViewClickListener(this::onRefresh);
    }

    protected void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    protected void showError(boolean isShow, String errorMsg) {
        // Passing isShow as false does nothing at all; it does not hide an error that is already
        // shown.
        if (isShow) {
            if (statusView != null) {
                statusView.showErrorStatus(errorMsg);
            }
        }
    }

    protected void showEmpty() {
        if (statusView != null) {
            statusView.showEmptyStatus();
        }
    }

    protected void showEmpty(String emptyDesc) {
        if (statusView != null) {
            statusView.showEmptyStatus(emptyDesc);
        }
    }

    protected void showEmptyStatus(int icon, String desc) {
        if (statusView != null) {
            statusView.showEmptyStatus(icon, desc);
        }
    }

    protected void hideStatusView() {
        // Unlike the other helpers this has no null check, so it needs initView to have run.
        statusView.hide();
    }

    protected abstract void onRefresh();
}
