/*
 * Lists gift quantities as radio buttons in a RecyclerView. The chosen row index is not kept in
 * the adapter but in the hosting activity: it is read through getmGitNumber and written through
 * setmGitNumber on ChatActivity or AVChatActivity. Binding checks the row whose position equals
 * that index, and a click stores the new index and rebinds every row so only one stays checked.
 * getGiftNumber turns the stored index back into a quantity for the caller.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.List;

public class AvchatGiftNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Integer> mNumberList;
    private Context mContext;

    private Typeface typeface;

    public AvchatGiftNumberAdapter(Context context, List<Integer> list) {
        this.mNumberList = list;
        this.mContext = context;
        // The font is loaded from assets once per adapter and applied to the paint of every row
        // created in onCreateViewHolder.
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.avchat_gift_number_item, null));
        holder.git_number_text.getPaint().setTypeface(typeface);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Two exact values get a string-resource label instead of their digits; any other value is
        // shown as its decimal text.
        if (mNumberList.get(position) == 100000)
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_10w));
        else if (mNumberList.get(position) == 1000000)
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_100w));
        else ((ViewHolder) holder).git_number_text.setText(String.valueOf(mNumberList.get(position)));
        // Stays 0 when the context is neither activity, so the first row is the checked one.
        int selectNumberIndex = 0;
        if (mContext instanceof ChatActivity)
            selectNumberIndex = ((ChatActivity) mContext).getmGitNumber();
        if (mContext instanceof AVChatActivity)
            selectNumberIndex = ((AVChatActivity) mContext).getmGitNumber();
        if (position == selectNumberIndex) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        } else {
            ((ViewHolder) holder).git_number_text.setChecked(false);
        }
        // If the stored index points past the end of the list, for example index 5 after setData
        // shrinks it to 3 items, row 0 is shown checked as a fallback.
        if (position == 0) {
            if (selectNumberIndex >= this.mNumberList.size()) {
                ((ViewHolder) holder).git_number_text.setChecked(true);
            }
        }
        ((ViewHolder) holder).git_number_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof ChatActivity)
                    ((ChatActivity) mContext).setmGitNumber(position);
                if (mContext instanceof AVChatActivity)
                    ((AVChatActivity) mContext).setmGitNumber(position);
                // A full refresh is needed because the previously checked row sits in another
                // holder and must be unchecked.
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton git_number_text;

        public ViewHolder(View inflate) {
            super(inflate);
            git_number_text = inflate.findViewById(R.id.git_number_text);
        }
    }

    @Override
    public int getItemCount() {
        return mNumberList.size();
    }

    public void setData(List<Integer> list) {
        // Replaces the contents in place, so the list given to the constructor is the one
        // modified. A null argument or a null backing list leaves the data untouched, and no
        // notify call is made here.
        if (list != null)
            if (mNumberList != null) {
                mNumberList.clear();
                mNumberList.addAll(list);
            }
    }

    public int getGiftNumber() {
        int selectGiftNumberIndex = 0;
        if (mContext instanceof ChatActivity)
            selectGiftNumberIndex = ((ChatActivity) mContext).getmGitNumber();
        if (mContext instanceof AVChatActivity)
            selectGiftNumberIndex = ((AVChatActivity) mContext).getmGitNumber();
        // An empty list gives 0 and an index past the end gives 1. Otherwise it returns the
        // quantity at the index, e.g. index 2 in [1, 10, 66] returns 66.
        return mNumberList.size() != 0 ? selectGiftNumberIndex >= this.mNumberList.size() ? 1 : this.mNumberList.get(selectGiftNumberIndex) : 0;
    }

}
