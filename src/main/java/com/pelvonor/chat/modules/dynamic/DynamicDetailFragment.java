/*
 * Detail screen for one dynamic post: it loads the post and its comments page by page from the
 * dynamic-view API, shows them through DynamicListCommentAdapter, and lets the user post a comment
 * from the input bar. initView builds the list and the input, then loads page 1. Load-more
 * advances the page and pull-to-refresh resets it. Only the first good response gives the post
 * itself to the adapter; later ones only supply comments. A sent comment reloads page 1, raises
 * the post's comment count and posts an UpdateDynamicDataEvent. The adapter shows or hides the
 * keyboard through OnShowHideInputListener.
 */
package com.pelvonor.chat.modules.dynamic;

import static com.pelvonor.chat.customview.LoadMoreRecyclerView.Status.STATUS_NORMAL;
import static com.pelvonor.chat.customview.LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.event.UpdateDynamicDataEvent;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DynamicDetailFragment extends BaseLoadingStatusFragment implements TextWatcher, DynamicListCommentAdapter.OnShowHideInputListener {
    /**
     * Value "comment" makes each successful load open the keyboard; sendComment clears it.
     */
    private String type;
    /**
     * Guards adapter.setDynamicData so the post is handed over only once, on the first successful
     * load.
     */
    private boolean isFirstLoad = true;
    /**
     * 1-based comment page; stepped back on a failed load so a retry asks for the same page.
     */
    private int page = 1;
    public static boolean needRresh = false;
    /**
     * Set at the end of initView; comment() does nothing until the views and adapter exist.
     */
    private boolean isPrepared;
    /**
     * Replaced by every successful response, so it always holds the most recently parsed post.
     */
    public Dynamic mDynamic;
    public ButtonView mBtnSend;
    public EditText mEtInput;
    private DynamicListCommentAdapter adapter;


    /**
     * The type goes into the arguments and is read back in onCreate, so it survives the fragment
     * being recreated.
     */
    public static DynamicDetailFragment getInstance(String type) {
        DynamicDetailFragment instance = new DynamicDetailFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        instance.setArguments(args);
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // This layout must provide the list, the input field, the send button and the input bar
        // that initView looks up.
        return R.layout.recyclerview_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        // Turning off change animations lets notifyItemChanged(0) in sendComment rebind the row in
        // place without a cross-fade; the cast relies on the list's item animator being a
        // SimpleItemAnimator.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        // This creates the adapter, so it must run before initData, which reads
        // adapter.getItemCount().
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        isPrepared = true;
        mEtInput = rootView.findViewById(R.id.et_input);
        mEtInput.addTextChangedListener(this);
        mBtnSend = rootView.findViewById(R.id.btn_send);
        // The send button starts disabled at half opacity; setSendStatus flips it as text is
        // typed.
        mBtnSend.setAlpha(0.5f);
        mBtnSend.setEnabled(false);
        mBtnSend.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                sendComment();
            }
        });

        rootView.findViewById(R.id.ll_input).setVisibility(View.VISIBLE);
        // Hides the keyboard when a finger goes down on the list; returning false lets scrolling
        // and item clicks still happen.
        mLRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    OtherUtils.hideSoftInputFromWindow(mEtInput);
                }

                return false;
            }
        });

        // Loads page 1 as soon as the views are set up.
        initData();
    }

    /**
     * Posts the input text as a comment on the loaded post; it returns at once if no post has
     * loaded yet, since the request needs its id.
     */
    private void sendComment() {
        if (mDynamic == null) {
            return;
        }
        // The content is URI-encoded because it travels as a query parameter; spaces and "&" in
        // the text would otherwise break the URL.
        String url = ApiUtils.getApiCommentCreate("&type=dynamic&type_id=" + mDynamic.getId() + "&content=" + Uri.encode(mEtInput.getText().toString()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.succeed));
                    // Clearing type stops the reload below from popping the keyboard open again.
                    type = "";
                    page = 1;
                    initData();
                    OtherUtils.hideSoftInputFromWindow(mEtInput);
                    // The new count comes from mDynamic, which still holds the last parsed
                    // response because the initData just started has not answered yet; a post with
                    // 4 comments is set to 5.
                    Dynamic dynamic = adapter.getDynamic();
                    dynamic.setComment_count(mDynamic.getComment_count() + 1);
                    adapter.notifyItemChanged(0);
                    // Other subscribers receive the adapter's updated post so they can show the
                    // new count too.
                    EventBus.getDefault().post(new UpdateDynamicDataEvent(dynamic));
                    // Clearing the text fires onTextChanged, which disables the send button again.
                    mEtInput.setText("");
                    mLRecyclerView.scrollToPosition(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.fail)));

        // 5 second timeout with zero retries, so Volley does not resend the create request when it
        // times out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 初始化recyclerView的LayoutManager
     */
    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicListCommentAdapter(this);
        adapter.setOnShowHideInputListener(this);
        mLRecyclerView.setAdapter(adapter);
        // Each load-more asks for the next page; a failed load rolls the number back.
        mLRecyclerView.setOnLoaMoreListener(() -> {
            page++;
            initData();
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Fetches the current page of the post given by the host activity's "id" extra, 0 if absent.
     * The loading view is shown only while the list is empty, so refreshes and paging keep the
     * existing rows visible.
     */
    public void initData() {
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        String url = ApiUtils.getApiDynamicView("&id=" + getActivity().getIntent().getIntExtra("id", 0) + "&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        List<Comment> comments = new ArrayList<>();
                        mDynamic = JSON.parseObject(response.toString(), Dynamic.class);
                        if (mDynamic != null) {
                            // Later pages reuse the post already given to the adapter and only
                            // supply new comments.
                            if (isFirstLoad) {
                                adapter.setDynamicData(mDynamic);
                            }
                            isFirstLoad = false;
                            if (mDynamic.getComment_list().size() != 0) {
                                // The adapter is told whether this is page 1, so it can tell the
                                // first page from a following one.
                                adapter.refresh(page == 1, mDynamic.getComment_list());
                                comments.addAll(mDynamic.getComment_list());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        LoadMoreRecyclerView.Status status;
                        // A full page is 20 comments: 20 keeps load-more on, while 7 or 0 mark the
                        // end of the list.
                        if (comments.size() == 0) {
                            status = STATUS_NO_MORE_DATA;
                        } else {
                            status = comments.size() < 20 ? STATUS_NO_MORE_DATA : STATUS_NORMAL;
                        }
                        mLRecyclerView.loadingComplete();
                        mLRecyclerView.setStatus(status);
                        // Waits 500 ms before opening the keyboard, giving the list time to show
                        // the loaded page first.
                        if (TextUtils.equals("comment", type)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OtherUtils.showSoftInputFromWindow(mEtInput);
                                }
                            }, 500);
                        }
                    } else {
                        // On a server error the page is rolled back, so the tap-to-retry footer
                        // asks for the same page again.
                        if (page > 1) {
                            page--;
                        }
                        mLRecyclerView.loadingComplete();
                        mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                    }
                } catch (Exception e) {
                    // On a parse failure the footer goes back to normal so scrolling can try
                    // loading again.
                    mLRecyclerView.setStatus(STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, error -> {
            // A network error rolls back the page the same way a server error does; page 1 is
            // never stepped below 1.
            if (page != 1) {
                page--;
            }
            mRefreshLayout.setRefreshing(false);
            hideStatusView();
            mLRecyclerView.loadingComplete();
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
        });
        // 5 second timeout, up to 3 retries, no backoff growth.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 评论
     */

    public void comment() {
        // Runs only after initView has finished and the post has reached the adapter.
        if (isPrepared && adapter != null && adapter.getDynamic() != null) {
            adapter.comment();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The send button is checked again on every edit.
        setSendStatus();
    }

    public void setSendStatus() {
        // Any character, spaces included, enables sending; only an empty field disables it.
        if (mEtInput.getText().toString().length() > 0) {
            mBtnSend.setEnabled(true);
            mBtnSend.setAlpha(1);
        } else {
            mBtnSend.setEnabled(false);
            mBtnSend.setAlpha(0.5f);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void onShowFromWindow() {
        OtherUtils.showSoftInputFromWindow(mEtInput);
    }

    @Override
    public void onHideFromWindow() {
        OtherUtils.hideSoftInputFromWindow(mEtInput);
    }
}
