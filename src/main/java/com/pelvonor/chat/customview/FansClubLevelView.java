/*
 * A background-image badge that shows either a fan group name with its numeric level or an
 * anchor's name. setLevel and setAnchorLevel each set the background and the visibility of all
 * three text views, so calling one after the other fully switches the mode. setLevel also sets
 * orientation and gravity; setAnchorLevel changes only gravity.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;

/**
 * 粉丝团等级View
 */
public class FansClubLevelView extends LinearLayout {

    /**
     * These are assigned in init, and again in onFinishInflate when this view is inflated from XML.
     * setLevel and setAnchorLevel need them set.
     */
    private TextView mTvDesc;
    private TextView mTvLevel;
    private TextView mTvName;

    public FansClubLevelView(Context context) {
        this(context, null);
    }

    public FansClubLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansClubLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FansClubLevelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.fans_club_level, this);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvLevel = findViewById(R.id.tv_level);
        mTvName = findViewById(R.id.tv_name);
    }

    /**
     * The level picks one background tier, and any level below 10, including zero or negative
     * values, keeps the default 1ji image. Tiers are half-open ranges: for example 55 falls in
     * 50–69 (50ji), 150 in 100–199 (100ji), and 950 in 900–999 (900ji). Anything from 1000 up uses
     * 1000ji.
     */
    public void setLevel(String groupName, int level) {
        int levelId = R.drawable.fensituan_1ji;
        if (level >= 10) {
            if (level >= 10 && level < 20) {
                levelId = R.drawable.fensituan_10ji;
            } else if (level >= 20 && level < 30) {
                levelId = R.drawable.fensituan_20ji;
            } else if (level >= 30 && level < 40) {
                levelId = R.drawable.fensituan_30ji;
            } else if (level >= 40 && level < 50) {
                levelId = R.drawable.fensituan_40ji;
            } else if (level >= 50 && level < 70) {
                levelId = R.drawable.fensituan_50ji;
            } else if (level >= 70 && level < 100) {
                levelId = R.drawable.fensituan_70ji;
            } else if (level >= 100 && level < 200) {
                levelId = R.drawable.fensituan_100ji;
            } else if (level >= 200 && level < 300) {
                levelId = R.drawable.fensituan_200ji;
            } else if (level >= 300 && level < 400) {
                levelId = R.drawable.fensituan_300ji;
            } else if (level >= 400 && level < 500) {
                levelId = R.drawable.fensituan_400ji;
            } else if (level >= 500 && level < 700) {
                levelId = R.drawable.fensituan_500ji;
            } else if (level >= 700 && level < 900) {
                levelId = R.drawable.fensituan_700ji;
            } else if (level >= 900 && level < 1000) {
                levelId = R.drawable.fensituan_900ji;
            } else if (level >= 1000) {
                levelId = R.drawable.fensituan_1000ji;
            }
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(levelId);
        // The int is turned into a String because TextView.setText(int) would treat the number as
        // a string resource id.
        mTvLevel.setText(level + "");
        mTvDesc.setText(groupName);
        // Hiding the name and showing the other two undoes a previous setAnchorLevel call.
        mTvName.setVisibility(GONE);
        mTvDesc.setVisibility(VISIBLE);
        mTvLevel.setVisibility(VISIBLE);
    }

    public void setAnchorLevel(String anchorName) {
        setBackgroundResource(R.drawable.icon_fensi_zhubopai);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvName.setText(anchorName);
        mTvName.setVisibility(VISIBLE);
        mTvDesc.setVisibility(GONE);
        mTvLevel.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvDesc = findViewById(R.id.tv_desc);
        mTvLevel = findViewById(R.id.tv_level);
        mTvName = findViewById(R.id.tv_name);
    }
}
