/*
 * Shows a paid, view-once private photo full screen. onCreate binds the views, reads the photo id,
 * an optional chat id and a Photo from the Intent, draws the like bar, then asks the server for
 * the photo's state. While the photo is unseen only its cover is shown, and the server may send a
 * dialog whose confirm path calls consume to pay. A successful payment loads the full image
 * (static or GIF) and runs a five-second countdown, after which the cover returns and the state is
 * fetched again. Results leave through the static OnCallBack and, on back, through setResult with
 * the Photo and its list position.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * onClick handles the back, review, like and dislike buttons. The window is flagged secure in
 * onCreate, so Android keeps its content out of screenshots and non-secure displays.
 */
public class PrivatePhotoViewerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The viewer widgets form three states that the code switches between: the cover (fenLayout
     * plus coverView), the loading animation (loadingLayout), and the loaded image in either
     * photoView or gifImageView.
     */
    private GifImageView gifImageView;
    private PhotoView photoView;
    /**
     * Hidden in initView and shown only while the post-purchase countdown runs.
     */
    private CircleTextProgressbar tv_count_down;
    private ImageView loadingImg;
    private ConstraintLayout loadingLayout;
    private View fenLayout;
    private ImageView coverView;
    private ImageView iv_fen;
    private TextView tv_fen;
    private TextView tv_review;
    private TextView btn_review;

    /**
     * Only id comes from the Intent. The other strings are refreshed from each photo-view
     * response, and cover and filename pass through OtherUtils.getFileUrl before loading.
     */
    private String id;
    private String cover;
    private String filename;
    /**
     * "1" means the photo has already been viewed. Any other value, including null before the
     * first response arrives, is handled as unseen. onBackPressed reports this value to the
     * callback.
     */
    private String is_seen;
    /**
     * Built with String.valueOf from the parsed price. It is used only in the recharge message
     * when the user lacks coins.
     */
    private String price;
    /**
     * When present, it is sent with the purchase request and switches the recharge entry type to
     * the chat variant.
     */
    private String chat_text_id;

    /**
     * Starts as an empty Photo so setData, like and dislike can read it when no photo extra was
     * passed. like, dislike and consume update it, and it is returned to the caller on back.
     * Server view responses parse into a separate local Photo and never replace this one.
     */
    private Photo photo = new Photo();
    /**
     * Echoed back unchanged in the result Intent; it defaults to 0 when the extra is absent.
     */
    private int position;
    /**
     * False by default, which hides the like bar entirely in setData.
     */
    private boolean showLikeLayout;

    private TextView likeCountView;
    private SimpleDraweeView likeStatusView;
    private TextView dislikeCountView;
    private ImageView dislikeStatusView;
    /**
     * Loaded from assets in onCreate and applied to both count views in initView.
     */
    private Typeface typeface;

    /**
     * Static, so one listener is shared by every instance and stays set until setCallBack replaces
     * it. Each use checks for null, so leaving it unset only skips the notifications.
     */
    private static OnCallBack onCallBack;

    public static void setCallBack(OnCallBack onCallBack) {
        PrivatePhotoViewerActivity.onCallBack = onCallBack;
    }

    public interface OnCallBack {
        /**
         * Called once per successful purchase with the coin log parsed from the purchase response.
         */
        void onCallBack(Coin_log coinLog);

        /**
         * Called from onBackPressed with the current is_seen, which can still be null if no view
         * response has arrived.
         */
        void onIsSeen(String is_seen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content view is inflated so the secure flag covers the window from its
        // first frame.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_view_private_photo);

        // The order below matters. The typeface must exist before initView applies it, initView
        // must bind views before setData and the network callbacks use them, and parseIntent must
        // fill id before initPhotoView builds the request.
        typeface = Typeface.createFromAsset(getAssets(),"DINCondensedBold.woff.ttf");
        hideStatusBar();
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        initView();
        parseIntent();
        setData();
        initPhotoView();
    }

    @Override
    protected void setWindowAttributes() {
        // On API 19 and 20 the status bar is only made translucent. From API 21 the layout extends
        // under a transparent bar, and from API 23 the second setSystemUiVisibility call replaces
        // the first with the same flags plus a light status bar. Below API 19 nothing runs here,
        // so the spacer keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // The spacer is resized to the real status bar height, which pushes content that would
            // otherwise sit under the transparent bar down below it.
            View statusBar = findViewById(R.id.status_bar);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
            lp.height = OtherUtils.getStatusBarHeight(this);
            statusBar.setLayoutParams(lp);
        }
    }

    /**
     * Finds and wires every view; it must run before any method that touches these fields.
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        photoView = (PhotoView) findViewById(R.id.photoView);
        tv_count_down = (CircleTextProgressbar) findViewById(R.id.tv_count_down);
        tv_count_down.setVisibility(View.GONE);
        loadingImg = (ImageView) findViewById(R.id.loadingImg);
        loadingLayout = (ConstraintLayout) findViewById(R.id.loadingLayout);
        fenLayout = findViewById(R.id.fenLayout);
        coverView = (ImageView) findViewById(R.id.cover);
        iv_fen = (ImageView) findViewById(R.id.iv_fen);
        tv_fen = (TextView) findViewById(R.id.tv_fen);
        tv_review = findViewById(R.id.tv_review);
        btn_review = findViewById(R.id.btn_review);
        btn_review.setOnClickListener(this);
        likeCountView = (TextView) findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = (SimpleDraweeView) findViewById(R.id.likeStatusView);
        dislikeCountView = (TextView) findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = (ImageView) findViewById(R.id.dislikeStatusView);
        findViewById(R.id.likeClickView).setOnClickListener(this);
        findViewById(R.id.dislikeClickView).setOnClickListener(this);
    }

    /**
     * An explicit id extra wins. Only when it is null or empty is the id taken from the Photo
     * extra; for example, a Photo with id 42 and no id extra gives id "42". Without either extra,
     * id stays null, and string concatenation then puts the text null into the request query.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        chat_text_id = intent.getStringExtra("chat_text_id");
        if (intent.hasExtra("photo")) {
            photo = (Photo) intent.getSerializableExtra("photo");
            if (TextUtils.isEmpty(id)) {
                id = photo.getId() + "";
            }
        }
        // Both extras fall back to defaults: position 0 and a hidden like bar.
        position = intent.getIntExtra("position", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);
    }

    /**
     * Reflects photo.like on the bar: 1 shows a pressed thumb and a normal tread, 2 shows the
     * reverse, and any other value shows both normal. The Fresco controller is cleared before each
     * static image is set because like() installs an animated controller on the same view.
     */
    private void setData() {
        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(photo.like_count));
            dislikeCountView.setText(String.valueOf(photo.dislike_count));
            switch (photo.like) {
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
                default:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
            }
        }
    }

    /**
     * First load of the photo's state. It shows the cover and, for an unseen photo, the payment
     * dialog when the server sends one. onActivityResult calls it again after the membership
     * screen returns.
     */
    private void initPhotoView() {
        // For id "42" the query passed to ApiUtils.getApiPhotoView is "&expand=price&id=42".
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true result from showErrorCode is treated as an error response. In that
                    // branch only err_code "404" adds the photo_404 toast.
                    if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                        if (response.has("photo")) {
                            // This local Photo shadows the field, so the photo object returned on
                            // back and used for likes is not replaced by this response.
                            Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                            cover = photo.getCover();
                            filename = photo.getFilename();
                            price = String.valueOf(photo.getPrice());
                            is_seen = photo.getIs_seen();
                            // The cover is shown before branching, so it is visible in both the
                            // seen and unseen states.
                            showCover();
                            // Seen state: a burned icon and label, the server's seen_text, and a
                            // review button that calls reviewPhotoView.
                            if (TextUtils.equals("1", is_seen)) {
                                iv_fen.setImageResource(R.drawable.fen_xiaohui);
                                tv_fen.setText("已焚毁");
                                String text = response.optString("seen_text");
                                tv_review.setText(text);
                                tv_review.setVisibility(View.VISIBLE);
                                btn_review.setVisibility(View.VISIBLE);
                            } else {
                                iv_fen.setImageResource(R.drawable.fen_huo);
                                tv_fen.setText("阅后即焚");
                                tv_review.setVisibility(View.GONE);
                                btn_review.setVisibility(View.GONE);
                                // The dialog object is optional. Without it the user sees only the
                                // cover and has no way here to start a purchase.
                                JSONObject dialog = response.optJSONObject("dialog");
                                if (dialog != null) {
                                    String title = dialog.optString("title");
                                    String btn_text = dialog.optString("vip_text");
                                    PromptPayView promptPayView = PromptPayView.Builder(PrivatePhotoViewerActivity.this)
                                            .setTitle("温馨提示")
                                            .setMessage(title)
                                            .setNoLongerCheckBoxStatus(false, false)
                                            .setVipMessage(btn_text)
                                            .setOnOpenVipListener(new PromptPayView.OnOpenVipListener() {
                                                @Override
                                                public void onOpenVip() {
                                                    // Request code 1 is the value onActivityResult
                                                    // checks to reload the photo state after the
                                                    // membership screen closes.
                                                    Intent intent = new Intent(PrivatePhotoViewerActivity.this, NobleActivity.class);
                                                    intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
                                                    startActivityForResult(intent, 1);
                                                }
                                            })
                                            .setOnSelectedListener(new PromptPayView.OnSelectedListener() {
                                                @Override
                                                public void onSelected(int which, boolean noLongerShow) {
                                                    // Choice 0 leaves the viewer entirely. Any other
                                                    // choice pays through consume.
                                                    if (which == 0) {
                                                        onBackPressed();
                                                    } else {
                                                        consume();
                                                    }
                                                }
                                            })
                                            .build();
                                    // Outside taps cannot dismiss the dialog, so the user must
                                    // pick one of its actions.
                                    promptPayView.setCanceledOnTouchOutside(false);
                                    promptPayView.show();
                                }
                            }
                        } else {
                            // A response without a photo key toasts photo_404 and closes the
                            // viewer.
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                            onBackPressed();
                        }
                    } else {
                        if ("404".equals(response.optString("err_code"))) {
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(PrivatePhotoViewerActivity.this, error);
            }
        });
        // Each attempt starts with a 5000 ms timeout and is retried up to 3 times. Volley adds
        // timeout times the default backoff multiplier of 1 on each retry, so the attempts wait
        // 5000, 10000, 20000 and 40000 ms.
        int socketTimeout = 5000;//5秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        // Sent through the shared request queue; the listeners run later on the main thread.
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Repeats the initPhotoView request and state update after the countdown ends. It never shows
     * the payment dialog and does not leave the screen when the photo key is missing. Its error
     * listener is empty, so network failures show nothing.
     */
    private void updatePhotoView() {
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                        if (response.has("photo")) {
                            Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                            cover = photo.getCover();
                            filename = photo.getFilename();
                            price = String.valueOf(photo.getPrice());
                            is_seen = photo.getIs_seen();
                            showCover();
                            if (TextUtils.equals("1", is_seen)) {
                                iv_fen.setImageResource(R.drawable.fen_xiaohui);
                                tv_fen.setText("已焚毁");
                                String text = response.optString("seen_text");
                                tv_review.setText(text);
                                tv_review.setVisibility(View.VISIBLE);
                                btn_review.setVisibility(View.VISIBLE);

                            } else {
                                iv_fen.setImageResource(R.drawable.fen_huo);
                                tv_fen.setText("阅后即焚");
                                tv_review.setVisibility(View.GONE);
                                btn_review.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                        }
                    } else {
                        if ("404".equals(response.optString("err_code"))) {
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        int socketTimeout = 5000;//5秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Runs when the review button is tapped on a seen photo and shows a loading popup until either
     * listener hides it.
     */
    private void reviewPhotoView() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden first, so the popup goes away even if parsing below throws into the
                    // catch.
                    PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
                    if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                        if (response.has("photo")) {
                            Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                            cover = photo.getCover();
                            filename = photo.getFilename();
                            price = String.valueOf(photo.getPrice());
                            is_seen = photo.getIs_seen();
                            // Unlike the other two fetches, this one does not call showCover, so
                            // whatever view is currently shown stays as it is.
                            if (TextUtils.equals("1", is_seen)) {
                                iv_fen.setImageResource(R.drawable.fen_xiaohui);
                                tv_fen.setText("已焚毁");
                                String text = response.optString("seen_text");
                                tv_review.setText(text);
                                tv_review.setVisibility(View.VISIBLE);
                                btn_review.setVisibility(View.VISIBLE);

                            } else {
                                iv_fen.setImageResource(R.drawable.fen_huo);
                                tv_fen.setText("阅后即焚");
                                tv_review.setVisibility(View.GONE);
                                btn_review.setVisibility(View.GONE);
                            }
                            // The dialog is offered whenever the key is present, in either seen
                            // state, which is how a burned photo can be bought again.
                            if (response.has("dialog")) {
                                JSONObject dialog = response.optJSONObject("dialog");
                                String title = dialog.optString("title");
                                String btn_text = dialog.optString("vip_text");
                                PromptPayView promptPayView = PromptPayView.Builder(PrivatePhotoViewerActivity.this)
                                        .setTitle("温馨提示")
                                        .setMessage(title)
                                        .setNoLongerCheckBoxStatus(false, false)
                                        .setVipMessage(btn_text)
                                        .setOnOpenVipListener(new PromptPayView.OnOpenVipListener() {
                                            @Override
                                            public void onOpenVip() {
                                                Intent intent = new Intent(PrivatePhotoViewerActivity.this, NobleActivity.class);
                                                intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
                                                startActivityForResult(intent, 1);
                                            }
                                        })
                                        .setOnSelectedListener(new PromptPayView.OnSelectedListener() {
                                            @Override
                                            public void onSelected(int which, boolean noLongerShow) {
                                                // Here choice 0 only dismisses the dialog and keeps
                                                // the viewer open, whereas initPhotoView closes it.
                                                if (which == 0) {
                                                    return;
                                                }
                                                consume();
                                            }
                                        })
                                        .build();
                                promptPayView.setCanceledOnTouchOutside(false);
                                promptPayView.show();
                            }
                        } else {
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                            // A missing photo key closes the viewer, as in initPhotoView.
                            onBackPressed();
                        }
                    } else {
                        if ("404".equals(response.optString("err_code"))) {
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
            }
        });
        int socketTimeout = 5000;//5秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Resets to the cover state by hiding the loading, static and GIF views, then loads the cover
     * image into coverView. It is used after each view response and when the countdown ends.
     */
    private void showCover() {
        fenLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
        ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(cover)).imgView(coverView).build();
        ImageLoaderUtil.getInstance().loadImage(this, imageLoader);
    }

    /**
     * Buys one viewing of the photo. Success reveals the full image and starts the countdown,
     * while a no_coin error offers a recharge.
     */
    private void consume() {
        // For id "42" and chat_text_id "7" the parameters become "&id=42&chat_text_id=7". An empty
        // chat id adds nothing.
        String params = "&id=" + id;
        if (!TextUtils.isEmpty(chat_text_id)) {
            params += "&chat_text_id=" + chat_text_id;
        }

        String url = ApiUtils.getApiPhotoMai(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a status of "ok" counts as success; every other response goes to the
                    // error branch.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        // The org.json object is converted back to text so fastjson can map it
                        // onto Coin_log.
                        Coin_log coin_log = JSON.parseObject(response.getJSONObject("coin_log").toString(), Coin_log.class);
                        if (onCallBack != null) {
                            onCallBack.onCallBack(coin_log);
                        }
                        // Both copies are marked seen, so the back result and onIsSeen report the
                        // purchase even before the countdown refreshes the state.
                        photo.is_seen = "1";
                        is_seen = "1";
                        // The cover is hidden first; showPhoto then shows the loading animation
                        // until the image arrives.
                        fenLayout.setVisibility(View.GONE);
                        showPhoto(filename);
                        startCountDown();
                    } else {
                        // The recharge entry type is the photo-list value, or the chat value when
                        // a chat id was passed in.
                        if (response.getString("err_code").equals("no_coin")) {
                            String chatIn = CreateInType.PHOTO_LIST_ACTIVITY.getValue();
                            if (!TextUtils.isEmpty(chat_text_id)) {
                                chatIn = CreateInType.PHOTO_CHAT.getValue();
                            }
                            // The message includes the price string from the last view response.
                            OnekeyRechargeView.getInstance().setMsg("查看私照需要" + price + "金币").show(PrivatePhotoViewerActivity.this, chatIn);
                        } else if (response.has("err_msg") && !response.getString("err_msg").isEmpty()){
                            ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, response.getString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(PrivatePhotoViewerActivity.this, error);
            }
        });
        int socketTimeout = 5000;//5秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Shows the loading animation, then loads the full image into photoView. When loading
     * completes, it decides whether the file is a GIF and should play in gifImageView instead.
     */
    private void showPhoto(String filename) {
        // Both image views stay hidden until the load completes, so only the animation is visible
        // meanwhile.
        loadingImg.setImageDrawable(getResources().getDrawable(R.drawable.loading_img_anim));
        ((AnimationDrawable) loadingImg.getDrawable()).start();
        loadingLayout.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
        // Only completion is handled. The started, failed and cancelled callbacks do nothing, so
        // after a failure the loading animation stays on screen.
        LoadImgListener listener = new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    // Looks up the file Universal Image Loader cached for this URI. A null result
                    // or a missing file means the static path is taken.
                    File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);
                    // GIF detection is by URI text: a URI containing ".gif" or "gif_" qualifies,
                    // but only if the cached file also exists.
                    if ((imageUri.contains(".gif") || imageUri.contains("gif_")) && file != null && file.exists()) {
                        // The Bitmap the loader delivered is a single frame, so the animation is
                        // played from the cached file in gifImageView.
                        GifDrawable gifDrawable = new GifDrawable(file);
                        gifImageView.setImageDrawable(gifDrawable);
                        gifDrawable.start();
                        photoView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                    } else {
                        photoView.setVisibility(View.VISIBLE);
                        gifImageView.setVisibility(View.GONE);
                    }
                    ((AnimationDrawable) loadingImg.getDrawable()).stop();
                    loadingLayout.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                    photoView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) loadingImg.getDrawable()).stop();
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
        // The loader targets photoView, so the static bitmap is in place before onLoadingComplete
        // decides which view to show.
        ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(filename)).imgView(photoView).loadImgListener(listener).build();
        ImageLoaderUtil.getInstance().loadImage(this, imageLoader);
    }

    /**
     * Starts a five-second countdown: the text starts at "5" and the duration is 5000 ms. When the
     * listener reports progress 0, the photo is hidden behind the cover again and its state is
     * refreshed.
     */
    private void startCountDown() {
        if (tv_count_down != null) {
            tv_count_down.setText(String.valueOf(5));
            tv_count_down.setVisibility(View.VISIBLE);
            tv_count_down.setTimeMillis(5 * 1000);
            tv_count_down.reStart();

            // The listener is registered with id 0; its callback ignores the what value.
            tv_count_down.setCountdownProgressListener(0, new CircleTextProgressbar.OnCountdownProgressListener() {
                @Override
                public void onProgress(int what, int progress) {
                    // Only progress 0 acts. The null check guards against the view reference being
                    // gone when the callback fires.
                    if (progress == 0) {
                        if (tv_count_down != null) {
                            tv_count_down.stop();
                            tv_count_down.setVisibility(View.GONE);
                            // showCover hides the image right away, and updatePhotoView then
                            // reloads the seen state and review controls from the server.
                            showCover();
                            updatePhotoView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops and resets the progress so the end-of-countdown callback does not run after the user
     * leaves.
     */
    private void stopCountDown() {
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btn_review:
                reviewPhotoView();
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
     * Uses photo.id from the Photo extra, not the id field. If only an id extra was passed, it
     * sends the id of the empty default Photo.
     */
    private void like() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiPhotoLike("&id=" + photo.id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                    // optInt falls back to the current values, so a response missing a key leaves
                    // that count or state unchanged.
                    photo.like_count = response.optInt("like_count", photo.like_count);
                    photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                    photo.like = response.optInt("like", photo.like);
                    // Like state 1 plays the like animation, and any other state plays the cancel
                    // animation. Both load from a res URI with autoplay, and reusing the old
                    // controller lets Fresco replace it in place.
                    if (photo.like == 1) {
                        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                                .path(String.valueOf(R.drawable.like_animation))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .setOldController(likeStatusView.getController())
                                .build();
                        likeStatusView.setController(controller);

                    } else {
                        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                                .path(String.valueOf(R.drawable.cancel_like_animation))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .setOldController(likeStatusView.getController())
                                .build();
                        likeStatusView.setController(controller);
                    }
                    // The tread icon is always reset to normal after a like response, whatever its
                    // state was before.
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    likeCountView.setText(String.valueOf(photo.like_count));
                    dislikeCountView.setText(String.valueOf(photo.dislike_count));
                }
                // Hidden on both the success and error-code paths of a delivered response.
                PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also hide the popup before reporting the error.
                PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
                MySingleton.showVolleyError(PrivatePhotoViewerActivity.this, error);
            }
        });
        int socketTimeout = 5000;//5秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Mirrors like() for the dislike endpoint: state 2 shows the pressed tread, and the like icon
     * always returns to its static normal image.
     */
    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiPhotoDislike("&id=" + photo.id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                    photo.like_count = response.optInt("like_count", photo.like_count);
                    photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                    photo.like = response.optInt("like", photo.like);
                    if (photo.like == 2) {
                        dislikeStatusView.setImageResource(R.drawable.tread_press);
                    } else {
                        dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    }
                    // The animated controller is cleared so the static resource set next is what
                    // shows.
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    likeCountView.setText(String.valueOf(photo.like_count));
                    dislikeCountView.setText(String.valueOf(photo.dislike_count));
                }
                PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
                MySingleton.showVolleyError(PrivatePhotoViewerActivity.this, error);
            }
        });
        int socketTimeout = 5000;//5秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        stopCountDown();
        if (onCallBack != null) {
            onCallBack.onIsSeen(is_seen);
        }
        Intent data = new Intent();
        data.putExtra("photo", photo);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            initPhotoView();
        }
    }
}
