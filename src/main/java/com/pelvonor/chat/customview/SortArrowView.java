/*
 * Shows a pair of up and down arrow icons that reflect one of three sort states held in mSort. The
 * constructors read an initial state from styled attributes. onFinishInflate then looks up the two
 * image views and paints them. changeSort and setNoSort change the state and repaint, and
 * getSortType reports it as -1, 0 or 1. Since the image views are found only in onFinishInflate,
 * every call that repaints needs inflation to have finished first.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.laolaiyue.dating.R;

/** des: 排序自定义样式
 */
public class SortArrowView extends RelativeLayout {

  /**
   * Both are null until onFinishInflate runs; setupArrowRes dereferences them.
   */
  private ImageView mIvUp, mIvDown;
  private Sort mSort = Sort.NO_SORT;


  public SortArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  public enum Sort {
    /**
     * 未排序
     */
    NO_SORT,
    /**
     * 升序
     */
    SORT_UP,
    /**
     * 降序
     */
    SORT_DOWN
  }

  private void init(Context context, AttributeSet attrs) {
    // Inflates the arrow layout as children of this view, so they exist for the lookups in
    // onFinishInflate.
    inflate(context, R.layout.sort_arrow_view, this);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SortArrowView);
    // Returns -1 when the attribute is unset, which maps to NO_SORT below.
    int tempSortType = typedArray.getInt(0, -1);
    switch (tempSortType) {
      case -1:mSort = Sort.NO_SORT;break;
      case 0:mSort = Sort.SORT_UP;break;
      case 1:mSort = Sort.SORT_DOWN;break;
      // Any other integer leaves mSort at its NO_SORT field default.
      default:break;
    }
    typedArray.recycle();

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The up arrow is looked up with an id from com.lihang.R, while the down arrow uses this app's
    // R.
    mIvUp = findViewById(com.lihang.R.id.up);
    mIvDown = findViewById(R.id.down);
    setupArrowRes();
  }

  private void setupArrowRes() {
    int up = R.drawable.ic_sort_up_normal;
    int down = R.drawable.ic_sort_down_normal;

    // At most one arrow is highlighted: SORT_UP lights the up arrow, SORT_DOWN the down arrow,
    // NO_SORT neither.
    if (mSort != Sort.NO_SORT){
      if (mSort == Sort.SORT_UP){
        up = R.drawable.ic_sort_up_highlight;
      }else {
        down = R.drawable.ic_sort_down_highlight;
      }
    }
    mIvUp.setImageResource(up);
    mIvDown.setImageResource(down);

  }

  public SortArrowView(Context context) {
    this(context, null);
  }

  public SortArrowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SortArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);

  }

  /**
   * 得到排序方式
   *
   * @return -1：没排序 0：升序 1：降序
   */
  public int getSortType() {
    // Inverse of the attribute mapping in init, e.g. SORT_DOWN gives 1.
    return mSort == Sort.NO_SORT ? -1 : mSort == Sort.SORT_UP ? 0 : 1;
  }

  /** 切换排序方式
   */
  public void changeSort() {
    // Cycle: an unsorted view starts descending, then each call flips between descending and
    // ascending; only setNoSort returns it to unsorted.
    if (mSort == Sort.NO_SORT) {
      mSort = Sort.SORT_DOWN;
    } else if (mSort == Sort.SORT_UP) {
      mSort = Sort.SORT_DOWN;
    } else {
      mSort = Sort.SORT_UP;
    }
    setupArrowRes();
  }

  public void setNoSort() {
    mSort = Sort.NO_SORT;
    setupArrowRes();
  }
}
