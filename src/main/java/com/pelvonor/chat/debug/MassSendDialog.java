/*
 * Bottom-anchored dialog that sends a greeting text, and optionally a chosen video or photo, to
 * the recipients given through setToUser. onCreate wires the click handlers and builds the
 * horizontal media list, then starts two independent requests. One loads the user's own and the
 * system greeting lists and hands them to setData, which lays them out and picks the starting
 * selectText. The other fills the adapter with media items whose status is "1". The tap handlers
 * share lastPos, isSelectSystem, systemIndex and selectText to track which greeting is
 * highlighted, and sendGreet posts that choice.
 */
package com.pelvonor.chat.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.model.VideoPhotoItem;
import com.pelvonor.chat.modules.new_user.MassCopyManagementActivity;
import com.pelvonor.chat.modules.new_user.adapter.VideoPhotoAdapter;
import com.pelvonor.chat.modules.new_user.model.MassCopyModel;
import com.pelvonor.chat.modules.room.widgets.MassTextingDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 群发
 */
public class MassSendDialog extends Dialog {

    private RecyclerView mVideoPhotoList;
    /**
     * Public and created in setVideoPhoto; the media response and sendGreet both read it.
     */
    public VideoPhotoAdapter mAdapter;
    private LinearLayout mTextContainer;
    private ImageView mIconRenovate;
    private TextView mTvRecommend;
    /**
     * selectText is the greeting that sendGreet posts as "text". selectUser is posted as "to_uids"
     * and must be set through setToUser before the user taps say-hi.
     */
    private String selectText, selectUser;
    /**
     * lastPos is the index of the highlighted own-greeting view in mTextContainer, or -1 while the
     * system recommendation is highlighted instead. systemIndex is the position in
     * mSystemGreetList currently shown in mTvRecommend.
     */
    private int lastPos = 0, systemIndex = 0;
    private List<MassCopyModel.MassCopyItem> mMeGreetList = new ArrayList<>();
    private List<MassCopyModel.MassCopyItem> mSystemGreetList = new ArrayList<>();
    public OnSendGreetListener listener;
    /**
     * True only while the recommendation, rather than an own greeting, is highlighted in the
     * one-own-greeting layout.
     */
    private boolean isSelectSystem;
    /**
     * Falls back to the shared CommonDialogStyle theme.
     */
    public MassSendDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public MassSendDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MassSendDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mass_send);
        // The window attributes are changed after setContentView, making the dialog full width and
        // content height at the bottom of the screen.
        Window window = getWindow();
        //设置窗口的属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        //设置弹窗位于手机底部
        window.setGravity(Gravity.BOTTOM);

        mTextContainer = findViewById(R.id.ll_text_container);
        mVideoPhotoList = findViewById(R.id.video_photo_list);
        mVideoPhotoList.setHasFixedSize(false);

        mTvRecommend = findViewById(R.id.tv_recommend);
        mIconRenovate = findViewById(R.id.icon_renovate);
        // The refresh icon cycles through the system greetings; see the icon_renovate case below.
        mIconRenovate.setOnClickListener(mNoDoubleClickListener);

        findViewById(R.id.tv_say_hi).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.ll_add).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.ll_management).setOnClickListener(mNoDoubleClickListener);

        // This must run before getVideoPhotoData, because that request's response calls
        // mAdapter.refresh.
        setVideoPhoto();

        // Both requests are asynchronous, and either response may arrive first.
        initData();
        getVideoPhotoData();

    }

    /**
     * Fetches both greeting lists with type=1 and replaces the two lists wholesale. When
     * showErrorCode reports an error, or the request fails, the lists keep their empty initial
     * values and setData is not called.
     */
    private void initData() {
        String greetListUrl = ApiUtils.getGreetList("&type=1");

        JsonObjectRequest greetListUrlRequest = new JsonObjectRequest(greetListUrl,
                null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        MassCopyModel massCopyModel = JSONUtil.fromJSON(response, MassCopyModel.class);
                        mSystemGreetList = massCopyModel.getSystem_greet_list();
                        mMeGreetList = massCopyModel.getMe_greet_list();
                        setData();
                    }
                }, error -> error.printStackTrace());
        // Volley starts with a 5000 ms timeout and allows 3 retries. Because the multiplier is 1,
        // each retry's timeout doubles: 5000, 10000, 20000 and 40000 ms.
        greetListUrlRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(greetListUrlRequest);

    }

    public void setToUser(String selectUser) {
        this.selectUser = selectUser;
    }

    /**
     * Chooses the layout from the number of own greetings. Two or more show only the own list.
     * Exactly one shows it next to a random system recommendation the user can tap. None shows
     * only the recommendation, which becomes selectText directly.
     */
    public void setData() {
        if (mMeGreetList.size() >= 2) {
            mTextContainer.setVisibility(View.VISIBLE);
            mTvRecommend.setVisibility(View.GONE);
            mIconRenovate.setVisibility(View.GONE);
            // Highlights the own greeting at lastPos (0 at first) and makes it selectText.
            setTextContainer();
        } else if (mMeGreetList.size() == 1) {
            mTextContainer.setVisibility(View.VISIBLE);
            mTvRecommend.setVisibility(View.VISIBLE);
            mIconRenovate.setVisibility(View.VISIBLE);
            setTextContainer();

            //只有一条问候语的情况下，需要配置一条系统的问候语
            if (mSystemGreetList.size() > 0) {
                // The recommendation starts unselected because the own greeting is already
                // selected.
                isSelectSystem = false;
                mTvRecommend.setTextColor(getContext().getResources().getColor(R.color.common_black));
                mTvRecommend.setBackgroundResource(R.color.transparent);
                // With 3 system greetings, this yields 0, 1 or 2.
                int index = getRandomNumber(mSystemGreetList.size());
                systemIndex = index;
                MassCopyModel.MassCopyItem systemItem = mSystemGreetList.get(index);
                mTvRecommend.setText(systemItem.getContent());
                // Moves the highlight from the own greeting to the recommendation. Setting lastPos
                // to -1 tells later own-greeting taps that there is no own view to reset. The
                // isSelectSystem guard stops a second tap from calling getChildAt(-1).
                mTvRecommend.setOnClickListener(v -> {
                    if (!isSelectSystem) {
                        isSelectSystem = true;
                        selectText = mTvRecommend.getText().toString();
                        TextView view = (TextView) mTextContainer.getChildAt(lastPos);
                        view.setTextColor(getContext().getResources().getColor(R.color.common_black));
                        view.setBackgroundResource(R.color.transparent);
                        lastPos = -1;
                        mTvRecommend.setTextColor(getContext().getResources().getColor(R.color.white));
                        mTvRecommend.setBackgroundResource(R.drawable.recommend_text_bg);
                    }
                });
            }
        } else {
            //先把自己的问候语隐藏起来
            mTextContainer.setVisibility(View.GONE);
            mTvRecommend.setVisibility(View.VISIBLE);
            mIconRenovate.setVisibility(View.VISIBLE);

            //没有自己的问候语的情况下才显示系统的
            if (mSystemGreetList.size() > 0) {
                int index = getRandomNumber(mSystemGreetList.size());
                systemIndex = index;
                MassCopyModel.MassCopyItem systemItem = mSystemGreetList.get(index);
                mTvRecommend.setText(systemItem.getContent());
                // Nothing else can be tapped in this layout, so the recommendation is selected at
                // once. If the system list is also empty, selectText stays null.
                selectText = systemItem.getContent();
            }
        }
    }

    /**
     * @return 一个随机的数
     */
    private int getRandomNumber(int max) {
        Random random = new Random();
        int randomNumber = random.nextInt(max);
        return randomNumber;
    }

    /**
     * Adds one TextView per own greeting in list order, so getChildAt(lastPos) finds the view for
     * greeting lastPos. Each view's tag holds its index for the click handler.
     */
    private void setTextContainer() {
        for (int i = 0; i < mMeGreetList.size(); i++) {
            TextView tvMassCopy = (TextView) View.inflate(getContext(), R.layout.layout_mass_copy_item, null);
            tvMassCopy.setTag(i);
            tvMassCopy.setText(mMeGreetList.get(i).getContent());
            if (i == lastPos) {
                selectText = mMeGreetList.get(lastPos).getContent();
                tvMassCopy.setTextColor(getContext().getResources().getColor(R.color.white));
                tvMassCopy.setBackgroundResource(R.drawable.recommend_text_bg);
            }
            tvMassCopy.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View view) {
                    // The tag was stored as an Integer, so it is read back through its string
                    // form.
                    int pos = Integer.parseInt(view.getTag().toString());
                    // A tap on the greeting that is already selected is ignored.
                    if (pos != lastPos) {
                        selectText = mMeGreetList.get(pos).getContent();
                        tvMassCopy.setTextColor(getContext().getResources().getColor(R.color.white));
                        tvMassCopy.setBackgroundResource(R.drawable.recommend_text_bg);

                        // -1 means the recommendation holds the highlight, so no own view needs
                        // resetting.
                        if (lastPos != -1) {
                            TextView view1 = (TextView) mTextContainer.getChildAt(lastPos);
                            view1.setTextColor(getContext().getResources().getColor(R.color.common_black));
                            view1.setBackgroundResource(R.color.transparent);
                        }

                        lastPos = pos;
                        // Clearing the recommendation's highlight keeps exactly one greeting
                        // marked.
                        isSelectSystem = false;
                        mTvRecommend.setTextColor(getContext().getResources().getColor(R.color.common_black));
                        mTvRecommend.setBackgroundResource(R.color.transparent);
                    }
                }
            });
            mTextContainer.addView(tvMassCopy);
        }
    }

    /**
     * Requests the video and photo lists and appends the photos after the videos. It keeps only
     * items whose status is "1" and hands them to the adapter. The lists are raw, so each element
     * is cast to VideoPhotoItem.
     */
    private void getVideoPhotoData() {
        String url = ApiUtils.getApiUserInfo("video_list|photo_list&entrance=2");
        JsonObjectRequest videoPhotoPosition = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The error check shows its message on the top activity rather than the dialog's
                // context.
                if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                    SimpleUserInfo simpleUserInfo = JSONUtil.fromJSON(response, SimpleUserInfo.class);
                    List videoPhotoItems = new ArrayList<>();
                    List videoInfoLists = new ArrayList<>();
                    videoInfoLists.addAll(simpleUserInfo.getVideo_list());
                    videoInfoLists.addAll(simpleUserInfo.getPhoto_list());
                    for (int i = 0; i < videoInfoLists.size(); i++) {
                        if (TextUtils.equals(((VideoPhotoItem) videoInfoLists.get(i)).getStatus(), "1")) {
                            videoPhotoItems.add(videoInfoLists.get(i));
                        }
                    }
                    // On an error code or a network failure the adapter is not refreshed.
                    mAdapter.refresh(videoPhotoItems);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        videoPhotoPosition.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(videoPhotoPosition);
    }

    /**
     * Sets up a horizontal, single-row media list backed by a fresh VideoPhotoAdapter.
     */
    public void setVideoPhoto() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mVideoPhotoList.setLayoutManager(layoutManager);
        mAdapter = new VideoPhotoAdapter(getContext());
        mVideoPhotoList.setAdapter(mAdapter);
    }

    /**
     * Posts new greeting content. On success it closes this dialog and opens the management
     * screen, so the dialog never redraws its own lists with the new entry.
     */
    private void createGreet(String content) {
        Map<String, String> params = new ArrayMap<>();
        params.put("content", content);
        String greetList = ApiUtils.createGreet();
        NormalPostRequest createGreetRequest = new NormalPostRequest(greetList, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(getContext(), response)) {

                    dismiss();
                    getContext().startActivity(new Intent(getContext(), MassCopyManagementActivity.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, params);
        createGreetRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));

        MySingleton.getInstance().getRequestQueue().add(createGreetRequest);
    }

    /**
     * One debounced handler (500 ms) serves the refresh icon, say-hi, add and management views.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.icon_renovate:
                    if (mSystemGreetList.isEmpty()) {
                        break;
                    }
                    // Wraps around: with 3 system greetings, systemIndex runs 0 → 1 → 2 → 0.
                    if (systemIndex < mSystemGreetList.size() - 1) {
                        systemIndex++;
                    } else {
                        systemIndex = 0;
                    }
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_refresh);
                    mIconRenovate.startAnimation(animation);
                    MassCopyModel.MassCopyItem systemItem = mSystemGreetList.get(systemIndex);
                    mTvRecommend.setText(systemItem.getContent());
                    // selectText changes only when the recommendation is the active choice: the
                    // user tapped it, or there are no own greetings. Otherwise the displayed text
                    // changes but the selected own greeting stays.
                    if (isSelectSystem || mMeGreetList.isEmpty()) {
                        selectText = systemItem.getContent();
                    }
                    break;
                case R.id.tv_say_hi:
                    //打招呼
                    sendGreet();
                    break;
                case R.id.ll_add:
                    MassTextingDialog dialog = new MassTextingDialog(getContext(), R.style.CommonDialogStyle);
                    dialog.show();
                    // The text entered in MassTextingDialog is passed to createGreet.
                    dialog.setOnClick(text -> createGreet(text));
                    break;
                case R.id.ll_management:
                    // Dismissing before startActivity leaves the dialog closed when the management
                    // screen opens.
                    dismiss();
                    getContext().startActivity(new Intent(getContext(), MassCopyManagementActivity.class));
                    break;
            }
        }
    };

    /**
     * Shows a loading overlay on the top activity, then posts the greeting text, the recipients
     * and an optional media id. The overlay is hidden on both the success and failure paths. On
     * success the dialog shows a toast, dismisses itself and passes the response to the listener.
     */
    private void sendGreet() {
        PopLoading.getInstance().show(MyApplication.getInstance().getTopAct());

        Map<String, String> params = new ArrayMap<>();
        params.put("text", selectText);
        params.put("to_uids", selectUser);
        // With no media selected, neither "video" nor "picture" is sent.
        if (mAdapter.getSelectData() != null) {
            VideoPhotoItem item = mAdapter.getSelectData();
            // A non-empty length marks the item as a video; anything else is sent as a picture.
            if (!TextUtils.isEmpty(item.getLength())){
                params.put("video", item.getId());
            }else {
                params.put("picture", item.getId());
            }
        }
        String url = ApiUtils.sendGreet();
        NormalPostRequest request = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                ToastUtils.getInstance().showToast(getContext().getString(R.string.mass_texting_suc));
                dismiss();
                listener.onSendGreet(response);
            }
            PopLoading.getInstance().hide(MyApplication.getInstance().getTopAct());
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(MyApplication.getInstance().getTopAct());
        }, params);
        // Unlike the other requests here, this one goes through sendRequest without an explicit
        // retry policy.
        MySingleton.getInstance().sendRequest(request);
    }

    public void setOnSendGreetListener(OnSendGreetListener listener) {
        this.listener = listener;
    }

    public interface OnSendGreetListener {
        void onSendGreet(JSONObject response);
    }

}
