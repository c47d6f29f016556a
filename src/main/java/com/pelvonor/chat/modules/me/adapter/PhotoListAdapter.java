/*
 * Shows photos in a three-column grid of square cells sized from the screen width. showLayer
 * chooses between two modes: the cover image with a lock icon when pay is 0, or the full file with
 * no lock. check_bg is visible for photos whose public_at is not positive. addAll, clear and
 * removePhoto change the list, and each of them redraws the whole grid; removePhoto also returns
 * the removed photo's id.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    private Context context;
    public ArrayList<Photo> data;
    private boolean showLayer = true;

    public PhotoListAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    /**
     * Only read during bind, so rows already on screen change only after a notify or rebind.
     */
    public void showLayer(boolean show) {
        showLayer = show;
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing photos, and a full redraw follows even when nothing was added.
     */
    public void addAll(ArrayList<Photo> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 and changes nothing when the index is not below the size; for example, with 3
     * photos, index 3 returns 0. A negative index passes these checks and makes get throw.
     */
    public long removePhoto(int index){
        if (data == null) return 0;
        if (data.size() <= index) return 0;

        long photoID;
        photoID = data.get(index).getId();
        data.remove(index);
        notifyDataSetChanged();
        return photoID;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int which) {
        // Inflated with no parent, so the cell's size comes from the holder's layout params rather
        // than from the root's XML attributes.
        View convertView = View.inflate(context, R.layout.me_photos_list_item, null);
        return new PhotoViewHolder(convertView);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public Photo getItem(final int index) {
        if (data == null) {
            return null;
        }
        return data.get(index);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int index) {
        Photo photo = getItem(index);
        // check_bg shows while public_at is 0 or less and hides once it is positive.
        holder.check_bg.setVisibility(photo.getPublic_at() > 0 ? View.GONE : View.VISIBLE);
        if (showLayer){
            holder.img.setImageURI(OtherUtils.getFileUrl(photo.getCover()));
            // In cover mode the lock shows only when pay is exactly 0.
            holder.check_lock_image.setVisibility(photo.getPay() != 0 ? View.GONE : View.VISIBLE);
        }else{
            holder.img.setImageURI(OtherUtils.getFileUrl(photo.getFilename()));
            holder.check_lock_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView img;
        ImageView check_lock_image;
        View check_bg;
        /**
         * Splits the screen width into three cells after two 2dp gaps, with integer division. For
         * example, on a 1080 px screen where dip2px(2.0F) gives 6, this is (1080 - 12) / 3 = 356
         * px.
         */
        int imgSize = (OtherUtils.getScreenWidth(context) - ScreenUtil.dip2px(2.0F) * 2) / 3;

        PhotoViewHolder(View convertView) {
            super(convertView);
            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            // The cast requires img's parent in the item layout to be a ConstraintLayout. Setting
            // both sides to imgSize makes each cell square.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            layoutParams.width = imgSize;
            layoutParams.height = imgSize;
            img.setLayoutParams(layoutParams);
            check_bg = convertView.findViewById(R.id.check_bg);
            check_lock_image = (ImageView) convertView.findViewById(R.id.check_lock_image);
            // The holder is also stored as the row view's tag.
            convertView.setTag(this);
        }
    }

}
