/*
 * Shows an avatar image and an ornament image, both SimpleDraweeViews loaded through Fresco. The
 * constructor's init reads a padding and an optional layout id, then inflates that layout into
 * this ConstraintLayout. onFinishInflate applies the padding as the avatar's margins. The
 * setAvatar overloads pick the image URIs, with a bundled drawable when no avatar is given, and
 * decide whether the ornament is shown.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;

/**
 * 头像（包括装饰物） view
 */
public class AvatarView extends ConstraintLayout{
    /**
     * Used whenever the layout attribute is absent or 0.
     */
    private final static int DEFALUT_LAYOUT = R.layout.avatar_view;
    private SimpleDraweeView sdvAvatar;
    private SimpleDraweeView sdvOrnament;
    private int avatarPadding; //头像的边距，单位 px

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sdvAvatar = findViewById(R.id.avatar_sdv);
        sdvOrnament = findViewById(R.id.avatar_ornament);
        LayoutParams params = (LayoutParams) sdvAvatar.getLayoutParams();
        // avatarPadding is already known here because init ran in the constructor. The margins are
        // written into the avatar's existing params object.
        params.topMargin = avatarPadding;
        params.bottomMargin = avatarPadding;
        params.leftMargin = avatarPadding;
        params.rightMargin = avatarPadding;
    }

    private void init(Context context, AttributeSet attrs) {
        int layoutId = 0;
        // A view created in code has no attrs, so padding stays 0 and the default layout is used.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
            avatarPadding = ta.getDimensionPixelSize(1, 0);
            layoutId = ta.getResourceId(0, 0);
            ta.recycle();
        }
        inflate(context, layoutId == 0 ? DEFALUT_LAYOUT : layoutId, this);
    }

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setAvatar(String avatar) {
        setVisibility(VISIBLE);
        if (TextUtils.isEmpty(avatar)) {
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(R.drawable.avatar_default))
                    .build();
            sdvAvatar.setImageURI(uri);
        } else {
            sdvAvatar.setImageURI(avatar);
        }
        // This overload always hides the ornament.
        sdvOrnament.setVisibility(GONE);
        sdvAvatar.setVisibility(VISIBLE);
    }

    public void setAvatar(String avatar, String ornament) {
       setAvatar(avatar);
    }

    public void setAvatar(String avatar, int ornamentId) {
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.supei_default))
                .build();

        setVisibility(VISIBLE);
        // Only a null avatar falls back to supei_default here; an empty string is passed to Fresco
        // unchanged.
        if (avatar != null) {
            sdvAvatar.setImageURI(avatar);
        } else {
            sdvAvatar.setImageURI(uri);
        }

        sdvAvatar.setVisibility(VISIBLE);
        // When ornamentId is 0, the ornament view's visibility and image are left as they were.
        if (ornamentId != 0) {
            sdvOrnament.setVisibility(VISIBLE);
            Uri ornamentUri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(ornamentId))
                    .build();

            // A controller is used so animated ornaments play automatically. Passing the old
            // controller lets Fresco reuse it.
            AbstractDraweeController dc = Fresco.newDraweeControllerBuilder()
                    .setUri(ornamentUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(sdvOrnament.getController())
                    .build();
            sdvOrnament.setController(dc);
        }
    }
}
