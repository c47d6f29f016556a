/*
 * Bottom-sheet dialog that lets the user rate another user with one of three star values (1, 3 or
 * 5) and shows a rule text fetched from the server. Callers create it, may register an
 * OnEvaluateCallBack, then call show(...). show fills the header, highlights the current rating
 * through check() and requests the rule text. A tap on a rating icon runs evaluate(), which sends
 * the grade request and, on success, re-highlights, notifies the callback and dismisses. Both
 * request callbacks and check() use the activity stored by show, so show must run before any
 * rating tap.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class RoomEvaluateDialog extends AppCompatDialog {

    private Activity activity;
    /**
     * Guards against a second grade request while one is pending; evaluate() sets it and both
     * response paths clear it.
     */
    private boolean isEvaluating = false;
    private String uid;
    /**
     * Currently highlighted rating (1, 3 or 5); evaluate() ignores a tap on this same value.
     */
    private int star;
    private OnEvaluateCallBack onEvaluateCallBack;
    private View mainLayout;
    private View ruleLayout;
    private ImageView evaluate_1;
    private ImageView evaluate_2;
    private ImageView evaluate_3;
    private TextView tv_evaluate_1;
    private TextView tv_evaluate_2;
    private TextView tv_evaluate_3;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView idView;
    private TextView tv_rule_content;

    public RoomEvaluateDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout must be set before initView() looks up its children, hence this order.
        setContentView(R.layout.dialog_room_evaluate);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // No dimming and a transparent window background; the window spans the full width, sizes
        // to its content and sits at the bottom.
        window.setDimAmount(0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        ruleLayout = findViewById(R.id.ruleLayout);
        tv_rule_content = findViewById(R.id.tv_rule_content);
        // The rule link and the back arrow only swap visibility between the main and rule panels
        // inside this same window.
        findViewById(R.id.tv_rule).setOnClickListener(v -> {
            mainLayout.setVisibility(View.GONE);
            ruleLayout.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        findViewById(R.id.iv_rule_back).setOnClickListener(v -> {
            mainLayout.setVisibility(View.VISIBLE);
            ruleLayout.setVisibility(View.GONE);
        });

        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.nickname);
        idView = findViewById(R.id.id);
        evaluate_1 = findViewById(R.id.evaluate_1);
        evaluate_2 = findViewById(R.id.evaluate_2);
        evaluate_3 = findViewById(R.id.evaluate_3);
        tv_evaluate_1 = findViewById(R.id.tv_evaluate_1);
        tv_evaluate_2 = findViewById(R.id.tv_evaluate_2);
        tv_evaluate_3 = findViewById(R.id.tv_evaluate_3);

        // The icons map to non-consecutive star values: first 1, second 3, third 5, matching the
        // cases in check().
        evaluate_1.setOnClickListener(v -> evaluate(1));
        evaluate_2.setOnClickListener(v -> evaluate(3));
        evaluate_3.setOnClickListener(v -> evaluate(5));
    }

    public void show(Activity activity, String uid, String avatar, String nickname, int star) {
        // The activity is stored after super.show() but before check(), which reads colours
        // through it, and before getRuleText(), whose callbacks use it.
        super.show();
        this.activity = activity;
        this.uid = uid;
        avatarView.setImageURI(OtherUtils.getFileUrl(avatar));
        nicknameView.setText(nickname);
        idView.setText("聊客ID:" + uid);
        // A value other than 1, 3 or 5, for example 0, leaves all three icons unselected.
        check(star);
        getRuleText();
    }

    /**
     * Every icon and label is reset to its unselected look first, then only the match is
     * highlighted; e.g. star 3 swaps the second icon to soso_pj and colours its label orange while
     * the other two stay unselected.
     */
    private void check(int star) {
        this.star = star;
        evaluate_1.setImageResource(R.drawable.hate_pj_w);
        evaluate_2.setImageResource(R.drawable.soso_pj_w);
        evaluate_3.setImageResource(R.drawable.like_pj_w);
        tv_evaluate_1.setTextColor(activity.getResources().getColor(R.color.whiteA));
        tv_evaluate_2.setTextColor(activity.getResources().getColor(R.color.whiteA));
        tv_evaluate_3.setTextColor(activity.getResources().getColor(R.color.whiteA));
        switch (star) {
            case 1:
                evaluate_1.setImageResource(R.drawable.hate_pj);
                tv_evaluate_1.setTextColor(Color.parseColor("#F57F17"));
                break;
            case 3:
                evaluate_2.setImageResource(R.drawable.soso_pj);
                tv_evaluate_2.setTextColor(Color.parseColor("#F57F17"));
                break;
            case 5:
                evaluate_3.setImageResource(R.drawable.like_pj);
                tv_evaluate_3.setTextColor(Color.parseColor("#F57F17"));
                break;
        }
    }

    private void getRuleText() {
        // Fetched again on every show; the label changes only when showErrorCode returns false,
        // otherwise it keeps its previous text.
        String requestURL = ApiUtils.getApiUserInfo("live_rule_text");
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestURL, null, response -> {
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    String text = response.optString("live_rule_text");
                    if (tv_rule_content != null) {
                        tv_rule_content.setText(text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(activity, error);
        });
        // Volley policy: 5000 ms timeout, up to 3 retries, backoff multiplier 1 so every retry
        // uses the same timeout.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    private void evaluate(int star) {
        if (this.star == star) {
            return;
        }
        if (isEvaluating) {
            return;
        }
        isEvaluating = true;
        PopLoading.getInstance().setText("正在评价").show(activity);
        // Target uid and chosen star go into the query, e.g. uid 42 and star 5 give
        // "&to_uid=42&star=5".
        String queryParam = "&to_uid=" + uid + "&star=" + star;
        String requestURL = ApiUtils.getApiRoomGrade(queryParam);
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestURL, null, response -> {
            try {
                // Hidden before the error check, so the popup closes whether or not the server
                // accepts; on a server error the dialog stays open with the old highlight.
                PopLoading.getInstance().hide(activity);
                if (!MySingleton.showErrorCode(activity, response)) {
                    ToastUtils.getInstance().showToast("评价完成");
                    // Highlight and callback change only after the server accepts, so this.star
                    // holds the saved grade, not merely the tapped one.
                    check(star);
                    if (onEvaluateCallBack != null) {
                        onEvaluateCallBack.onEvaluateResult(star);
                    }
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so an exception while handling the response cannot leave
                // later taps blocked.
                isEvaluating = false;
            }
        }, error -> {
            // This path has no finally block, so it clears the flag and hides the popup itself.
            isEvaluating = false;
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, error);
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    public void setOnEvaluateCallBack(OnEvaluateCallBack onEvaluateCallBack) {
        this.onEvaluateCallBack = onEvaluateCallBack;
    }

    /**
     * Receives the accepted star value just before the dialog dismisses itself.
     */
    public interface OnEvaluateCallBack {
        void onEvaluateResult(int star);
    }

}
