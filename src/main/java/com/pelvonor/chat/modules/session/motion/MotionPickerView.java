/*
 * A FrameLayout holding one MotionView, which is a RecyclerView grid of motions. The list comes
 * from outside through getMotionView().showMotionGridView. show() makes the picker visible at the
 * first row, and a click on a cell calls sendMotion. sendMotion asks the server to play the motion
 * in the current room and then closes the dialog set with setMotionDialogFragment.
 */
package com.pelvonor.chat.modules.session.motion;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's motion picker: a grid of the motions (animated emoji) a user can play in the room.
 * Tapping one sends it to the room and closes the picker's dialog.
 */
public class MotionPickerView extends FrameLayout {
    /**
     * Number of grid columns in MotionView.
     */
    private static final int COLUMNS = 4;

    private final MotionView motionView;
    private DialogFragment motionDialogFragment;

    public MotionPickerView(Context context) {
        this(context, null);
    }

    public MotionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#E6222222"));
        motionView = new MotionView(context);
        // 8 dp converted to pixels, used on all four sides of the grid.
        int padding = OtherUtils.dpToPx(8);
        motionView.setPadding(padding, padding, padding, padding);
        addView(motionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The dialog that shows the picker; it is closed once a motion was sent.
     */
    public void setMotionDialogFragment(DialogFragment motionDialogFragment) {
        this.motionDialogFragment = motionDialogFragment;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Scrolls the grid back to the top each time the picker is shown.
        motionView.scrollToPosition(0);
    }

    public MotionView getMotionView() {
        return motionView;
    }

    private void sendMotion(MotionList.MotionItem item) {
        // Without a room manager there is no room id, so nothing is sent and the dialog stays
        // open.
        if (RoomController.getInstance().getRoomManager() == null) {
            return;
        }
        String roomId = RoomController.getInstance().getRoomManager().getRoomId();
        // For room 7 and motion 3 the query part is &id=7&motion_id=3.
        String url = ApiUtils.getApiRoomMotion("&id=" + roomId + "&motion_id=" + item.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> MySingleton.showErrorCode(getContext(), response),
                error -> MySingleton.showVolleyError(getContext(), error));
        // No retries, with a 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
        // The dialog closes right after the request is queued, without waiting for the response;
        // errors still show through getContext(). The isAdded check skips dismissing a fragment
        // that is not attached.
        if (motionDialogFragment != null && motionDialogFragment.isAdded()) {
            motionDialogFragment.dismiss();
        }
    }

    /**
     * The grid of motions.
     */
    public class MotionView extends RecyclerView {
        /**
         * Backing list of the adapter, replaced only through showMotionGridView.
         */
        private final List<MotionList.MotionItem> items = new ArrayList<>();

        MotionView(Context context) {
            super(context);
            setLayoutManager(new GridLayoutManager(context, COLUMNS));
            setAdapter(new Adapter<Holder>() {
                @NonNull
                @Override
                public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_motion_picker, parent, false));
                }

                @Override
                public void onBindViewHolder(@NonNull Holder holder, int position) {
                    // The item is captured for this bind, so the listener sends the motion the
                    // cell shows now.
                    final MotionList.MotionItem item = items.get(position);
                    holder.cover.setImageURI(OtherUtils.getFileUrl(item.getCover()));
                    holder.name.setText(item.getName());
                    // Clicks go through NoDoubleClickListener, created with 1000, before
                    // sendMotion runs.
                    holder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            sendMotion(item);
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            });
        }

        /**
         * Replaces all motions; a null list empties the grid.
         */
        public void showMotionGridView(List<MotionList.MotionItem> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            // The adapter is set in the constructor, so it is present here.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Static, so it holds no reference to the picker. It looks up the cover and name views once
     * per row.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_motion_cover);
            name = itemView.findViewById(R.id.tv_motion_name);
        }
    }
}
