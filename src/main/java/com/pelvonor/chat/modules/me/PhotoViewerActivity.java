/*
 * Full-screen pager of photos whose URLs arrive in the launching Intent, opened at a given index
 * with an "n/total" counter in the top bar. Each page is a PhotoViewFragment built by the inner
 * adapter, and taps on a photo call back into setTopTitleVisibility. The window is marked secure
 * so its content is kept out of screenshots.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity {

    private ArrayList<String> mPhoto_list = new ArrayList<>();
    private int mPosition;
    private TextView mTitle;
    private RelativeLayout mTopFloat;
    private int uid;
    private String mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.DARK);
        setContentView(R.layout.activity_photoviewer);
        forbiddenScreenCapture();
        // Extra "id" is the zero-based index of the first photo shown, 0 when absent.
        mPosition = getIntent().getIntExtra("id", 0);
        mPhoto_list = getIntent().getStringArrayListExtra("photo_list");
        uid = getIntent().getIntExtra("uid", 0);
        mFlag = getIntent().getStringExtra("flag");
        initView();
    }

    private void initView() {

        mTitle = (TextView) findViewById(R.id.tv_photoview_photo_location);
        mTopFloat = (RelativeLayout) findViewById(R.id.top_float);
        NoScrollViewPager photoVp = findViewById(R.id.vp_photoviewer);
        PhotoViewerAdapter adapter = new PhotoViewerAdapter(getSupportFragmentManager());
        photoVp.setAdapter(adapter);

        // The counter is one-based: start index 2 in a list of 5 reads "3/5", and a missing list
        // reads "1/0".
        String title = (mPosition + 1) + "/" + (mPhoto_list == null ? 0 : mPhoto_list.size());
        mTitle.setText(title);
        photoVp.setCurrentItem(mPosition);

        photoVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The list is not null-checked here because pages exist only when getCount returns
                // a non-zero size, which needs a non-null list.
                String title = (i + 1) + "/" + mPhoto_list.size();
                mTitle.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        findViewById(R.id.iv_photoviewer_back).setOnClickListener(v -> onBackPressed());
    }

    /**
     * The state adapter drops fragments of pages that scroll away and later recreates them through
     * getItem, so each page receives everything it needs through its arguments.
     */
    public class PhotoViewerAdapter extends FragmentStatePagerAdapter {

        public PhotoViewerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(final int position) {
            Fragment fragment = new PhotoViewFragment();
            Bundle bundle = new Bundle();
            // Key must match the one PhotoViewFragment reads in its onCreate.
            bundle.putString("ImageUrl", mPhoto_list.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mPhoto_list == null ? 0 : mPhoto_list.size();
        }

    }

    public void setTopTitleVisibility() {
        // Only the "dynamiclist" flag lets taps hide or show the top bar; with any other flag,
        // including a missing one, taps leave it unchanged.
        if (TextUtils.equals("dynamiclist", mFlag)) {
            // Toggles the bar: a visible bar slides out and is removed from layout, a hidden one
            // slides back in.
            if (mTopFloat.getVisibility() == View.VISIBLE) {
                mTopFloat.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
                mTopFloat.setVisibility(View.GONE);
            } else {
                mTopFloat.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
                mTopFloat.setVisibility(View.VISIBLE);
            }
        }
    }
}
