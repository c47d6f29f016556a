/*
 * Bottom-anchored dialog that shows a list of JoinDating entries, one row each with avatar,
 * nickname, age, level and sign. The caller hands in the list through setDatas and a callback
 * through setOnCallListener. One shared click listener serves every row: it gets the row's view
 * holder from the clicked view's tag and the entry id from that holder. It then opens
 * HomepageActivity for the id or passes the id to the callback. The adapter reads the dialog's
 * datas field on each count and bind, so it works from whichever list was last set.
 */
package com.pelvonor.chat.modules.speeddating.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.LinkedList;

public class SpeedDatingHistoryViewedListDialog extends AppCompatDialog {
    /**
     * Starts as an empty list so the adapter reports 0 items before setDatas is called.
     */
    private LinkedList<JoinDating> datas = new LinkedList<>();
    private OnCallListener onCallListener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clickable view's tag is its own view holder, set in the holder constructor, and
            // the holder's data is filled during binding. A click therefore reads the entry last
            // bound to that row.
            String id = ((HistoryDatingListAdapter.HistoryDatingListViewHolder) v.getTag()).data.getId();
            switch (v.getId()) {
                case R.id.avatar:
                    Intent intent = new Intent(getContext(), HomepageActivity.class);
                    // The profile screen receives the id under the "uid" extra key.
                    intent.putExtra("uid", id);
                    getContext().startActivity(intent);
                    break;

                case R.id.call:
                    // With no listener registered, taps on the call button do nothing.
                    if (onCallListener != null) {
                        onCallListener.onCall(id);
                    }
                    break;
            }
        }
    };

    public SpeedDatingHistoryViewedListDialog(Context context) {
        super(context, 0);
        // The content view must be set before initView, which looks up the list inside it.
        setContentView(R.layout.dialog_speed_dating_history_viewed_list);

        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A ColorDrawable with color 0 is fully transparent, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Zero decor padding together with MATCH_PARENT width lets the content span the full
        // screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        LoadMoreRecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created once here and keeps reading the dialog's datas field, so setDatas
        // takes effect without creating a new adapter.
        list.setAdapter(new HistoryDatingListAdapter());
    }

    /**
     * Only swaps the list reference the adapter reads from; a null list makes getItemCount return
     * 0.
     */
    public void setDatas(LinkedList<JoinDating> list) {
        datas = list;
    }

    public void setOnCallListener(OnCallListener l) {
        onCallListener = l;
    }

    private class HistoryDatingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        HistoryDatingListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryDatingListViewHolder(inflater.inflate(R.layout.speed_dating_history_viewed_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HistoryDatingListViewHolder) {
                // Every row gets the same fixed gender background and icon, whatever the entry.
                // live_level must be an integer string, since Integer.valueOf throws on null or
                // other text. The holder's data is assigned last, and that value is what the click
                // listener reads.
                JoinDating data = (JoinDating) getItemData(position);
                ((HistoryDatingListViewHolder) holder).avatarView.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
                ((HistoryDatingListViewHolder) holder).nicknameView.setText(data.getNickname());
                ((HistoryDatingListViewHolder) holder).gender_layout.setBackgroundResource(R.drawable.me_gender_box_girl_bg);
                ((HistoryDatingListViewHolder) holder).sdv_gender.setImageResource(R.drawable.icon_female);
                ((HistoryDatingListViewHolder) holder).tv_age.setText(String.valueOf(data.getAge()));
                ((HistoryDatingListViewHolder) holder).levelView.setLiveLevel(Integer.valueOf(data.getLive_level()));
                ((HistoryDatingListViewHolder) holder).signView.setText(data.getSign());
                ((HistoryDatingListViewHolder) holder).data = data;

            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list passed to setDatas by reporting zero rows.
            return datas == null ? 0 : datas.size();
        }

        private Object getItemData(int position) {
            return datas.get(position);
        }

        /**
         * Holds the row's views plus the JoinDating last bound to it, which is how a click finds
         * its entry id.
         */
        private class HistoryDatingListViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView avatarView;
            private TextView nicknameView;
            private View gender_layout;
            private SimpleDraweeView sdv_gender;
            private TextView tv_age;
            private LevelView levelView;
            private TextView signView;
            private JoinDating data;

            HistoryDatingListViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                avatarView.setOnClickListener(onClickListener);
                // Tagging the view with its holder lets the single shared listener find the row's
                // data.
                avatarView.setTag(this);

                nicknameView = itemView.findViewById(R.id.nickname);

                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = itemView.findViewById(R.id.tv_age);
                // The font is loaded from the app's assets each time a holder is created, so the
                // file name must match an asset that is present.
                tv_age.setTypeface(Typeface.createFromAsset(tv_age.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
                levelView = itemView.findViewById(R.id.level);
                signView = itemView.findViewById(R.id.sign);

                View callView = itemView.findViewById(R.id.call);
                callView.setOnClickListener(onClickListener);
                // Like the avatar, the call button carries its holder as tag so the shared
                // listener can read the entry id.
                callView.setTag(this);
            }
        }
    }

    /**
     * Receives the id of the row whose call button was tapped.
     */
    public interface OnCallListener {
        void onCall(String userId);
    }
}
