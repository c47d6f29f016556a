/*
 * Gives each instance the DIN typeface from the app's assets, loaded once into a static field
 * shared by all instances.
 */
package com.pelvonor.chat.customview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's number font, DIN Condensed Bold (assets/DINCondensedBold.woff.ttf).
 */
public class DINTextView extends AppCompatTextView {

    private static Typeface sTypeface;

    public DINTextView(Context context) {
        this(context, null);
    }

    public DINTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DINTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = din(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Loads through the application context. If loading throws, null is returned and the view
     * keeps its default typeface; because the field stays null, the next instance tries again.
     */
    private static Typeface din(Context context) {
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "DINCondensedBold.woff.ttf");
            } catch (RuntimeException e) {
                return null;
            }
        }
        return sTypeface;
    }
}
