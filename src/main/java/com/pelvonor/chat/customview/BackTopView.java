/*
 * Acts as a back-to-top button that shows or hides itself from a RecyclerView's scrolling.
 * setRecyclerView adds a scroll listener that finds the first visible position for linear, grid or
 * staggered layouts. The view hides after more than 20 px of travel toward the end and reappears
 * after more than 20 px back toward the start. At position 0 it is shown and then hidden once the
 * list cannot scroll further up. A click jumps to position 0 and hides the view, and toggle(false)
 * blocks showing.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.laolaiyue.dating.R;

/**
 * 回到顶部view，配合RecyclerView.滚动.
 */
public class BackTopView extends ConstraintLayout {

  private OnBackTopListener listener;

  /**
   * 开启关闭
   */
  private boolean mToggle = true;

  public enum LayoutManagerType {
    LinearLayout,
    StaggeredGridLayout,
    GridLayout
  }

  public BackTopView(Context context) {
    super(context);
    init();
  }

  public BackTopView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BackTopView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_back_top_view, this, true);
  }

  public void setRecyclerView(RecyclerView recyclerView) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Pixels of travel in one direction needed before visibility flips.
      private static final int HIDE_THRESHOLD = 20;
      private int mScrolledYDistance = 0;
      private int mScrolledXDistance = 0;
      /**
       * 是否是向下滚动
       */
      private boolean mIsScrollDown = true;

      /**
       * 布局
       */
      private LayoutManagerType layoutManagerType;

      /**
       * 最后一个的位置
       */
      private int[] lastPositions;

      // Signed travel in the current direction: it grows positive while the view is shown and the
      // list moves toward the end, and negative while it is hidden and the list moves back. It is
      // reset to 0 on each flip.
      private int mDistance = 0;

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The manager type is found on the first scroll event and cached; any other manager type
        // throws.
        if (layoutManagerType == null) {
          if (layoutManager instanceof LinearLayoutManager) {
            layoutManagerType = LayoutManagerType.LinearLayout;
          } else if (layoutManager instanceof GridLayoutManager) {
            layoutManagerType = LayoutManagerType.GridLayout;
          } else {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
              layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
              throw new RuntimeException(
                  "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
          }
        }

        int firstVisibleItemPosition;
        switch (layoutManagerType) {
          case LinearLayout:
            firstVisibleItemPosition =
                ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            break;
          case GridLayout:
            firstVisibleItemPosition =
                ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            break;
          case StaggeredGridLayout:
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                (StaggeredGridLayoutManager) layoutManager;
            // Allocated once, sized to the span count, and reused on later events.
            if (lastPositions == null) {
              lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            // The second call overwrites the array, so only the first fully visible position of
            // each span reaches findMin.
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(lastPositions);
            // If no span has a fully visible item, findMin returns NO_POSITION, so that case is
            // never taken as the top.
            firstVisibleItemPosition = findMin(lastPositions);
            break;
          default:
            firstVisibleItemPosition = 0;
            break;
        }

        calculateScrollUpOrDown(recyclerView, firstVisibleItemPosition, dy);

        mScrolledXDistance += dx;
        mScrolledYDistance += dy;
        mScrolledXDistance = mScrolledXDistance < 0 ? 0 : mScrolledXDistance;
        mScrolledYDistance = mScrolledYDistance < 0 ? 0 : mScrolledYDistance;
        if (mIsScrollDown && dy == 0) {
          mScrolledYDistance = 0;
        }
      }

      /**
       * 计算上滑或者下滑
       */
      private void calculateScrollUpOrDown(RecyclerView recyclerView,
          int firstVisibleItemPosition, int dy) {
        if (firstVisibleItemPosition == 0) {
          // Reaching position 0 while hidden first shows the view. A later event at position 0,
          // when the list cannot scroll up any further, hides it through reset.
          if (!mIsScrollDown) {
            mIsScrollDown = true;
            scrollDown();
          } else {
            //如果当前滑到顶,隐藏
            if (!recyclerView.canScrollVertically(-1)) {
              reset();
            }
          }
        } else {
          // With the view shown and dy 8 per event, mDistance goes 8, 16, 24. The flip happens on
          // the next event, because the check runs before the current dy is added.
          if (mDistance > HIDE_THRESHOLD && mIsScrollDown) {
            mIsScrollDown = false;
            scrollUp();
            mDistance = 0;
          } else if (mDistance < -HIDE_THRESHOLD && !mIsScrollDown) {
            mIsScrollDown = true;
            scrollDown();
            mDistance = 0;
          }
        }

        // Movement against the current direction is ignored rather than subtracted.
        if ((mIsScrollDown && dy > 0) || (!mIsScrollDown && dy < 0)) {
          mDistance += dy;
        }
      }

      /**
       * 寻找最大值
       */
      private int findMax(int[] lastAllVisibleItemPositions) {
        int max = lastAllVisibleItemPositions[0];
        for (int value : lastAllVisibleItemPositions) {
          if (value > max) {
            max = value;
          }
        }
        return max;
      }

      /**
       * 寻找最小值
       */
      private int findMin(int[] positions) {
        // Negative entries (no position in that span) are skipped; for {-1, 3, 2} the result is 2.
        int min = RecyclerView.NO_POSITION;
        for (int value : positions) {
          if (value >= 0 && (min < 0 || value < min)) {
            min = value;
          }
        }
        return min;
      }
    });

    // The jump to position 0 is immediate, not animated. The view hides before the listener is
    // told.
    super.setOnClickListener(v -> {
      recyclerView.scrollToPosition(0);
      setVisibility(GONE);
      if (listener != null) {
        listener.onBackTop();
      }
    });
  }

  public void setOnBackTopListener(OnBackTopListener listener) {
    this.listener = listener;
  }

  /**
   * 归位
   */
  public void reset() {
    this.setVisibility(GONE);
  }

  /**
   * 上滑,隐藏
   */
  private void scrollUp() {
    this.setVisibility(GONE);
  }

  /**
   * 下滑,显示
   */
  private void scrollDown() {
    // With the toggle off, only showing is blocked; hiding still happens.
    if (mToggle) {
      this.setVisibility(VISIBLE);
    }
  }

  /**
   * Does not change the current visibility and only affects later attempts to show.
   */
  public void toggle(boolean toggle) {
    mToggle = toggle;
  }

  public interface OnBackTopListener {
    void onBackTop();
  }
}
