/*
 * Lists users from the new_user_list endpoint, lets the user pick some of them, and sends them one
 * typed message. MassTextingAdapter holds the selection. The host learns about select-all changes,
 * a finished page-1 load and a completed send through OnClickCallBackListener, which must be set
 * before the first load returns because it is called without a null check. The send button checks
 * for a selection and collects text in MassTextingDialog. massTexting then calls the group
 * endpoint, sends each entry of the returned send_list through LKMessageSend, and reloads from
 * page 1.
 */
package com.pelvonor.chat.modules.new_user.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SendUserNewsList;
import com.pelvonor.chat.modules.new_user.adapter.MassTextingAdapter;
import com.pelvonor.chat.modules.new_user.model.NewUserModel;
import com.pelvonor.chat.modules.room.widgets.MassTextingDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MassTextingFragment extends BaseLoadingStatusFragment {

    private TextView btn_send;

    private OnClickCallBackListener listener;

    private MassTextingAdapter adapter;
    /**
     * Page number sent with each load. It is reset to 1 on refresh and after a send, and page 1
     * makes the adapter refresh with true and notifies the host.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        btn_send = rootView.findViewById(R.id.btn_send);
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(llm);
        adapter = new MassTextingAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        // Forwards the adapter's select-all state to the host unchanged.
        adapter.setOnItemClickListener(new MassTextingAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(boolean allState) {
                listener.onClickCallBack(allState);
            }
        });
        btn_send.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                sendClick();
            }
        });
        initData();
    }

    /**
     * Select-all toggled by the host. Only false is echoed back through onClickCallBack before the
     * adapter state changes; true is applied silently. The whole list is then redrawn so every row
     * shows the new state.
     */
    public void clickAllMassView(boolean allState) {
        if (!allState) {
            listener.onClickCallBack(false);
        }
        adapter.setMassAllViewState(allState);
        adapter.notifyDataSetChanged();
    }

    protected void initData() {
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        // For page 1 this appends "&page=1" to the new_user_list query.
        String params = "&page=" + page;
        String url = ApiUtils.getApiUserInfo("new_user_list" + params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                try {
                    List<NewUserModel.NewUserBean> mList = new ArrayList<>();
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        // A successful page-1 load tells the host loading finished and resets its
                        // select-all state to false.
                        if (page == 1) {
                            listener.onLoadSuc();
                            listener.onClickCallBack(false);
                        }
                        NewUserModel model = JSON.parseObject(response.toString(), NewUserModel.class);
                        mList.addAll(model.getNew_user_list());
                        adapter.refresh(page == 1, model.getNew_user_list());
                    }
                    mLRecyclerView.loadingComplete();
                    // The load-more status is set to STATUS_NONE after every load, whether or not
                    // rows arrived.
                    LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    if (adapter.getItemCount() == 0) {
                        showEmpty();
                    }
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                // Passes whether the list is empty with the error text, so the base class can tell
                // a blank screen from one that still shows rows.
                showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onRefresh() {
        // A pull-to-refresh always starts again from the first page.
        page = 1;
        initData();
    }

    private void sendClick() {
        // With nothing selected, a toast is shown and no dialog opens.
        if (adapter.getSelectedItems().size() == 0) {
            ToastUtils.getInstance().showToast(getContext().getString(R.string.no_selected_user));
        } else {
            MassTextingDialog massTextingDialog = new MassTextingDialog(getContext(), R.style.CommonDialogStyle);
            massTextingDialog.show();
            massTextingDialog.setOnClick(new MassTextingDialog.OnClickListener() {
                @Override
                public void OnClick(String text) {
                    massTexting(text);
                }
            });
        }
    }

    /*群发消息，参数to_uid*/
    public void massTexting(String text) {
        // Uri.encode keeps spaces and ampersands in the text from breaking the query; for example
        // "hi & bye" becomes "hi%20%26%20bye".
        String params = "&to_uid=" + adapter.getSelectedUidString() + "&content=" + Uri.encode(text);
        String url = ApiUtils.getCoinGroup(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                SendUserNewsList newsList = JSON.parseObject(response.toString(), SendUserNewsList.class);
                // Nothing further happens when send_list is empty: no messages are sent, the host
                // is not told, and the list is not reloaded.
                if (newsList != null && newsList.getSend_list().size() > 0) {
                    for (SendUserNewsList.SendList list : newsList.getSend_list()) {
                        // Each message uses the uid, content, nickname and avatar from the
                        // server's send_list entry, not the typed text directly.
                        Integer targetId = list.getUid();
                        String msg = list.getContent();
                        String nickname = list.getNickname();
                        String avatar = list.getAvatar();
                        LKMessageSend.getInstance().sendCustomTextMessage(getContext(), msg, targetId, nickname, avatar);
                    }
                    // After all messages are handed to LKMessageSend, select-all is cleared,
                    // success is reported, and the list reloads from page 1.
                    listener.onClickCallBack(false);
                    listener.onSucCallBack();
                    page = 1;
                    initData();
                }
            }
        }, error -> {
            error.printStackTrace();
            // On a network error the failure is shown as a toast and no messages are sent.
            ToastUtils.getInstance().showToast(MySingleton.getVolleyErrorDesc(error));
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mass_texting;
    }

    /**
     * Callbacks to the host: the select-all state, a finished send, and a successful page-1 load.
     */
    public interface OnClickCallBackListener {
        void onClickCallBack(boolean allState);

        void onSucCallBack();

        void onLoadSuc();
    }

    public void setOnClickCallBackListener(OnClickCallBackListener listener) {
        this.listener = listener;
    }
}
