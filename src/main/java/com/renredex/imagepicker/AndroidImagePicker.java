/*
 * Drives a pick through the system chooser with a hidden, retained PickerFragment. startPick
 * stores the pick's listeners and options in the singleton's fields and starts the chooser from
 * that fragment, whose onActivityResult calls onPickResult to copy the returned uris into cache
 * files and call the crop or pick listener. Since this state lives in one instance, a new pick
 * replaces the listeners of one still open, and each result or deliverPicked call clears them, so
 * a pick is answered at most once.
 */
package com.renredex.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelvonor.chat.model.Photo;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's picture and video picker. Picking goes through the system's document picker (pictures
 * may also come from the camera when showCamera is set); the picked files are copied into the
 * app's cache so that callers get plain file paths. The results come back to the listener of the
 * pick (on the main thread); remote photos are the server album's pictures, which the system
 * picker cannot offer, so that list is always empty. pickAndCrop hands back the picked picture
 * cut to a square of cropSize pixels, or with freeCrop scaled to fit cropSize in its own shape.
 * The last pick stays as the current selection (getSelectImageCount, isSelect).
 */
public class AndroidImagePicker {

    private static final String TAG = "AndroidImagePicker";
    private static final String FRAGMENT_TAG = "AndroidImagePicker.PickerFragment";
    private static final int REQ_PICK = 0x7A01;

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items, List<Photo> remotePhotos);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    private static final class SingletonHolder {
        private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();
    }

    public static AndroidImagePicker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maximum items a multi pick delivers; single, video and crop picks take one.
     */
    private int mSelectLimit = 9;
    /**
     * The current selection: replaced by each pick that yields at least one item, left unchanged
     * by cancelled or empty picks.
     */
    private final List<ImageItem> mSelected = new ArrayList<>();
    private String mCurrentPhotoPath;

    // the pick in progress
    private OnImagePickCompleteListener mPickListener;
    private OnImageCropCompleteListener mCropListener;
    private boolean mMulti;
    private boolean mVideo;
    private int mCropSize;
    private boolean mFreeCrop;
    /**
     * This pick's camera target, set only when the camera was offered to the chooser; it stays
     * apart from mCurrentPhotoPath, which a later takePicture call overwrites.
     */
    private String mCameraPath;

    private AndroidImagePicker() {
    }

    public void setSelectLimit(int limit) {
        // A limit of 0 or below becomes 1.
        mSelectLimit = Math.max(1, limit);
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public int getSelectImageCount() {
        return mSelected.size();
    }

    public boolean isSelect(int position, ImageItem item) {
        return item != null && mSelected.contains(item);
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        startPick(activity, false, false, showCamera, listener, null, 0, false);
    }

    /**
     * findActivity returns null for a context with no Activity underneath, and startPick then logs
     * and returns without calling the listener.
     */
    public void pickMulti(Context context, boolean showCamera, boolean showPrivateBucket, OnImagePickCompleteListener listener) {
        startPick(findActivity(context), true, false, showCamera, listener, null, 0, false);
    }

    public void pickSingleVideo(Activity activity, OnImagePickCompleteListener listener) {
        startPick(activity, false, true, false, listener, null, 0, false);
    }

    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
        pickAndCrop(activity, showCamera, cropSize, listener, false);
    }

    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener, boolean freeCrop) {
        startPick(activity, false, false, showCamera, null, listener, cropSize, freeCrop);
    }

    /**
     * Opens the camera for a photo saved to a new file (getCurrentPhotoPath); the activity gets the
     * result under requestCode.
     */
    public void takePicture(Activity activity, int requestCode) throws IOException {
        activity.startActivityForResult(cameraIntent(activity), requestCode);
    }

    public void takePicture(Fragment fragment, int requestCode) throws IOException {
        fragment.startActivityForResult(cameraIntent(fragment.requireContext()), requestCode);
    }

    private Intent cameraIntent(Context context) throws IOException {
        File file = newPhotoFile(context);
        // Recorded here because the intent carries only the uri; the caller reads
        // getCurrentPhotoPath once the result arrives.
        mCurrentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile(context, file));
        // The grant flags let the camera app write through a content uri from the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // ------------------------------------------------------------------ picking

    private void startPick(Activity activity, boolean multi, boolean video, boolean showCamera,
                           OnImagePickCompleteListener pickListener, OnImageCropCompleteListener cropListener,
                           int cropSize, boolean freeCrop) {
        // A null activity also fails the instanceof test; the pick state below is then left as it
        // was.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            Log.w(TAG, "picking needs a running FragmentActivity: " + activity);
            return;
        }
        mPickListener = pickListener;
        mCropListener = cropListener;
        mMulti = multi;
        mVideo = video;
        mCropSize = cropSize;
        mFreeCrop = freeCrop;
        // Cleared so a camera photo from an earlier pick is not delivered when this one returns no
        // uri.
        mCameraPath = null;

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(video ? "video/*" : "image/*");
        if (multi) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The chooser, given a null title, lists the document pickers; the camera intent is added
        // as an extra entry when requested, never for video.
        Intent intent = Intent.createChooser(pick, null);
        if (showCamera && !video) {
            try {
                Intent camera = cameraIntent(activity);
                mCameraPath = mCurrentPhotoPath;
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } catch (IOException e) {
                Log.w(TAG, "no camera file", e);
            }
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // Reusing the fragment found under its tag keeps repeated picks from stacking fragments;
        // committing now attaches a new one before it starts the activity.
        PickerFragment fragment = (PickerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PickerFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.startActivityForResult(intent, REQ_PICK);
    }

    /**
     * Both listeners are taken into locals and cleared first, so even a cancelled result ends the
     * pick and a repeated result finds no listener.
     */
    void onPickResult(Context context, int resultCode, @Nullable Intent data) {
        OnImagePickCompleteListener pickListener = mPickListener;
        OnImageCropCompleteListener cropListener = mCropListener;
        mPickListener = null;
        mCropListener = null;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            // A multi pick may return its uris as ClipData; a single pick returns one uri in
            // getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<ImageItem> items = new ArrayList<>();
        // When the result carries no uri, a non-empty camera file is taken as the photo;
        // newPhotoFile only names the file, so a missing or empty file means no photo was written.
        if (uris.isEmpty() && mCameraPath != null && new File(mCameraPath).length() > 0) {
            File f = new File(mCameraPath);
            items.add(new ImageItem(f.getAbsolutePath(), f.getName(), System.currentTimeMillis()));
        }
        // Example: with a limit of 9 and 12 uris, the first 9 that copy are kept; failed copies do
        // not count, and a camera photo takes one place.
        int limit = mMulti ? mSelectLimit : 1;
        for (Uri uri : uris) {
            if (items.size() >= limit) break;
            ImageItem item = copyToCache(context, uri, mVideo);
            if (item != null) items.add(item);
        }
        // When nothing could be read, neither listener is called and the previous selection stays.
        if (items.isEmpty()) {
            return;
        }
        mSelected.clear();
        mSelected.addAll(items);
        // A crop pick crops only the first item; its listener gets the bitmap and width over
        // height, e.g. 1024 by 768 gives 1.333. If decoding fails no listener is called, though
        // the selection was replaced.
        if (cropListener != null) {
            Bitmap bitmap = crop(items.get(0).path, mCropSize, mFreeCrop);
            if (bitmap != null) {
                cropListener.onImageCropComplete(bitmap, bitmap.getWidth() / (float) bitmap.getHeight());
            }
        } else if (pickListener != null) {
            // The remote list is a new empty list on every call.
            pickListener.onImagePickComplete(items, new ArrayList<Photo>());
        }
    }

    /**
     * Ends the pick in progress with items chosen in the app's own grid (VideoGridFragment).
     */
    public void deliverPicked(List<ImageItem> items) {
        OnImagePickCompleteListener listener = mPickListener;
        mPickListener = null;
        mCropListener = null;
        // A null or empty list still ends the pick, since the listeners are cleared above, but
        // leaves the selection and calls no listener.
        if (items == null || items.isEmpty()) {
            return;
        }
        mSelected.clear();
        mSelected.addAll(items);
        if (listener != null) {
            listener.onImagePickComplete(new ArrayList<>(items), new ArrayList<Photo>());
        }
    }

    private ImageItem copyToCache(Context context, Uri uri, boolean video) {
        String name = displayName(context, uri);
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists()) dir.mkdirs();
        // The millisecond prefix keeps two files with the same display name apart in the picked
        // folder.
        File out = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
        if (video) {
            VideoItem item = new VideoItem();
            item.path = out.getAbsolutePath();
            item.name = name;
            item.time = System.currentTimeMillis();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(item.path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Each missing metadata value becomes 0; an unparsable one throws, is logged, and
                // leaves the fields not yet set at their defaults, while the item is still
                // returned with its path.
                item.duration = duration == null ? 0 : Long.parseLong(duration);
                item.cover_w = w == null ? 0 : Integer.parseInt(w);
                item.cover_h = h == null ? 0 : Integer.parseInt(h);
            } catch (RuntimeException e) {
                Log.w(TAG, "no video metadata for " + item.path, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing left to free
                }
            }
            return item;
        }
        return new ImageItem(out.getAbsolutePath(), name, System.currentTimeMillis());
    }

    private static String displayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // a uri without a name gets one below
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            name = "picked";
        }
        // Slashes are replaced so the name cannot add a folder level under picked.
        return name.replace('/', '_');
    }

    /**
     * The picture turned upright (EXIF), then cut to a centred square of size pixels or, with
     * free, scaled so that its longer side is at most size.
     */
    private static Bitmap crop(String path, int size, boolean free) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, to choose the sample size before decoding
        // any pixels.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int target = size > 0 ? size : 1024;
        // Doubles the sample while the shorter side would stay at least the target (1024 when size
        // is 0 or less). Example: 4000 by 3000 with target 1024: 3000/2 = 1500 gives sample 2;
        // 3000/4 = 750 stops the loop, so the picture decodes at 2000 by 1500.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException ignored) {
            // no EXIF: the picture is taken as it is
        }
        Matrix matrix = new Matrix();
        if (degrees != 0) {
            // The matrix is applied after the region is cut from the stored pixels, so the picture
            // is turned upright afterwards; a square keeps its size either way.
            matrix.postRotate(degrees);
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result;
        if (free) {
            // The scale never exceeds 1, so small pictures are not enlarged. Example: 2000 by 1500
            // with target 1024 scales by 0.512 to 1024 by 768, or 768 by 1024 after a 90 degree
            // turn.
            float scale = Math.min(1f, target / (float) Math.max(w, h));
            matrix.postScale(scale, scale);
            result = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        } else {
            int side = Math.min(w, h);
            float scale = Math.min(1f, target / (float) side);
            matrix.postScale(scale, scale);
            // Centred square: for 2000 by 1500 the side is 1500, cut from x = 250, y = 0, then
            // scaled by 1024/1500 to 1024 by 1024.
            result = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side, matrix, true);
        }
        // createBitmap can hand back the source itself when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (result != src) {
            src.recycle();
        }
        return result;
    }

    // ------------------------------------------------------------------ files

    private static File newPhotoFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when shared storage is unavailable; the app's internal
        // files folder is used then.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Locale.US keeps the timestamp in ASCII digits whatever the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "IMG_" + stamp + ".jpg");
    }

    private static Uri uriForFile(Context context, File file) {
        // From Android N, handing a file uri to another app can throw FileUriExposedException, so
        // a FileProvider content uri is used; without a provider for this authority the file uri
        // is the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no file provider for " + file, e);
            }
        }
        return Uri.fromFile(file);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Headless fragment that receives the picker's result for the activity.
     */
    public static class PickerFragment extends Fragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained so the same fragment instance survives a configuration change while the
            // chooser is open.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // getContext is null once the fragment is detached; the result is then dropped and the
            // listeners stay set.
            if (requestCode == REQ_PICK && getContext() != null) {
                getInstance().onPickResult(getContext(), resultCode, data);
            }
        }
    }
}
