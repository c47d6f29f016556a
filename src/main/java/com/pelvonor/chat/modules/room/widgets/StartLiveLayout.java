/*
 * Builds and drives the pre-broadcast screen inflated into a parent view, where the user picks one
 * of three tabs (video live, dating, party), a room cover, an optional share target and the
 * broadcaster agreement before starting. The constructor inflates the layout, wires every listener
 * in initViews and then fetches the cover and tag through getTag. The start button runs its checks
 * and calls onStartLive, which first queues a share request if a target is set and then hands off
 * by tab. Room actions go through the RoomController singleton's room helper and room manager.
 * mCurrentFocusIndex and shareTo are the state that the tab clicks, share clicks and the start
 * button all read.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StartTabView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.ShareInfoResp;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.share.ShareManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartLiveLayout implements View.OnClickListener {

    /**
     * The tab constants double as indexes into mTabs, so their values must match the order in
     * which initViews adds the three tab views.
     */
    private static final int TAB_VIDEO = 0;
    private static final int TAB_DATING = 1;
    private static final int TAB_PARTY = 2;
    /**
     * When true, startVideoLive starts at once without showing the loading indicator; nothing in
     * this class sets it.
     */
    public boolean mSetCover = false;
    /**
     * Holds the first entry of live_tags_raw from getTag; it stays null until that request
     * succeeds with a non-empty array.
     */
    public String currentTag;
    public TextView changeCoverHintView;
    public SimpleDraweeView imageView_avatar;
    public CheckBox checkbox_agreement;
    public View relativeLayout_avatar;
    public ImageButton imageButton_close;
    public ImageButton imageButton_camera;
    public View imageButton_beauty;
    public TextView button_start;
    private Activity activity;
    /**
     * Chooses the exit path: "live" closes the room and its activity, while any other value goes
     * through closeFromVoice; it is also passed on to startLive.
     */
    private String from = "live";
    public TextView mTvRules;
    private StartTabView mStvVideoLive;
    private StartTabView mStvDating;
    private StartTabView mStvAudio;
    private List<View> mTabs;
    //分享
    public CheckBox mShareToFacebookCheckBox;
    public CheckBox mShareToTwitterCheckBox;
    public CheckBox mShareToInstagramCheckBox;
    public CheckBox mShareToTimelineCheckBox;
    private ConstraintLayout mShareSelecteLayout;
    private TextView mTvShareSelecte;
    /**
     * Null means nothing to share. Timeline, WeChat, QQ and QQ zone are set straight from the
     * click, while Facebook, Twitter and Instagram are set only later, in setShareLocation.
     */
    private ShareTo shareTo;
    /**
     * Starts at TAB_VIDEO, so a first setCurrentItem(TAB_VIDEO) returns early and keeps the button
     * text from the layout.
     */
    private int mCurrentFocusIndex = 0;//当前获取焦点的tab index
    /**
     * Sent to startLive as the room type; only the video and party tabs assign it, so the dating
     * path leaves the last value.
     */
    private String mStartType = "live";
    //分享至
    private enum ShareTo {
        FACEBOOK, TWITTER, INSTAGRAM, TIMELINE, WECHAT, QQ, QQ_ZONE, NONE
    }

    private View mRootView;

    /**
     * The layout is inflated into parent, and mRootView is the view that inflate returns. All
     * later lookups and visibility calls go through it, so initViews must run before getTag
     * touches the cover views.
     */
    public StartLiveLayout(Activity context, View parent) {
        activity = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.start_live_layout, (ViewGroup) parent);
        initViews();
        getTag();
    }

    public void setFrom(String from) {
        this.from = from;
    }


    /**
     * Shows or hides the whole inflated root; getTag opens the auth step only while this reports
     * VISIBLE.
     */
    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    public int getVisibility(){
        return mRootView.getVisibility();
    }

    private View findViewById(int viewId){
        return mRootView.findViewById(viewId);
    }

    private void initViews() {
        View topViewContainer = findViewById(R.id.top_layout);
        // Below KitKat the top bar keeps the margin from the layout. From Lollipop on, a screen
        // without a notch gets margin 0, while KitKat or a notched screen gets the status bar
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topViewContainer.getLayoutParams();
            int statusBarHeight = OtherUtils.getStatusBarHeight(topViewContainer.getContext());
            layoutParams.topMargin = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(activity)) ? 0 : statusBarHeight;

            topViewContainer.setLayoutParams(layoutParams);
        }

        mShareSelecteLayout = (ConstraintLayout) findViewById(R.id.share_selecte_layout);
        mTvShareSelecte = (TextView) findViewById(R.id.tv_share_selecte);
        //分享
        mShareToFacebookCheckBox = (CheckBox) findViewById(R.id.iv_facebook);
        mShareToTwitterCheckBox = (CheckBox) findViewById(R.id.iv_twitter);
        mShareToInstagramCheckBox = (CheckBox) findViewById(R.id.iv_instagram);
        mShareToTimelineCheckBox = (CheckBox) findViewById(R.id.iv_moments);
        shareTo = null;
        final CheckBox checkBoxWeChat = (CheckBox) findViewById(R.id.iv_wechat);
        final CheckBox checkBoxQQ = (CheckBox) findViewById(R.id.iv_qq);
        final CheckBox checkBoxQQZone = (CheckBox) findViewById(R.id.iv_qqzone);
        // Makes the seven share boxes act as one exclusive group: checking a box unchecks all the
        // others and rechecks it, so at most one is ever checked. Unchecking a box clears the
        // target and hides the tip.
        View.OnClickListener onClickListener = v -> {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                mShareToFacebookCheckBox.setChecked(false);
                mShareToTwitterCheckBox.setChecked(false);
                mShareToInstagramCheckBox.setChecked(false);
                mShareToTimelineCheckBox.setChecked(false);
                checkBoxWeChat.setChecked(false);
                checkBoxQQ.setChecked(false);
                checkBoxQQZone.setChecked(false);
                checkBox.setChecked(true);

                switch (v.getId()) {
                    case R.id.iv_facebook:
                        mTvShareSelecte.setText(activity.getString(R.string.share_to_facebook));
                        // The tip is hidden while its text changes and placed after the posted
                        // layout pass, because its measured size depends on the new text.
                        mShareSelecteLayout.setVisibility(View.INVISIBLE);
                        //等布局完成后再计算提示框位置
                        mTvShareSelecte.post(() -> setShareLocation(mShareToFacebookCheckBox, ShareTo.FACEBOOK));
                        break;
                    case R.id.iv_twitter:
                        mTvShareSelecte.setText(activity.getString(R.string.share_to_twitter));
                        mShareSelecteLayout.setVisibility(View.INVISIBLE);
                        mTvShareSelecte.post(() -> setShareLocation(mShareToTwitterCheckBox, ShareTo.TWITTER));
                        break;
                    case R.id.iv_instagram:
                        mTvShareSelecte.setText(activity.getString(R.string.share_to_instagram));
                        mShareSelecteLayout.setVisibility(View.INVISIBLE);
                        mTvShareSelecte.post(() -> setShareLocation(mShareToInstagramCheckBox, ShareTo.INSTAGRAM));
                        break;
                    // These four targets set shareTo directly and show no tip.
                    case R.id.iv_moments:
                        shareTo = ShareTo.TIMELINE;
                        break;
                    case R.id.iv_wechat:
                        shareTo = ShareTo.WECHAT;
                        break;
                    case R.id.iv_qq:
                        shareTo = ShareTo.QQ;
                        break;
                    case R.id.iv_qqzone:
                        shareTo = ShareTo.QQ_ZONE;
                        break;
                    default:
                        shareTo = null;
                        break;
                }
            } else {
                // Clearing the only checked box leaves nothing to share, so onStartLive will skip
                // share.
                shareTo = null;
                checkBox.setChecked(false);
                mShareSelecteLayout.setVisibility(View.INVISIBLE);
            }
        };
        mShareToTimelineCheckBox.setOnClickListener(onClickListener);
        checkBoxWeChat.setOnClickListener(onClickListener);
        checkBoxQQ.setOnClickListener(onClickListener);
        checkBoxQQZone.setOnClickListener(onClickListener);
        mShareToFacebookCheckBox.setOnClickListener(onClickListener);
        mShareToTwitterCheckBox.setOnClickListener(onClickListener);
        mShareToInstagramCheckBox.setOnClickListener(onClickListener);
        //个人信息封面/协议选择
        relativeLayout_avatar = findViewById(R.id.relative_avatar);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.imageView_avatar);
        changeCoverHintView = (TextView) findViewById(R.id.changeCoverHint);
        checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
        initAgreement();
        //开始直播按钮
        button_start = (TextView) findViewById(R.id.button_start);
        // The checks run in this order: network, room entry, then a dating block while the room
        // state is voice_live, and finally the agreement box. A failed room-entry check returns
        // without any toast.
        button_start.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                if(!OtherUtils.isNetworkAvailable(activity)){
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_unavailable));
                    return;
                }
                if(!RoomController.getInstance().isRoomInSuc()){
                    return;
                }
                if (mCurrentFocusIndex == TAB_DATING) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    // 语音直播中不能开始spdt
                    if (roomManager != null && TextUtils.equals(roomManager.getRoomStateType().getValue(), "voice_live")) {
                        ToastUtils.getInstance().showToast(activity.getString(R.string.out_room_ann));
                        return;
                    }
                }
                if (checkbox_agreement.isChecked()) {
                    onStartLive();
                } else {
                    ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.start_live_agreement_toast));
                }
            }
        });
        //封面/关闭界面/切换摄像头/美颜
        relativeLayout_avatar.setOnClickListener(this);
        imageButton_close = (ImageButton) findViewById(R.id.imageButton_close_room);
        imageButton_camera = (ImageButton) findViewById(R.id.imageButton_camera);
        imageButton_beauty = findViewById(R.id.imageButton_beauty);
        imageButton_close.setOnClickListener(this);
        imageButton_camera.setOnClickListener(this);
        imageButton_beauty.setOnClickListener(this);
        //视频/相亲/语音
        mTvRules = (TextView) findViewById(R.id.tv_rules);
        mStvVideoLive = (StartTabView) findViewById(R.id.stv_video_live);
        mStvVideoLive.getTvTab().setText(R.string.video_live);
        mStvDating = (StartTabView) findViewById(R.id.stv_dating);
        mStvDating.getTvTab().setText(R.string.dating);
        // The dating tab is shown only when the stored gender value equals 2 and
        // OtherUtils.canShowSupei is true; otherwise it is GONE but stays at index TAB_DATING in
        // mTabs.
        mStvDating.setVisibility(PreferenceManager.getInstance().getUserGender() == 2 && OtherUtils.canShowSupei() ? View.VISIBLE : View.GONE);
        mStvAudio = (StartTabView) findViewById(R.id.stv_party);
        mStvAudio.getTvTab().setText(R.string.party);
        // The add order fixes the index mapping: 0 video, 1 dating, 2 party, matching the TAB
        // constants that setCurrentItem uses as list indexes.
        mTabs = new ArrayList<>();
        mTabs.add(mStvVideoLive);
        mTabs.add(mStvDating);
        mTabs.add(mStvAudio);

        mStvVideoLive.setOnClickListener(this);
        mStvDating.setOnClickListener(this);
        mStvAudio.setOnClickListener(this);
        //根据进入来源选择初始tab
        int startRoomFrom =  RoomController.getInstance().getStartRoomFrom();
        switch (startRoomFrom) {
            case 0:
                setCurrentItem(TAB_VIDEO);
                break;
            case 1:
                setCurrentItem(TAB_PARTY);
                break;
            case 2:
                setCurrentItem(TAB_DATING);
                break;
        }
        // Resets the source to 0 after reading it, so a later screen opens on the video tab unless
        // the source is set again.
        RoomController.getInstance().setStartRoomFrom(0);
    }

    /**
     * Makes only the agreement title inside the longer sentence clickable, and the click opens the
     * agreement page in the in-app web view. If the title text is not found in the sentence,
     * indexOf gives -1 and the text shows with no link.
     */
    public void initAgreement() {
        String highContent = activity.getString(R.string.anchor_agreement);
        String content = activity.getString(R.string.agree_broadcaster_agreement);
        SpannableString sp = new SpannableString(content);
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppChromeActivity.showWebView(activity, activity.getString(R.string.anchor_agreement), ApiUtils.getApiUserAgreementGirl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        int start1 = content.indexOf(highContent);
        if (start1 != -1) {
            sp.setSpan(span2, start1, start1 + highContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        checkbox_agreement.setText(sp);
        // LinkMovementMethod is needed for the span to receive taps. A highlight color of 0 stops
        // the tapped range from being tinted.
        checkbox_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        checkbox_agreement.setHighlightColor(0);
    }




    /**
     * 设置分享位置
     */
    private void setShareLocation(View shareTag, ShareTo shareToTemp) {
        // Choosing the same target twice in a row sets NONE and hides the tip, so the second tap
        // on that icon acts as an off switch for the tip.
        if (shareTo == shareToTemp) {
            shareTo = ShareTo.NONE;
            mShareSelecteLayout.setVisibility(View.INVISIBLE);
            return;
        }
        shareTo = shareToTemp;
        if (shareTag != null) {
            // If the tip has not been laid out yet, it is measured unconstrained, so its width and
            // height are usable below.
            if (mShareSelecteLayout.getMeasuredWidth() == 0) {
                mShareSelecteLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }
            int location[] = new int[2];
            shareTag.getLocationInWindow(location);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mShareSelecteLayout.getLayoutParams();
            if (OtherUtils.isRTL()) {
                // Centers the tip over the icon, measured from the window's right edge, for
                // example window width 1080, icon x 300 and width 80 with tip width 200 gives
                // 1080 - 340 - 100 = 640.
                layoutParams.rightMargin = activity.getWindow().getDecorView().getWidth() - (location[0] + shareTag.getMeasuredWidth() / 2) - mShareSelecteLayout.getMeasuredWidth() / 2;
            } else {
                // Centers the tip on the icon from the left edge: an icon at x 300 with width 80
                // and a tip of width 200 gives 300 + 40 - 100 = 240.
                layoutParams.leftMargin = location[0] + shareTag.getMeasuredWidth() / 2 - mShareSelecteLayout.getMeasuredWidth() / 2;
            }
            // Lifts the tip by its own height and then moves it down by 10 dp, so it overlaps the
            // icon slightly. For example, icon y 1500, tip height 120 and 10 dp equal to 30 px
            // give 1410.
            layoutParams.topMargin = location[1] - mShareSelecteLayout.getMeasuredHeight() + OtherUtils.dpToPx(10);
            mShareSelecteLayout.setLayoutParams(layoutParams);
            // The tip stays invisible while the icon reports an x of 0 in the window.
            if (location[0] != 0) {
                mShareSelecteLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mShareSelecteLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the cover, pre-auth flag, phone flag and live tags in one user-info request. The
     * request uses a 5-second timeout and no retries, and errors are reported through MySingleton.
     */
    private void
    getTag() {
        String url = ApiUtils.getApiUserInfo("room_cover|is_pre_auth|show_phone|live_tags_raw");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                jsonObject -> {
                    if (MySingleton.showErrorCode(activity, jsonObject))
                        return;
                    String roomCover = jsonObject.optString("room_cover");
                    // An empty or missing cover shows the camera placeholder, centered, with the
                    // add-cover hint; a cover name is turned into a URL by getFileUrl and shown
                    // cropped with the change-cover hint.
                    if (roomCover == null || roomCover.isEmpty()) {
                        imageView_avatar.setImageResource(R.drawable.zhibojian_kaishi_xiangji);
                        imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        changeCoverHintView.setText(R.string.add_cover);
                    } else {
                        imageView_avatar.setImageURI(OtherUtils.getFileUrl(roomCover));
                        imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        changeCoverHintView.setText(R.string.change_cover);
                    }
                    if (getVisibility() == View.VISIBLE) {
                        // If the response lacks is_pre_auth the default is 1, and if it lacks
                        // show_phone the default is 0.
                        showAuthDialog(jsonObject.optInt("is_pre_auth", 1), jsonObject.optInt("show_phone", 0));
                    }

                    JSONArray jsonArray = jsonObject.optJSONArray("live_tags_raw");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        // Only the first tag is kept; if that entry is missing, optString gives
                        // the null fallback.
                        currentTag = jsonArray.optString(0, null);
                    }
                }, volleyError -> MySingleton.showVolleyError(activity, volleyError));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void showAuthDialog(int isPreAuth, int showPhone) {
    }


    /**
     * 直播开始
     */
    public void onStartLive() {
        //是否有分享需求,有则在开始直播前执行分享
        if (shareTo != null) {
            share();
        }
        switch (mCurrentFocusIndex) {
            case TAB_VIDEO://视频
                mStartType = "live";
                startVideoLive();
                break;
            case TAB_DATING://相亲
                // The dating path leaves mStartType unchanged because it does not call startLive.
                startDating();
                break;
            case TAB_PARTY://语音
                mStartType = "party";
                startParty();
                break;
        }
    }

    /**
     * Exits the current room through exit before opening the speed-dating screen.
     * FLAG_ACTIVITY_NEW_TASK starts it in a new task, with the source tagged as start_from_room.
     */
    private void startDating(){
        exit();
        Intent intent = new Intent(activity, SpeedDatingActivity.class);
        intent.putExtra("from", "start_from_room");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The party tab uses the same start path as video; only the mStartType set in onStartLive
     * tells them apart.
     */
    private void startParty(){
        startVideoLive();
    }

    /**
     * Without a cover the loading indicator is shown before startLive(false); with a cover the
     * start is called directly with true.
     */
    private void startVideoLive(){
        if (mSetCover) {
            startLive(true);
        } else {
            showLoading();
            startLive(false);
        }
    }


    private void share() {
        PreferenceManager.getInstance().getUserId();
        activity.getResources().getString(com.lihang.R.string.app_name);
        // Requests the share info for the current user id and parses the whole response into
        // ShareInfoResp with fastjson. This request allows 3 retries at 5 seconds each.
        String url = ApiUtils.getApiUserInfo("share_info&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest userReq = new JsonObjectRequest(url, null,
                jsonObject -> {
                    try {
                        ShareInfoResp resp = JSON.parseObject(jsonObject.toString(), ShareInfoResp.class);
                        if (resp != null && resp.getShare_info() != null) {
                            // Only FACEBOOK triggers a share; every other target, NONE included,
                            // ends in the default branch and does nothing. Request errors are
                            // ignored.
                            switch (shareTo) {
                                case FACEBOOK:
                                    ShareManager.shareToFacebookWebpage(activity, resp.getShare_info());
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, volleyError -> {
        });
        userReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(userReq);
    }

    /**
     * Runs after a crop: it shows loading, uploads the bitmap, then saves the returned file name
     * as room_cover through a user-set POST. On an ok status it updates the cached user, the room
     * state (if any) and the cover view. Each path hides the loading indicator.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float file_size) {
            PopLoading.getInstance().show(activity);
            UploadFileTask2 uploadTask = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(uploadTask, new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // The upload counts as successful only if the first file item exists and has a
                    // non-empty file name; otherwise the failure toast is shown.
                    if (fileItems != null &&  !fileItems.isEmpty() && fileItems.get(0) != null && (  fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty() )) {
                        final UploadFile uploadFile = fileItems.get(0);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("key", "room_cover");
                        params.put("value", uploadFile.getFile_name());
                        String url = ApiUtils.getApiUserSet();
                        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    PopLoading.getInstance().hide(activity);
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("ok")) {
                                        UserHelper.getInstance().getUser().setRoom_cover(uploadFile.getFile_name());
                                        RoomStateInfo roomStateInfo = getRoomStateInfo();
                                        if (roomStateInfo != null)
                                            roomStateInfo.setRoom_cover(uploadFile.getFile_name());
                                        imageView_avatar.setImageURI(OtherUtils.getFileUrl(uploadFile.getFile_name()));
                                        imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        changeCoverHintView.setText(R.string.change_cover);
                                    } else {
                                        String errCode = jsonObject.getString("err_code");
                                        String errMsg = jsonObject.getString("err_msg");
                                        // A uid_or_token_err code returns without a toast; other
                                        // error codes show the server's err_msg.
                                        if (errCode.equalsIgnoreCase("uid_or_token_err"))
                                            return;
                                        ToastUtils.getInstance().showToast(activity, errMsg, 0).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                PopLoading.getInstance().hide(activity);
                                MySingleton.showVolleyError(activity, volleyError);
                            }
                        }, params);

                        // The cover save allows 3 retries at 5 seconds each and is added straight
                        // to the request queue.
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(request);
                    } else {
                        PopLoading.getInstance().hide(activity);
                        ToastUtils.getInstance().showToast(activity, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int taskId, int currentCount, int sumCount) {
                    PopLoading.getInstance().hide(activity);
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.server_error_upload));
                }
            });
        }
    };


    private void pickAndCrop() {
        AndroidImagePicker.getInstance().pickAndCrop(activity, true, 1024, onImageCropCompleteListener, true);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_avatar:
                // When speed dating is not idle, endDating runs first and is given pickAndCrop as
                // the callback to run afterwards.
                if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                    pickAndCrop();
                } else {
                    SpeedDatingConstants.endDating(activity, this::pickAndCrop);
                }
                break;
            case R.id.imageButton_beauty:
                // When wtEnabled is false, the beauty button runs the version check through
                // CheckUpdateVersionHelper instead of opening the panel.
                if (MyApplication.wtEnabled) {
                    showBeautyPanel();
                } else {
                    CheckUpdateVersionHelper.checkBeautyVersion(activity);
                }
                break;
            case R.id.imageButton_camera:
                switchCamera();
                break;
            case R.id.imageButton_close_room:
                exit();
                break;
            case R.id.stv_video_live:
                setCurrentItem(TAB_VIDEO);
                break;
            case R.id.stv_dating:
                setCurrentItem(TAB_DATING);
                break;
            case R.id.stv_party:
                setCurrentItem(TAB_PARTY);
                break;
        }
    }

    private void exit(){
        if ("live".equals(from)) {
            closeRoom();
        } else {
            closeFromVoice();
        }
    }

    /**
     * Picking the current tab returns at once. Otherwise the button text and share row follow the
     * tab, and the dating tab also hides the tip. The old tab is reset through mTabs using the old
     * index before mCurrentFocusIndex is updated, so that update must stay last.
     */
    private void setCurrentItem(int position){
        if (position == mCurrentFocusIndex) {
            return;
        }
        if(position == TAB_VIDEO){
            button_start.setText(R.string.start_live);
            findViewById(R.id.rg_share).setVisibility(View.VISIBLE);
            mTvRules.setVisibility(View.GONE);
        } else if(position == TAB_PARTY){
            button_start.setText(R.string.start_party);
            findViewById(R.id.rg_share).setVisibility(View.VISIBLE);
            mTvRules.setVisibility(View.GONE);
        } else {
            button_start.setText(R.string.start_dating);
            findViewById(R.id.rg_share).setVisibility(View.GONE);
            mShareSelecteLayout.setVisibility(View.GONE);
            mTvRules.setVisibility(View.GONE);
        }
        View selectView = mTabs.get(position);
        if(selectView instanceof StartTabView){
            ((StartTabView) selectView).showTabIconAnimation();
        }
        View deSelectView = mTabs.get(mCurrentFocusIndex);
        if(deSelectView instanceof StartTabView){
            ((StartTabView) deSelectView).reset();
        }
        mCurrentFocusIndex = position;
    }



    private void closeFromVoice(){
        RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
    }

    private RoomStateInfo getRoomStateInfo(){
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showLoading(){
        RoomController.getInstance().getBaseRoomHelper().showLoading();
    }


    private void startLive(boolean hasCover){
        RoomController.getInstance().getBaseRoomHelper().startLive(hasCover, from, mStartType);
    }

    private void pauseCamera(){
        RoomController.getInstance().getRoomManager().pauseCamera();
    }

    /**
     * Notifies the room helper, finishes its activity if one is set, then clears the reference so
     * the helper no longer holds the finished activity.
     */
    private void closeRoom(){
        RoomController.getInstance().getBaseRoomHelper().onClose();
        if(RoomController.getInstance().getBaseRoomHelper().getActivity() != null) {
            RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    private void showBeautyPanel(){
        RoomController.getInstance().getBaseRoomHelper().showBeautyPanel();
    }

    private void switchCamera(){
        RoomController.getInstance().getRoomManager().switchCamera();
    }

}
