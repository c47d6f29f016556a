/*
 * Lets the user pick one tag for a room from a list fetched from the server, then saves that
 * choice. The constructor sets the content view and the starting selection. onCreate builds a
 * 3-column grid and starts loading the tag list into roomTags, which the inner adapter reads.
 * currentType holds the single selected tag name and is shared by the adapter's click handler, its
 * binding and the confirm button. Confirm sends the tag with the room id and closes the dialog
 * only when the response is not treated as an error.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomTagListBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public class RoomClassifyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = RoomClassifyDialog.class.getSimpleName();
    /**
     * Backing list for the adapter; it is cleared and refilled on each successful load.
     */
    private List<RoomTagListBean.RoomTagBean> roomTags = new ArrayList<>();
    private RecyclerView recyclerView;
    private Context mContext;
    private long mRoomId;
    /**
     * Selected tag name; it starts as the tag passed in, may be null until a tap, and a tap always
     * sets it to a non-null name.
     */
    private String currentType;

    public RoomClassifyDialog(Context context, long room_id, String tag) {
        super(context, R.style.dialog);
        // Setting the content view in the constructor lets onCreate find the layout's views.
        super.setContentView(getLayoutInflater().inflate(R.layout.dialog_classify, null));
        mContext = context;
        mRoomId = room_id;
        currentType = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap on the root view dismisses the dialog; the confirm button sends the selection.
        findViewById(R.id.dialog_classify_root).setOnClickListener(this);
        findViewById(R.id.dialog_classify_confirm).setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_room_tags);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new RoomTagListAdapter());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 10 dp converted to pixels, used as the gap around each cell.
            int padding = OtherUtils.dpToPx(10);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Starts with the gap on all sides, then removes it on the outer grid edges; for
                // example, index 4 is column 1 of row 1 and keeps 10 dp on all four sides, while
                // index 2 loses its top and right.
                outRect.set(padding, padding, padding, padding);
                int index = parent.getChildAdapterPosition(view);
                int column = index % 3;
                if (column == 0)
                    outRect.left = 0;
                if (index < 3)
                    outRect.top = 0;
                if (column == 2)
                    outRect.right = 0;
            }
        });
        initClassifyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_classify_root:
                dismiss();
                break;
            case R.id.dialog_classify_confirm:
                // With no tag selected, confirm only shows a toast and nothing is sent.
                if (currentType == null) {
                    ToastUtils.getInstance().showToast("请选择一个标签~");
                    return;
                }
                changeClassify(currentType);
                break;
        }
    }


    private void initClassifyList() {
        String url = ApiUtils.getApiUserInfo("room_tag_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // The whole response body is parsed as the bean; a parse failure throws before the
                // list is cleared, so the old tags stay shown.
                RoomTagListBean tagListBean = JSON.parseObject(response.toString(), RoomTagListBean.class);
                roomTags.clear();
                roomTags.addAll(tagListBean.getRoom_tag_list());
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // Network errors are only logged, and the grid stays as it was.
            Log.w(TAG, "initClassifyList : onErrorResponse: ");
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void changeClassify(String tags) {
        // The tag name is URI-encoded because it goes into the query string; the room id is
        // appended as it is.
        String url = ApiUtils.getApiRoomSetTags("&id=" + mRoomId + "&tags=" + Uri.encode(tags));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // Only when showErrorCode returns false does the dialog show the saved toast and
            // close; otherwise it stays open with the same selection.
            if (!MySingleton.showErrorCode(mContext, response)) {
                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.save_succ));
                this.dismiss();
            }
        }, error -> {
            Log.w(TAG, "changeClassify : onErrorResponse: ");
            error.printStackTrace();
            // A network failure shows the no-network toast and keeps the dialog open for another
            // try.
            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.no_network_tips));
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private class RoomTagListAdapter extends RecyclerView.Adapter<RoomTagViewHolder> {
        /**
         * 7 dp in pixels, used as top padding; the bottom gets eight sevenths of it.
         */
        private int topBottomPadding = ScreenUtil.dip2px(7);

        @NonNull
        @Override
        public RoomTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox checkBox = new CheckBox(getContext());
            // For example, if 7 dp is 21 px, the top padding is 21 px and the bottom is 21 / 7 × 8
            // = 24 px.
            checkBox.setPadding(0, topBottomPadding, 0, (int) (topBottomPadding / 7f * 8));
            // Zero minimum sizes let the padding and the text alone set the cell size.
            checkBox.setMinHeight(0);
            checkBox.setMinWidth(0);
            checkBox.setGravity(Gravity.CENTER);
            int textSize = 14;
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            checkBox.setFocusable(true);
            checkBox.setClickable(true);
            // The position comes from the view tag set in onBindViewHolder. A tap makes that tag
            // the selection, and a full rebind unchecks every other cell; tapping the selected tag
            // keeps it selected.
            checkBox.setOnClickListener(v -> {
                int position = (int) v.getTag();
                String type = roomTags.get(position).getName();
                if (!type.equals(currentType)) {
                    currentType = type;
                }
                notifyDataSetChanged();
            });
            return new RoomTagViewHolder(checkBox);
        }

        @Override
        public void onBindViewHolder(@NonNull RoomTagViewHolder holder, int position) {
            RoomTagListBean.RoomTagBean tagBean = roomTags.get(position);
            holder.checkBox.setText(tagBean.getName());
            holder.checkBox.setBackground(TagUtils.getTagBackgroundDrawable(tagBean.getName()));
            holder.checkBox.setTextColor(TagUtils.getTagColors(tagBean.getName()));
            // Stores the position for the click handler; each rebind updates it after a holder is
            // recycled.
            holder.checkBox.setTag(position);
            // Only the cell whose name equals currentType is checked and bold; both branches set
            // the state because holders are reused.
            if (tagBean.getName().equals(currentType)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.getPaint().setFakeBoldText(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.getPaint().setFakeBoldText(false);
            }
        }

        @Override
        public int getItemCount() {
            return roomTags.size();
        }
    }

    private class RoomTagViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        RoomTagViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView;
            // Removes the check mark so the cell shows only its text over the tag background.
            checkBox.setButtonDrawable(null);
            // Each cell fills the width of its grid column.
            checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}
