/*
 * A WebView whose XML constructors create the view with a context derived from a fresh
 * Configuration instead of the caller's. The one-argument constructor passes the given context
 * through unchanged.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FixedWebView extends WebView {

    public FixedWebView(Context context) {
        super(context);
    }

    public FixedWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public FixedWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public FixedWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Builds a new context from the given one through createConfigurationContext, using a
     * default-constructed Configuration.
     */
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

}
