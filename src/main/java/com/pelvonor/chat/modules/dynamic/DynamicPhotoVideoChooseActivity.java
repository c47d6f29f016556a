/*
 * Lets the user pick photos, or switch to a video page, inside a ViewPager whose page 0 is always
 * the photo fragment. When show_type is 0, a second video page and a sliding underline under the
 * tabs are added; any other value leaves a single photo page. Passed-in images seed the photo
 * fragment's selection. The next/finish label counts selected photos, and it is updated on page
 * change and by LocalPhotoSelectedChangeEvent, which arrives only while the screen is resumed.
 * Tapping the photo tab while on page 0 opens a dropdown list of albums; choosing one reloads the
 * photo fragment and renames the tab. Next closes the screen once photos are selected, first
 * setting them as an OK result when for_result was passed.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.event.LocalPhotoSelectedChangeEvent;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicPhotoVideoVpAdapter;
import com.pelvonor.chat.modules.dynamic.adapter.LocalImageSetAdapter;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicPhotoChooseFragment;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicVideoChooseFragment;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicPhotoVideoChooseActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String FINISH_FORMAT = "完成（%d/9）";
    private static final String NEXT_FORMAT = "下一步（%d）";
    /**
     * Replaced in onCreate by FINISH_FORMAT when the screen was opened for a result.
     */
    private String mNextOrFinishFormat = NEXT_FORMAT;

    //0 显示照片和视频两个tab，其它只显示照片
    private int mShowType = 0;
    private boolean mIsForResult = false;

    /**
     * Stays null when the intent has no "images" extra, and is handed to the photo fragment as is.
     */
    private List<ImageItem> mInitSelecteds;//传过来的初始选中图片

    private TextView mTvPhotoTab;//照片
    private TextView mTvVideoTab;
    private ImageView mIvPhotoMore;

    /**
     * Screen size in pixels; the height sets the album popup's height.
     */
    private int mWidth;
    private int mHeight;

    private ListView mLvFolder;

    //popwindow弹窗
    private PopupWindow mFolderPopupWindow;
    private LocalImageSetAdapter mImageSetAdapter; //适配器

    private ViewPager mViewPager;
    private View mViewIndicator; //tab下划线指示器，根据 mPhotoTabLeft，mPhotoTabWidth
    private View mViewAnchor; //下拉弹出相册的锚点
    private View mViewPopShowBg;
    private int mIndicatorWidth;//下划线长度
    /*
     * 点击Photot Tab 和视频Tab时，根据这记录校正下划线
     * */
    private int mPhotoTabLeft;
    private int mPhotoTabWidth;
    private int mVideoTabLeft;
    private int mVideoTabWith;

    private TextView mTvNext; //下一步
    private DynamicPhotoVideoVpAdapter mVpAdapter;
    //照片视频两个Fragmnet
    private DynamicPhotoChooseFragment mPhotoChooseFragment;
    private DynamicVideoChooseFragment mVideoChooseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_photo_video_choose);
        // Must be set before the layout listeners run, since setIndicatorLeft and
        // translateIndicator subtract it from each tab width.
        mIndicatorWidth = OtherUtils.dpToPx(20);
        Intent intent = getIntent();
        mShowType = intent.getIntExtra("show_type", 0);
        mIsForResult = intent.getBooleanExtra("for_result", false);
        if (intent.hasExtra("images")) {
            mInitSelecteds = (List<ImageItem>) intent.getSerializableExtra("images");
        }
        initView();
        mNextOrFinishFormat = mIsForResult ? FINISH_FORMAT : NEXT_FORMAT;
        // The label is set after initView because mTvNext is only looked up there.
        if (mInitSelecteds != null && mInitSelecteds.size() > 0){
            mTvNext.setText(String.format(mNextOrFinishFormat,mInitSelecteds.size()));
        } else {
            mTvNext.setText(String.format(mNextOrFinishFormat,0));
        }

        mViewIndicator.setVisibility(View.GONE);
        if (mShowType != 0){
            //只有照片tab，不显示下划线
            mViewIndicator.setVisibility(View.GONE);
            return;
        }
        mViewIndicator.setVisibility(View.VISIBLE);
        // Tab width and position read zero before the first layout pass, so they are read in a
        // global layout listener that removes itself after its first call. The photo tab's
        // listener also places the underline.
        mTvPhotoTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPhotoTabWidth = mTvPhotoTab.getWidth();
                //引用传递，重当前坐标赋值给数组
                int[] location = new int[2];
                mTvPhotoTab.getLocationInWindow(location);
                mPhotoTabLeft = location[0];
                mTvPhotoTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setIndicatorLeft();
            }
        });
        // Records only the video tab's geometry, which translateIndicator needs for the distance
        // between the two tabs.
        mTvVideoTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoTabWith = mTvVideoTab.getWidth();
                //引用传递，重当前坐标赋值给数组
                int[] location = new int[2];
                mTvVideoTab.getLocationInWindow(location);
                mVideoTabLeft = location[0];
                mTvVideoTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void setIndicatorLeft() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewIndicator.getLayoutParams();
        // Centres the underline under the photo tab; for example, a tab at x 40 with width 120 and
        // a 60 px underline gives a left margin of 40 + (120 - 60) / 2 = 70.
        layoutParams.leftMargin = mPhotoTabLeft + (mPhotoTabWidth - mIndicatorWidth) / 2;
        mViewIndicator.setLayoutParams(layoutParams);
    }

    private void initView() {
        mTvPhotoTab = (TextView) findViewById(R.id.tv_photo_tab);
        mTvVideoTab = (TextView) findViewById(R.id.tv_video_tab);
        mIvPhotoMore = (ImageView) findViewById(R.id.iv_photo_more);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewIndicator = findViewById(R.id.viewPagerIndicator);
        mViewAnchor = findViewById(R.id.rl_title_container);
        mViewPopShowBg = findViewById(R.id.view_bg);
        mViewPopShowBg.setVisibility(View.GONE);
        mPhotoChooseFragment = DynamicPhotoChooseFragment.newInstance(mInitSelecteds);
        // The video fragment is created even when show_type leaves it out of the pager.
        mVideoChooseFragment = DynamicVideoChooseFragment.newInstance(mIsForResult);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mPhotoChooseFragment);
        if (mShowType == 0) {
            fragments.add(mVideoChooseFragment);
            mTvVideoTab.setVisibility(View.VISIBLE);
        } else {
            mTvVideoTab.setVisibility(View.GONE);
        }

        mVpAdapter = new DynamicPhotoVideoVpAdapter(getSupportFragmentManager(),fragments);

        mViewPager.setAdapter(mVpAdapter);
        mViewPager.addOnPageChangeListener(this);
        // A limit of 2 keeps both pages alive, so the photo fragment keeps its selection while the
        // video page is shown.
        mViewPager.setOffscreenPageLimit(2);

        mTvNext.setOnClickListener(this);
        mTvPhotoTab.setOnClickListener(this);
        mTvVideoTab.setOnClickListener(this);
        mIvPhotoMore.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void showAlbumWindow() {
        // Each call builds a new popup window and adapter through createPopupFolderList.
        createPopupFolderList(mWidth, mHeight);
        // Index 0 is always the photo fragment, because initView adds it to the list first.
        DynamicPhotoChooseFragment fragment = (DynamicPhotoChooseFragment) mVpAdapter.getItem(0);
        List<ImageSet> folders = fragment.getImageSets();
        // With no albums loaded, the method returns before anything is shown.
        if (folders == null || folders.size() == 0) return;
        ImageSet set = fragment.getCurrentImageSet();
        int index = 0;
        // Finds the album currently shown so that it appears selected in the list; it stays at
        // index 0 when nothing matches. The current set must be non-null, because equals is called
        // on it.
        for (int i = 0; i < folders.size(); i++) {
            if (set.equals(folders.get(i))) {
                index = i;
                break;
            }
        }
        //刷新list，并显示popwindow
        mImageSetAdapter.refreshData(folders, index);
        if (mFolderPopupWindow.isShowing()) {
            mFolderPopupWindow.dismiss();
        } else {
            mFolderPopupWindow.showAsDropDown(mViewAnchor);
            mViewPopShowBg.setVisibility(View.VISIBLE);
        }
    }

    private void refreshViewIndicator() {
        if (mShowType != 0) return;
        // Posting defers the measurement until after the relayout caused by the tab's new album
        // name, since a longer name shifts both tabs. The photo-tab runnable also moves the
        // underline.
        mTvPhotoTab.post(() -> {
            //可能存在tab 导致的宽度不准确， 重新获取
            mPhotoTabWidth = mTvPhotoTab.getMeasuredWidth();
            int[] loc = new int[2];
            mTvPhotoTab.getLocationInWindow(loc);
            mPhotoTabLeft = loc[0];
            setIndicatorLeft();
        });

        mTvVideoTab.post(() -> {
            int[] loc = new int[2];
            mTvVideoTab.getLocationInWindow(loc);
            mVideoTabLeft = loc[0];
        });

    }

    /**
     * 创建相册列表popupWindow
     * {@link R.layout.photo_folder_pop_layout}
     */
    private void createPopupFolderList(int width, int height) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.photo_folder_pop_layout, null);
        mLvFolder = (ListView) contentView.findViewById(R.id.lv_folder);
        mImageSetAdapter = new LocalImageSetAdapter(this);
        mLvFolder.setAdapter(mImageSetAdapter);
        mLvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an album reloads the photo fragment and shows the album name on the tab.
                // The all-images album maps back to the default tab label.
                mImageSetAdapter.setSelectIndex(position);
                ImageSet current = mImageSetAdapter.getItem(position);
                mPhotoChooseFragment.refresh(current);
                mTvPhotoTab.setText("全部图片".equals(current.name) ? "照片" : current.name);
                mFolderPopupWindow.dismiss();
                refreshViewIndicator();//更新下划线的位置
            }
        });
        mFolderPopupWindow = new PopupWindow(this);
        mFolderPopupWindow.setContentView(contentView);
        //设置宽度
        mFolderPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        //设置弹窗高度为屏幕高度的5/8
        mFolderPopupWindow.setHeight(height * 5 / 8);
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // the window dismiss it.
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mFolderPopupWindow.setFocusable(true);
        mFolderPopupWindow.setOutsideTouchable(true);
        // Every way of closing the popup hides the backdrop view that showAlbumWindow revealed.
        mFolderPopupWindow.setOnDismissListener(() -> {
            if (mViewPopShowBg != null) mViewPopShowBg.setVisibility(View.GONE);
        });
    }

    /**
     * The photo tab does two jobs: on page 0 it opens the album list, and on any other page it
     * jumps back to page 0 without animation.
     */
    private void onPhotoTabClick() {
        int current = mViewPager.getCurrentItem();
        if (current == 0) {
            showAlbumWindow();
        } else {
            mViewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Runs on each page change, so the label is recounted from the photo fragment on page 0 and
     * reset to 0 on the video page, which keeps no count here.
     */
    private void updateTabTextColor(int position) {
        if (position == 0) {
            mTvPhotoTab.setTextColor(Color.parseColor("#FB396F"));
            mTvVideoTab.setTextColor(Color.parseColor("#353535"));
            mIvPhotoMore.setVisibility(View.VISIBLE);
            int selectSize = mPhotoChooseFragment.getSelecteds() == null ? 0 : mPhotoChooseFragment.getSelecteds().size();
            mTvNext.setText(String.format(mNextOrFinishFormat,selectSize));
        } else {
            mTvPhotoTab.setTextColor(Color.parseColor("#353535"));
            mTvVideoTab.setTextColor(Color.parseColor("#FB396F"));
            mIvPhotoMore.setVisibility(View.INVISIBLE);
            mViewPopShowBg.setVisibility(View.GONE);
            mTvNext.setText(String.format(mNextOrFinishFormat,0));
        }
    }

    private void next() {
        int currentItem = mViewPager.getCurrentItem();
        // Next does nothing on the video page, and does nothing on the photo page while no photo
        // is selected.
        if (currentItem > 0) {
            //视频页不处理
        } else {
            List<ImageItem> selecteds = mPhotoChooseFragment.getSelecteds();
            if (selecteds == null || selecteds.size() == 0) return;
            Bundle bundle = new Bundle();
            bundle.putSerializable("images", (Serializable) selecteds);
            // Only for_result sets a result; otherwise the screen just closes.
            if (mIsForResult) {
                //把选中的图片作为结果返回
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_tab:
            case R.id.iv_photo_more:
                onPhotoTabClick();
                break;

            case R.id.tv_video_tab:
                // Page 1 exists only when show_type is 0; otherwise the video tab is hidden and
                // cannot be tapped.
                mViewPager.setCurrentItem(1, false);
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_next:
                next();
                break;

            default:

                break;
        }
    }

    private void translateIndicator(int position, float positionOffset) {
        if (mViewIndicator == null) return;
        //移动距离是指相对与下划线位移
        int diff = mVideoTabLeft + (mVideoTabWith - mIndicatorWidth) / 2 - (mPhotoTabLeft + (mPhotoTabWidth - mIndicatorWidth) / 2);
        float translate = position * diff + diff * positionOffset;
        mViewIndicator.setTranslationX(translate);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        translateIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabTextColor(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired, so selection
        // events only reach the label while the screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it sets view text directly from the event's count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSelectedChange(LocalPhotoSelectedChangeEvent event){
        mTvNext.setText(String.format(mNextOrFinishFormat,event.count));
    }
}
