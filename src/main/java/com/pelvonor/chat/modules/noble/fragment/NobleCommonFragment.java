/*
 * Shows one noble level's page, made up of an icon and a three-column grid of that level's
 * privileges loaded from the server. newInstance stores the level and the page index in the
 * arguments. initView builds an empty grid and marks the fragment prepared; lazyLoad fetches data
 * only once the fragment is both visible and prepared, while onFragmentRefresh fetches without
 * that check. Each fetch is a Volley request: on success it replaces the grid and hands the level
 * data, keyed by the page index, to a hosting NobleActivity, and on failure it hands that host
 * null instead.
 */
package com.pelvonor.chat.modules.noble.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.noble.adapter.NobleAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

public class NobleCommonFragment extends BaseLazyFragment {
    private int mNobleLevel;
    private int mIndex;
    private ProgressBar mProgressBar;
    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private NobleAdapter mAdapter;
    /**
     * Set at the end of initView; until then lazyLoad does nothing, so its request never reaches
     * views that do not exist yet.
     */
    private boolean isPrepared;
    private Noble.NobleLevelDataBean mLevelData;

    public static NobleCommonFragment newInstance(int level, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("noble_level", level);
        bundle.putInt("index", index);
        NobleCommonFragment fragment = new NobleCommonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both default to 1 when a key is absent; with no arguments at all, both stay 0.
            mNobleLevel = getArguments().getInt("noble_level", 1);
            mIndex = getArguments().getInt("index", 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_common_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mProgressBar = rootView.findViewById(R.id.progressbar);
        mIcon = rootView.findViewById(R.id.noble_image);
        mRecycleview = rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        SimpleItemAnimator itemAnimator=(SimpleItemAnimator) mRecycleview.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(),3));
        mRecycleview.setAdapter(mAdapter);
        isPrepared = true;
    }

    @Override
    public void onFragmentRefresh() {
        super.onFragmentRefresh();
        initData();
    }

    public void initData() {
        // The query grows with the room context: for example, level 3 inside room 42 gives
        // "noble_level_data&level=3&created_in=room&created_in_id=42". Outside a room, or without
        // a room id, only the level is sent.
        String url = "noble_level_data&level=" + mNobleLevel;
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            url += "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        }
        String realUrl = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(realUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // The body is parsed only when showErrorCode returns false; otherwise the
                    // spinner is hidden and the host gets no callback.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        Noble noble = JSON.parseObject(response.toString(), Noble.class);
                        if (noble != null) {
                            setData(noble.getNoble_level_data());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from setData makes the host receive null for
                    // this page.
                    e.printStackTrace();
                    if (getActivity() instanceof NobleActivity)
                        ((NobleActivity) getActivity()).updateData(mIndex, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() instanceof NobleActivity)
                    ((NobleActivity) getActivity()).updateData(mIndex, null);
            }
        });
        // A 5000 ms initial timeout with up to 3 retries; Volley grows the timeout by the
        // multiplier on each retry, so the four attempts time out at 5000, 10000, 20000 and 40000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(Noble.NobleLevelDataBean noble_level_data) {
        // Null level data leaves the previous icon, grid and stored data untouched and sends
        // nothing to the host.
        if (noble_level_data == null)
            return;
        mLevelData=noble_level_data;
        mIcon.setImageURI(OtherUtils.getFileUrl(noble_level_data.getIcon()));
        // addAll replaces the grid contents, so a refresh never duplicates rows.
        mAdapter.addAll(noble_level_data.getIntro_list());
        if (getActivity() instanceof NobleActivity)
            ((NobleActivity) getActivity()).updateData(mIndex, noble_level_data);
    }

    /**
     * Returns null until a response with level data has arrived.
     */
    public Noble.NobleLevelDataBean getLevelData() {
        return mLevelData;
    }
}
