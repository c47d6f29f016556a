// Stand-in for Transferee (com.hitomi.tilibrary, customised): a full-screen picture viewer. It opens
// at the config's current picture, moving it in from its thumbnail where that is on screen, pages
// through the source pictures with their load progress and a page indicator, closes on a tap or
// Back by moving the picture back to its thumbnail, and passes long presses to the config's listener.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.IProgressIndicator;
import com.hitomi.tilibrary.style.index.CircleIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.view.image.TransferImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Transferee {

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int pos);
    }

    private final Context mContext;
    private TransferConfig mConfig;
    private Dialog mDialog;
    private ViewPager mViewPager;
    private boolean mShown;
    private final SparseArray<TransferImage> mPages = new SparseArray<>();
    private final Set<Integer> mLoadStarted = new HashSet<>();

    private Transferee(Context context) {
        mContext = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    /** Takes the config to show; ignored while the viewer is open. */
    public Transferee apply(TransferConfig config) {
        if (!mShown) {
            mConfig = config;
            checkConfig();
        }
        return this;
    }

    private void checkConfig() {
        if (mConfig.isSourceEmpty()) {
            throw new IllegalArgumentException("the parameter sourceImageList can't be empty");
        }
        int count = mConfig.getSourceImageList().size();
        mConfig.setNowThumbnailIndex(Math.max(0, Math.min(mConfig.getNowThumbnailIndex(), count - 1)));
        if (mConfig.getOffscreenPageLimit() <= 0) mConfig.setOffscreenPageLimit(1);
        if (mConfig.getDuration() <= 0) mConfig.setDuration(300);
        if (mConfig.getProgressIndicator() == null) mConfig.setProgressIndicator(new ProgressBarIndicator());
        if (mConfig.getIndexIndicator() == null) mConfig.setIndexIndicator(new CircleIndexIndicator());
        if (mConfig.getImageLoader() == null) {
            mConfig.setImageLoader(UniversalImageLoader.with(mContext.getApplicationContext()));
        }
        if (mConfig.getOriginImageList().isEmpty() && mConfig.getRecyclerView() != null && mConfig.getImageId() != 0) {
            mConfig.setOriginImageList(findThumbnails(mConfig.getRecyclerView(), mConfig.getImageId(), count));
        }
    }

    /** Thumbnail i is the view imageId in row i of the list, or null where that row is not shown. */
    private static List<ImageView> findThumbnails(RecyclerView recyclerView, int imageId, int count) {
        List<ImageView> thumbnails = new ArrayList<>();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        for (int i = 0; i < count; i++) {
            View row = manager == null ? null : manager.findViewByPosition(i);
            View image = row == null ? null : row.findViewById(imageId);
            thumbnails.add(image instanceof ImageView ? (ImageView) image : null);
        }
        return thumbnails;
    }

    private ImageView thumbnail(int position) {
        List<ImageView> origins = mConfig.getOriginImageList();
        return position >= 0 && position < origins.size() ? origins.get(position) : null;
    }

    public void show() {
        if (mShown || mConfig == null) return;
        mShown = true;
        mPages.clear();
        mLoadStarted.clear();

        FrameLayout root = new FrameLayout(mContext);
        mViewPager = new ViewPager(mContext);
        mViewPager.setId(View.generateViewId());
        mViewPager.setOffscreenPageLimit(mConfig.getOffscreenPageLimit());
        mViewPager.setAdapter(new PicturesAdapter());
        mViewPager.setCurrentItem(mConfig.getNowThumbnailIndex(), false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mConfig.setNowThumbnailIndex(position);
                TransferImage image = mPages.get(position);
                if (image != null) load(position, image);
            }
        });
        root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mConfig.getIndexIndicator().attach(root);

        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.setContentView(root);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
                    return true;
                }
                return false;
            }
        });
        mDialog.show();

        root.post(new Runnable() {
            @Override
            public void run() {
                TransferImage image = mPages.get(mViewPager.getCurrentItem());
                if (image != null) {
                    setOrigin(image, mViewPager.getCurrentItem());
                    image.transformIn();
                }
                if (mViewPager.getAdapter().getCount() > 1) {
                    mConfig.getIndexIndicator().onShow(mViewPager);
                }
            }
        });
    }

    private void setOrigin(TransferImage image, int position) {
        ImageView thumbnail = thumbnail(position);
        if (thumbnail != null && thumbnail.isShown()) {
            int[] location = new int[2];
            thumbnail.getLocationOnScreen(location);
            image.setOriginalInfo(location[0], location[1], thumbnail.getWidth(), thumbnail.getHeight());
        } else {
            image.setOriginalInfo(0, 0, 0, 0);
        }
    }

    private void dismiss() {
        if (!mShown || mDialog == null) return;
        int position = mViewPager.getCurrentItem();
        TransferImage image = mPages.get(position);
        if (image == null) {
            close();
            return;
        }
        if (image.getState() == TransferImage.STATE_TRANS_OUT) return;
        mConfig.getIndexIndicator().onHide();
        setOrigin(image, position);
        image.setOnTransferListener(new TransferImage.OnTransferListener() {
            @Override
            public void onTransferComplete(int state, int stage, int part) {
                if (state == TransferImage.STATE_TRANS_OUT && part == TransferImage.PART_LAST) close();
            }
        });
        image.transformOut();
    }

    private void close() {
        if (mDialog != null) mDialog.dismiss();
        mDialog = null;
        mShown = false;
    }

    private void load(final int position, final TransferImage image) {
        if (mLoadStarted.contains(position)) return;
        mLoadStarted.add(position);
        final IProgressIndicator progress = mConfig.getProgressIndicator();
        ImageLoader loader = mConfig.getImageLoader();
        loader.showImage(mConfig.getSourceImageList().get(position), image, placeholder(position),
                new ImageLoader.SourceCallback() {
                    @Override
                    public void onStart() {
                        progress.onStart(position);
                    }

                    @Override
                    public void onProgress(int percent) {
                        progress.onProgress(position, percent);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        progress.onFinish(position);
                        if (!success && mConfig.getErrorPlaceHolder() != 0) {
                            image.setImageResource(mConfig.getErrorPlaceHolder());
                        }
                    }
                });
    }

    /** The thumbnail's picture while the full one loads, else the config's placeholder. */
    private Drawable placeholder(int position) {
        ImageView thumbnail = thumbnail(position);
        if (thumbnail != null && thumbnail.getDrawable() != null) {
            Drawable.ConstantState state = thumbnail.getDrawable().getConstantState();
            if (state != null) return state.newDrawable();
        }
        if (mConfig.getMissPlaceHolder() != 0) {
            return mContext.getResources().getDrawable(mConfig.getMissPlaceHolder(), null);
        }
        return null;
    }

    private class PicturesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mConfig.getSourceImageList().size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            final TransferImage image = new TransferImage(container.getContext());
            image.setDuration(mConfig.getDuration());
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mConfig.getProgressIndicator().attach(position, page);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    OnTransfereeLongClickListener listener = mConfig.getLongClickListener();
                    if (listener == null) return false;
                    listener.onLongClick(image, position);
                    return true;
                }
            });
            mPages.put(position, image);
            if (!mConfig.isJustLoadHitImage() || position == mViewPager.getCurrentItem()) {
                load(position, image);
            } else {
                image.setImageDrawable(placeholder(position));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            mPages.remove(position);
            mLoadStarted.remove(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
