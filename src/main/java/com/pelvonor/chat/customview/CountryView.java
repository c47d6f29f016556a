/*
 * A horizontal row that inflates a layout holding a flag image and a country name and centres them
 * vertically. Every constructor leads to the three-argument one, which calls init, so the child
 * views are found before setData or setCountryTextColor can run.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class CountryView extends LinearLayout {

    private SimpleDraweeView sdv_country_flag;
    private TextView tv_country;

    private void init(Context context) {
        inflate(context, R.layout.countryview_layout, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        sdv_country_flag = (SimpleDraweeView) findViewById(R.id.sdv_country_flag);
        tv_country = (TextView) findViewById(R.id.tv_country);
    }

    public void setData(String country, String country_flag) {
        // The flag value is passed through OtherUtils.getFileUrl before Fresco loads it, while the
        // country text is set exactly as given.
        sdv_country_flag.setImageURI(OtherUtils.getFileUrl(country_flag));
        tv_country.setText(country);
    }

    public void setCountryTextColor(int color) {
        tv_country.setTextColor(color);
    }

    public CountryView(Context context) {
        this(context, null);
    }

    public CountryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
