package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * Base of the room's composite widgets laid out relatively (the RelativeLayout twin of
 * CustomBaseViewLinear): the constructor runs init (where a subclass reads its attributes), then
 * inflates getLayoutId() into this layout and calls initView, where the subclass looks up its
 * views.
 */
public abstract class CustomBaseViewRelative extends RelativeLayout {

    protected Context context;

    public CustomBaseViewRelative(Context context) {
        this(context, null);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView();
    }

    /**
     * Runs before the layout is inflated; subclasses read their attributes here.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
