/*
 * Bottom sheet that lists video price options, lets the user pick one and sends the choice to the
 * server. setData must be called before the sheet creates its view, because setupView hands the
 * copied list to VideoPriceAdapter. onStart then sizes the sheet and sets the title. Pressing OK
 * calls save, which issues a Volley request with the selected id. On success it passes the chosen
 * price and the adapter's list to OnPriceDialogListener. Cancel just dismisses.
 */
package com.pelvonor.chat.modules.me.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.VideoPrice;
import com.pelvonor.chat.modules.me.adapter.VideoPriceAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PriceSelecteBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener{
    private View mContentView;
    private RecyclerView mRecyclerView;
    private TextView mTvTitle;
    private String mTitle;
    private List<VideoPrice> mData;
    private VideoPriceAdapter mAdapter;
    private OnPriceDialogListener mListener;
    public void setOnPriceDialogListener(OnPriceDialogListener listener) {
        this.mListener = listener;
    }

    private void setupView() {
        mTvTitle = mContentView.findViewById(R.id.tv_title);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new VideoPriceAdapter(getContext(), mData);
        mRecyclerView.setAdapter(mAdapter);
        mContentView.findViewById(R.id.tv_ok).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.VipBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.price_selecte_bottomsheet_fragment, container, false);
        setupView();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The content view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its behavior is cast to BottomSheetBehavior. That parent exists only once the dialog
        // has attached the view, so this runs in onStart rather than in onCreateView.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) mContentView.getParent()).getLayoutParams()).getBehavior();
        // Peek height is 70% of the screen height, truncated: a 2340 px screen gives 1638 px. The
        // content is set to the same height, so the whole sheet shows when peeked.
        int peekHeight = (int) (OtherUtils.getScreenHeight(getContext())*0.7);
        ((BottomSheetBehavior) behavior).setPeekHeight(peekHeight);
        mContentView.getLayoutParams().height = peekHeight;
        // The title is applied here because setData may store it before the view exists.
        mTvTitle.setText(mTitle);
    }

    public void setData(String title, boolean singleChoose, List<VideoPrice> list){
        mTitle = title;
        // A null list yields an empty list rather than null.
        mData = new ArrayList<>(list != null ? list.size() : 0);
        if(list != null){
            mData.clear();
            for (int i = 0; i < list.size(); i++) {
                // Each item is cloned, so the adapter works on copies, and the caller sees the
                // edited items only through the data handed back on success.
                mData.add((VideoPrice) list.get(i).clone());
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok:
                save();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void save() {
        final VideoPrice price = mAdapter.getSelectedItem();
        // The selected id is the only parameter, e.g. id 12 gives "&id=12", which ApiUtils
        // combines into the set-price URL.
        String params = "&id="+price.getId();
        String url = ApiUtils.getApiUserSetPrice(params);
        PopLoading.getInstance().setText("数据提交中").show(getActivity());
        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading popup is hidden before parsing, so it closes on every response,
                // including error codes.
                PopLoading.getInstance().hide(getActivity());
                try {
                    // showErrorCode returning false means success; otherwise any err_msg from the
                    // server is shown as a toast.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        dismiss();
                        ToastUtils.getInstance().showToast("聊价修改成功");
                        if(mListener != null)mListener.onUpdatePriceSuccess(price, mAdapter.getData());
                        dismiss();
                    } else if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    // A parse failure, such as a missing field, lands here and shows a failure
                    // toast.
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast("聊价修改失败，请重新尝试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the error is shown and the loading popup is hidden; the
                // sheet stays open, so the user can press OK again.
                MySingleton.showVolleyError(getActivity(), error);
                PopLoading.getInstance().hide(getActivity());
                error.printStackTrace();
            }
        });
        // Five-second timeout with zero retries, so a slow request fails once instead of being
        // resent.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public interface OnPriceDialogListener{
        void onUpdatePriceSuccess(VideoPrice selectedPrice, List<VideoPrice> data);
    }
}
