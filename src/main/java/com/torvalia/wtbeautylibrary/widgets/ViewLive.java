package com.torvalia.wtbeautylibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.benqu.wutasdk.view.WTTextureView;

/**
 * One video window of a room or a call. It holds the render view of one stream (the container the
 * engine draws a remote or local picture into, and the texture view the beauty SDK draws the
 * camera into), remembers whose stream it shows (uid, stream id, own publish or someone's play),
 * and is either the big view filling its parent or a small window that can be dragged and tapped.
 * A free view shows no stream and is hidden until it is used again.
 */
public class ViewLive extends FrameLayout {

    private CardView mCardView;
    private WTTextureView mTextureView;
    private FrameLayout mContainer;
    private View mLoadBg;
    private ImageView mMask;
    private ImageView mCloseVideo;

    private String mStreamID;
    private String mUid;
    private boolean mIsPlayView;
    private boolean mIsPublishView;
    private boolean mIsBigView = true;

    private boolean mCanMove = true;
    private boolean mCanTouch = true;
    private CloseVideoListener mCloseVideoListener;

    // Small-window position, kept while the view is big so that it goes back there.
    private float positionX = -1;
    private float positionY = -1;
    private float mTouchStartX;
    private float mTouchStartY;
    private long startTime;
    private boolean isMoving;

    /**
     * Called when the user taps the close icon of the window.
     */
    public interface CloseVideoListener {
        void onCloseVideo();
    }

    public ViewLive(Context context) {
        super(context);
        init(context);
    }

    public ViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCardView = new CardView(context);
        mCardView.setCardBackgroundColor(Color.BLACK);
        mCardView.setCardElevation(0);
        mCardView.setRadius(0);
        addView(mCardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTextureView = new WTTextureView(context);
        mCardView.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mContainer = new FrameLayout(context);
        mCardView.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadBg = new View(context);
        mLoadBg.setBackgroundColor(Color.parseColor("#FF2B2B3A"));
        mLoadBg.setVisibility(GONE);
        mCardView.addView(mLoadBg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMask = new ImageView(context);
        mMask.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMask.setVisibility(GONE);
        mCardView.addView(mMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int iconSize = dp(24);
        mCloseVideo = new ImageView(context);
        mCloseVideo.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseVideo.setVisibility(GONE);
        mCloseVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseVideoListener != null) {
                    mCloseVideoListener.onCloseVideo();
                }
            }
        });
        LayoutParams closeParams = new LayoutParams(iconSize, iconSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.topMargin = dp(4);
        closeParams.rightMargin = dp(4);
        mCardView.addView(mCloseVideo, closeParams);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** The view the beauty SDK draws the camera picture into. */
    public WTTextureView getTextureView() {
        return mTextureView;
    }

    /** The layout the engine's render view of this stream is put into. */
    public FrameLayout getContainer() {
        return mContainer;
    }

    public CardView getCardView() {
        return mCardView;
    }

    /** Cover shown over the picture (e.g. the masked-video image). */
    public ImageView getMask() {
        return mMask;
    }

    /** Background shown while this window waits for its stream. */
    public View getLoadBg() {
        return mLoadBg;
    }

    public String getStreamID() {
        return mStreamID;
    }

    public void setStreamID(String streamID) {
        mStreamID = streamID;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public boolean isPlayView() {
        return mIsPlayView;
    }

    /** Marks the window as showing someone else's stream; it then no longer shows the own one. */
    public void setPlayView(boolean playView) {
        mIsPlayView = playView;
        if (playView) {
            mIsPublishView = false;
            mLoadBg.setVisibility(GONE);
        }
    }

    public boolean isPublishView() {
        return mIsPublishView;
    }

    /** Marks the window as showing the own (published) stream. */
    public void setPublishView(boolean publishView) {
        mIsPublishView = publishView;
        if (publishView) {
            mIsPlayView = false;
            mLoadBg.setVisibility(GONE);
        }
    }

    /** True while the window shows no stream. */
    public boolean isFree() {
        return !mIsPlayView && !mIsPublishView;
    }

    /**
     * Releases the window: it forgets its stream, drops the render view and the cover, and is
     * hidden until it is used again.
     */
    public void setFree() {
        mStreamID = null;
        mUid = null;
        mIsPlayView = false;
        mIsPublishView = false;
        mContainer.removeAllViews();
        mMask.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setOnCloseVideoListener(CloseVideoListener listener) {
        mCloseVideoListener = listener;
    }

    public void showCloseVideoIcon() {
        mCloseVideo.setVisibility(VISIBLE);
    }

    public void hideCloseVideoIcon() {
        mCloseVideo.setVisibility(GONE);
    }

    /** Whether the small window can be dragged. */
    public void setCanMove(boolean canMove) {
        mCanMove = canMove;
    }

    /** Whether the window reacts to touches at all (taps and drags). */
    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    public boolean isBigView() {
        return mIsBigView;
    }

    /**
     * A big view fills its parent; a small one becomes a window a quarter of the screen wide,
     * 16:9 upright, in front of the big one at its last position (top right at first).
     */
    public void setBigView(boolean bigView) {
        mIsBigView = bigView;
        if (bigView) {
            splitDisplayView(this);
        } else {
            winDisplayView(this);
            bringToFront();
        }
    }

    /**
     * Makes the view fill its parent at the parent's origin.
     */
    public void splitDisplayView(View view) {
        view.setLayoutParams(newLayoutParams(view.getParent(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setX(0);
        view.setY(0);
    }

    private void winDisplayView(View view) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels / 4;
        int height = 16 * width / 9;
        view.setLayoutParams(newLayoutParams(view.getParent(), width, height));
        if (positionX < 0 || positionY < 0) {
            positionX = dm.widthPixels - width - dp(12);
            positionY = dp(80);
        }
        view.setX(positionX);
        view.setY(positionY);
    }

    private static ViewGroup.LayoutParams newLayoutParams(ViewParent parent, int width, int height) {
        // The LayoutParams type must match the parent's type.
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(width, height);
        } else if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanTouch) {
            return false;
        }
        if (mIsBigView || !mCanMove) {
            return super.onTouchEvent(event);
        }
        // Small draggable window: it follows the finger inside the parent; a short touch that did
        // not move is a tap.
        View parent = (View) getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                isMoving = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isMoving || Math.abs(mTouchStartX - event.getX()) > 5 || Math.abs(mTouchStartY - event.getY()) > 5) {
                    isMoving = true;
                    float x = getX() + event.getX() - mTouchStartX;
                    float y = getY() + event.getY() - mTouchStartY;
                    if (parent != null) {
                        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
                        y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
                    }
                    positionX = x;
                    positionY = y;
                    setX(x);
                    setY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isMoving && System.currentTimeMillis() - startTime <= 200) {
                    performClick();
                }
                isMoving = false;
                return true;
            default:
                return true;
        }
    }
}
