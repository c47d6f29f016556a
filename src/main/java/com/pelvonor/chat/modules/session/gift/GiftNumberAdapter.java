/*
 * Shows the send-count choices for the selected gift as radio buttons, one per entry in the list.
 * The chosen index is the static GiftPickerView.selectednumber, shared with GiftFragment, which
 * resets it and reads the value through getGiftNumber. The two large counts 100000 and 1000000 are
 * shown with string resources instead of digits.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;

import java.util.List;

public class GiftNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Integer> mNumberList;
    private Context mContext;

    public GiftNumberAdapter(Context context, List<Integer> numbers) {
        // Keeps the caller's list itself, so setData changes the caller's list too.
        mNumberList = numbers;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_gift_number_item, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // One side is an int literal, so the Integer is unboxed and compared by value.
        if (mNumberList.get(position) == 100000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_10w));
        } else if (mNumberList.get(position) == 1000000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_100w));
        } else {
            ((ViewHolder) holder).git_number_text.setText(String.valueOf(mNumberList.get(position)));
        }

        if (position == GiftPickerView.selectednumber) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        } else {
            ((ViewHolder) holder).git_number_text.setChecked(false);
        }


        // An index left over from a gift with more counts falls back to the first entry and is
        // written back as 0.
        if (position == 0 && GiftPickerView.selectednumber >= mNumberList.size()) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
            GiftPickerView.selectednumber = 0;
        }
        ((ViewHolder) holder).git_number_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound position is captured here; notifying redraws all items so only the new
                // choice stays checked.
                GiftPickerView.selectednumber = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNumberList.size();
    }

    public void setData(List<Integer> numbers) {
        if (numbers != null && mNumberList != null) {
            mNumberList.clear();
            mNumberList.addAll(numbers);
        }
    }

    public int getGiftNumber() {
        if (mNumberList.size() == 0) {
            return 0;
        }

        // Returns 0 for an empty list and 1 when the shared index is out of range. Example: counts
        // [1, 10, 66] with index 2 give 66.
        return GiftPickerView.selectednumber >= mNumberList.size() ? 1 : mNumberList.get(GiftPickerView.selectednumber);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton git_number_text;

        public ViewHolder(View view) {
            super(view);
            git_number_text = (RadioButton) view.findViewById(R.id.git_number_text);
        }
    }
}
