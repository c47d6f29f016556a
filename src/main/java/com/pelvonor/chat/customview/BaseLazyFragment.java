/*
 * Abstract fragment base that calls lazyLoad each time the pager marks it visible. It swaps
 * between a list and a status view for loading, error and empty states. Subclasses build their
 * view through createView, which inflates once, caches rootView and binds mStatusView in initView.
 * Subclasses assign mLRecyclerView themselves. The show and hide helpers check each view for null,
 * so they skip any view that is not set.
 */
package com.pelvonor.chat.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.laolaiyue.dating.R;

public abstract class BaseLazyFragment extends Fragment {

    protected String mPageName = getClass().getSimpleName();

    protected boolean isVisible;

    protected View rootView;

    protected StatusView mStatusView;

    protected SimpleItemAnimator mItemAnimator;

    protected LRecyclerView mLRecyclerView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, so lazyLoad may run while rootView is still
        // null.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // This runs on every visible transition, not only the first. An implementation that should
        // load once must track that itself.
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }

    protected View createView(final int layoutId, LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        if (rootView == null) {
            // The root is inflated without a parent and kept across onCreateView calls. As a
            // result, initView runs only on the first inflate and the same views are reused.
            rootView = inflater.inflate(layoutId, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached root still attached to its old container is detached first. Adding a view that
        // already has a parent throws IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }


    protected void initView() {
        mStatusView = rootView.findViewById(R.id.status_view);
    }


    public void onFragmentRefresh() {
    }

    protected void showLoadingView() {
        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(View.GONE);
        if (mStatusView != null) {
            mStatusView.showLoading();
        }
    }

    protected void hideLoadingView() {
        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(View.VISIBLE);
        if (mStatusView != null) {
            mStatusView.hide();
        }
    }

    protected void showNoNetWorkView(final boolean hasData, final View.OnClickListener clickEvent) {
        // With data, the list stays visible and the status view hides. Without data, the list
        // hides and the error status offers a retry that calls clickEvent with the status view, so
        // clickEvent must then be non-null.
        if (hasData) {
            if (mLRecyclerView != null)
                mLRecyclerView.setVisibility(View.VISIBLE);

            if (mStatusView != null) {
                mStatusView.hide();
            }
        } else {
            if (mLRecyclerView != null)
                mLRecyclerView.setVisibility(View.GONE);

            if (mStatusView != null) {
                mStatusView.showErrorStatus();
                mStatusView.setOnStatusViewClickListener(() -> clickEvent.onClick(mStatusView));
            }
        }
    }

    protected void showHasNetWorkView(final boolean hasData) {
        if (mStatusView != null) {
            mStatusView.hide();
        }

        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    protected void showNewNoNetWorkView(final boolean hasData, final View.OnClickListener clickEvent) {
        showNewNoNetWorkView(hasData, null, clickEvent);
    }

    protected void showNewNoNetWorkView(final boolean hasData, final String title, final View.OnClickListener clickEvent) {
        if (hasData) {
            if (mLRecyclerView != null)
                mLRecyclerView.setVisibility(View.VISIBLE);

            if (mStatusView != null) {
                mStatusView.hide();
            }
        } else {
            if (mLRecyclerView != null)
                mLRecyclerView.setVisibility(View.GONE);

            if (mStatusView != null) {
                mStatusView.showErrorStatus(title);
                mStatusView.setOnStatusViewClickListener(() -> clickEvent.onClick(mStatusView));
            }
        }
    }


    public void setEmpty(final String text, final String text_title, final String text_btn, final View.OnClickListener clickEvent) {
        // Before createView has inflated rootView there is nothing to update, so the call is
        // ignored.
        if (rootView == null) {
            return;
        }

        // Shows the empty status with text_title and routes its tap to clickEvent, which must
        // therefore be non-null.
        if (mStatusView != null) {
            mStatusView.showEmptyStatus(text_title);
            mStatusView.setOnStatusViewClickListener(() -> clickEvent.onClick(mStatusView));
        }

    }

    public void setEmptyHasBg(final String text, final String text_title, final String text_btn, int bgColor, final View.OnClickListener clickEvent) {
        if (rootView == null) {
            return;
        }

        setEmpty(text, text_title, text_btn, clickEvent);
    }

    public void setEmpty(final String text_title_rd) {
        if (rootView == null) {
            return;
        }


        if (mStatusView != null) {
            // This overload shows the error status, not the empty one, with the given text and no
            // click handler.
            mStatusView.showErrorStatus(text_title_rd);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
