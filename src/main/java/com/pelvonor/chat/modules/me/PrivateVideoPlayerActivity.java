/*
 * Plays a paid, burn-after-reading private video: it fetches the video's details, shows a cover
 * with a burn state, lets the user pay through a dialog, and after a successful purchase plays the
 * video with a countdown. onCreate builds the views, reads the intent extras and then requests the
 * video from the server. The response handlers fill the shared fields (cover, filename,
 * videoCover, price, is_seen) that consume() and the countdown later read. When the countdown
 * reaches zero the cover returns and the details are fetched again so the burned state shows. Like
 * and dislike update the intent's Video, which is returned to the caller on back.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;

import org.json.JSONObject;

/**
 * Implements OnClickListener for the back, review, like and dislike targets registered in
 * initView.
 */
public class PrivateVideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Condensed font loaded from assets in onCreate; it must exist before initView, which applies
     * it to the two count views.
     */
    private Typeface typeface;
    private PLVideoTextureView videoView;
    private ImageView coverView;
    private ImageView videoCoverView;
    private View loadingView;

    /**
     * Circular countdown over the playing video; hidden until the first frame renders and hidden
     * again when it reaches zero.
     */
    private CircleTextProgressbar tv_count_down;

    private ImageView iv_fen;
    private TextView tv_fen;
    private TextView tv_review;
    private TextView btn_review;

    /**
     * Video state from the latest server response; is_seen equal to "1" marks the video as already
     * burned, and price is kept as text for the recharge message. id may also come from the intent
     * or from video.
     */
    private String id, cover, filename, price, is_seen;
    /**
     * When non-empty it is added to the purchase request and switches the recharge entry type to
     * the chat value.
     */
    private String chat_text_id;//私信视频播放时传入
    /**
     * Defaults to an empty Video so setData and like() have an object when the intent carries no
     * "video" extra; it is returned to the caller on back.
     */
    private Video video = new Video();
    /**
     * List position from the intent, echoed back unchanged in the result intent.
     */
    private int position;
    /**
     * When false the like layout is hidden and its counts are not filled.
     */
    private boolean showLikeLayout;
    /**
     * Image shown in the player's cover view once a purchase succeeds, distinct from cover, which
     * is drawn in the burn layout.
     */
    private String videoCover;

    private View fenLayout;

    private TextView likeCountView;
    private SimpleDraweeView likeStatusView;
    private TextView dislikeCountView;
    private ImageView dislikeStatusView;

    /**
     * Static, so it is set through setCallBack before the activity starts and is shared by every
     * instance; each use checks it for null.
     */
    private static OnCallBack onCallBack;//购买视频和退出时回调

    public static void setCallBack(OnCallBack onCallBack) {
        PrivateVideoPlayerActivity.onCallBack = onCallBack;
    }

    /**
     * onCallBack receives the coin log of a successful purchase; onIsSeen receives the current
     * is_seen value when the user leaves.
     */
    public interface OnCallBack {
        void onCallBack(Coin_log coin_log);

        void onIsSeen(String is_seen);

    }

    /**
     * The order matters: views must exist before setWindowAttributes sizes the status spacer and
     * before setData fills them, the typeface must exist before initView, and parseIntent must run
     * before setData and initVideoView, which read video and id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_play_private_video);

        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");

        hideStatusBar();
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);

        initView();
        parseIntent();
        setData();
        initVideoView();
    }

    /**
     * Draws content under a transparent status bar and sizes a spacer view to the bar's height so
     * the controls start below it.
     */
    @Override
    protected void setWindowAttributes() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);

                // On Marshmallow and later this replaces the flags set above, adding
                // LIGHT_STATUS_BAR so the status bar icons are drawn dark.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            }

            // Runs on KitKat and later only; the layout must contain activity_status_view as a
            // ConstraintLayout child or the cast fails.
            View activityStatusView = findViewById(R.id.activity_status_view);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activityStatusView.getLayoutParams();
            params.height = OtherUtils.getStatusBarHeight(this);
            activityStatusView.setLayoutParams(params);
        }
    }

    /**
     * Binds views and listeners, sizes the player to the full screen and configures playback;
     * called once from onCreate.
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);

        videoView = findViewById(R.id.videoView);
        videoCoverView = findViewById(R.id.videoCover);
        tv_count_down = findViewById(R.id.tv_count_down);
        tv_count_down.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loadingView);

        fenLayout = findViewById(R.id.fenLayout);
        coverView = findViewById(R.id.cover);
        iv_fen = findViewById(R.id.iv_fen);
        tv_fen = findViewById(R.id.tv_fen);
        tv_review = findViewById(R.id.tv_review);
        btn_review = findViewById(R.id.btn_review);
        btn_review.setOnClickListener(this);

        likeCountView = findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = findViewById(R.id.likeStatusView);
        dislikeCountView = findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = findViewById(R.id.dislikeStatusView);

        findViewById(R.id.likeClickView).setOnClickListener(this);
        findViewById(R.id.dislikeClickView).setOnClickListener(this);

        // On Lollipop and later getRealSize includes the system bar areas, so the player covers
        // the whole screen behind the transparent status bar; older versions fall back to the
        // usable height.
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Display display = getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            height = outPoint.y;
        } else {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);

        // ASPECT_RATIO_PAVED_PARENT fills the view; setCoverView shows videoCoverView until frames
        // arrive, and the loading view doubles as the buffering indicator.
        videoView.setAVOptions(createAVOptions());
        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        videoView.setLooping(false);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        videoView.setCoverView(videoCoverView);

        // Starting the countdown here, not in showVideo, ties it to actual playback rather than to
        // the request to play.
        videoView.setOnInfoListener((what, extra) -> {
            // 3: the first video frame has been rendered
            if (what == 3) {
                // Duration is in milliseconds and the integer division truncates: a 15,600 ms
                // video gives a 15 second countdown.
                startCountDown((int) (videoView.getDuration() / 1000));
            }
        });
        // Returning true marks the error handled; playback is stopped and a not-found toast shown.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            ToastUtils.getInstance().showToast(PrivateVideoPlayerActivity.this, getString(R.string.video_404));
            return true;
        });
    }

    /**
     * Reads the launch extras: id, chat_text_id, optional Video, list position and the like-layout
     * switch; missing strings stay null and position defaults to 0.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        chat_text_id = intent.getStringExtra("chat_text_id");
        if (intent.hasExtra("video")) {
            video = (Video) intent.getSerializableExtra("video");
        }
        position = intent.getIntExtra("position", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);
    }

    /**
     * Fills the like layout from the intent's Video: like equal to 1 highlights the like icon, 2
     * the dislike icon, any other value shows both unselected.
     */
    private void setData() {
        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(video.like_count));
            dislikeCountView.setText(String.valueOf(video.dislike_count));
            switch (video.like) {
                default:
                    // Clearing the Fresco controller first removes any animated drawable so the
                    // static resource set next is what shows.
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
                case 1:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_press);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
                case 2:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_press);
                    break;
            }
        }
    }

    /**
     * Loads the video details and drives the first screen: the cover and burn state show first,
     * and for an unburned video the server's optional dialog offers payment. Also called again
     * from onActivityResult after the recharge screen returns.
     */
    private void initVideoView() {
        // Falls back to the id of the Video from the intent; e.g. extras with no "id" but a Video
        // whose id is 42 give id "42".
        if (TextUtils.isEmpty(id) && video != null) {
            id = video.getId() + "";
        }
        // expand=price asks for the price field, later copied into price for the recharge message.
        String api = ApiUtils.getApiVideoView("&expand=price&id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(api, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(PrivateVideoPlayerActivity.this, response)) {
                            if (response.has("video")) {
                                // This local Video shadows the field, so the server copy only
                                // fills the string fields; the field object is not replaced by it.
                                Video video = JSONUtil.fromJSON(response.optString("video"), Video.class);
                                cover = video.getCover();
                                filename = video.getFilename();
                                videoCover = video.getCover_filename();
                                price = String.valueOf(video.getPrice());
                                is_seen = video.getIs_seen();

                                // showCover hides the player and shows the burn layout before
                                // either branch below; the video only plays after consume
                                // succeeds.
                                showCover();
                                // Already burned: show the burned icon and text, the server's
                                // seen_text, and the review button that calls reviewVideoView.
                                if (TextUtils.equals("1", is_seen)) {
                                    //已阅后即焚的视频
                                    iv_fen.setImageResource(R.drawable.fen_xiaohui);
                                    tv_fen.setText("已焚毁");
                                    String seen_text = response.optString("seen_text");
                                    tv_review.setText(seen_text);
                                    tv_review.setVisibility(View.VISIBLE);
                                    btn_review.setVisibility(View.VISIBLE);
                                } else {
                                    iv_fen.setImageResource(R.drawable.fen_huo);
                                    tv_fen.setText("阅后即焚");
                                    tv_review.setVisibility(View.GONE);
                                    btn_review.setVisibility(View.GONE);

                                    // The payment prompt appears only when the server sends a
                                    // dialog object; without one the user sees just the cover.
                                    if (response.has("dialog")) {
                                        JSONObject dialogObject = response.optJSONObject("dialog");
                                        String dialog_title = dialogObject.optString("title");
                                        String vip_text = dialogObject.optString("vip_text");

                                        PromptPayView promptPayView = PromptPayView.Builder(this).setTitle("温馨提示").setMessage(dialog_title)
                                                .setNoLongerCheckBoxStatus(false, false).setVipMessage(vip_text).setOnOpenVipListener(() -> {
                                                    Intent intent = new Intent(PrivateVideoPlayerActivity.this, RechargeActivity.class);
                                                    intent.putExtra("pagerPosition",1);
                                                    startActivityForResult(intent,1);
                                                }).setOnSelectedListener((which, isChecked) -> {
                                                    // Choice 0 is cancel and leaves the screen through
                                                    // onBackPressed, so the caller still gets the
                                                    // result; any other choice buys the video.
                                                    if (which == 0) {
                                                        //取消
                                                        onBackPressed();
                                                        return;
                                                    }
                                                    consume();
                                                }).build();
                                        // Not cancellable by outside taps, so the user has to pick
                                        // an option.
                                        promptPayView.setCanceledOnTouchOutside(false);
                                        promptPayView.show();
                                    }
                                }

                            } else {
                                // A response without "video" leaves the screen after the toast.
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                                onBackPressed();
                            }
                        } else {
                            // When showErrorCode handles the response, only a 404 adds the
                            // not-found toast; the screen stays open.
                            if ("404".equals(response.optString("err_code"))) {
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        // Volley's DefaultRetryPolicy with multiplier 1 doubles the timeout each retry: 5 s first,
        // then 10, 20 and 40 s across up to three retries. Every request here uses the same
        // policy.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Refreshes the details after playback ends so the burned state replaces the unburned one;
     * unlike initVideoView it shows no payment dialog and stays open when "video" is missing.
     */
    private void updateVideoView() {
        String api = ApiUtils.getApiVideoView("&expand=price&id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(api, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(PrivateVideoPlayerActivity.this, response)) {
                            if (response.has("video")) {
                                Video video = JSONUtil.fromJSON(response.optString("video"), Video.class);
                                cover = video.getCover();
                                filename = video.getFilename();
                                videoCover = video.getCover_filename();
                                price = String.valueOf(video.getPrice());
                                is_seen = video.getIs_seen();

                                showCover();
                                if (TextUtils.equals("1", is_seen)) {
                                    //已阅后即焚的视频
                                    iv_fen.setImageResource(R.drawable.fen_xiaohui);
                                    tv_fen.setText("已焚毁");
                                    String seen_text = response.optString("seen_text");
                                    tv_review.setText(seen_text);
                                    tv_review.setVisibility(View.VISIBLE);
                                    btn_review.setVisibility(View.VISIBLE);
                                } else {
                                    iv_fen.setImageResource(R.drawable.fen_huo);
                                    tv_fen.setText("阅后即焚");
                                    tv_review.setVisibility(View.GONE);
                                    btn_review.setVisibility(View.GONE);
                                }

                            } else {
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                            }
                        } else {
                            if ("404".equals(response.optString("err_code"))) {
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Runs when the review button is tapped on a burned video: shows a loading popup, refetches
     * the details and, if the server sends a dialog, offers to pay again.
     */
    private void reviewVideoView() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String api = ApiUtils.getApiVideoView("&expand=price&id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(api, null,
                response -> {
                // The label lets break await leave the try block when the response has no dialog,
                // skipping the prompt.
                await:
                    try {
                        // The popup is hidden first so it closes on every response, success or
                        // not; the error handler hides it too.
                        PopLoading.getInstance().hide(PrivateVideoPlayerActivity.this);
                        if (!MySingleton.showErrorCode(PrivateVideoPlayerActivity.this, response)) {
                            if (response.has("video")) {
                                Video video = JSONUtil.fromJSON(response.optString("video"), Video.class);
                                cover = video.getCover();
                                filename = video.getFilename();
                                videoCover = video.getCover_filename();
                                price = String.valueOf(video.getPrice());
                                is_seen = video.getIs_seen();

                                showCover();
                                if (TextUtils.equals("1", is_seen)) {
                                    //已阅后即焚的视频
                                    iv_fen.setImageResource(R.drawable.fen_xiaohui);
                                    tv_fen.setText("已焚毁");
                                    String seen_text = response.optString("seen_text");
                                    tv_review.setText(seen_text);
                                    tv_review.setVisibility(View.VISIBLE);
                                    btn_review.setVisibility(View.VISIBLE);
                                } else {
                                    iv_fen.setImageResource(R.drawable.fen_huo);
                                    tv_fen.setText("阅后即焚");
                                    tv_review.setVisibility(View.GONE);
                                    btn_review.setVisibility(View.GONE);
                                }

                                JSONObject dialogObject = response.optJSONObject("dialog");
                                if (dialogObject == null) {
                                    break await;
                                }

                                String dialog_title = dialogObject.optString("title");
                                String vip_text = dialogObject.optString("vip_text");

                                PromptPayView promptPayView = PromptPayView.Builder(this).setTitle("温馨提示").setMessage(dialog_title)
                                        .setNoLongerCheckBoxStatus(false, false).setVipMessage(vip_text).setOnOpenVipListener(() -> {
                                            Intent intent = new Intent(PrivateVideoPlayerActivity.this, RechargeActivity.class);
                                            intent.putExtra("pagerPosition",1);
                                            startActivityForResult(intent,1);
                                        }).setOnSelectedListener((which, isChecked) -> {
                                            // Here cancel only closes the dialog and keeps the
                                            // screen open, unlike the first prompt.
                                            if (which == 0) {
                                                //取消
                                                return;
                                            }
                                            consume();
                                        }).build();
                                promptPayView.setCanceledOnTouchOutside(false);
                                promptPayView.show();
                            } else {
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                            }
                        } else {
                            if ("404".equals(response.optString("err_code"))) {
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    PopLoading.getInstance().hide(PrivateVideoPlayerActivity.this);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Switches to the burn layout: shows fenLayout, hides the loading view and the player, and
     * loads cover into coverView. It reads the cover field, so it must run after a response has
     * set it.
     */
    private void showCover() {
        fenLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(cover)).imgView(coverView).build();
        ImageLoaderUtil.getInstance().loadImage(PrivateVideoPlayerActivity.this, imageLoader);
    }

    /**
     * Buys the video and plays it on success. The query is built before getApiVideoMai wraps it:
     * id "42" with chat_text_id "7" gives "&id=42&chat_text_id=7".
     */
    private void consume() {
        String api = "&id=" + id;

        if (!TextUtils.isEmpty(chat_text_id)) {
            api += "&chat_text_id=" + chat_text_id;
        }

        api = ApiUtils.getApiVideoMai(api);
        JsonObjectRequest request = new JsonObjectRequest(api, null,
                response -> {
                    try {
                        // Success needs status "ok"; the coin log is parsed with fastjson and
                        // handed to the callback before the screen switches to playback.
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            Coin_log coin_log = JSON.parseObject(response.getJSONObject("coin_log").toString(), Coin_log.class);
                            if (onCallBack != null) {
                                onCallBack.onCallBack(coin_log);
                            }
                            // Marking both copies as seen means onBackPressed reports "1" and the
                            // returned Video is flagged even if the user leaves during playback.
                            video.is_seen = "1";
                            is_seen = "1";

                            fenLayout.setVisibility(View.GONE);

                            // videoCover goes to the player's cover view, shown until the first
                            // frame renders.
                            ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(videoCover)).imgView(videoCoverView).build();
                            ImageLoaderUtil.getInstance().loadImage(PrivateVideoPlayerActivity.this, imageLoader);
                            showVideo(filename);
                        } else if (response.getString("err_code").equals("no_coin")) {
                            // The recharge view's entry type is the chat value when chat_text_id
                            // is set, else the video list value; the message quotes price, e.g.
                            // "查看视频需要20金币" for price "20".
                            String view_in_type = CreateInType.VIDEO_LIST_ACTIVITY.getValue();
                            if (!TextUtils.isEmpty(chat_text_id)) {
                                view_in_type = CreateInType.VIDEO_CHAT.getValue();
                            }
                            OnekeyRechargeView.getInstance().setMsg("查看视频需要" + price + "金币").show(PrivateVideoPlayerActivity.this, view_in_type);
                        } else {
                            if (response.has("err_msg") && !response.getString("err_msg").isEmpty()) {
                                ToastUtils.getInstance().showToast(PrivateVideoPlayerActivity.this, response.getString("err_msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Uses getFileDomainUrl for the stream path, not getFileUrl as the images do; once playback
     * renders its first frame, the info listener starts the countdown.
     */
    private void showVideo(String filename) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(OtherUtils.getFileDomainUrl(filename));
        videoView.start();
    }

    /**
     * Shows a countdown of time seconds (e.g. 15 becomes 15,000 ms) and restarts it from full.
     * When progress reaches 0 it hides itself, returns to the cover and calls updateVideoView so
     * the burned state is fetched.
     */
    private void startCountDown(int time) {
        if (tv_count_down != null) {
            tv_count_down.setText(time + "");
            tv_count_down.setVisibility(View.VISIBLE);
            tv_count_down.setTimeMillis(time * 1000);
            tv_count_down.reStart();
            tv_count_down.setCountdownProgressListener(0, (what, progress) -> {
                if (progress == 0) {
                    if (tv_count_down != null) {
                        tv_count_down.stop();
                        tv_count_down.setVisibility(View.GONE);
                        showCover();
                        updateVideoView();
                    }
                }
            });
        }
    }

    /**
     * Stops the countdown and resets its progress; called from onBackPressed when leaving the
     * screen.
     */
    private void stopCountDown() {
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    /**
     * Builds the player options once in initView; a prepare that takes longer than 10,000 ms times
     * out.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 0);
        // 0 -> hardware codec disabled
        options.setInteger(AVOptions.KEY_MEDIACODEC, 0);
        options.setInteger(AVOptions.KEY_PREFER_FORMAT, 2);
        options.setInteger(AVOptions.KEY_LOG_LEVEL, 5);
        return options;
    }

    /**
     * Handles the four click targets registered in initView; other ids fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btn_review:
                reviewVideoView();
                break;
            case R.id.likeClickView:
                like();
                break;
            case R.id.dislikeClickView:
                dislike();
                break;
        }
    }

    /**
     * Sends a like request for the Video from the intent and shows the loading popup until either
     * callback hides it. The server's like, like_count and dislike_count replace the local values;
     * a missing key keeps the current value.
     */
    private void like() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String s = "&id=" + video.id;
        String api = ApiUtils.getApiVideoLike(s);
        JsonObjectRequest request = new JsonObjectRequest(api, null,
                response -> {
                    if (!MySingleton.showErrorCode(PrivateVideoPlayerActivity.this, response)) {
                        video.like_count = response.optInt("like_count", video.like_count);
                        video.dislike_count = response.optInt("dislike_count", video.dislike_count);
                        video.like = response.optInt("like", video.like);

                        // like 1 plays the like animation, any other value the cancel animation,
                        // both from local resources via a Fresco controller that replaces the old
                        // one.
                        if (video.like == 1) {
                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.like_animation)).build())
                                    .setAutoPlayAnimations(true)
                                    .setOldController(likeStatusView.getController())
                                    .build();
                            likeStatusView.setController(controller);
                        } else {
                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.cancel_like_animation)).build())
                                    .setAutoPlayAnimations(true)
                                    .setOldController(likeStatusView.getController())
                                    .build();
                            likeStatusView.setController(controller);
                        }
                        // The dislike icon is reset because the shown like state rules out a
                        // pressed dislike.
                        dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                        likeCountView.setText(String.valueOf(video.like_count));
                        dislikeCountView.setText(String.valueOf(video.dislike_count));
                    }
                    PopLoading.getInstance().hide(PrivateVideoPlayerActivity.this);
                },
                error -> {
                    PopLoading.getInstance().hide(PrivateVideoPlayerActivity.this);
                    MySingleton.showVolleyError(PrivateVideoPlayerActivity.this, error);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirror of like(): like 2 presses the dislike icon, and the like icon drops its animation
     * controller to show the static normal image.
     */
    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String s = "&id=" + video.id;
        String api = ApiUtils.getApiVideoDislike(s);
        JsonObjectRequest request = new JsonObjectRequest(api, null,
                response -> {
                    if (!MySingleton.showErrorCode(PrivateVideoPlayerActivity.this, response)) {
                        video.like_count = response.optInt("like_count", video.like_count);
                        video.dislike_count = response.optInt("dislike_count", video.dislike_count);
                        video.like = response.optInt("like", video.like);

                        if (video.like == 2) {
                            dislikeStatusView.setImageResource(R.drawable.tread_press);
                        } else {
                            dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                        }
                        likeStatusView.setController(null);
                        likeStatusView.setImageResource(R.drawable.fabulous_normal);
                        likeCountView.setText(String.valueOf(video.like_count));
                        dislikeCountView.setText(String.valueOf(video.dislike_count));
                    }
                    PopLoading.getInstance().hide(PrivateVideoPlayerActivity.this);
                },
                error -> {
                    PopLoading.getInstance().hide(PrivateVideoPlayerActivity.this);
                    MySingleton.showVolleyError(PrivateVideoPlayerActivity.this, error);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Stops the countdown and the player, reports is_seen through the callback, and returns the
     * possibly updated Video and its position. setResult must come before super.onBackPressed,
     * because finishing delivers whatever result is set at that moment.
     */
    @Override
    public void onBackPressed() {
        stopCountDown();
        videoView.stopPlayback();
        if (onCallBack != null) {
            onCallBack.onIsSeen(is_seen);
        }
        Intent intent = new Intent();
        intent.putExtra("video", video);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Request code 1 is the recharge screen opened from a payment dialog; initVideoView reloads
     * the details and, if the video is still unburned and the server sends a dialog, prompts
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            initVideoView();
        }
    }
}
