/*
 * Runs a drift-bottle screen that loads a summary from the bottle index API, shows how many throws
 * and pick-ups remain, and lets the user throw, pick up or open their own bottles. The day or
 * night look is chosen once in onCreate and steers every image path and colour. mBottle, filled by
 * initData, supplies the asset paths that the animation methods and dialogs join to the asset
 * host. A pick-up runs pickUpOneBottleAnimation, then pickUpListener plays the animation and calls
 * pickUpOneBottle, and each answer ends in setPickUpViewState, which restores the layout and
 * reloads the counts. A throw animation disables the bottom buttons until throwListener turns them
 * back on.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Bottle;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleErrorDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleThrowDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

public class DriftBottleActivity extends BaseActivity {

    private ImageView pick_up_img;
    private TextView throw_number, pick_up_number;
    private RelativeLayout throw_layout, pick_up_layout, pickUpAnimationLayout;
    private LinearLayout my_bottle_layout, mBottomLayout;
    private ImageView mBottomSeat;
    private ImageView mImageBg;
    /**
     * Set only in onCreate and never changed afterwards; it picks every day/night asset and is
     * handed to the dialogs and the my-bottle screen.
     */
    private boolean isDayTime;
    /**
     * Stays null until the first index answer with status "ok", and each later "ok" answer
     * replaces it; the dialog and my-bottle paths pass a null background while it is null.
     */
    private Bottle mBottle;
    /**
     * Each animation builds a new Fresco controller for its view, passing the current one as the
     * old controller.
     */
    private SimpleDraweeView pickUpAnimation, throwAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_bottle);
        hideStatusBar();
        TextView title = findViewById(com.lihang.R.id.title);
        title.setText(getResources().getString(R.string.drift_bottle));
        title.getPaint().setFakeBoldText(true);
        View view = findViewById(R.id.top_line);
        // On KitKat and later the top_line spacer is given the status bar's height, so the header
        // starts below the status bar; the cast requires the spacer's parent to be a
        // RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(DriftBottleActivity.this);
            view.setLayoutParams(params);
        }
        findViewById(R.id.head_line).setVisibility(View.GONE);

        // The shared header is made transparent and its back text and right image are hidden,
        // leaving only the title, back icon and manage text.
        findViewById(R.id.floatTop).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_left_back_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_right_img).setVisibility(View.INVISIBLE);

        TextView rightText = findViewById(R.id.top_right_text);
        rightText.setText(getResources().getString(R.string.drift_bottle_manage));
        rightText.setTextColor(getResources().getColor(R.color.black3));

        // The back button and the manage button use the same listener as the throw and pick-up
        // views.
        findViewById(R.id.backBtn).setOnClickListener(listener);

        my_bottle_layout = findViewById(R.id.rightBtn);
        my_bottle_layout.setOnClickListener(listener);


        pickUpAnimationLayout = findViewById(R.id.imageView_ani_pickup_layout);

        pickUpAnimation = findViewById(R.id.imageView_ani_pickup);

        throwAnimation = findViewById(R.id.imageView_ani_throw);

        pick_up_img = findViewById(R.id.pick_up_img);

        mBottomLayout = findViewById(R.id.piaoliuping_bottom_layout);
        mBottomSeat = findViewById(R.id.piaoliuping_disebg);
        mImageBg = findViewById(R.id.bg);
        throw_number = findViewById(R.id.throw_number);
        pick_up_number = findViewById(R.id.pick_up_number);

        throw_layout = findViewById(R.id.throw_layout);
        pick_up_layout = findViewById(R.id.pick_up_layout);
        throw_layout.setOnClickListener(listener);
        pick_up_layout.setOnClickListener(listener);
        // A true time state picks the day floor; the night branch also turns the header text and
        // back icon white and swaps in night bottle icons.
        if (OtherUtils.getTimeState()) {
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.bai_diban));
            isDayTime = true;
        } else {
            isDayTime = false;
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.ye_diban));

            ImageView backImg = findViewById(R.id.top_left_back_img);
            backImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_bai));
            title.setTextColor(getResources().getColor(R.color.white));
            rightText.setTextColor(getResources().getColor(R.color.white));

            View throwImg = findViewById(R.id.throw_img);
            throwImg.setBackgroundResource(R.drawable.icon_wanrengping);


            pick_up_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_wan_laowang));


        }

        // Runs after every view is looked up, because its answer writes to the counters and the
        // background view.
        initData();
    }


    /**
     * With a null body, Volley sends a GET request. On status "ok" (any case), the whole response
     * is parsed into Bottle and the send and fishing counts are written to the two labels. The tap
     * handler later compares those labels with "0".
     */
    public void initData() {
        String url = ApiUtils.getApiBottleIndex();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                mBottle = JSON.parseObject(response.toString(), Bottle.class);


                                throw_number.setText(String.valueOf(mBottle.getData().getSend()));
                                pick_up_number.setText(String.valueOf(mBottle.getData().getFishing()));

                                // The background loads only while the view has no drawable, so the
                                // reloads that follow each pick-up leave it alone.
                                if (mImageBg.getDrawable() == null) {
                                    OtherUtils.displayImage(DriftBottleActivity.this, ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()), mImageBg, R.color.transparent);
                                }
                            }
                        } catch (Exception e) {
                            // A missing field or a parse failure is only printed, and the labels
                            // keep their previous text.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are ignored here, so the counters keep whatever they showed before.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Volley grows the timeout by the timeout times the multiplier on each retry, so up to
        // four attempts wait 5000, 10000, 20000 and 40000 ms.
        int socketTimeout = 5 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * After the pick-up animation loads, it plays for 3000 ms and then the bottle is requested,
     * unless the screen was left meanwhile. If the image has no animation or fails to load, the
     * idle layout comes back without any request.
     */
    private ControllerListener pickUpListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable animatable) {
            if (animatable != null) {
                animatable.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stopped before the request, so the animation does not keep running under
                        // the opened-bottle dialog.
                        animatable.stop();
                        // A screen left during the animation asks for no bottle.
                        if (!isFinishing()) {
                            pickUpOneBottle();
                        }
                    }
                }, 3000);
            } else {
                setPickUpViewState();
            }

        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            setPickUpViewState();
        }
    };

    /**
     * Plays the throw animation for 1900 ms, then hides it and re-enables the bottom buttons. With
     * no animation or a failed load it does this at once. It sends no request.
     */
    private ControllerListener throwListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable animatable) {
            if (animatable != null) {
                animatable.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatable.stop();
                        throwAnimation.setVisibility(View.GONE);
                        setBottomLayoutAble(true);
                    }
                }, 1900);
            } else {
                throwAnimation.setVisibility(View.GONE);
                setBottomLayoutAble(true);
            }

        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            throwAnimation.setVisibility(View.GONE);
            setBottomLayoutAble(true);
        }
    };

    /**
     * Undoes the visibility changes of pickUpOneBottleAnimation and calls initData, so the
     * counters show the pick-up's effect. It is the end of every pick-up path: load failure,
     * missing animation, and every answer or error from pickUpOneBottle.
     */
    public void setPickUpViewState() {
        pickUpAnimationLayout.setVisibility(View.GONE);
        pick_up_img.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomSeat.setVisibility(View.VISIBLE);

        initData();


    }

    /**
     * Hides the idle bottle and the bottom bar while the pick-up animation layout shows;
     * everything after this runs from pickUpListener. The path comes from mBottle's fishing day or
     * night asset.
     */
    private void pickUpOneBottleAnimation() {
        pick_up_img.setVisibility(View.INVISIBLE);
        pickUpAnimationLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mBottomSeat.setVisibility(View.GONE);
        String url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getFishing_white_webp() : mBottle.getData().getFishing_night_webp());
        // Passing the old controller lets Fresco reuse the view's existing controller;
        // pickUpListener fires once the final image is set.
        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(url))
                        .setControllerListener(pickUpListener)
                        .setOldController(pickUpAnimation.getController())
                        .build();
        pickUpAnimation.setController(controller);

    }


    /**
     * One listener handles the back, manage, throw and pick-up views, dispatched by view id.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener(1000) {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.throw_layout:
                    // The check reads the label text, so it depends on initData having written a
                    // count; e.g. "0" shows the no-chance dialog and "3" opens the throw dialog.
                    if (!"0".equals(throw_number.getText().toString())) {
                        // This local copies the field under the same name for the dialog call.
                        boolean isDayTime = DriftBottleActivity.this.isDayTime;
                        String bg = mBottle == null ? null : ApiUtils.getAssetHost() + (DriftBottleActivity.this.isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp());
                        new DriftBottleThrowDialog(DriftBottleActivity.this, isDayTime, bg).show();
                    } else {
                        String message = getResources().getString(R.string.drift_bottle_no_chance);
                        new DriftBottleErrorDialog(DriftBottleActivity.this, message).show();
                    }
                    break;
                case R.id.pick_up_layout:
                    if (!"0".equals(pick_up_number.getText().toString())) {
                        // Only starts the animation; the bottle request follows from
                        // pickUpListener after playback.
                        pickUpOneBottleAnimation();

                    } else {
                        String message = getResources().getString(R.string.drift_bottle_no_chance);
                        new DriftBottleErrorDialog(DriftBottleActivity.this, message).show();
                    }
                    break;
                case R.id.rightBtn:
                    Intent intent2 = new Intent(DriftBottleActivity.this, DriftBottleMyBottleActivity.class);
                    // The flag goes out under the key spelled "isDaytime", and the background is
                    // null while mBottle is unset.
                    intent2.putExtra("isDaytime", isDayTime);
                    intent2.putExtra("bg", mBottle == null ? null : ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()));
                    startActivity(intent2);
                    break;

                case R.id.backBtn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests one bottle. On "ok" the opened-bottle dialog shows. On "err" that carries err_msg,
     * that message shows. Every answer then restores the idle layout. An answer that arrives after
     * the screen was left does nothing.
     */
    private void pickUpOneBottle() {
        // Uses the same 5000 ms, three-retry policy as initData.
        int socketTimeout = 5000;

        String url = ApiUtils.getApiBottleFind();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // An answer that comes back after the screen was left shows no dialog on it.
                if (isFinishing()) {
                    return;
                }
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        DriftBottle bottle = JSON.parseObject(response.toString(), DriftBottle.class);
                        boolean isDayTime = DriftBottleActivity.this.isDayTime;
                        String bg = mBottle == null ? null : ApiUtils.getAssetHost() + (DriftBottleActivity.this.isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp());
                        new DriftBottleOpenBottleDialog(DriftBottleActivity.this, isDayTime, bottle, bg).show();

                        // The layout is restored and the counts reloaded after the dialog opens,
                        // so the dialog sits over the idle screen.
                        setPickUpViewState();
                    } else if (status.equalsIgnoreCase("err")) {
                        // An "err" answer without err_msg shows no message but still restores the
                        // layout.
                        if (response.has("err_msg")) {
                            String str = response.getString("err_msg");
                            new DriftBottleErrorDialog(DriftBottleActivity.this, str).show();
                        }
                        setPickUpViewState();
                    } else {
                        setPickUpViewState();
                    }
                    // Returning here makes each status branch restore the layout exactly once;
                    // only an exception reaches the restore below.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setPickUpViewState();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure restores the idle layout without showing any message.
                setPickUpViewState();
            }
        });
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows the throw view and makes the three bottom buttons unclickable until throwListener
     * restores them. The day or night send asset comes from mBottle.
     */
    public void throwOneBottleAnimation() {
        throwAnimation.setVisibility(View.VISIBLE);
        setBottomLayoutAble(false);
        String url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_send_webp() : mBottle.getData().getNight_send_webp());

        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri(url)
                        .setControllerListener(throwListener)
                        .setOldController(throwAnimation.getController())
                        .build();
        throwAnimation.setController(controller);

    }

    /**
     * Covers throw, pick-up and manage; the back button stays clickable during a throw.
     */
    private void setBottomLayoutAble(boolean value) {
        throw_layout.setClickable(value);
        pick_up_layout.setClickable(value);
        my_bottle_layout.setClickable(value);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and passes the day/night flag chosen in onCreate.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }
}
