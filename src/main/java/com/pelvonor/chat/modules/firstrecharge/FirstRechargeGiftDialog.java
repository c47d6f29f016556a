/*
 * Shows a centred dialog with a horizontal row of first-top-up gift packs, a hint line and a
 * recharge button. Each show() queues a request for first_pay_data and displays the window at
 * once. When the reply arrives, it fills the list, the starting selection and the button image,
 * then sets the hint to the selected pack's intro. currentPosition is the state shared by the
 * click listener, which changes it, and the adapter, which draws that item larger with its click
 * image. Close and recharge both dismiss the dialog, and recharge first opens OnekeyRechargeView
 * with the FIRST_PAY entry value.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FirstPayDataModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstRechargeGiftDialog extends AppCompatDialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Empty until the first reply, so the row shows nothing while the request is pending; each
     * reply replaces the contents.
     */
    private List<FirstPayDataModel.FirstPayDataBean.ItemBean.ListBean> datas = new ArrayList<>();

    private TextView hintView;
    private SimpleDraweeView rechargeButton;
    /**
     * Index of the highlighted pack in datas. The reply can set it past the end of the list, so
     * every read of intro checks the size first.
     */
    private int currentPosition;
    private Adapter adapter;

    public FirstRechargeGiftDialog(Activity activity) {
        // A theme id of 0 makes AppCompatDialog use the default dialog theme from the activity's
        // theme.
        super(activity, 0);
        this.activity = activity;
        setWindowAttributes();
        setContentView(R.layout.dialog_first_recharge_gift);
        findViewById(R.id.close).setOnClickListener(this);
        rechargeButton = (SimpleDraweeView) findViewById(R.id.recharge);
        rechargeButton.setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.hint);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Three dp on each side gives 6 dp between neighbouring items and a 3 dp inset at both
            // ends.
            int padding = OtherUtils.dpToPx(3);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = padding;
                outRect.right = padding;
            }
        });
        recyclerView.setAdapter(adapter = new Adapter());
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // The transparent background leaves only the layout's own drawing visible. With
        // match-parent width, the 20 dp decor padding keeps the content 20 dp from each screen
        // edge.
        window.setBackgroundDrawable(new ColorDrawable(0));
        int margin = OtherUtils.dpToPx(20);
        window.getDecorView().setPadding(margin, 0, margin, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    public void onClick(View v) {
        // Every click ends in dismiss, whether on close or recharge; only the recharge view starts
        // the recharge flow before that.
        if (v.getId() == R.id.recharge) {
            OnekeyRechargeView.getInstance().setMsg("首冲礼包").show(activity, CreateInType.FIRST_PAY.getValue());
        }
        dismiss();
    }

    @Override
    public void show() {
        // The request is only queued here, so the dialog appears right away and its content fills
        // in when the response lands.
        getDataFromServer();
        super.show();
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiUserInfo("first_pay_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // The body runs only when showErrorCode returns false for the response.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                // If parsing or any nested field fails, the remaining assignments are skipped, but
                // the list is still redrawn and the hint updated from whatever datas then holds.
                try {
                    FirstPayDataModel model = JSONUtil.fromJSON(response, FirstPayDataModel.class);
                    datas.clear();
                    datas.addAll(model.first_pay_data.item.list);
                    currentPosition = model.first_pay_data.item.first;
                    rechargeButton.setImageURI(OtherUtils.getFileUrl(model.first_pay_data.pay_button_pic));
                } catch (Exception ignore) {
                }
                adapter.notifyDataSetChanged();
                // Guards a first index past the end of the list: first = 3 with three packs leaves
                // the hint unchanged.
                if (datas.size() > currentPosition)
                    hintView.setText(datas.get(currentPosition).intro);
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // 5000 ms initial timeout, up to 3 retries, with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shared by every item image. The position comes from the tag set at bind time, and a tap on
     * the already selected pack returns early. Any other tap rebinds the whole list, so the old
     * and the new selection both switch size and image.
     */
    private View.OnClickListener onClickListener = v -> {
        int position = (int) v.getTag();
        if (position == currentPosition) return;
        currentPosition = position;
        adapter.notifyDataSetChanged();
        if (datas.size() > currentPosition) {
            hintView.setText(datas.get(currentPosition).intro);
        }
    };

    private class Adapter extends RecyclerView.Adapter<ItemViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        /**
         * The selected pack is drawn 80×102 dp and every other pack 66×86 dp.
         */
        private int selectedItemWidth = OtherUtils.dpToPx(80);
        private int selectedItemHeight = OtherUtils.dpToPx(102);
        private int normalItemWidth = OtherUtils.dpToPx(66);
        private int normalItemHeight = OtherUtils.dpToPx(86);

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.first_pay_gift_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            FirstPayDataModel.FirstPayDataBean.ItemBean.ListBean listBean = datas.get(position);
            // The image's existing params are changed in place and set back. Holders are reused,
            // so both branches set width and height to overwrite the previous binding.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.imageView.getLayoutParams();
            if (position == currentPosition) {
                holder.imageView.setImageURI(OtherUtils.getFileUrl(listBean.click_pic));
                layoutParams.height = selectedItemHeight;
                layoutParams.width = selectedItemWidth;
            } else {
                holder.imageView.setImageURI(OtherUtils.getFileUrl(listBean.pic));
                layoutParams.height = normalItemHeight;
                layoutParams.width = normalItemWidth;
            }
            holder.imageView.setLayoutParams(layoutParams);
            // The tag is the only link from a tap back to its pack index.
            holder.imageView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imageView.setOnClickListener(onClickListener);
            // The item wraps its content horizontally and fills the list's height, so its width
            // follows the image size chosen at bind time.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
