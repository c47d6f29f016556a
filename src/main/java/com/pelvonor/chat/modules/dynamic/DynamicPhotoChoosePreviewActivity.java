/*
 * Shows a full-screen pager over the passed image list, starting at the passed position, and lets
 * the user mark or unmark each image in a selection list capped at nine. The title shows the
 * 1-based page over the total, and the finish label shows the selection count. Both the toggle and
 * page changes read the same selection list. The title-bar back button and the system back key
 * both return the possibly edited selection as an OK result and close the screen.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicChoosePhotoPreviewVpAdapter;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

public class DynamicPhotoChoosePreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private static final String TITLE_FORMAT = "%d/%d";
    private static final String FINISH_FORMAT = "完成（%d/9）";

    private ViewPager mViewPager;
    private DynamicChoosePhotoPreviewVpAdapter mAdapter;


    private TextView mTvTitle;
    private TextView mTvFinish;
    private ImageView mIvChecked;

    private List<ImageItem> mImages; //所有的
    //传过来的选中图片，可在预览中选中或取消
    private List<ImageItem> mSelectedImages;

    private int mPosition;//当前选中position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_choose_photo_preview_activity);
        setSwipeBackEnable(false);
        //接受传过来的参数
        Intent intent = getIntent();
        // Both lists must be present in the intent, because initView calls size() on each without
        // a null check.
        mImages = (List<ImageItem>) intent.getSerializableExtra("images");
        mSelectedImages = (List<ImageItem>) intent.getSerializableExtra("selected_images");
        // Falls back to the first image when no position is passed.
        mPosition = intent.getIntExtra("position", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_titlebar).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title_titlebar);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);
        mIvChecked = (ImageView) findViewById(R.id.iv_right_choose);
        // The title is 1-based, so position 2 in a list of 5 images reads "3/5".
        mTvTitle.setText(String.format(TITLE_FORMAT, mPosition + 1, mImages.size()));
        mTvFinish.setText(String.format(FINISH_FORMAT, mSelectedImages.size()));
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new DynamicChoosePhotoPreviewVpAdapter(getSupportFragmentManager(), mImages);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);

        mIvChecked.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_titlebar:
                back();
                break;

            case R.id.iv_right_choose:
                checked();
                break;

            case R.id.tv_finish:
                onFinishClick();
                break;

            default:
                break;
        }
    }

    private void onFinishClick() {
        if (mSelectedImages == null || mSelectedImages.size() == 0) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) mSelectedImages);
    }

    private void checked() {
        // Reads the pager's current page rather than mPosition, which only holds the starting page
        // and is not updated when the user swipes.
        ImageItem item = mImages.get(mViewPager.getCurrentItem());
        // Whether an image counts as already selected depends on ImageItem's equality, since
        // contains and remove compare against entries of the passed selection list.
        if (mSelectedImages.contains(item)) {
            mSelectedImages.remove(item);
            mIvChecked.setImageResource(R.drawable.ic_photo_check_e);
        } else {
            // Nine matches the denominator in FINISH_FORMAT; with nine already selected, a tenth
            // tap shows the toast and returns before the list or label changes.
            if(mSelectedImages.size() == 9){
                ToastUtils.getInstance().showToast("最多能选择9张图片");
                return;
        }
            mSelectedImages.add(item);
            mIvChecked.setImageResource(R.drawable.ic_photo_checked);
        }
        // Refreshes the finish label after either branch, so removing one of four selected images
        // shows a count of 3.
        mTvFinish.setText(String.format(FINISH_FORMAT, mSelectedImages.size()));
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The selection goes back under the same "selected_images" key it arrived with, so the caller
     * can read it the way it wrote it.
     */
    private void back() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_images", (Serializable) mSelectedImages);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //设置标题， 选中状态
        mTvTitle.setText(String.format(TITLE_FORMAT, position + 1, mImages.size()));
        // Keeps the check icon in step with the page now shown, using the same equality test as
        // checked().
        ImageItem item = mImages.get(position);
        if (mSelectedImages.contains(item)) {
            mIvChecked.setImageResource(R.drawable.ic_photo_checked);
        } else {
            mIvChecked.setImageResource(R.drawable.ic_photo_check_e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
