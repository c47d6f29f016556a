/*
 * Draws a state overlay that shows a loading spinner, an empty-list icon or an error icon, and
 * hides itself when none is needed. mStatus records the last state set by showLoading,
 * showEmptyStatus(String), showErrorStatus or the hide methods. onClick reads it, so a tap on the
 * icon or text calls the reload listener only while the state is error. The child views are found
 * in onFinishInflate, so every show and hide method needs inflation to have finished. The
 * three-argument constructor inflates the layout itself, so the view can also be used from code.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class StatusView extends ConstraintLayout implements View.OnClickListener {
  private static final int STATUS_NONE = 0;
  private static final int STATUS_EMPTY = 1;
  private static final int STATUS_ERROR = 2;
  private static final int STATUS_LOADING = 3;
  private ProgressBar mProgressBar;
  private ImageView mIvStatus;
  private TextView mTvStatus;
  /**
   * Starts as NONE, so clicks do nothing until an error state is shown.
   */
  private int mStatus = STATUS_NONE;
  private OnStatusViewClickListener mListener;

  public interface OnStatusViewClickListener{
    /**
     * 加载失败，点击重新加载事件
     */
    void onErrorReloadClick();
  }

  public void setOnStatusViewClickListener(OnStatusViewClickListener listener) {
    this.mListener = listener;
  }

  public StatusView(Context context) {
    super(context);
    init();
  }

  public StatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init(){
    inflate(getContext(), R.layout.status_view_layout, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mProgressBar = findViewById(R.id.pb_status_loading);
    mIvStatus = findViewById(R.id.iv_status_pic);
    mTvStatus = findViewById(R.id.tv_status_desc);
    // Both the icon and the text forward clicks to onClick, which decides by mStatus.
    mIvStatus.setOnClickListener(this);
    mTvStatus.setOnClickListener(this);

  }

  /**
   * Delegates with an empty description and shows the default empty icon.
   */
  public void showEmptyStatus(){
    showEmptyStatus("");
  }

  /**
   * Unlike showEmptyStatus(String), this overload does not update mStatus, so a previous error
   * state stays active and clicks still trigger reload.
   */
  public void showEmptyStatus(boolean flag,String desc){
    setVisibility(VISIBLE);
    mIvStatus.setVisibility(flag?VISIBLE:GONE);
    mTvStatus.setText(desc);
    mTvStatus.setVisibility(GONE);
    mProgressBar.setVisibility(GONE);
  }

  /**
   * Also leaves mStatus unchanged; only the icon resource differs from the boolean overload.
   */
  public void showEmptyStatus(int res,String desc){
    setVisibility(VISIBLE);
    mIvStatus.setVisibility(VISIBLE);
    mIvStatus.setImageResource(res);
    mTvStatus.setText(desc);
    mTvStatus.setVisibility(GONE);
    mProgressBar.setVisibility(GONE);
  }

  public void showEmptyStatus(String desc){
    mStatus = STATUS_EMPTY;
    setVisibility(VISIBLE);
    mIvStatus.setVisibility(VISIBLE);
    mTvStatus.setVisibility(GONE);
    mProgressBar.setVisibility(GONE);
    mIvStatus.setImageResource(R.drawable.default_empty_icon);
    // The spinner was already hidden two lines above; hideLoading repeats it.
    hideLoading();
  }

  /**
   * Hides icon and text but leaves the overlay itself visible and does not touch the spinner.
   */
  public void hideEmptyStatus() {
    mStatus = STATUS_NONE;
    mIvStatus.setVisibility(GONE);
    mTvStatus.setVisibility(GONE);
  }

  public void showErrorStatus(){
    // Supplies the generic error string when no description is given.
    showErrorStatus(getResources().getString(R.string.request_error_no_desc));
  }

  public void showErrorStatus(String errorDesc){
    mStatus = STATUS_ERROR;
    setVisibility(VISIBLE);
    mIvStatus.setVisibility(VISIBLE);
    mTvStatus.setVisibility(GONE);
    mIvStatus.setImageResource(R.drawable.status_req_error);
    // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the generic
    // error string.
    if (TextUtils.isEmpty(errorDesc)){
      mTvStatus.setText(getResources().getString(R.string.request_error_no_desc));
    }else {
      mTvStatus.setText(errorDesc);
    }

    hideLoading();
  }

  /**
   * 关闭所有，并隐藏自己
   */
  public void hide() {
    mStatus = STATUS_NONE;
    mIvStatus.setVisibility(GONE);
    mTvStatus.setVisibility(GONE);
    mProgressBar.setVisibility(GONE);
    setVisibility(GONE);

  }

  public void showLoading() {
    mStatus = STATUS_LOADING;
    setVisibility(VISIBLE);
    mIvStatus.setVisibility(GONE);
    mTvStatus.setVisibility(GONE);
    mProgressBar.setVisibility(VISIBLE);
  }

  /**
   * Touches only the spinner; mStatus stays LOADING until another state is set.
   */
  public void hideLoading() {
    mProgressBar.setVisibility(GONE);

  }

  @Override
  public void onClick(View v) {
    // Only ERROR reacts to taps, and only if a listener was registered.
    switch (mStatus){
      case STATUS_ERROR:
        if (mListener != null) {
          mListener.onErrorReloadClick();
        }
        break;
      default:break;
    }
  }
}
