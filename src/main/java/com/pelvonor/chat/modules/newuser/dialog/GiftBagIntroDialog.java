/*
 * Lists gift bag contents in a dialog, each row showing an icon, the name followed by the count,
 * and a description. The close icon and the bottom button both dismiss the dialog. The adapter is
 * created in onCreate, so setData must run after the dialog has been shown.
 */
package com.pelvonor.chat.modules.newuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.modules.newuser.model.GiftBagItemInfo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftBagIntroDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private RecyclerView mRecyclerView;
    private IntroAdapter mAdapter;

    public GiftBagIntroDialog(@NonNull Context context) {
        super(context);
    }

    public GiftBagIntroDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GiftBagIntroDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftbag_intro_dialog);
        tvTitle = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter changes.
        // Disabling nested scrolling keeps it from taking part in a parent's nested scroll.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new IntroAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        // Makes the dialog span the full width while its height wraps the list.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_button).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Needs mAdapter from onCreate, so calling this before show() would find it null.
     */
    public void setData(List<GiftBagItemInfo> list) {
        mAdapter.refresh(list);
    }

    /**
     * Only the close icon and the button are registered, and both simply dismiss.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Owns the list passed to its constructor and replaces its contents on refresh.
     */
    class IntroAdapter extends RecyclerView.Adapter<IntroItemHolder> {

        private List<GiftBagItemInfo> mData;
        private LayoutInflater mInflater;

        public IntroAdapter(Context context, List<GiftBagItemInfo> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @NonNull
        @Override
        public IntroItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new IntroItemHolder(mInflater.inflate(R.layout.giftbag_intro_dialog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull IntroItemHolder holder, int position) {
            GiftBagItemInfo itemInfo = mData.get(position);
            // The name and count are joined with no separator. For example, name "Rose" with num 3
            // shows "Rose3".
            holder.tvTitle.setText(itemInfo.getName() + itemInfo.getNum());
            holder.tvDesc.setText(itemInfo.getIntro());
            // Glide binds the load to the ImageView, and the picture path goes through getFileUrl
            // to build its URL.
            GlideApp.with(holder.imageView)
                    .load(OtherUtils.getFileUrl(itemInfo.getPic()))
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Clears and then copies the new items before redrawing all rows.
         */
        public void refresh(List<GiftBagItemInfo> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the icon, title and description views of each row so binding does not look them up
     * again.
     */
    class IntroItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvDesc;

        public IntroItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }

}
