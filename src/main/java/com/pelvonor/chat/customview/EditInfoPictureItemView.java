/*
 * One photo slot in a profile editor. When empty it shows an add icon; when a Photo is bound it
 * shows the image. For slots not marked as avatar, it also shows a marker while the photo's status
 * is not positive. The held Photo is the slot's state: hasPicture, getPhoto and updateUrl all read
 * it, and deletePhoto clears it. The child views are looked up in onFinishInflate, so the view
 * must be inflated from XML.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

public class EditInfoPictureItemView extends FrameLayout{

    private Photo photo;

    private SimpleDraweeView sdv;
    private ImageView ivAdd;
    private View viewChecked;
    private boolean mIsAvatar;

    public EditInfoPictureItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public EditInfoPictureItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditInfoPictureItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditInfoPictureItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.edit_info_picture_item_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sdv = (SimpleDraweeView) findViewById(R.id.sdv);
        ivAdd = (ImageView) findViewById(R.id.iv_add_icon);
        viewChecked = findViewById(R.id.tv_checked);
    }

    public void setIsAvatar(boolean isAvatar) {
        // The flag is read only inside bindData, so it has to be set before binding to affect the
        // marker.
        mIsAvatar = isAvatar;
    }

    public void bindData(Photo photo) {
        this.photo = photo;
        sdv.setImageURI(OtherUtils.getFileUrl(this.photo.filename));
        sdv.setVisibility(VISIBLE);
        ivAdd.setVisibility(GONE);
        if(!mIsAvatar){
            // A status of 0 or below shows the marker, and a positive status hides it. For
            // example, status 1 hides it. Avatar slots never change the marker here.
            viewChecked.setVisibility(photo.getStatus() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void bindData(String path) {
        // A local path is wrapped in a new Photo with public_at 0 and then bound like a server
        // photo.
        Photo photo = new Photo();
        photo.filename = path;
        photo.public_at = 0;
        bindData(photo);
    }

    public void deletePhoto() {
        // Clearing the photo makes hasPicture return false and puts the slot back in its empty
        // state, with the marker hidden.
        this.photo = null;
        sdv.setImageURI("");
        sdv.setVisibility(GONE);
        ivAdd.setVisibility(VISIBLE);
        viewChecked.setVisibility(View.GONE);
    }

    public void updateUrl(String url) {
        // This changes the bound Photo's file name and reloads the image. A photo must already be
        // bound, or this fails on null.
        photo.setFilename(url);
        sdv.setImageURI(OtherUtils.getFileUrl(this.photo.filename));
    }

    public boolean hasPicture(){
        return photo != null;
    }

    public Photo getPhoto() {
        return photo;
    }

    public View getAnimationView() {
        // Returns the image view so that callers can animate the picture itself rather than the
        // whole slot.
        return sdv;
    }
}
