/*
 * Lists tasks in a RecyclerView, each with a picture, HTML intro and prize text, and either a
 * styled button or an arrow. Tapping the button, or the row when the button text is empty, claims
 * the reward of a finished task through a Volley request or else runs the task's action. After a
 * claim succeeds the registered OnUpdateListener is called so the owner can reload the list. The
 * Activity given to the constructor supplies resources, toasts and the base for every screen it
 * starts.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Task;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ItemHolder> {

    /**
     * Backing list, changed only through addAll and clear.
     */
    private List<Task> data = new ArrayList<>();
    private Activity activity;

    /**
     * Optional; when null a successful claim only shows the toast.
     */
    private OnUpdateListener onUpdateListener;

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * Announces only the appended range: 3 rows plus 2 new ones reports rows 3 and 4 inserted; an
     * empty list announces nothing.
     */
    public void addAll(List<Task> data) {
        int oldSize = this.data.size();
        if (this.data.addAll(data)) {
            notifyItemRangeInserted(oldSize, data.size());
        }

    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Task getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public TaskAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder viewHolder, int position) {
        // The listeners below capture this task object, not the position.
        Task task = data.get(position);
        String text = task.getText();
        // Both click targets share one rule: is_finish "1" claims the reward, any other value
        // starts the task.
        viewHolder.tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.equals("1", task.getIs_finish())) {
                    getEncourage(task.getId());
                } else {
                    doTask(task);
                }

            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("1", task.getIs_finish())) {
                    getEncourage(task.getId());
                } else {
                    doTask(task);
                }

            }
        });
        // The picture path is turned into a full URL by OtherUtils.getFileUrl.
        viewHolder.sdv_pic.setImageURI(OtherUtils.getFileUrl(task.getPic()));
        // Intro and prize texts are rendered as HTML markup.
        viewHolder.tv_intro.setText(Html.fromHtml(task.getIntro()));
        viewHolder.tv_prize_intro.setText(Html.fromHtml(task.getPrize_intro()));

        // This runs after setOnClickListener, which makes the row clickable; setting clickable
        // here decides whether the row or only the button takes taps.
        if (TextUtils.isEmpty(text)) {
            viewHolder.itemView.setClickable(true);
            viewHolder.tv_text.setVisibility(View.GONE);
            viewHolder.iv_task_arrow_right.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setClickable(false);
            viewHolder.tv_text.setText(text);
            // Style "0" gives pink text on a pink outline; any other value gives white text on the
            // gradient.
            viewHolder.tv_text.setTextColor(activity.getResources().getColor(TextUtils.equals("0", task.getStyle()) ? R.color.pink_1 : R.color.white));
            viewHolder.tv_text.setBackgroundResource(TextUtils.equals("0", task.getStyle()) ? R.drawable.shape_corners_stroke_pink_1 : R.drawable.shape_gradient_primary_secondary_corners_100);
            viewHolder.tv_text.setVisibility(View.VISIBLE);
            viewHolder.iv_task_arrow_right.setVisibility(View.GONE);
        }

    }

    /**
     * Claims a finished task's reward on the server, toasts success and then notifies the
     * listener.
     */
    private void getEncourage(String task_id) {

        // The task id goes in as an extra query parameter on the task-log URL.
        String task_url = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id);
        JsonObjectRequest request = new JsonObjectRequest(task_url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success handling runs only when showErrorCode reports no error.
                            if (!MySingleton.showErrorCode(activity, response)) {
                                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.succeed), Toast.LENGTH_SHORT).show();
                                if (onUpdateListener != null) {
                                    onUpdateListener.onUpdate();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(activity, error);
                    }
                }
        );
        // Timeout of 5000 ms with zero retries, so the claim is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(request);

    }

    private void doTask(Task task) {
        // Unknown actions fall through and do nothing.
        switch (task.getAction()) {
            case "live":
                // Live starts only from a BaseActivity whose push permissions pass
                // checkPushPermissions.
                if (activity instanceof BaseActivity && RoomController.checkPushPermissions(((BaseActivity) activity))) {
                    RoomController.getInstance().startLiveRoom(activity);

                }
                break;
            case "video":
                if (activity instanceof BaseActivity) {
                    SpeedDatingActivity.start(((BaseActivity) activity));
                }
                break;
            case "invite":
                activity.startActivity(new Intent(activity, ApprenticeActivity.class));

                break;
            case "link":
                // The web view title is the intro text as given, not HTML-rendered.
                MyWebView.getInstance().setTitle(task.getIntro()).setUrl(task.getLink()).show(activity);
                break;
        }


    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv_pic;
        private TextView tv_intro;
        private TextView tv_prize_intro;
        private TextView tv_text;
        private ImageView iv_task_arrow_right;

        ItemHolder(View itemView) {
            super(itemView);
            sdv_pic = itemView.findViewById(R.id.sdv_pic);
            tv_intro = itemView.findViewById(R.id.tv_intro);
            tv_prize_intro = itemView.findViewById(R.id.tv_prize_intro);
            tv_text = itemView.findViewById(R.id.tv_text);
            iv_task_arrow_right = itemView.findViewById(R.id.iv_task_arrow_right);
        }
    }

    /**
     * Called after a reward claim succeeds.
     */
    public interface OnUpdateListener {
        void onUpdate();
    }

}
