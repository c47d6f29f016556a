/*
 * A bottom dialog for rating the other party of a chat with one of three choices, sent as star 1,
 * 3 or 5. show(...) stores the activity, uid and coin_chat_id, fills the profile header,
 * highlights the current rating through check, and fetches the rules text for the rules panel.
 * Tapping a choice calls evaluate, which sends the rating. On success it re-highlights the choice,
 * notifies the registered OnEvaluateCallBack and dismisses the dialog. The star field and the
 * isEvaluating flag decide whether a tap sends anything.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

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

/**
 * 视频聊天评价
 */
public class AVChatEvaluateDialog extends AppCompatDialog {

    private Activity activity;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView idView;
    private ImageView evaluate_1, evaluate_2, evaluate_3;
    private TextView tv_evaluate_1, tv_evaluate_2, tv_evaluate_3;
    private String uid, coin_chat_id;
    /**
     * The rating currently highlighted. Only 1, 3 and 5 highlight an option; 0 or any other value
     * leaves all three unselected.
     */
    private int star;
    private OnEvaluateCallBack onEvaluateCallBack;
    private View mainLayout, ruleLayout;
    private TextView tv_rule_content;

    public AVChatEvaluateDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_avchat_evaluate);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        ruleLayout = findViewById(R.id.ruleLayout);
        tv_rule_content = findViewById(R.id.tv_rule_content);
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
        // The three buttons map to stars 1, 3 and 5, matching the cases in check and the values
        // reported to the callback.
        evaluate_1.setOnClickListener(v -> evaluate(1));
        evaluate_2.setOnClickListener(v -> evaluate(3));
        evaluate_3.setOnClickListener(v -> evaluate(5));
    }

    /**
     * Call this before any rating tap. activity is set before check(star) runs, because check
     * reads colors through activity.getResources().
     */
    public void show(Activity activity, String uid, String avatar, String nickname, String coin_chat_id, int star) {
        super.show();
        this.activity = activity;
        this.uid = uid;
        avatarView.setImageURI(OtherUtils.getFileUrl(avatar));
        nicknameView.setText(nickname);
        idView.setText("聊客ID:" + uid);
        this.coin_chat_id = coin_chat_id;
        check(star);
        getChatRuleText();
    }

    private void check(int star) {
        this.star = star;
        // All three options are first reset to the "_w" images and whiteA text, and then one is
        // highlighted. For example, star 3 switches only the middle option to soso_pj with text
        // #F57F17.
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
            default:
                break;
        }
    }

    /**
     * Fetches only the rule text for the rules panel. A failure is shown to the user and leaves
     * the rest of the dialog unchanged.
     */
    private void getChatRuleText() {
        String url = ApiUtils.getApiUserInfo("chat_rule_text");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                if (!MySingleton.showErrorCode(activity, jsonObject)) {
                    String chat_rule_text = jsonObject.optString("chat_rule_text");
                    if (tv_rule_content != null)
                        tv_rule_content.setText(chat_rule_text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Blocks a second request while one is in flight. It is cleared in the success path's finally
     * block and in the error callback.
     */
    private boolean isEvaluating = false;

    private void evaluate(final int star) {
        // Tapping the option that is already selected sends nothing.
        if (this.star == star) return;
        if (isEvaluating) return;
        isEvaluating = true;
        PopLoading.getInstance().setText("正在评价").show(activity);
        // Appended to the rating endpoint. For example, uid "42", star 5 and coin_chat_id "7"
        // produce "&to_uid=42&star=5&coin_chat_id=7".
        String url = ApiUtils.getApiCoinGrade("&to_uid=" + uid + "&star=" + star + "&coin_chat_id=" + coin_chat_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                // The loading popup is hidden before the error-code check, so it goes away whether
                // or not the server accepts the rating.
                PopLoading.getInstance().hide(activity);
                if (!MySingleton.showErrorCode(activity, jsonObject)) {
                    ToastUtils.getInstance().showToast("评价完成");
                    // Runs only after the server accepts the rating. If it reports an error code,
                    // star keeps its old value and the dialog stays open for another try.
                    check(star);
                    if (onEvaluateCallBack != null) {
                        onEvaluateCallBack.onEvaluateResult(star);
                    }
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isEvaluating = false;
            }
        }, volleyError -> {
            isEvaluating = false;
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, volleyError);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Receives the accepted star value (1, 3 or 5) just before the dialog dismisses itself.
     */
    public interface OnEvaluateCallBack {
        void onEvaluateResult(int star);
    }

    public void setOnEvaluateCallBack(OnEvaluateCallBack onEvaluateCallBack) {
        this.onEvaluateCallBack = onEvaluateCallBack;
    }
}
