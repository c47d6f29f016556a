/*
 * Full-screen sheet that slides up from the bottom and holds three pages in a ViewPager: award
 * tasks, room tasks and a salary calculator, under today's and tomorrow's salary figures. onCreate
 * makes the window draw behind a transparent status bar and loads the number font, then initView
 * wires the tabs, pager listener and adapter. Each page change sets the background gradient, moves
 * the white indicator and makes the matching tab label bold. The intent's index extra picks the
 * first page, and setSalaries (package-private) updates the salary texts once initView has found
 * them.
 */
package com.pelvonor.chat.modules.room.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomTaskActivity extends BaseActivity {

    /**
     * Number font from assets for both salary texts; it is loaded before initView, which applies
     * it.
     */
    private Typeface typeface;
    private TextView todaySalaryView;
    private TextView tomorrowSalaryView;
    private TextView disableHintView;
    private View todaySalaryHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_from_bottom_fast, 0);
        // Assigned before super.onCreate so the value is in place while the base setup runs; this
        // activity sets up the status bar itself in setWindowAttributes.
        custom_status_bar=false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_room_task);
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        initView();
    }

    /**
     * Needs initView to have run, since it looks up these views. An isStop of 1 hides today's
     * salary and its hint with INVISIBLE, so their space is kept, and shows the disabled hint. Any
     * other value, such as 0 or 2, shows them again and removes the hint with GONE.
     */
    void setSalaries(String todaySalary, String tomorrowSalary, int isStop) {
        todaySalaryView.setText(todaySalary);
        tomorrowSalaryView.setText(tomorrowSalary);

        if (isStop == 1) {
            todaySalaryView.setVisibility(View.INVISIBLE);
            todaySalaryHintView.setVisibility(View.INVISIBLE);

            disableHintView.setVisibility(View.VISIBLE);

        } else {
            todaySalaryView.setVisibility(View.VISIBLE);
            todaySalaryHintView.setVisibility(View.VISIBLE);

            disableHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the exit slides down, matching the slide-up set in onCreate.
        overridePendingTransition(0, R.anim.slide_out_to_bottom_fast);
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window draws under the status bar (see setWindowAttributes), so this placeholder
            // takes the status bar's height to push the content below it.
            findViewById(R.id.status_bar_placeholder).getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> {
            onBackPressed();
        });
        final View bgView = findViewById(R.id.bgView);
        // Same colours as page 0 in onPageSelected, so the first screen matches the selected tab
        // before any page event fires.
        int[] colors = {0xFFFE68BC, 0xFFA1A4FE};
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        bgView.setBackground(gradientDrawable);
        final View indicatorView = findViewById(R.id.indicator);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(0xFFFFFFFF);
        // A 100 px radius turns the white indicator into a pill shape for any height up to 200 px.
        bgDrawable.setCornerRadius(100);
        indicatorView.setBackground(bgDrawable);
        final ViewPager pager = findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps all three pages' views alive whichever page is
        // shown.
        pager.setOffscreenPageLimit(2);

        final TextView awardTabView = findViewById(R.id.awardTab);
        // Starting styles match page 0: the selected tab is bold at 16 sp and the others are
        // regular at 14 sp.
        awardTabView.setTypeface(Typeface.DEFAULT_BOLD);
        awardTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        awardTabView.setOnClickListener(v -> {
            pager.setCurrentItem(0, true);
        });

        final TextView taskTabView = findViewById(R.id.taskTab);
        taskTabView.setTypeface(Typeface.DEFAULT);
        taskTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        taskTabView.setOnClickListener(v -> {
            pager.setCurrentItem(1, true);
        });

        final TextView salaryTabView = findViewById(R.id.salaryTab);
        salaryTabView.setOnClickListener(v -> {
            pager.setCurrentItem(2, true);
        });
        salaryTabView.setTypeface(Typeface.DEFAULT);
        salaryTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 96 dp converted to pixels once; this is the width taken per tab when placing the
            // indicator.
            private int tabSize = OtherUtils.dpToPx(96);

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (v >= 0 && v < 1) {
                    // Each tab is taken as 96 dp wide. For example, position 1 with offset 0.5
                    // moves the indicator to 1.5 × 96 = 144 dp. It moves for any offset from 0 up
                    // to but not including 1.
                    indicatorView.setTranslationX(i * tabSize + tabSize * v);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // An index outside 0–2 leaves both the gradient and the tab styles unchanged.
                if (i == 0) {
                    int[] colors = {0xFFFE68BC, 0xFFA1A4FE};
                    bgView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
                } else if (i == 1) {
                    int[] colors = {0xFFFF4D81, 0xFFFFA940};
                    bgView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
                } else if (i == 2) {
                    int[] colors = {0xFF6D73FF, 0xFF32D3FF};
                    bgView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
                }
                if (i == 0) {
                    awardTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    awardTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    taskTabView.setTypeface(Typeface.DEFAULT);
                    taskTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    salaryTabView.setTypeface(Typeface.DEFAULT);
                    salaryTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (i == 1) {
                    awardTabView.setTypeface(Typeface.DEFAULT);
                    awardTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    taskTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    taskTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    salaryTabView.setTypeface(Typeface.DEFAULT);
                    salaryTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (i == 2) {
                    awardTabView.setTypeface(Typeface.DEFAULT);
                    awardTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    taskTabView.setTypeface(Typeface.DEFAULT);
                    taskTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    salaryTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    salaryTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            // Each fragment is created once with the adapter, and getItem returns that same
            // instance; any position other than 0 or 1 gets the salary calculator.
            private AwardTaskFragment awardTaskFragment = new AwardTaskFragment();
            private SalaryCalculatorFragment salaryCalculatorFragment = new SalaryCalculatorFragment();
            private RoomTaskFragment roomTaskFragment = new RoomTaskFragment();

            @Override
            public Fragment getItem(int i) {
                if (i == 0) {
                    return awardTaskFragment;
                } else if (i == 1) {
                    return roomTaskFragment;
                } else {
                    return salaryCalculatorFragment;
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Posted so it runs after this setup has finished. performClick goes through the tab
        // listeners, so index 1 or 2 calls setCurrentItem, which fires onPageSelected and restyles
        // the screen. A missing extra defaults to 0, and values outside 0–2 leave the pager on
        // page 0.
        pager.post(() -> {
            int index = getIntent().getIntExtra("index", 0);
            switch (index) {
                case 0:
                    awardTabView.performClick();
                    break;

                case 1:
                    taskTabView.performClick();
                    break;
                case 2:
                    salaryTabView.performClick();
                    break;

                default:
                    break;
            }
        });

        todaySalaryView = findViewById(R.id.todaySalary);
        todaySalaryView.setTypeface(typeface);
        tomorrowSalaryView = findViewById(R.id.tomorrowSalary);
        tomorrowSalaryView.setTypeface(typeface);
        disableHintView = findViewById(R.id.disableHint);
        todaySalaryHintView = findViewById(R.id.todaySalaryHint);
    }

    /**
     * These base-class status bar hooks are left empty, so calls through them keep the window as
     * setWindowAttributes set it.
     */
    @Override
    public void setStatusBarColor(int mStatusBarColor) {
    }

    @Override
    public void setStatusBarStyle(int orientation, boolean color, boolean font_color) {
    }

    @Override
    public void hideStatusBar() {
    }

    @Override
    public void showStatusBar() {
    }

    @Override
    protected void initStatusBar() {
    }

    @Override
    protected void setWindowAttributes() {
        // From API 21, the window drops the translucent flag, draws its own bar backgrounds and
        // lays content out full-screen under a transparent status bar. It also sets a white
        // navigation bar and light status icons. On API 19–20, the translucent status flag is used
        // instead.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.WHITE);
                setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
}
