/*
 * Shows the task screen: a collapsing header with progress toward a goal, above a TaskFragment1
 * task list. onCreate sets up the views, attaches the fragment or reuses an existing one, then
 * requests the task data and list. setData fills the header and passes the list to the fragment.
 * The fragment's refresh and reward callbacks both repeat the request. The AppBarLayout offset
 * drives the title bar from transparent to white and switches its icon and text colours.
 */
package com.pelvonor.chat.modules.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.fragment.TaskFragment1;
import com.pelvonor.chat.modules.me.model.TaskData;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * desc   : 任务
 */
public class TaskActivity1 extends BaseActivity implements TaskFragment1.OnCallBackListener {

    private AppBarLayout mAppBarLayout;
    private View mTitleBarContainer;
    private TitleBarLayout mTitleBar;
    private View cl_container;
    private TextView tv_title;
    private TextView tv_bean_num;
    private TextView tv_desc;
    private ProgressBar item_progress;

    /**
     * mHeaderHeight is computed once in initView; mTitleBarContainerHeight is measured on the
     * first scroll callback, because it is 0 until layout has run.
     */
    private int mHeaderHeight, mTitleBarContainerHeight;
    private TaskFragment1 fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task1);
        initView();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        hideStatusBar();

        //初始化标题栏
        initTitleBar();

        mAppBarLayout = findViewById(R.id.app_bar);
        // verticalOffset is 0 when expanded and grows negative as the bar collapses, so its
        // absolute value is the distance scrolled.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int absVerticalOffset = Math.abs(verticalOffset);
            updateTitleBarBg(absVerticalOffset);
        });

        // 根据图片比例适配高度
        double headerVHScale = OtherUtils.getScreenWidth(this) / 1500.0;
        // Scales the measured app bar height by screen width over 1500. For example, a 1080 px
        // screen gives 0.72, so a 600 px measured bar gives a header height of 432.
        mHeaderHeight = (int) (headerVHScale * getViewHeight(mAppBarLayout));

        cl_container = findViewById(R.id.cl_container);
        tv_title = findViewById(R.id.tv_title);
        item_progress = findViewById(R.id.item_progress);
        tv_bean_num = findViewById(R.id.tv_bean_num);
        tv_desc = findViewById(R.id.tv_desc);

        // After recreation the fragment manager still holds the old fragment, so it is reused
        // instead of adding a second one. The callback listener is set in both cases.
        fragment = (TaskFragment1) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new TaskFragment1();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        fragment.setOnCallBackListener(this);

    }

    private void requestData() {
        // Asks for the summary data and the task list for type_id 3 in one request.
        String api = ApiUtils.getApiUserInfo("task_data|task_list&type_id=3");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, api, null, response -> {
            // A server error code is shown and stops here. A response without task_data leaves the
            // header hidden and the fragment empty.
            if (MySingleton.showErrorCode(TaskActivity1.this, response)) {
                return;
            }
            TaskResponse taskResponse = JSONUtil.fromJSON(response.toString(), TaskResponse.class);
            if (null != taskResponse.getTask_data()) {
                setData(taskResponse.getTask_data(), taskResponse.getTask_list());
            }

        }, error -> error.printStackTrace());

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData(TaskData data, List<TaskResponse.TaskItem> task_list) {
        String price = OtherUtils.format3Num(data.getTask_data_msg_2());
        String src = String.format(getString(R.string.task_title_tip), price);
        SpannableString ss = new SpannableString(src);
        // Enlarges the formatted amount to 32dp by finding its first occurrence inside the
        // formatted title.
        int start = src.indexOf(price);
        int end = start + price.length();
        ss.setSpan(new AbsoluteSizeSpan(OtherUtils.dpToPx(32)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_title.setText(new SpannableStringBuilder(ss));
        item_progress.setProgress(data.getPercent());
        tv_bean_num.setText(data.getPercentText());
        tv_desc.setText(data.getTask_data_msg_1());

        // The header container is shown only once data has arrived.
        cl_container.setVisibility(View.VISIBLE);
        fragment.setData(task_list);
    }

    public int getViewHeight(View view) {
        // Measuring with UNSPECIFIED gives the view's natural height even before layout, which
        // initView needs during onCreate.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private void initTitleBar() {
        mTitleBarContainer = findViewById(R.id.fl_titlebar_container);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnBarClickListener(this);

        // From KITKAT on, the status bar is hidden, so the title bar and the toolbar are pushed
        // down by its height to stay below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //配置标题栏高度
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;

            //配置CollapsingToolbarLayout高度
            CollapsingToolbarLayout.LayoutParams cl = (CollapsingToolbarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams();
            cl.topMargin = statusBarHeight;
            findViewById(R.id.toolbar).setLayoutParams(cl);
        }
    }

    private void updateTitleBarBg(int absVerticalOffset) {
        if (mTitleBarContainerHeight == 0)
            mTitleBarContainerHeight = mTitleBarContainer.getMeasuredHeight();
        //AppBar总共有多远高度能划走 = 总高度 - 标题栏高度
        int totalScrollRange = mHeaderHeight - mTitleBarContainerHeight;
        //计算当前渐变的系数比例 当前偏移量 / 总滑动距离
        //避免除0 = 直接不透明
        int alpha;
        if (absVerticalOffset >= totalScrollRange) {
            alpha = 255;
        } else {
            double percent = absVerticalOffset / (double) totalScrollRange;
            alpha = (int) (percent * 255.0);
        }
        mTitleBarContainer.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        //然后根据当前的Alpha系数设置图标，文字的颜色等
        if (alpha > 80) {
            mTitleBar.setBarbackIcon(R.drawable.icon_back_titlebar);
            mTitleBar.getIvTitle().setTextColor(getResources().getColor(R.color.common_black));
            mTitleBar.setRightTextColor(R.color.common_black);
        } else {
            mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
            mTitleBar.getIvTitle().setTextColor(Color.WHITE);
            mTitleBar.setRightTextColor(R.color.white);
        }
        // Only when user is set, the second right text turns light gray within the last 24dp
        // before full collapse, and stays white otherwise.
        if (null != user) {
            if (absVerticalOffset > totalScrollRange - OtherUtils.dpToPx(24)) {
                mTitleBar.setRightTextColor2(R.color.common_light_gray);
            } else {
                mTitleBar.setRightTextColor2(R.color.white);
            }
        }
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onReceiveAward() {
        requestData();
    }
}
