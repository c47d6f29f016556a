/*
 * Shows a tag bar above a moments feed. When the lazy load runs, getTagsFromServer fetches the
 * material tags, and showTags puts the same list into a horizontal row of text views and into a
 * four-column grid inside a panel that openRvTag and closeRvTag show and hide. setupView must have
 * run before a response arrives, because showTags uses the views and the adapter it binds. Tapping
 * a tag in either place opens MomentsWithTagActivity with the tag under the "moment_tag" extra. A
 * tap in the grid also closes the panel.
 */
package com.pelvonor.chat.modules.moment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.divider.GridItemDecoration;
import com.pelvonor.chat.modules.moment.MomentsWithTagActivity;
import com.pelvonor.chat.modules.moment.adapter.TagAdapter;
import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.pelvonor.chat.modules.moment.model.MomentTagsResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentInMainTabFragment extends BaseMomentsFragment implements TagAdapter.OnTagItemClickListener {
    /**
     * mViewRvTagContainer is the expandable grid panel. mViewTagTopContainer is the top bar, which
     * showTags makes visible once a non-empty tag list arrives.
     */
    private View mViewRvTagContainer, mViewTagTopContainer;
    private LinearLayout mLlTagHorizonContainer;//滚动tag栏
    /**
     * One params object is shared by every tag added to the row, giving each tag a 5 dp right
     * margin.
     */
    private LinearLayout.LayoutParams mTagLayoutParams;
    private RecyclerView mRvTag;
    private TagAdapter mTagAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.moments_in_main_fragment;
    }

    /**
     * Packs the arguments under the keys init_first, tag, data_group and banner_code. The tag key
     * is left out entirely when tag is null, rather than stored as null.
     */
    public static MomentInMainTabFragment newInstance(boolean init_first, MomentTag tag, String dataGroup, String bannerCode) {
        Bundle args = new Bundle();
        args.putBoolean("init_first", init_first);

        if (tag != null) {
            args.putSerializable("tag", tag);
        }

        args.putString("data_group", dataGroup);
        args.putString("banner_code", bannerCode);
        MomentInMainTabFragment moments_network_fragment = new MomentInMainTabFragment();
        moments_network_fragment.setArguments(args);
        return moments_network_fragment;
    }

    @Override
    protected void setupView() {

        mViewRvTagContainer = mContentView.findViewById(R.id.ll_rv_tag_container);
        mViewTagTopContainer = mContentView.findViewById(R.id.ll_top_tag_container);
        mContentView.findViewById(R.id.iv_open).setOnClickListener(v -> openRvTag());
        ImageView iv_close = mContentView.findViewById(R.id.iv_close);
        iv_close.setRotation(180);
        iv_close.setOnClickListener(v -> closeRvTag());

        //点击展开的tag容器整体可以关闭
        mViewRvTagContainer.setOnClickListener(v -> closeRvTag());

        mLlTagHorizonContainer = mContentView.findViewById(R.id.ll_horizon_tag_container);
        mTagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTagLayoutParams.rightMargin = OtherUtils.dpToPx(5);

        mRvTag = mContentView.findViewById(R.id.recycleview);
        // Each grid row holds four tags. The decoration's 14 dp and 4 dp spacings are converted to
        // pixels for the screen density.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRvTag.setLayoutManager(layoutManager);
        GridItemDecoration gridItemDecoration = new GridItemDecoration(OtherUtils.dpToPx(14), OtherUtils.dpToPx(4), 0, true);
        mRvTag.addItemDecoration(gridItemDecoration);
        // The adapter starts empty; showTags fills it later through refresh.
        mTagAdapter = new TagAdapter(getContext(), new ArrayList<>());
        mTagAdapter.setOnTagItemClickListener(this);
        mRvTag.setAdapter(mTagAdapter);
    }

    /**
     * 创建tag view
     */
    private View createTag(MomentTag momentTag) {
        // The view is inflated with a null parent, so its layout params come from addView in
        // showTags rather than from the layout file's root.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.moment_tag_view, null);
        textView.setText(momentTag.getName());
        // The tag is stored on the view so that the click listener can read it back from the
        // clicked view.
        textView.setTag(momentTag);

        textView.setOnClickListener(v -> {
            MomentTag tag = (MomentTag) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("moment_tag", tag);

            Intent intent = new Intent(getContext(), MomentsWithTagActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        return textView;
    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();
        getTagsFromServer();
    }

    /**
     * 更新滚动和展开 tag
     *
     * @param tags 接收到的数据源
     */
    private void showTags(List<MomentTag> tags) {
        mViewTagTopContainer.setVisibility(View.VISIBLE);
        // The old tag views are removed first, so a second successful load replaces the row
        // instead of appending to it.
        mLlTagHorizonContainer.removeAllViews();

        for (int i = 0; i < tags.size(); i++) {
            MomentTag tag = tags.get(i);
            View viewTag = createTag(tag);
            mLlTagHorizonContainer.addView(viewTag, mTagLayoutParams);
        }

        // The grid gets the same list, so both views show the same tags in the same order.
        mTagAdapter.refresh(tags);
    }

    private void getTagsFromServer() {
        String request_url = ApiUtils.getMaterialTags();
        JsonObjectRequest request = new JsonObjectRequest(request_url, null,
                jsonObject -> {
                    // Stops here when showErrorCode reports an error in the response body.
                    if (com.pelvonor.chat.http.MySingleton.showErrorCode(getContext(), jsonObject)) {
                        return;
                    }

                    MomentTagsResponse response = JSON.parseObject(jsonObject.toString(), MomentTagsResponse.class);
                    if (response == null) {
                        return;
                    }


                    List<MomentTag> tags = response.getTag();
                    // A null or empty list leaves the row, the grid and their visibility as they
                    // were.
                    if (tags != null && tags.size() > 0) {
                        showTags(tags);
                    }
                },
                volleyError -> {

                });

        // Sets a 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so each of up to four
        // attempts waits 5000 ms. A failure after that reaches the empty error listener, and the
        // tag bar stays unchanged.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 关闭展开tag容器
     */
    private void closeRvTag() {
        mViewRvTagContainer.setVisibility(View.GONE);
    }

    /**
     * 打开展开tag容器
     */
    private void openRvTag() {
        mViewRvTagContainer.setVisibility(View.VISIBLE);
    }


    /**
     * 点击tag响应事件，跳转到tag对应的素材界面
     *
     * @param momentTag tag对应的数据实体
     */
    @Override
    public void onTagClick(MomentTag momentTag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("moment_tag", momentTag);

        Intent intent = new Intent(getContext(), MomentsWithTagActivity.class);
        intent.putExtras(bundle);
        // Starts the screen through the host activity, then collapses the panel so it is closed
        // when the user comes back.
        getActivity().startActivity(intent);
        closeRvTag();
    }
}
