/*
 * Teen-mode home screen, showing a two-column grid of films loaded page by page from the teens
 * API. Tapping a film vibrates briefly and opens AdolescentModelDetailsActivity for a result; a
 * result code of REQUEST_CODE means playback failed. The title bar's right text opens
 * AdolescentOpenActivity with QUIT_PATTERN. mDatas and filmPageIndex are shared between the
 * load-more listener and the response handlers, and the back key is disabled.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.adolescent.Film_list;
import com.pelvonor.chat.modules.adolescent.adapter.FilmAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AdolescentModelActivity extends BaseActivity {
    /**
     * Used both as the request code for the detail screen and as the result code that screen
     * returns when the player errors.
     */
    public static final int REQUEST_CODE = 1;

    private LoadMoreRecyclerView mRv_film;
    /**
     * Backing list shared with FilmAdapter. It is cleared when page 1 loads and appended to for
     * later pages, so the adapter is notified after each change.
     */
    private List<Film_list.FilmDataBean> mDatas = new ArrayList<>();
    public FilmAdapter mFilmAdapter;
    /**
     * 1-based page of the latest request. It is incremented before a load-more request and rolled
     * back when that request fails.
     */
    private int filmPageIndex = 1;
    private Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_model_activity);
        setSwipeBackEnable(false);
        // Stores false under the current user's id as the quit flag, each time this screen is
        // created.
        PreferenceManager.getInstance().setIsQuitAdolescentModel(String.valueOf(PreferenceManager.getInstance().getUserId()),false);
        initView();
    }

    @Override
    public void onBarRightTextClick() {
        //震动
        mVibrator.vibrate(30);
        Intent openIntent = new Intent(AdolescentModelActivity.this, AdolescentOpenActivity.class);
        // Sends the same QUIT_PATTERN extra that the detail screen's quit button sends.
        openIntent.putExtra("QUIT_PATTERN", true);
        startActivity(openIntent);
    }

    @Override
    public void onBackPressed() {

    }

    public void initView() {
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        TitleBarLayout title_bar = findViewById(R.id.title_bar);
        title_bar.setBarTitle("青少年模式");
        title_bar.setBarRightText("退出");
        title_bar.setOnBarClickListener(this);
        title_bar.getIvBack().setVisibility(View.GONE);
        title_bar.setRightTextColor(R.color.black);
        mRv_film = findViewById(R.id.rv_film);
        mRv_film.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRv_film.setLayoutManager(layoutManager);
        mFilmAdapter = new FilmAdapter(mDatas);
        mRv_film.setAdapter(mFilmAdapter);
        getFilmListFromServer();
        mRv_film.setOnLoaMoreListener(() -> {
            // The page advances only once data exists, so if the first load failed and the list is
            // empty, load-more asks for page 1 again.
            if (!mDatas.isEmpty())
                filmPageIndex++;
            getFilmListFromServer();
        });

        mFilmAdapter.setOnItemClickListener(new FilmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //震动
                mVibrator.vibrate(30);
                Intent intent = new Intent(AdolescentModelActivity.this, AdolescentModelDetailsActivity.class);
                intent.putExtra(AdolescentModelDetailsActivity.VIDEO_URL, mDatas.get(position).getVideoUrl());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches only the player-error result the detail screen sets. A normal back press returns
        // RESULT_CANCELED (0) and shows nothing.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            ToastUtils.getInstance().showToast("播放失败，请稍后重试");
        }
    }

    /**
     * 获取电影片单
     */
    private void getFilmListFromServer() {
        String url = ApiUtils.getApiTeens() + "&page=" + filmPageIndex;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(AdolescentModelActivity.this, response)) {
                        Film_list film_list = JSONUtil.fromJSON(response, Film_list.class);
                        // A page-1 response replaces the list and resets the footer status, so
                        // reloading page 1 does not duplicate items.
                        if (filmPageIndex == 1) {
                            mDatas.clear();
                            mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        }
                        if (film_list.getData() != null) {
                            mDatas.addAll(film_list.getData());
                            // A page of fewer than 10 films marks the footer as no more data. For
                            // example, page 3 returning 4 films appends them and sets
                            // STATUS_NO_MORE_DATA.
                            if (film_list.getData().size() < 10)
                                mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else {
                            mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        }
                        mFilmAdapter.notifyDataSetChanged();
                    } else {
                        // On an error code the page is rolled back, so the next load-more requests
                        // the same page again. Page 1 is never decremented.
                        if (filmPageIndex > 1)
                            filmPageIndex--;
                    }
                    mRv_film.loadingComplete();
                }, error -> {
            // On a network failure the page is rolled back the same way, and the footer shows the
            // load-failed status.
            if (filmPageIndex > 1)
                filmPageIndex--;
            mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
            mRv_film.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
