/*
 * Shows a bottom sheet with the gift wall of the user whose id is passed to the constructor, laid
 * out as a four-column grid. onCreateView inflates the layout and builds the grid with an empty
 * adapter. onStart sizes the sheet to 60% of the screen height and requests the wall, and the
 * response hides the progress bar and hands the parsed list to the adapter. mIsDismiss, cleared in
 * onCreateView and set in onDismiss, keeps a late response from filling a sheet that has already
 * closed.
 */
package com.pelvonor.chat.modules.gift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.gift.adapter.GiftWallAdapter;
import com.pelvonor.chat.modules.gift.model.GiftWallRepsonse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftWallBottomSheetFragment extends BottomSheetDialogFragment {

    private View mContentView;
    private GiftWallAdapter mAdapter;
    /**
     * Sent as the uid query parameter of the gift_wall request.
     */
    private String mId;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private boolean mIsDismiss;

    public GiftWallBottomSheetFragment(String mId) {
        this.mId = mId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.VipBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.gift_wall_dialog_fragment, container, false);
        setupView();
        mIsDismiss = false;
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent is the sheet container whose CoordinatorLayout params carry the
        // BottomSheetBehavior; it exists once the dialog has added the content view, so this runs
        // in onStart rather than onCreateView.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) mContentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // 弹窗高度 屏幕高度的 0.6
        int height = (int) (OtherUtils.getScreenHeight(getContext()) * 0.6);

        ((BottomSheetBehavior) behavior).setPeekHeight(height);
        ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
        // Peek height and content height get the same value, for example 1200 px on a 2000 px
        // screen.
        layoutParams.height = height;

        // Runs on every onStart, so each start of the dialog issues a new request.
        initData();
    }

    private void initData() {
        String apiName = "gift_wall";
        String url = ApiUtils.getApiUserInfo(apiName) + "&uid=" + mId;

        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Hidden before any check so the spinner stops whether the response carries an
                // error code, arrives after dismissal or fails to parse.
                mProgressBar.setVisibility(View.GONE);
                try {
                    if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        return;
                    }
                    if (mIsDismiss) {
                        return;
                    }
                    // The org.json object is turned back into text so fastjson can map it onto
                    // GiftWallRepsonse.
                    GiftWallRepsonse wallRepsonse = JSON.parseObject(jsonObject.toString(), GiftWallRepsonse.class);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mAdapter.refresh(wallRepsonse.getGift_wall());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mProgressBar.setVisibility(View.GONE);
                MySingleton.showVolleyError(getActivity(), volleyError);
                volleyError.printStackTrace();
            }
        });
        // A single attempt with a 5000 ms timeout and no retries.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setupView() {
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);

        // Four gifts per row; the adapter starts empty and is filled by refresh when the wall
        // arrives.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GiftWallAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mIsDismiss = true;
    }
}
