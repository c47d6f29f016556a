/*
 * A square grid of six photo slots for editing a profile's pictures: slot 0 is a large avatar tile
 * and the other five small tiles wrap around its right and bottom edges. Taps go through
 * handleClick to the listener, or to a delete/update bottom sheet. Adding or replacing a picture
 * opens the image picker, uploads the cropped bitmap, then posts a create or update request and
 * binds the returned Photo into the tapped slot. clickPosition and mIsUpdatePicture are set before
 * the picker opens and read later in the asynchronous callbacks, so a slot must be tapped before
 * addPicture is called.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditInfoPictureLayout extends FrameLayout implements View.OnClickListener {
    /**
     * True while replacing the tapped slot's picture and false while adding one; the upload
     * callback reads it to choose the endpoint, the request parameters and where the Photo comes
     * from.
     */
    private boolean mIsUpdatePicture = false;
    private OnEditPictureClickListener mListener;
    /**
     * Holds the six slot views in order, with index i matching layout_(i+1), so the positions used
     * by clicks, clickPosition and bindData all index this list.
     */
    private List<EditInfoPictureItemView> layouts;

    public EditInfoPictureLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public EditInfoPictureLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditInfoPictureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditInfoPictureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private int padding;
    /**
     * Runs after the user crops a picture; it does the upload and then registers the photo with
     * the server, hiding the loading dialog on every exit path.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(final Bitmap bmp, float ratio) {
            postShowLoading();
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> result) {
                    // Only the first uploaded file is checked. A null, empty or nameless first
                    // result counts as a failed upload.
                    if (result == null || result.isEmpty() || result.get(0) == null || result.get(0).getFile_name() == null || result.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(getContext());
                        ToastUtils.getInstance().showToast(getContext(), getString(R.string.upload_fail));
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    // Every returned file name is joined with no separator. For one cropped bitmap
                    // this is a single name, which is also stored on the Photo below.
                    StringBuilder fileName = new StringBuilder();
                    for (UploadFile item : result) {
                        fileName.append(item.getFile_name());
                    }

                    if (mIsUpdatePicture) {
                        params.put("filename", fileName.toString());
                        // Replacing a picture sends the id of the Photo already bound to the
                        // tapped slot.
                        params.put("photo_id", String.valueOf(getClickPositionPhoto().id));
                    } else {
                        params.put("filename_list", fileName.toString());
                    }

                    String url = mIsUpdatePicture ? ApiUtils.updatePhoto() : ApiUtils.createPhoto();
                    NormalPostRequest request = new NormalPostRequest(url, response -> {
                        PopLoading.getInstance().hide(getContext());
                        LogUtil.log("upload result --> " + response.toString());
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            Photo photo;
                            if (mIsUpdatePicture) {
                                photo = getClickPositionPhoto();
                            } else {
                                photo = new Photo();
                                // A create response carries photo_ids as a JSON array of strings;
                                // the first entry becomes the new Photo's id.
                                List<String> photoIds = JSON.parseArray(response.optString("photo_ids"), String.class);
                                photo.setId(Integer.parseInt(photoIds.get(0)));
                            }
                            photo.setFilename(fileName.toString());
                            // Binds into layouts[clickPosition], the slot tapped before the picker
                            // opened.
                            updatePicture(photo);
                        }
                    }, error -> {
                        PopLoading.getInstance().hide(getContext());
                        MySingleton.showVolleyError(getContext(), error);
                    }, params);
                    MySingleton.getInstance().sendRequest(request);
                }

                @Override
                public void onFailure(int taskId, int currentTimes, int totalTimes) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), getString(R.string.upload_fail));
                }
            });
        }
    };

    private void init() {
        layouts = new ArrayList<>();
        inflate(getContext(), R.layout.edit_info_picture_layout, this);
        // The gap between tiles, which onFinishInflate uses for its size and margin arithmetic.
        padding = OtherUtils.dpToPx(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Forces the view to be square, using the larger of the measured width and height.
        int size = Math.max(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        findViewById(R.id.layout_3).setOnClickListener(this);
        findViewById(R.id.layout_4).setOnClickListener(this);
        findViewById(R.id.layout_5).setOnClickListener(this);
        findViewById(R.id.layout_6).setOnClickListener(this);
        layouts.add(findViewById(R.id.layout_1));
        layouts.add(findViewById(R.id.layout_2));
        layouts.add(findViewById(R.id.layout_3));
        layouts.add(findViewById(R.id.layout_4));
        layouts.add(findViewById(R.id.layout_5));
        layouts.add(findViewById(R.id.layout_6));

        // Slot 0 is the avatar. handleClick treats it differently and skips the delete/update
        // menu.
        layouts.get(0).setIsAvatar(true);

        // Tile sizes come from the screen width minus 16dp on each side, not from this view's
        // measured size. For example, if dpToPx(8)=24 and dpToPx(16)=48 on a 1080 px screen:
        // totalWidth=984, childWidth=(984-48)/3=312, bigChildWidth=648.
        int totalWidth = OtherUtils.getScreenWidth(getContext()) - OtherUtils.dpToPx(16) * 2;
        int childWidth = (totalWidth - padding * 2) / 3;
        int bigChildWidth = childWidth * 2 + padding;

        FrameLayout.LayoutParams params = new LayoutParams(bigChildWidth, bigChildWidth);
        findViewById(R.id.layout_1).setLayoutParams(params);

        LayoutParams params1 = new LayoutParams(childWidth, childWidth);
        // With those numbers the three right-column tiles sit at left 672 and top 0, 336 and 672.
        // The bottom row sits at top 672 and left 336 and 0, which fills a 984×984 square.
        params1.leftMargin = padding + bigChildWidth;
        findViewById(R.id.layout_2).setLayoutParams(params1);

        LayoutParams params2 = new LayoutParams(childWidth, childWidth);
        params2.leftMargin = padding + bigChildWidth;
        params2.topMargin = padding + childWidth;
        findViewById(R.id.layout_3).setLayoutParams(params2);

        LayoutParams params3 = new LayoutParams(childWidth, childWidth);
        params3.leftMargin = padding + bigChildWidth;
        params3.topMargin = padding + bigChildWidth;
        findViewById(R.id.layout_4).setLayoutParams(params3);

        LayoutParams params4 = new LayoutParams(childWidth, childWidth);
        params4.leftMargin = padding + childWidth;
        params4.topMargin = padding + bigChildWidth;
        findViewById(R.id.layout_5).setLayoutParams(params4);

        LayoutParams params5 = new LayoutParams(childWidth, childWidth);
        params5.leftMargin = 0;
        params5.topMargin = bigChildWidth + padding;
        findViewById(R.id.layout_6).setLayoutParams(params5);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps are ignored and no menu is shown.
        if (mListener == null)
            return;

        switch (view.getId()) {
            case R.id.layout_1:
                handleClick(0);
                break;
            case R.id.layout_2:
                handleClick(1);
                break;
            case R.id.layout_3:
                handleClick(2);
                break;
            case R.id.layout_4:
                handleClick(3);
                break;
            case R.id.layout_5:
                handleClick(4);
                break;
            case R.id.layout_6:
                handleClick(5);
                break;
        }
    }

    private int clickPosition;

    private void handleClick(int position) {
        // Stored before any branch because the menu actions and the upload callback later act on
        // this slot.
        clickPosition = position;
        if (layouts.get(position).hasPicture()) {
            if (position == 0) {
                mListener.onClickToUpdateAvatar();
            } else {
                showMenuDialog();
                // The listener is notified in addition to the menu shown here, not instead of it.
                mListener.onClickShowMenu(position);
            }
        } else {
            // The listener decides how to add a picture; the view only records the position.
            mListener.onClickToAddPiture(position);
        }
    }

    public void upateAvatar(String url) {
        layouts.get(0).updateUrl(url);
    }

    private Photo getClickPositionPhoto() {
        return layouts.get(clickPosition).getPhoto();
    }

    public void setOnEditPictureClickListener(OnEditPictureClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Must come after a tap on an empty slot, because the uploaded photo is bound at
     * clickPosition.
     */
    public void addPicture() {
        mIsUpdatePicture = false;
        uploadPhoto();
    }

    private void uploadPhoto() {
        // The context is cast to Activity, so this view must be hosted directly in an Activity
        // context.
        AndroidImagePicker.getInstance().pickAndCrop((Activity) getContext(), true, 1024, onImageCropCompleteCoverListener, true);
    }

    private void postShowLoading() {
        // Posting runs the dialog on the UI thread whichever thread delivers the crop callback.
        post(new Runnable() {
            @Override
            public void run() {
                PopLoading.getInstance().show(getContext());
            }
        });
    }

    private String getString(int id) {
        return getContext().getString(id);
    }

    private void updatePicture(Photo data) {
        layouts.get(clickPosition).bindData(data);
    }

    private void deletePicture() {
        layouts.get(clickPosition).deletePhoto();
    }

    public void bindData(List<Photo> data) {
        // Null or empty input leaves every slot unchanged.
        if (data == null || data.size() == 0)
            return;

        // Photos fill slots in list order. Entries past the sixth are dropped, and slots beyond
        // the list's size keep their current content.
        for (int i = 0; i < data.size(); i++) {
            if (i < layouts.size()) {
                layouts.get(i).bindData(data.get(i));
            }
        }
    }

    public interface OnEditPictureClickListener {
        void onClickShowMenu(int position);

        void onClickToAddPiture(int position);

        void onClickToUpdateAvatar();
    }

    private void showMenuDialog() {
        // Item key 1 deletes and key 2 replaces the tapped slot's picture; those keys are matched
        // in the switch below.
        BSheetDialog.Builder builder = BSheetDialog.Builder(getContext());
        builder.addItem(1, R.string.delete);
        builder.addItem(2, R.string.update);
        builder.setOnItemClickListener(new BSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int key) {
                switch (key) {
                    case 1:
                        deletePhoto();
                        break;
                    case 2:
                        // Set before the picker opens so the later upload callback takes the
                        // update path.
                        mIsUpdatePicture = true;
                        uploadPhoto();
                        break;
                }
            }
        });
        builder.build().show();
    }

    private void deletePhoto() {
        // The Photo is read when the request is built, so a later tap can't change which id is
        // deleted.
        Photo photo = layouts.get(clickPosition).getPhoto();
        PopLoading.getInstance().show(getContext());
        Map<String, String> params = new ArrayMap<>();
        params.put("photo_id", String.valueOf(photo.id));
        NormalPostRequest request = new NormalPostRequest(ApiUtils.deletePhoto(),
                response -> {
                    PopLoading.getInstance().hide(getContext());
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        // The slot is cleared only after the server reports success.
                        deletePicture();
                    }
                },
                error -> {
                    MySingleton.showVolleyError(getContext(), error);
                    PopLoading.getInstance().hide(getContext());
                }, params);
        MySingleton.getInstance().sendRequest(request);
    }
}
