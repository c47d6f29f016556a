/*
 * Compact view that shows either a numeric grade score over a background image or a single rating
 * icon, never both at once. setGradeScore shows the score and hides the icon, and setResult does
 * the reverse. The public result field keeps the last value passed to setResult.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class RoomEvaluateView extends ConstraintLayout {

    private ImageView evaluate_bg;
    private TextView gradeScoreView;
    private ImageView evaluate_result;
    public int result = 0;//0=未评价, 1=讨厌, 3=一般, 5=喜欢

    public RoomEvaluateView(Context context) {
        super(context);
        init();
    }

    public RoomEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomEvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_evaluate_view, this, true);
        evaluate_bg = findViewById(R.id.evaluate_bg);
        gradeScoreView = findViewById(R.id.grade_score);
        evaluate_result = findViewById(R.id.evaluate_result);
    }

    public void setGradeScore(String gradeScore) {
        // An empty or null score is ignored entirely, so whichever mode was showing stays.
        if (!TextUtils.isEmpty(gradeScore)) {
            if (evaluate_bg != null) {
                evaluate_bg.setVisibility(VISIBLE);
            }
            if (gradeScoreView != null) {
                gradeScoreView.setText(gradeScore);
                gradeScoreView.setVisibility(VISIBLE);
            }
            if (evaluate_result != null) {
                evaluate_result.setVisibility(GONE);
            }
        }
    }

    public void setResult(int result) {
        if (evaluate_bg != null) {
            evaluate_bg.setVisibility(GONE);
        }
        if (gradeScoreView != null) {
            gradeScoreView.setVisibility(GONE);
        }
        if (evaluate_result != null) {
            // result is stored only when the icon view exists.
            this.result = result;//0=未评价, 1=讨厌, 3=一般, 5=喜欢
            // soso is the default, so any value other than 1 or 5, including 0, shows the soso
            // icon.
            int res = R.drawable.soso;
            switch (result) {
                case 1:
                    res = R.drawable.hate;
                    break;
                case 3:
                    res = R.drawable.soso;
                    break;
                case 5:
                    res = R.drawable.like;
                    break;
            }
            evaluate_result.setImageResource(res);
            evaluate_result.setVisibility(VISIBLE);
        }
    }

}
