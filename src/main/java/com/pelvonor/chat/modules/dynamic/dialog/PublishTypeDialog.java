/*
 * Shows a bottom-anchored dialog with two ways to start a post: picking pictures or recording a
 * video. A picture tap hands off to the app's photo picker. Once at least one image comes back,
 * the dialog opens DynamicAddActivity1 with that list under the "images" extra and closes. A video
 * tap closes the dialog first, creates an empty temporary .mp4 file in the video cache directory,
 * and starts the recorder from the current top activity with that file's path. The buttons only
 * exist after onCreate has inflated the layout, so initView must run after setContentView.
 */
package com.pelvonor.chat.modules.dynamic.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity1;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class PublishTypeDialog extends AppCompatDialog {

    /**
     * Request code handed to the recorder; the recorder is started from the top activity, so that
     * activity receives the result, not this dialog.
     */
    private static final int VIDEO_RECORDER = 110;

    public PublishTypeDialog(Context context) {
        super(context);
    }

    public PublishTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PublishTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.dialog_publish_type);
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A transparent background and zero decor padding let the layout reach the screen edges;
        // without them the default window frame would inset the full-width sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Full-width bottom sheet
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BSheetDialog);
        window.setDimAmount(0.4f);
    }

    public void initView() {
        findViewById(R.id.iv_picture).setOnClickListener(view -> addPicture());
        findViewById(R.id.iv_video).setOnClickListener(view -> pickLocalVideo());
    }

    private void pickLocalVideo() {
        try {
            // The dialog is dismissed before the file work, so it closes even if creating the temp
            // file throws. On IOException the recorder is not started and the error is only
            // printed.
            dismiss();
            File mVideoFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            // The recorder is launched from the app's current top activity rather than from this
            // dialog's context, and it gets the absolute path of the empty temp file to record
            // into.
            RecordVideoActivity.startForDynamic((Activity) MyApplication.getInstance().getTopAct(), mVideoFile.getAbsolutePath(), VIDEO_RECORDER, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addPicture() {
        AppHelper.pickPhotos(getContext(), 9, true, false, imagePickCompleteListener);
    }

    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
            // A null or empty result starts nothing and leaves the dialog open.
            if (items != null && items.size() != 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", (Serializable) items);
                Intent intent = new Intent(getContext(), DynamicAddActivity1.class);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
                dismiss();
            }
        }
    };
}
