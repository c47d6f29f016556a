/*
 * Shows a list of selectable images and, when one is tapped, asks the server to make that image
 * the homepage background. Images are appended with addAll or removed with clear, and each bind
 * records the row's position in its holder. The holder's click listener uses that position to look
 * up the filename and sends it through the shared Volley queue. On success the loading popup is
 * hidden, and if the host is HomepageConverActivity it returns the filename under the "bg" extra
 * and closes. On failure the popup is only hidden.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomepageConverAdapter extends RecyclerView.Adapter<HomepageConverAdapter.ViewHoder> {

    /**
     * Backing list, created once; clear() empties it in place rather than replacing it.
     */
    private List<Image> mDatas = new ArrayList<>();
    private Context context;

    public HomepageConverAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inserted rows start at the old size, so 3 existing images plus 2 new ones notify an insert
     * at position 3 with count 2; an empty argument leaves the list unchanged, so no notification
     * is sent.
     */
    public void addAll(List<Image> images) {
        int last = mDatas.size();
        if (mDatas.addAll(images))
            notifyItemRangeInserted(last, images.size());
    }

    /**
     * The whole data set is reported as changed, so every visible row is dropped, whether or not
     * the list held anything.
     */
    public void clear() {
        if (mDatas != null)
            mDatas.clear();
        notifyDataSetChanged();
    }

    public Image getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated with no parent, so layout parameters on the item layout's root are
        // not taken from a parent.
        return new ViewHoder(View.inflate(context, R.layout.homepage_conver_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, final int position) {
        // Holders are reused across rows, so the position is rewritten on every bind; otherwise
        // the click listener would look up a stale item.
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

        public void setPos(int pos) {
            this.pos = pos;
        }

        public ViewHoder(final View itemView) {
            super(itemView);
            final ViewTreeObserver viewTreeObserver = itemView.getViewTreeObserver();
            // The listener removes itself on the first pre-draw pass and returns true so that
            // frame still draws; it does nothing else.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
            img = (ImageView) itemView.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set the selected image as the homepage background, then return it to the caller
                    final String filename = getItem(pos).getFilename();
                    // The filename is passed to ApiUtils as a query fragment beginning with "&",
                    // so the final URL depends on how getApiBackgroundCreate joins it.
                    String httpUrl = ApiUtils.getApiBackgroundCreate("&filename=" + filename);
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(httpUrl, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(context);
                                        // Only a HomepageConverActivity host gets the result and
                                        // is finished; any other context just has the popup
                                        // hidden.
                                        if (context instanceof HomepageConverActivity) {
                                            ((HomepageConverActivity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("bg", filename));
                                            ((HomepageConverActivity) context).finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // A 5000 ms timeout with up to 3 retries; the backoff multiplier of 1.0 keeps
                    // every retry at the same 5000 ms timeout.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjReq);

                }
            });
        }
    }
}
