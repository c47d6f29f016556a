/*
 * Loops a ViewPager by showing it a LoopPagerAdapterWrapper whose pages are the real pages shifted
 * up by one, plus copies at inner 0 and at count+1. Every public entry point converts between real
 * and inner positions through the wrapper's toRealPosition and toInnerPosition, while calls to
 * super use inner ones. A listener added in init waits for the pager to come to rest and, if it
 * rests on a copy, jumps to the matching real page. Listeners added from outside are wrapped so
 * they see real positions and no repeated selection across that jump.
 */
package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that goes round: after the last page comes the first again and before the first the
 * last. The adapter set here is wrapped with a copy of the last page in front and of the first
 * page behind; when a copy is reached the pager jumps to the real page without animation. All
 * positions seen from outside (getAdapter, getCurrentItem, setCurrentItem, page change
 * listeners) are the real adapter's. With boundary caching the two copies keep their page view
 * instead of having it rebuilt each time.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper mWrapper;
    private boolean mBoundaryCaching;
    private final Map<OnPageChangeListener, OnPageChangeListener> mListeners = new HashMap<>();
    /**
     * Set while ViewPager's own key and accessibility handling runs; the superclass then calls
     * setCurrentItem with inner positions, which must reach super unconverted.
     */
    private boolean mInnerIndexCall;

    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        // The previous value is saved and restored in finally, so a nested call or an exception
        // leaves the flag as it was.
        boolean was = mInnerIndexCall;
        mInnerIndexCall = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            mInnerIndexCall = was;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        boolean was = mInnerIndexCall;
        mInnerIndexCall = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            mInnerIndexCall = was;
        }
    }

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Added through super so it is not wrapped, because it needs the inner positions to spot a
        // copy.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    jumpFromCopy();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 means a page lies flush, so a copy is left at once,
                // without waiting for the idle state.
                if (positionOffset == 0f) {
                    jumpFromCopy();
                }
            }
        });
    }

    /**
     * Maps the inner position to real and back; only a copy comes back different. With 3 real
     * pages, inner 4 gives real 0 and target 1, inner 0 gives real 2 and target 3, and inner 2
     * stays where it is.
     */
    private void jumpFromCopy() {
        // Without a wrapper, or with fewer than two pages, there are no copies to leave.
        if (mWrapper == null || !mWrapper.isLooping()) return;
        int inner = super.getCurrentItem();
        int real = mWrapper.toRealPosition(inner);
        int target = mWrapper.toInnerPosition(real);
        if (inner != target) {
            super.setCurrentItem(target, false);
        }
    }

    /**
     * Kept here too so that a wrapper built later by setAdapter gets the same setting.
     */
    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mWrapper != null) {
            mWrapper.setBoundaryCaching(flag);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The old wrapper stops listening to its adapter; otherwise changes to that adapter would
        // still notify the dropped wrapper.
        if (mWrapper != null) {
            mWrapper.release();
        }
        if (adapter == null) {
            mWrapper = null;
            super.setAdapter(null);
            return;
        }
        mWrapper = new LoopPagerAdapterWrapper(adapter);
        mWrapper.setBoundaryCaching(mBoundaryCaching);
        super.setAdapter(mWrapper);
        // Starts on the first real page (inner 1 when looping), not on the copy at inner 0.
        super.setCurrentItem(mWrapper.toInnerPosition(0), false);
    }

    /**
     * The adapter given to setAdapter (not the wrapper).
     */
    @Override
    public PagerAdapter getAdapter() {
        return mWrapper != null ? mWrapper.getRealAdapter() : null;
    }

    @Override
    public int getCurrentItem() {
        // Without a wrapper the inner and real positions are the same.
        return mWrapper != null ? mWrapper.toRealPosition(super.getCurrentItem()) : super.getCurrentItem();
    }

    /**
     * Moves to the real page item. One past the last page moves on to the first (through its
     * copy, so the animation keeps going forward).
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Calls made by ViewPager itself while mInnerIndexCall is set already carry inner
        // positions.
        if (mWrapper == null || mInnerIndexCall) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int count = mWrapper.getRealCount();
        // One past either end goes to the copy on that side, so the scroll keeps its direction.
        // With 3 pages, item 3 goes to inner 4 and item -1 to inner 0, and jumpFromCopy then lands
        // on inner 1 or inner 3.
        if (mWrapper.isLooping() && (item == count || item == -1)) {
            super.setCurrentItem(item == count ? count + 1 : 0, smoothScroll);
            return;
        }
        super.setCurrentItem(mWrapper.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        OnPageChangeListener wrapped = new OnPageChangeListener() {
            // Last real position reported; it starts at -1 so the first selection is always passed
            // on.
            private int mLastReal = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mWrapper == null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    return;
                }
                int real = mWrapper.toRealPosition(position);
                if (positionOffset == 0 && position != mWrapper.toInnerPosition(real)) {
                    // resting on a copy: the jump to the real page reports this position
                    return;
                }
                listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int real = mWrapper != null ? mWrapper.toRealPosition(position) : position;
                // Landing on a copy and the jump to its real page both map to the same real
                // position, so the second selection is swallowed here.
                if (real != mLastReal) {
                    mLastReal = real;
                    listener.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        // The map remembers which wrapper belongs to the listener, so removeOnPageChangeListener
        // can find it.
        mListeners.put(listener, wrapped);
        super.addOnPageChangeListener(wrapped);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener wrapped = mListeners.remove(listener);
        // A listener never added through this class is passed on as it is.
        super.removeOnPageChangeListener(wrapped != null ? wrapped : listener);
    }

    /**
     * The real adapter with one extra page on each side when it has more than one page.
     */
    private static class LoopPagerAdapterWrapper extends PagerAdapter {

        private final PagerAdapter mAdapter;
        private final SparseArray<View> mBoundaryViews = new SparseArray<>();
        private boolean mBoundaryCaching;
        /**
         * On any change of the real adapter, the cached copy views are dropped, since they may
         * show old data, and the pager is told to refresh.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mBoundaryViews.clear();
                notifyDataSetChanged();
            }
        };

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        void setBoundaryCaching(boolean flag) {
            mBoundaryCaching = flag;
        }

        PagerAdapter getRealAdapter() {
            return mAdapter;
        }

        int getRealCount() {
            return mAdapter.getCount();
        }

        boolean isLooping() {
            // With 0 or 1 page there are no copies and positions are not shifted.
            return getRealCount() > 1;
        }

        int toRealPosition(int inner) {
            int count = getRealCount();
            if (!isLooping()) return inner;
            // With 3 pages, inner 0 gives (0 - 1) % 3 = -1, raised to 2; inner 4 gives 3 % 3 = 0.
            int real = (inner - 1) % count;
            if (real < 0) real += count;
            return real;
        }

        int toInnerPosition(int real) {
            return isLooping() ? real + 1 : real;
        }

        private boolean isBoundary(int inner) {
            return isLooping() && (inner == 0 || inner == getRealCount() + 1);
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            // Two extra pages hold the copies; counts of 0 and 1 are passed through unchanged.
            return count > 1 ? count + 2 : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A cached copy view is handed out once and leaves the cache while it sits in the
            // container.
            if (mBoundaryCaching && isBoundary(position)) {
                View cached = mBoundaryViews.get(position);
                if (cached != null) {
                    mBoundaryViews.remove(position);
                    container.addView(cached);
                    return cached;
                }
            }
            // Otherwise a copy gets its own item from the real adapter at the real position, so a
            // real page and its copy are two separate instances.
            return mAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only View items can be cached: the view is detached but kept, and the real adapter
            // never destroys it.
            if (mBoundaryCaching && isBoundary(position) && object instanceof View) {
                container.removeView((View) object);
                mBoundaryViews.put(position, (View) object);
                return;
            }
            mAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return mAdapter.getItemPosition(object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mAdapter.setPrimaryItem(container, toRealPosition(position), object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mAdapter.getPageTitle(toRealPosition(position));
        }
    }
}
