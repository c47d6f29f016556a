/*
 * A search screen with a query field, one container whose fragment is swapped between tag, history
 * and result views, and a horizontal row of recently visited entries loaded page by page through
 * Volley. onCreate places the label fragment, then through initData replaces it with the history
 * fragment before requesting the first visited page. Submitting non-blank text saves the trimmed
 * query to ChatRepository and shows a result fragment, hiding the visited row; emptying the field
 * returns to history. Scrolling the row to its end requests the next page, and mViewdPage is
 * rolled back when a later page is empty or fails.
 */
package com.pelvonor.chat.modules.search;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchViewedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Objects;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText et_content;
    private View clean;
    private RecyclerView mRecyclerView;
    private SearchViewedAdapter mSearchViewedAdapter;
    /**
     * Page number of the current visited-list request, starting at 1. Page 1 replaces the adapter
     * contents and later pages append to them.
     */
    private int mViewdPage = 1;
    private ImageView bgView;
    private FragmentManager fm;
    public static Bitmap bg;
    private View zuijinfangwenHintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        hideStatusBar();
        View statusBarView = findViewById(R.id.status_height_view);
        // The spacer view is given the status bar's height, so content starts below the bar while
        // the window draws behind it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(SearchActivity.this);
            statusBarView.setLayoutParams(layoutParams);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // From Lollipop the status bar is made transparent with layout-fullscreen flags. From
            // M the flags are set again with the light status bar flag added, which replaces the
            // earlier value. KitKat alone uses the translucent status flag instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);
        et_content = findViewById(R.id.et_content);
        et_content.addTextChangedListener(new EditChangedListener());
        et_content.setOnEditorActionListener(this);
        clean = findViewById(R.id.clean);
        clean.setOnClickListener(this);
        zuijinfangwenHintView = findViewById(R.id.zuijinfangwenHint);
        mRecyclerView = findViewById(R.id.search_my_view_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mSearchViewedAdapter = new SearchViewedAdapter(SearchActivity.this);
        mRecyclerView.setAdapter(mSearchViewedAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Items get 8dp on each side, doubled on the outer edge of the first and last item.
            // With three items the row reads 16dp, item, 16dp gap, item, 16dp gap, item, 16dp.
            int padding = ScreenUtil.dip2px(8);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, 0);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) outRect.left = padding * 2;
                if (pos == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1)
                    outRect.right = padding * 2;
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only once scrolling has stopped and the row cannot move further
                // toward its end. Each stop at the end asks for another page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    if (!mRecyclerView.canScrollHorizontally(1)) {
                        onLoadMore(); //加载更多
                    }
                }
            }
        });
        // This label fragment is replaced by the history fragment in initData further down,
        // because both transactions target the same container and run in order.
        supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        SearchLabelFragment searchLabelFragment = new SearchLabelFragment();
        transaction.replace(R.id.fl_search_content, searchLabelFragment);
        transaction.commitAllowingStateLoss();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Tapping this view hides the keyboard for whatever view holds focus. With no focused view
        // it does nothing.
        findViewById(R.id.hideSoftInputView).setOnClickListener(view -> {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // initData runs before the first visited response arrives, so with the adapter still empty
        // it hides the row. The response shows the row again if items come back.
        initData();
        initViewedData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                supportFinishAfterTransition();
                break;
            case R.id.searchButton:
                pressSearch();
                break;
            case R.id.clean:
                et_content.setText("");
                clean.setVisibility(View.GONE);
                initData();
                OtherUtils.showSoftInputFromWindow(et_content);
                break;
        }
    }


    /**
     * 初始化搜索历史
     */
    private void initData() {
        // Each call commits a new history fragment into the container, replacing whichever of
        // label, history or result was there. The visited row is hidden only when the adapter
        // exists and is empty; a null adapter leaves it visible.
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
        transaction.replace(R.id.fl_search_content, searchHistoryFragment);
        transaction.commitAllowingStateLoss();
        if(mSearchViewedAdapter != null && mSearchViewedAdapter.getItemCount() == 0){
            zuijinfangwenHintView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }else{
            zuijinfangwenHintView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private FragmentManager supportFragmentManager;

    /**
     * 开启搜索结果页面
     */
    public void startSearch() {
        // Needs supportFragmentManager from onCreate. The fragment receives the untrimmed field
        // text, while pressSearch saves the trimmed form to history.
        OtherUtils.hideSoftInputFromWindow(et_content);
        SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(et_content.getText().toString());
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fl_search_content, searchResultFragment);
        transaction.commitAllowingStateLoss();
        zuijinfangwenHintView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * 设置最近访问
     */
    private void initViewedData() {
        // The page number is appended to the query passed to ApiUtils. Volley sends this request
        // as GET because the body is null.
        String url = ApiUtils.getApiUserInfo("live_list_history&page=" + mViewdPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // When showErrorCode reports an error code, the response is dropped and neither
                // the adapter nor the row visibility changes.
                if (MySingleton.showErrorCode(SearchActivity.this, response)) {
                    return;
                }
                User user = JSON.parseObject(response.toString(), User.class);
                if (mViewdPage == 1) {
                    mSearchViewedAdapter.clear();
                }
                if (user != null && user.getLive_list_history() != null && user.getLive_list_history().size() != 0) {
                    mSearchViewedAdapter.addAll(user.getLive_list_history());
                } else {
                    // An empty page past the first steps the counter back, so the next scroll to
                    // the end asks for the same page again. For example, 2 becomes 3 on scroll,
                    // the page comes back empty, and the counter returns to 2.
                    if (mViewdPage > 1) mViewdPage--;
                }
                // The header and the row share one visibility, shown whenever the adapter holds
                // any item, including items from earlier pages.
                int operation = mSearchViewedAdapter.getItemCount() != 0 ? View.VISIBLE : View.GONE;
                zuijinfangwenHintView.setVisibility(operation);
                mRecyclerView.setVisibility(operation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // A failed later page is rolled back the same way as an empty one. A failed first page
            // leaves the counter at 1.
            if (mViewdPage > 1) mViewdPage--;
        });
        // The first timeout is 5000ms with up to 3 retries. With multiplier 1.0, Volley grows the
        // timeout by its own size on each retry, giving 5s, 10s, 20s and 40s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed. Every other action returns false and
        // keeps its default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                pressSearch();
                return true;
        }
        return false;
    }

    class EditChangedListener implements TextWatcher {
        /**
         * Holds the CharSequence last passed to beforeTextChanged; afterTextChanged decides on its
         * length.
         */
        private CharSequence temp;

        /**
         * 编辑框内容改变之前
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 编辑框内容改变结束
         */
        @Override
        public void afterTextChanged(Editable s) {
            // An empty remembered text switches the container back to history and hides the clear
            // button. Any other length shows the button.
            if (temp.length() == 0) {
                initData();
                clean.setVisibility(View.GONE);
            } else {
                clean.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onLoadMore() {
        // The page is advanced before the request is made. The response and error handlers undo
        // the step when nothing arrives.
        mViewdPage++;
        initViewedData();
    }

    public EditText getEt_content() {
        return et_content;
    }

    private boolean isEmpty() {
        // Whitespace-only input counts as empty.
        return TextUtils.isEmpty(et_content.getText().toString().trim());
    }

    private void pressSearch() {
        if (isEmpty()) {
            // Blank input only shows a toast; nothing is saved or searched.
            ToastUtils.getInstance().showToast(SearchActivity.this, getString(R.string.please_enter_the_username_or_ID));
        } else {
            ChatRepository.getInstance().addSearchHistory(et_content.getText().toString().trim());
            startSearch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
