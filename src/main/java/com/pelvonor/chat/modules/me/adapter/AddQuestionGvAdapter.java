/*
 * Grid adapter for the files attached to a question. It works in one of two modes. In photo mode
 * it shows local image paths plus a trailing "add" tile while there are fewer than nine. In video
 * mode it shows only the items, loaded through getFileUrl. The adapter holds the caller's list and
 * changes it in place through refresh, delete and each cell's delete button. A cell's delete
 * button also reports the removed index to OnDeleteListener. Tapping an image opens
 * ImagePreviewActivity1 for a result.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.ui.activity.ImagePreviewActivity1;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class AddQuestionGvAdapter extends BaseAdapter {

    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    private LayoutInflater mInflater;
    private List<String> mData;
    private int type = TYPE_PHOTO;
    private Context mContext;

    private int mSize;
    private OnDeleteListener listener;

    public AddQuestionGvAdapter(Context context, List<String> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        // The cell size is the screen width minus 16 dp padding on each side and two 8 dp gaps,
        // divided by three columns. For example, on a 1080 px screen where dpToPx(16)=48 and
        // dpToPx(8)=24: (1080−96−48)/3 = 312 px.
        mSize = (OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(16) * 2 - OtherUtils.dpToPx(8) * 2) / 3;
    }

    public void refresh(List<String> data) {
        refresh(false, data);
    }

    /**
     * The list passed to the constructor is the one being cleared and filled, so it must be
     * mutable. When append is false the existing items are replaced; otherwise the new ones are
     * added after them.
     */
    public void refresh(boolean append, List<String> data) {
        if (!append) {
            mData.clear();
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Unlike the cell's delete button, this removes the item without notifying OnDeleteListener.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (type == TYPE_PHOTO) {
            // Example: with 3 photos the grid has 4 cells and cell 3 is the add tile. With 9
            // photos it has 9 cells and no add tile.
            return mData.size() < 9 ? mData.size() + 1 : mData.size();
        } else {
            return mData.size();
        }
    }

    public int getDataSize() {
        return mData.size();
    }

    public List<String> getData() {
        return mData;
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_question_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The index just past the data is the add tile. In video mode getCount never exceeds the
        // data size, so this branch is reached only in photo mode.
        if (position == mData.size()) {
            vh.sdvImage.setVisibility(View.GONE);
            vh.ivDelete.setVisibility(View.GONE);
            vh.imageView.setVisibility(View.VISIBLE);
        } else {
            String item = getItem(position);

            String url;
            if (type == TYPE_VIDEO) {
                url = OtherUtils.getFileUrl(item);
            } else {
                url = "file://" + item;
            }

            vh.imageView.setVisibility(View.VISIBLE);
            vh.sdvImage.setVisibility(View.VISIBLE);
            vh.sdvImage.setImageURI(url);
            vh.ivDelete.setVisibility(View.VISIBLE);
            vh.ivDelete.setOnClickListener(view -> {
                // The position was captured when the cell was bound. It stays correct because
                // notifyDataSetChanged rebinds every cell after each removal. The listener
                // receives the index the item had before removal.
                mData.remove(position);
                if (listener != null) {
                    listener.OnDelete(position);
                }
                notifyDataSetChanged();
            });

            vh.sdvImage.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(mContext, ImagePreviewActivity1.class);
                    ArrayList<String> list = new ArrayList<>();
                    // A fresh ArrayList copy is built because putStringArrayListExtra needs an
                    // ArrayList, not an arbitrary List.
                    for (int i = 0; i < mData.size(); i++) {
                        list.add(mData.get(i));
                    }
                    intent.putStringArrayListExtra("photo_list", list);
                    intent.putExtra("id", position);
                    ((Activity) mContext).startActivityForResult(intent, 120);
                }
            });
        }

        return convertView;
    }


    class ViewHolder {
        SimpleDraweeView sdvImage;
        ImageView ivDelete;
        ImageView imageView;

        public ViewHolder(View convertView) {
            // Both the add-tile image and the selected-image view are made mSize squares, so every
            // grid cell has the same size.
            imageView = convertView.findViewById(R.id.sdv_pic);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = mSize;
            layoutParams.height = mSize;
            sdvImage = convertView.findViewById(R.id.sdv_selected_img);
            ivDelete = convertView.findViewById(R.id.iv_delete);
            ViewGroup.LayoutParams layoutParams1 = sdvImage.getLayoutParams();
            layoutParams1.width = mSize;
            layoutParams1.height = mSize;
        }
    }

    public void setOnOnDeleteLin(OnDeleteListener listener) {
        this.listener = listener;
    }


    public interface OnDeleteListener {
        public void OnDelete(int pos);
    }
}
