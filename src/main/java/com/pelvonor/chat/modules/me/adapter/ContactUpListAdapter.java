/*
 * RecyclerView adapter for submitted contact-us questions. Each row shows the creation time, the
 * title and an optional status label. Tapping a row opens ContactUsDetailActivity with that
 * question's id. The adapter holds the caller's list and changes it in place through refresh.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.me.ContactUsDetailActivity;
import com.pelvonor.chat.modules.me.model.ContactUsQuestion;

import java.util.List;

public class ContactUpListAdapter extends RecyclerView.Adapter<ContactUpListAdapter.ContactUsItemViewHolder> {
    private List<ContactUsQuestion> mData;
    private LayoutInflater mInflater;
    /**
     * The list given here is cleared and appended to by refresh, so it must be a mutable list.
     */
    public ContactUpListAdapter(Context context, List<ContactUsQuestion> data){
        mData = data;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Example: with 10 rows, appending 4 questions notifies the inserted range (10, 4). With clear
     * set, the list is replaced and every row is redrawn.
     */
    public void refresh(boolean clear, List<ContactUsQuestion> data) {
        if (clear) {
            mData.clear();
        }

        int originalSize = mData.size();
        mData.addAll(data);

        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(originalSize, data.size());
        }
    }

    @Override
    public ContactUsItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContactUsItemViewHolder(mInflater.inflate(R.layout.contact_us_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ContactUsItemViewHolder contactUsItemViewHolder, int i) {
        ContactUsQuestion questions = mData.get(i);
        contactUsItemViewHolder.tvTime.setText(questions.getCreated_at_text());
        contactUsItemViewHolder.tvContent.setText(questions.getTitle());
        // The listener captures the question object rather than the position, so the id sent stays
        // correct even after rows shift.
        contactUsItemViewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), ContactUsDetailActivity.class);
            // ContactUsDetailActivity receives the question under the "id" extra.
            intent.putExtra("id", questions.getId());
            view.getContext().startActivity(intent);
        });
        // An empty or null status hides the label. The else branch has to make it visible again
        // because a recycled holder may still have it hidden from an earlier row.
        if (TextUtils.isEmpty(questions.getState_text())) {
            contactUsItemViewHolder.tvStatus.setVisibility(View.GONE);
        } else {
            contactUsItemViewHolder.tvStatus.setVisibility(View.VISIBLE);
            contactUsItemViewHolder.tvStatus.setText(questions.getState_text());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }




    /**
     * The holder is static because it needs nothing from the adapter; it only caches the three
     * text views looked up once per inflated row.
     */
    static class ContactUsItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvContent;
        TextView tvStatus;

        public ContactUsItemViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
