/*
 * Lists the user's fav_list entries page by page in a LoadMoreRecyclerView, and closes as soon as
 * any row is tapped. initView wires up the title bar, adapter and load-more callback, then fetches
 * page 1. getFavListData merges each response into the shared datas list, uses the batch size to
 * decide whether more pages exist, and hands the whole list back to the adapter. An error, whether
 * flagged by MySingleton.showErrorCode or raised by Volley, steps pageIndex back so the next load
 * asks for the same page.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.adapter.MallConversionAdapter;
import com.pelvonor.chat.modules.me.model.FavListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class MallConversionActivity extends BaseActivity {
    public LoadMoreRecyclerView mRecyclerView;
    public MallConversionAdapter mAdapter;
    public TitleBarLayout mTitlebar;
    /**
     * Holds all loaded pages; it is cleared only when a page-1 response is parsed.
     */
    private List<FavListModel.FavListBean> datas = new ArrayList<>();
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_conversion);
        initView();
    }

    public void initView() {
        mTitlebar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitlebar.setOnBarClickListener(this);
        mTitlebar.setBarTitle(R.string.send);
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.rv_content);
        mAdapter = new MallConversionAdapter(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoaMoreListener(()-> {
            // Incremented before the fetch; both failure paths undo it.
            pageIndex++;
            getFavListData();
        });

        mAdapter.setOnItemClickListener(position -> finish());
        getFavListData();
    }

    private void getFavListData() {
        String url = ApiUtils.getApiUserInfo("fav_list&page=" + pageIndex);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, jsonObject -> {
            LoadMoreRecyclerView.Status status;
            // When showErrorCode returns true the body is not parsed, and only the page rollback
            // and loadingComplete run.
            if (!MySingleton.showErrorCode(MallConversionActivity.this,jsonObject)){
                FavListModel favListModel = JSONUtil.fromJSON(jsonObject, FavListModel.class);
                if (pageIndex == 1) {
                    datas.clear();
                }

                if (favListModel.fav_list != null) {
                    for (FavListModel.FavListBean bean : favListModel.fav_list) {
                        // Beans already in the list, by its contains check, are skipped, so a page
                        // fetched again after a rollback adds no duplicate rows.
                        if (!datas.contains(bean))
                            datas.add(bean);
                    }
                    // A batch under 10 ends paging: 7 rows sets STATUS_NO_MORE_DATA, while exactly
                    // 10 keeps STATUS_NORMAL and allows another load.
                    if (favListModel.fav_list.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                mRecyclerView.setStatus(status);
                // The full accumulated list is passed each time, followed by a full refresh.
                mAdapter.setdData(datas);
                mAdapter.notifyDataSetChanged();
            }else {
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            // Called on both the success and the error-code branch, so the load-more indicator is
            // always released.
            mRecyclerView.loadingComplete();
        }, volleyError -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            mRecyclerView.loadingComplete();
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }
}
