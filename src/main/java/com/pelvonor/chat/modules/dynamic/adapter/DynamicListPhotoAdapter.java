/*
 * Shows the photos of one feed post in a RecyclerView, and opens a full-screen viewer when a photo
 * is tapped. With two or more photos, setData uses a three-column spacing decoration and each cell
 * is a square. A lone photo is sized to fit within a square bound. The size is taken from the
 * Photo if it is already stored there. Otherwise it is measured from Fresco's decode callbacks,
 * and updateViewSize writes it back into the Photo so that later binds skip the measuring. On tap,
 * each ViewHolder uses the position set at bind time. If any file name looks like a GIF, the tap
 * opens PhotoViewerActivity; otherwise it opens the shared Transferee viewer.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class DynamicListPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<Photo> data;
    private Transferee transferee;
    /**
     * Top offset for the viewer's page-number indicator: the status bar height plus 30 px.
     */
    private int topMargin;

    private int mSingleImageDefaultHeight;//单张图片默认高度
    private int mSingleImageDefaultWith;//单张图片默认宽度
    private int mSingleImageMaxWidth;//单张图片最大宽度

    public DynamicListPhotoAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        transferee = Transferee.getDefault(context);
        topMargin = OtherUtils.getStatusBarHeight(context)+30;
        // This is the side of the bounding square for a lone photo: two thirds of the screen width
        // minus 16dp padding on each side. The integer division happens before the doubling. For
        // example, a 1080 px screen with 48 px padding gives (1080-96)/3 = 328, then 656.
        mSingleImageMaxWidth = ((OtherUtils.getScreenWidth(context) - (OtherUtils.dpToPx(16) * 2)) / 3) * 2;
        mSingleImageDefaultHeight = OtherUtils.dpToPx(220);
        // 0.5625 is 9/16, so at density 3 the default 660 px height gives a width of 371.
        mSingleImageDefaultWith = (int) (mSingleImageDefaultHeight * 0.5625f);
    }


    /**
     * data must not be null, because its size picks the span count. A single photo uses 1 span and
     * a multi-photo grid uses 3.
     */
    public void setData(ArrayList<Photo> data) {
        this.data = data;

        int spanCount = data.size() >= 2 ? 3 : 1;
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(spanCount, OtherUtils.dpToPx(8));
        // Removing the decoration at index 0 first stops repeated setData calls from stacking
        // extra spacing. This assumes that slot holds the decoration added here.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(decoration);

        notifyDataSetChanged();
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null || data.size() == 0 ? 0 : data.size();
    }

    public Photo getItem(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params from the XML root are dropped.
        // onBindViewHolder always sets layout params itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_list_photo_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        holder1.setPosition(position);
        String url = OtherUtils.getFileUrl(getItem(position).getFilename());
        if (data.size() == 1) {
            // The 9:16 default size is set first, so the cell has a size before any image
            // dimensions are known.
            holder1.itemView.setLayoutParams(new ViewGroup.LayoutParams(mSingleImageDefaultWith, mSingleImageDefaultHeight));
            // A positive width means updateViewSize already stored the fitted size in this Photo,
            // so it is reused without waiting for a decode.
            if (getItem(position).getWidth() > 0) {
                holder.itemView.getLayoutParams().width = getItem(position).getWidth();
                holder.itemView.getLayoutParams().height = getItem(position).getHeight();
                holder1.img.setImageURI(url);
                holder1.img.setAspectRatio((float) getItem(position).getWidth() / getItem(position).getHeight());
            } else {
                // The placeholder colour stays visible until the first decode callback resizes the
                // cell.
                holder1.itemView.setBackgroundResource(R.color.img_place_holder_color);
                updateSinglePicLayoutParams(holder1, url, position);
            }
        } else {
            // The background is reset to transparent because recycled holders may still carry the
            // single-photo placeholder colour.
            holder1.itemView.setBackgroundResource(R.color.transparent);
            holder1.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder1.img.setAspectRatio(1.0f);
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(url).setAutoPlayAnimations(true).build();
            holder1.img.setController(draweeController);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items shift.
        return position;
    }

    private void updateSinglePicLayoutParams(ViewHolder holder, String url, int position) {
        // The listener handles both intermediate and final images, so a progressive image can size
        // the cell on its first frame and correct it on the last.
        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateViewSize(holder, imageInfo, position);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(holder, imageInfo, position);
            }
        };
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(url).setAutoPlayAnimations(true).setControllerListener(listener).build();
        holder.img.setController(draweeController);
    }

    /**
     * Fits the image inside a square of mSingleImageMaxWidth. A wide image keeps the full width
     * and shrinks its height; any other image keeps the full height and shrinks its width. With
     * max 656, a 1200x800 image (ratio 1.5) gives 656x437; a 600x900 image gives 437x656; a square
     * image gives 656x656. A null imageInfo leaves the cell unchanged.
     */
    private void updateViewSize(ViewHolder holder, ImageInfo imageInfo, int position) {
        if (imageInfo != null) {
            int imgWidth = imageInfo.getWidth();
            int imgHeight = imageInfo.getHeight();
            int width = mSingleImageMaxWidth;
            int height = mSingleImageMaxWidth;
            double ratio = (double) imgWidth / imgHeight;//图片宽高比
            if ((int) (mSingleImageMaxWidth * ratio) > mSingleImageMaxWidth) {
                height = (int) (mSingleImageMaxWidth / ratio);
            } else {
                width = (int) (mSingleImageMaxWidth * ratio);
            }
            holder.itemView.getLayoutParams().width = width;
            holder.itemView.getLayoutParams().height = height;

            // The fitted size is written back into the shared Photo object, which sends later
            // binds down the cached branch in onBindViewHolder.
            getItem(position).setWidth(width);
            getItem(position).setHeight(height);

            holder.img.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView img;
        /**
         * Refreshed on every bind, so the click handler opens the viewer at the cell's current
         * index.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View view) {
            super(view);
            // Outline clipping needs API 21 or higher and rounds the corners by 5dp; older devices
            // show square corners.
            if (Build.VERSION.SDK_INT >= 21) {
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int radius = OtherUtils.dpToPx(5);
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                view.setClipToOutline(true);
            }
            img = (SimpleDraweeView) view.findViewById(R.id.img);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (img.getVisibility() == View.GONE) {
                        return;
                    }
                    ArrayList<String> imgs = new ArrayList<>();
                    boolean isHasGif = false;
                    // The viewer gets URLs for all the post's photos, not just the tapped one. Any
                    // file name containing ".gif" or "gif_" sends every photo to
                    // PhotoViewerActivity instead of Transferee.
                    for (int i = 0; i < data.size(); i++) {
                        imgs.add(OtherUtils.getFileUrl(data.get(i).getFilename()));
                        if (data.get(i).getFilename().contains(".gif") ||
                                data.get(i).getFilename().contains("gif_")) {
                            isHasGif = true;
                        }
                    }
                    if (isHasGif) {
                        Intent intent = new Intent(context, PhotoViewerActivity.class);
                        intent.putExtra("id", position);
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        intent.putExtra("flag", "dynamiclist");
                        intent.putStringArrayListExtra("photo_list", imgs);
                        context.startActivity(intent);
                    } else {
                        // The RecyclerView and the R.id.img view id tell Transferee which list and
                        // which thumbnail view in each cell it is working with.
                        TransferConfig config = TransferConfig.build()
                                .setSourceImageList(imgs)
                                .setMissPlaceHolder(R.drawable.loading_pic_default)
                                .setErrorPlaceHolder(R.drawable.loading_pic_default)
                                .setProgressIndicator(new ProgressPieIndicator())
                                .setIndexIndicator(new NumberIndexIndicator().setTopMargin(topMargin))
                                .setJustLoadHitImage(true)
                                .setRecyclerView(recyclerView)
                                .setImageId(R.id.img)
                                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                                    @Override
                                    public void onLongClick(ImageView imageView, int pos) {
                                        // On long press, a save/cancel menu appears. Save assumes
                                        // the viewer's drawable is a BitmapDrawable, and the
                                        // boolean returned by saveImageToGallery picks the success
                                        // or failure toast.
                                        PopMenuView.getInstance().addMenu(context.getString(R.string.save), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (OtherUtils.saveImageToGallery(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap())) {
                                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_succ));
                                                } else {
                                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_fail));
                                                }
                                            }
                                        }).addMenu(context.getString(R.string.cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show(context);
                                    }
                                }).create();
                        // The viewer opens on the tapped photo rather than the first one.
                        config.setNowThumbnailIndex(position);
                        transferee.apply(config).show();
                    }
                }
            });
        }
    }
}
