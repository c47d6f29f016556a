/*
 * Builds its whole view in code: a black FrameLayout holding a ViewPager of pictures and a page
 * indicator at the top. The pager adapter creates one ImageView per page on demand and loads it
 * with Glide, and a tap on any page closes the screen. finish is overridden so that closing
 * through it hands the list back.
 */
package com.renredex.imagepicker.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen preview of a list of pictures (the "photo_list" extra: local paths or file server
 * paths), opened at the "id" position; swipe between them, tap to close. The list goes back as
 * the result.
 */
public class ImagePreviewActivity1 extends AppCompatActivity {

    private ArrayList<String> mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotos = getIntent().getStringArrayListExtra("photo_list");
        // A missing extra becomes an empty list, so the pager, the indicator and the result never
        // see null.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        int start = getIntent().getIntExtra("id", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Places the indicator below the status bar, plus 12 dp.
        lp.topMargin = OtherUtils.getStatusBarHeight(this) + OtherUtils.dpToPx(12);
        root.addView(indicator, lp);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page's ImageView itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                String photo = mPhotos.get(position);
                // An absolute path is loaded as a File only when the file still exists; anything
                // else, including null or a missing local path, is passed through
                // OtherUtils.getFileUrl.
                Object model = photo != null && photo.startsWith("/") && new File(photo).exists() ? new File(photo) : OtherUtils.getFileUrl(photo);
                Glide.with(ImagePreviewActivity1.this).load(model).into(imageView);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view added in instantiateItem, so pages far from the current one are
                // released.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + mPhotos.size());
            }
        });
        // Clamps the start position into range. With 3 photos and id 5, min(5, 2) gives 2 and the
        // indicator reads 3/3. With no photos, min gives -1 and max lifts it to 0.
        int current = Math.max(0, Math.min(start, mPhotos.size() - 1));
        pager.setCurrentItem(current, false);
        // The opening page's indicator text is set here directly, and it stays empty when there
        // are no photos.
        indicator.setText(mPhotos.isEmpty() ? "" : (current + 1) + "/" + mPhotos.size());
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Returns the list as received, with RESULT_OK, whenever the activity is closed through
        // finish.
        data.putStringArrayListExtra("photo_list", mPhotos);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
