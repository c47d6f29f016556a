/*
 * Shows the user's money balance in an animated ticker. It fetches only the money field and
 * fetches it again on every onResume, including the first one, because onCreateView only builds
 * the view. Each fetch shows a popup spinner, parses the reply into a User and pushes the
 * formatted balance into the ticker.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.Objects;

public class BeansFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The root view is cached, so inflating and wiring the ticker happen only once per fragment
     * instance.
     */
    private View view;
    private Typeface typeface;

    private TickerView tv_money;
    private User user;

    public static BaseFragment newInstance() {
        return new BeansFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance shown is always fetched anew rather
        // than kept from before.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
            view = inflater.inflate(R.layout.fragment_beans, null);
            initView();
        }
        return view;
    }

    private void initView() {
        tv_money = view.findViewById(R.id.tv_money);
        tv_money.setCharacterLists(TickerUtils.provideNumberList());
        tv_money.setTypeface(typeface);
    }

    private void initData() {
        PopLoading.getInstance().show(getContext());
        String requestUrl = ApiUtils.getApiUserInfo("money");
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestUrl, null, jsonObject -> {
            try {
                PopLoading.getInstance().hide(getContext());
                // The spinner is hidden before parsing. A parse failure is only printed and leaves
                // the previous balance on screen.
                user = JSON.parseObject(jsonObject.toString(), User.class);
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            PopLoading.getInstance().hide(getContext());
            MySingleton.showVolleyError(getContext(), volleyError);
        });
        // The timeout starts at 5000 ms and doubles on each of up to 3 retries, because the 1.0
        // multiplier adds the current timeout to itself each time.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setData() {
        // The ticker animates from its current value to the newly formatted balance.
        OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(user.getMoney()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
