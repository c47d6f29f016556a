/*
 * Shows chat background images in a RecyclerView and saves the one tapped. Each holder remembers
 * its bound position, and its click listener uses that position to build a user-settings request.
 * The request carries the user id, the setting key from ChatBackgroundActivity and the image
 * filename. When the request succeeds, the hosting activity closes with an OK result; on failure
 * only the loading indicator is hidden. The Context given to the constructor must be a
 * ChatBackgroundActivity before any image is tapped, because building the request casts it.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatBackgroundAdapter extends RecyclerView.Adapter<ChatBackgroundAdapter.ViewHoder> {
    private List<Image> mDatas = new ArrayList();
    private Context context;

    public ChatBackgroundAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<Image> list) {
        // The old size is the first inserted index: with 4 items and 3 new ones, rows 4 to 6 are
        // announced. An empty list makes addAll return false, so nothing is announced.
        int addPosition = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(addPosition, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    public Image getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHoder vh = new ViewHoder(View.inflate(context, R.layout.item_chat_background, null));
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, final int position) {
        // The click listener is created once per holder, so the position must be refreshed on
        // every bind for a tap to pick the current image.
        holder.setPos(position);
        OtherUtils.displayImage(context, getItem(position).getFilename(), holder.img);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHoder extends RecyclerView.ViewHolder {
        private ImageView img;
        private int pos;

        public void setPos(final int pos) {
            this.pos = pos;
        }

        public ViewHoder(final View itemView) {
            super(itemView);
            itemView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            return true;
                        }
                    });
            img = itemView.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + ((ChatBackgroundActivity) context).getType() + "&value=" + getItem(pos).getFilename());
                    // With a null body Volley sends this as a GET, so the settings travel only in
                    // the query string.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // -1 is Activity.RESULT_OK. The response body is not read,
                                        // so any JSON reply counts as success and closes the
                                        // screen.
                                        if (context instanceof ChatBackgroundActivity) {
                                            ((ChatBackgroundActivity) context).setResult(-1);
                                            ((ChatBackgroundActivity) context).finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the screen stays open, so the user can tap again.
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // The first timeout is 5000 ms, with up to 3 retries and a backoff multiplier
                    // of 1. Volley doubles the timeout on each retry, so the attempts wait 5, 10,
                    // 20 and 40 seconds.
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                    MySingleton.getInstance().getRequestQueue().add(jsonRequest);
                }
            });
        }
    }
}
