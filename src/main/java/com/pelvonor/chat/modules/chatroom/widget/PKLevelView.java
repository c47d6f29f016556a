/*
 * Shows a PK rank badge made of two parts. The rank name is drawn with a gradient and a shadow
 * chosen by a rank code. Below it is a star row, which is either five images each full, half or
 * grey, or a single icon with an "×N" count. setData remembers the last icon, name and star
 * strings and redraws only the part whose string changed, so repeating a call with the same data
 * does nothing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CustomGradientTextView;

public class PKLevelView extends ConstraintLayout {

    private ImageView iv_icon;
    private CustomGradientTextView tv_name;

    private ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5;

    private ImageView iv_star_more;
    private CustomGradientTextView tv_star_more;

    /**
     * These are the last values applied by setData and start as null; TextUtils.equals treats two
     * nulls as equal, so a first call passing null for a field leaves that part as the layout
     * defines it.
     */
    private String icon;
    private String name;
    private String star;

    public PKLevelView(Context context) {
        super(context);
        init();
    }

    public PKLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_level, this, true);

        tv_name = (CustomGradientTextView) findViewById(R.id.tv_name);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_star_1 = (ImageView) findViewById(R.id.iv_star_1);
        iv_star_2 = (ImageView) findViewById(R.id.iv_star_2);
        iv_star_3 = (ImageView) findViewById(R.id.iv_star_3);
        iv_star_4 = (ImageView) findViewById(R.id.iv_star_4);
        iv_star_5 = (ImageView) findViewById(R.id.iv_star_5);
        iv_star_more = (ImageView) findViewById(R.id.iv_star_more);
        tv_star_more = (CustomGradientTextView) findViewById(R.id.tv_star_more);
    }

    /**
     * 段位数据
     *
     * @param icon 图标
     * @param name 名称
     * @param star 星
     */
    public void setData(String icon, String name, String star) {
        if (!TextUtils.equals(this.icon, icon)) {
            this.icon = icon;
            setLevelIcon(icon);
        }

        if (!TextUtils.equals(this.name, name)) {
            this.name = name;
            setLevelName(name);
        }

        if (!TextUtils.equals(this.star, star)) {
            this.star = star;
            setLevelStar(star);
        }
    }


    /**
     * 段位图标
     *
     * @param icon 图标
     */
    private void setLevelIcon(String icon) {
        // Styles only tv_name; iv_icon is not changed here. Codes "1" to "7" each get their own
        // gradient and shadow colour, with six gradient stops for "7" and four for the others, and
        // any other code falls back to plain white.
        switch (icon) {
            case "1":
                int[] colorBronze = new int[]{0xFFFEF1C9, 0xFFEFB752, 0xFFFCEABA, 0xFFFACC78};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#D46400"));
                tv_name.setColors(colorBronze);
                break;
            case "2":
                int[] colorSilver = new int[]{0xFFEAEEFF, 0xFF82D6FF, 0xFFF8F9FD, 0xFF85D7FF};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#3E6DA1"));
                tv_name.setColors(colorSilver);
                break;
            case "3":
                int[] colorGold = new int[]{0xFFFFFFFD, 0xFFFFF139, 0xFFFFFFFD, 0xFFFFF242};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#E46D39"));
                tv_name.setColors(colorGold);
                break;
            case "4":
                int[] colorPlatinum = new int[]{0xFFFBFAFE, 0xFFCEFCFE, 0xFFFBFAFE, 0xFF7CCCFF};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#6E72E3"));
                tv_name.setColors(colorPlatinum);
                break;
            case "5":
                int[] colorDiamond = new int[]{0xFFBDFFFF, 0xFFE8B4FF, 0xFFD4F9FF, 0xFFDE9BF8};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#B438E7"));
                tv_name.setColors(colorDiamond);
                break;
            case "6":
                int[] colorCrown = new int[]{0xFFE3ECFF, 0xFF39EFFF, 0xFFEFF9FF, 0xFF43F3FF};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#2046BA"));
                tv_name.setColors(colorCrown);
                break;
            case "7":
                int[] colorStar = new int[]{0xFFFFFEDB, 0xFFFFE38E, 0xFFFF7D9B, 0xFFFFE38D, 0xFFFF95A4, 0xFFFFE8A2};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#AF2C0F"));
                tv_name.setColors(colorStar);
                break;
            default:
                int[] colorDef = new int[]{0xFFFFFFFF, 0xFFFFFFFF};
                tv_name.setShadowLayer(1, 0, 2, Color.parseColor("#FFFFFF"));
                tv_name.setColors(colorDef);
                break;
        }
    }

    /**
     * 段位等级
     *
     * @param name 名称
     */
    private void setLevelName(String name) {
        tv_name.setText(name);
    }

    /**
     * 段位星级
     *
     * @param star 星
     */
    private void setLevelStar(String star) {

        // The star string must parse as a number. Only values strictly above 5 switch to the count
        // display, so "5" still shows five full stars.
        float level = Float.valueOf(star);
        if (level > 5) {
            //大于5用文字描述
            iv_star_1.setVisibility(GONE);
            iv_star_2.setVisibility(GONE);
            iv_star_3.setVisibility(GONE);
            iv_star_4.setVisibility(GONE);
            iv_star_5.setVisibility(GONE);
            iv_star_more.setVisibility(VISIBLE);
            tv_star_more.setVisibility(VISIBLE);
            // Example: "6" hides the five stars and shows the more icon with the text "×6".
            tv_star_more.setText("×" + star);
        } else {
            iv_star_more.setVisibility(GONE);
            tv_star_more.setVisibility(GONE);
            //1->5小于5用星星描述
            int level_temp = (int) (level * 10);
            int[] res = new int[5];
            for (int i = 0; i < res.length; i++) {
                int temp_index = i + 1;
                int temp = level_temp - temp_index * 10;
                if (temp >= 0) {
                    res[i] = R.drawable.icon_duanwei_xingxing;
                } else {
                    temp += 5;
                    if (temp == 0) {
                        res[i] = R.drawable.icon_duanwei_xingxing_ban;
                    } else {
                        res[i] = R.drawable.icon_duanwei_xingxing_hui;
                    }
                }
            }

            // res holds one drawable per slot, applied in order to iv_star_1 through iv_star_5.
            iv_star_1.setImageResource(res[0]);
            iv_star_2.setImageResource(res[1]);
            iv_star_3.setImageResource(res[2]);
            iv_star_4.setImageResource(res[3]);
            iv_star_5.setImageResource(res[4]);
        }
    }


}
