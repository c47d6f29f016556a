/*
 * Renders chat messages as one TextView per row: the sender name in a colored font tag, then the
 * content, built as HTML and parsed with Html.fromHtml. The adapter reads the list passed to the
 * constructor as it is and has no method of its own to change it. A tap on a row reports that
 * message's type to the listener set through setOnAdapterItemClickListener.
 */
package com.pelvonor.chat.adapter.live;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.live.LivingMessage;

import java.util.List;

public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The color covers only the name and its colon; the content follows in the TextView's own text
     * color.
     */
    private static final String MSG_FORMAT = "<font color='#FFCA37'>%s: </font>%s";
    public static final int TYPT_NORMAL = 0;
    public static final int TYPT_CLICK_TO_SEND_BROADCAST = 1;

    private List<LivingMessage> mData;
    private LayoutInflater mInflater;
    private AdapterItemClickListener mListener;

    public interface AdapterItemClickListener {
        /**
         * Receives the tapped message's int type, unchanged.
         */
        void onAdapterItemClick(int type);
    }

    public LiveMessageAdapter(Context context, List<LivingMessage> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnAdapterItemClickListener(AdapterItemClickListener l) {
        mListener = l;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.live_message_item, parent, false);
        return new LiveMessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // String.valueOf below turns a null name or content into the text "null" instead of
        // throwing.
        LivingMessage msg = mData.get(position);
        LiveMessageViewHolder realHolder = (LiveMessageViewHolder) holder;

        // Name and content are HTML-encoded before going into the HTML, so tags inside them are
        // shown as text.
        realHolder.tvContent.setText(Html.fromHtml(String.format(MSG_FORMAT,
                TextUtils.htmlEncode(String.valueOf(msg.getName())),
                TextUtils.htmlEncode(String.valueOf(msg.getContent())))));

        realHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if (mListener != null)
                    mListener.onAdapterItemClick(msg.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class LiveMessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public LiveMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of the row layout must itself be a TextView, or this cast throws
            // ClassCastException.
            tvContent = (TextView) itemView;
        }
    }
}
