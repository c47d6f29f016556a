/*
 * Shows the new-user first-purchase gift page: the first time its view is created it inflates the
 * layout once and requests the user info with the first-pay gift, pay type list and pay config. It
 * then turns the response into a header row, gift box rows and an optional rule row for
 * NewUserGiftBagAdapter. Scrolling the list moves a background view up by the total scroll
 * distance. While resumed it receives FirstPayEvent on the main thread and opens a PayDialog with
 * the pay types and pay config from the last parsed response. After the first response has
 * arrived, each onResume fetches the data again.
 */
package com.pelvonor.chat.modules.newuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.FirstPayEvent;
import com.pelvonor.chat.modules.newuser.adapter.NewUserGiftBagAdapter;
import com.pelvonor.chat.modules.newuser.model.GiftBagModel;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewUserGiftFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private View mViewPinkBackground;
    private RecyclerView mRecylerView;
    private NewUserGiftBagAdapter mAdapter;
    private boolean mIsFirstShow = true;
    private int mTotalScrolled;
    private User mUser;

    public static NewUserGiftFragment newInstance() {
        return new NewUserGiftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations. On reuse it must be detached from
        // its old parent first, because Android throws when a view that already has a parent is
        // returned and added again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_newuser_gift, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mViewPinkBackground = mContentView.findViewById(R.id.iv_bg);

        mRecylerView = mContentView.findViewById(R.id.recyclerview);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset accumulates each dy. For example, scrolling down 30 px and then up 10
                // px gives 20, and the background is translated to -20.
                mTotalScrolled += dy;
                translateBackground(mTotalScrolled);
            }
        });

        mAdapter = new NewUserGiftBagAdapter(getContext(), new ArrayList<>());
        mRecylerView.setAdapter(mAdapter);
        requestData();
    }

    private void translateBackground(int offset) {
        if (mViewPinkBackground == null)
            return;

        // The value is negated so the background moves up as the list content moves up, following
        // the scroll.
        mViewPinkBackground.setTranslationY(-offset);
    }

    private void requestData() {
        // The requested fields are joined with "|" into a single query value.
        String url = ApiUtils.getApiUserInfo("first_pay_gift|pay_type_list|pay_config");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Parsing happens only when showErrorCode returns false for this response.
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    // The whole response is kept as a User so that onFirstBuyClickEvent can later
                    // read the pay type list and pay config.
                    mUser = JSON.parseObject(response.toString(), User.class);
                    setData(response.optJSONObject("first_pay_gift"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after both successful parsing and a caught exception, but not in the error
            // listener. onResume therefore starts refreshing only once some response has been
            // received.
            mIsFirstShow = false;
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // The first timeout is 5000 ms with up to 3 retries, and a backoff multiplier of 1 keeps
        // the timeout fixed.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds rows in a fixed order: one TYPE_HEADER row, then every gift from "item", then at most
     * one TYPE_INTRO row.
     */
    private void setData(JSONObject jsonObject) {
        List<GiftBagModel> dataList = new ArrayList<>();
        //加入头部item
        dataList.add(new GiftBagModel(NewUserGiftBagAdapter.TYPE_HEADER));

        //加入礼包数据
        List<GiftBagModel> giftList = JSON.parseArray(jsonObject.optJSONArray("item").toString(), GiftBagModel.class);
        if (dataList.size() > 0) {
            // Each gift is tagged TYPE_BOX so that getItemViewType picks the box layout for it.
            for (GiftBagModel giftBagModel : giftList) {
                giftBagModel.setType(NewUserGiftBagAdapter.TYPE_BOX);
            }
            dataList.addAll(giftList);
        }

        //加入介绍数据
        List<String> introList = jsonObject.optJSONArray("rule") == null ? null
                : JSON.parseArray(jsonObject.optJSONArray("rule").toString(), String.class);
        if (introList != null && introList.size() > 0) {
            StringBuilder textBuilder = new StringBuilder();
            // Separators go between entries only. For example, ["a","b"] becomes "a<br /><br />b",
            // which the adapter renders through Html.fromHtml.
            for (int i = 0; i < introList.size(); i++) {
                textBuilder.append(introList.get(i));
                if (i != introList.size() - 1) {
                    textBuilder.append("<br /><br />");
                }
            }
            GiftBagModel giftBagModel = new GiftBagModel(NewUserGiftBagAdapter.TYPE_INTRO);
            giftBagModel.setRule(textBuilder.toString());
            dataList.add(giftBagModel);
        }

        // This replaces the adapter's whole contents with the new rows.
        mAdapter.refresh(dataList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means pay events are delivered only while
        // this fragment is resumed.
        EventBus.getDefault().register(this);
        // The first resume is skipped because setupView has already issued the request.
        if (!mIsFirstShow) {
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Relies on mUser having been set by a parsed response. event.price goes through
     * Integer.parseInt, so it must be integer text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstBuyClickEvent(FirstPayEvent event) {
        new PayDialog.Builder()
                .payTypeList(mUser.getPay_type_list())
                .act(getActivity())
                .number(1)
                .price(Integer.parseInt(event.price))
                .category(event.category)
                .goodsId(event.id)
                .payConfig(mUser.getPay_config())
                .build()
                .show();
    }
}
