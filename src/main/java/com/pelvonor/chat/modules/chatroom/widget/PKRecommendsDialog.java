/*
 * Shows a centered dialog listing live PK play options from the server in a three-column grid.
 * Tapping an option replaces the grid with that option's content text and reveals a back control
 * that restores the grid. Each show resets to the grid and reloads the list, so the grid stays
 * empty until the response arrives. When opened with fromCreated, a checkbox lets the user
 * suppress later automatic openings; the choice is stored as a boolean in a private
 * SharedPreferences file and checked before showing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKRecommendsDialog extends AppCompatDialog {

    /**
     * Backing list for the adapter. getDataFromServer and its Volley response callback clear and
     * refill it on the main thread, each time followed by notifyDataSetChanged.
     */
    private List<OptionsItem> datas = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView contentView;
    private View backButton;
    private CheckBox doNotPromptCheckBox;
    /**
     * Assigned after initView in the constructor. The cancel listener reads it only at click time,
     * so by then it is set.
     */
    private SharedPreferences preferences;

    public PKRecommendsDialog(Context context) {
        super(context, 0);
        setContentView(R.layout.dialog_pk_recommends);
        // Window setup needs the content view in place first. initView must run before show, which
        // touches doNotPromptCheckBox and backButton.
        setWindowAttributes();
        initView();

        preferences = getContext().getSharedPreferences("do_not_remind_again", Context.MODE_PRIVATE);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The 30dp decor padding keeps the MATCH_PARENT-wide window inset from the screen edges on
        // every side.
        int padding = ScreenUtil.dip2px(30.0F);
        window.getDecorView().setPadding(padding, padding, padding, padding);

        // From Lollipop on, the window draws behind transparent status and navigation bars; on
        // KitKat only a translucent status bar is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Each cell gets 6dp spacing per side, trimmed where it meets the grid's outer edges.
            int offset = OtherUtils.dpToPx(6);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(offset, offset, offset, offset);

                // Zeroes edges that touch the grid's border; the column is position % 3. With 6
                // items, position 4 is in column 1 and among the last three positions, so it keeps
                // 6dp left, right and top and gets bottom 0.
                int position = parent.getChildAdapterPosition(view);
                int index = position % 3;
                if (index == 0) {
                    outRect.left = 0;
                }
                if (index == 2) {
                    outRect.right = 0;
                }
                if (position < 3) {
                    outRect.top = 0;
                }
                if (position >= parent.getAdapter().getItemCount() - 3) {
                    outRect.bottom = 0;
                }
            }
        });
        recyclerView.setAdapter(new RecommendsAdapter());

        doNotPromptCheckBox = findViewById(R.id.doNotPromptCheckBox);
        // The preference is written only when the box is checked; leaving it unchecked never
        // clears a stored true.
        findViewById(R.id.cancelButton).setOnClickListener((v) -> {
            if (doNotPromptCheckBox.isChecked()) {
                preferences.edit().putBoolean("do_not_remind_again_recommends_pk", true).apply();
            }
            dismiss();
        });

        contentView = findViewById(R.id.contentView);
        backButton = findViewById(R.id.back);
        // Restores the grid view. show calls performClick on this to drop content left from a
        // previous opening.
        backButton.setOnClickListener((v) -> {
            contentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        });
    }

    /**
     * Reads the OptionsItem that onBindViewHolder put in the tag and swaps the grid for its
     * content text.
     */
    private View.OnClickListener onRecyclerViewItemClickListener = (v) -> {
        OptionsItem item = (OptionsItem) v.getTag();
        contentView.setText(item.content);
        contentView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    };

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root is cast straight to TextView, so it must be one.
            contentView = (TextView) itemView;
            contentView.setOnClickListener(onRecyclerViewItemClickListener);
        }
    }

    private class RecommendsAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;

        public RecommendsAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.pk_recommends_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.contentView.setText(datas.get(position).title);
            holder.contentView.setTag(datas.get(position));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class OptionsItem {
        String title;
        String content;

        /**
         * Built from the options response; a missing title or content arrives as an empty string.
         */
        OptionsItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    /**
     * A plain show counts as a manual opening: it ignores the stored preference and hides the
     * checkbox.
     */
    @Override
    public void show() {
        show(false);
    }

    public void show(boolean fromCreated) {
        // Only automatic openings honor the do-not-remind flag, and the check returns before any
        // view state changes.
        if (fromCreated && preferences.getBoolean("do_not_remind_again_recommends_pk", false)) {
            return;
        }

        doNotPromptCheckBox.setVisibility(fromCreated ? View.VISIBLE : View.GONE);
        super.show();

        // Runs after super.show so the dialog always opens on the grid, not on content from the
        // last tap.
        backButton.performClick();
        getDataFromServer();
    }

    private void getDataFromServer() {
        // Clearing first keeps stale options off screen while the new request is in flight.
        datas.clear();
        recyclerView.getAdapter().notifyDataSetChanged();

        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiLivePKPlayOptions(), null, response -> {
            // Options are parsed only when showErrorCode returns false; otherwise the grid stays
            // empty. Array entries that are not JSON objects are skipped.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                datas.clear();
                JSONArray optionsArray = response.optJSONArray("options");
                if (optionsArray != null) {
                    for (int i = 0; i < optionsArray.length(); i++) {
                        JSONObject optionObject = optionsArray.optJSONObject(i);
                        if (optionObject != null) {
                            datas.add(new OptionsItem(optionObject.optString("title", ""), optionObject.optString("content", "")));
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // Uses a 5000 ms initial timeout, up to 3 retries and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
