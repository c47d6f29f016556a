/*
 * A compound view, inflated from layout_avchat_evaluate_view, that shows either a score text over
 * a background or a rating icon. setChatGradeScore shows the score views and hides the icon, and
 * setResult does the reverse, so the last call decides which one is visible.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class AVChatEvaluateView extends ConstraintLayout {
    private ImageView evaluate_bg;
    private TextView chat_grade_score;
    private ImageView evaluate_result;
    /**
     * The last value passed to setResult. It is stored only when the icon view exists and is 0
     * until then.
     */
    public int result = 0;

    public AVChatEvaluateView(Context context) {
        super(context);
        init();
    }

    public AVChatEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatEvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_evaluate_view, this, true);
        evaluate_bg = findViewById(R.id.evaluate_bg);
        chat_grade_score = findViewById(R.id.chat_grade_score);
        evaluate_result = findViewById(R.id.evaluate_result);
    }

    public void setChatGradeScore(String chat_grade_score_text) {
        // A null or empty score leaves the view exactly as it was.
        if (TextUtils.isEmpty(chat_grade_score_text)) return;
        if (evaluate_bg != null) evaluate_bg.setVisibility(View.VISIBLE);
        if (chat_grade_score != null) {
            chat_grade_score.setText(chat_grade_score_text);
            chat_grade_score.setVisibility(View.VISIBLE);
        }
        if (evaluate_result != null) evaluate_result.setVisibility(View.GONE);
    }

    public void setResult(int result) {
        if (evaluate_bg != null) evaluate_bg.setVisibility(View.GONE);
        if (chat_grade_score != null) chat_grade_score.setVisibility(View.GONE);
        if (evaluate_result != null) {
            this.result = result;
            // soso is the default, so 0 and any value not listed show the same icon as 3. A value
            // of 1 selects hate and 5 selects like.
            int drawable = R.drawable.soso;
            switch (result) {
                case 0:
                    break;
                case 1:
                    drawable = R.drawable.hate;
                    break;
                case 3:
                    drawable = R.drawable.soso;
                    break;
                case 5:
                    drawable = R.drawable.like;
                    break;
            }
            evaluate_result.setImageResource(drawable);
            evaluate_result.setVisibility(View.VISIBLE);
        }
    }
}
