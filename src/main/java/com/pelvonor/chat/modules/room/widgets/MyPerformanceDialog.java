/*
 * Lists the current user's configured skills in a bottom sheet dialog, with delete on each row and
 * an add button leading to SettingPerformanceDialog. onCreateDialog builds the window, fills the
 * inner adapter from a list passed in arguments for an immediate display, then fetches skill_list
 * from the server and replaces the rows with the response. Deleting a row calls from the adapter
 * into deletePerformance, which removes the row only after the server accepts, and when the last
 * row goes it swaps this dialog for the setting dialog. Network errors are ignored and leave the
 * list as it was.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPerformanceDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private RecyclerView mRecyclerView;
    private MyPerformanceAdapter mAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Theme id 0 selects the context's default dialog theme; the window settings below supply
        // the look.
        dialog = new Dialog(getActivity(), 0);

        // 设置视图
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_performance);
        dialog.setCanceledOnTouchOutside(true);


        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background and zero decor padding let the layout reach the screen
            // edges, and bottom gravity with full width docks it as a sheet.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.giftDialogAnim);
        }

        dialog.findViewById(R.id.dialog_add).setOnClickListener(this);

        mRecyclerView = dialog.findViewById(R.id.dialog_recyclerview);
        mAdapter = new MyPerformanceAdapter(this, getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // The passed list is shown at once so the sheet is not empty while getData runs; getData
        // clears before adding, so the response replaces these rows instead of duplicating them.
        if (getArguments() != null) {
            List<SkillList.SkillListBean> skillListBeans = getArguments().getParcelableArrayList("list");
            if (skillListBeans != null) {
                mAdapter.addAll(skillListBeans);
            }
        }
        getData();

        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_add) {
            openSettingDialog();
        }
    }

    private void openSettingDialog() {
        // Only a BaseActivity host opens the setting dialog; for any other host the tap does
        // nothing and this dialog stays open.
        if (getActivity() instanceof BaseActivity) {
            SettingPerformanceDialog dialog = new SettingPerformanceDialog();
            dialog.show(getActivity().getSupportFragmentManager(), "");
            // This dialog closes once the setting dialog is shown, so only the setting dialog
            // remains.
            dismiss();
        }
    }

    private void getData() {
        String url = ApiUtils.getApiUserInfo("skill_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                jsonObject -> {
                    try {
                        // showErrorCode returning false is taken as success; only then is the body
                        // parsed with fastjson, and any parse or adapter exception is printed and
                        // dropped.
                        if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                            SkillList mSkillList = JSON.parseObject(jsonObject.toString(), SkillList.class);
                            if (mSkillList != null) {
                                mAdapter.clear();
                                mAdapter.addAll(mSkillList.getSkill_list());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                volleyError -> {
                });
        // 5000 ms timeout with up to 3 retries; the error callback is empty, so a failed load
        // keeps the argument list on screen.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void deletePerformance(int position, String skill_id) {
        // The skill id is appended, with its leading ampersand, as an extra query parameter on the
        // delete endpoint.
        String url = ApiUtils.getApiUserDeleteSkill("&skill_id=" + skill_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                jsonObject -> {
                    try {
                        if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                            if (mAdapter != null) {
                                // The row is removed only after the server accepts, at the
                                // position captured when the row was bound.
                                mAdapter.deleteItem(position);
                                // Deleting the last skill leaves nothing to show, so the user is
                                // sent straight to the setting dialog; if the host is not a
                                // BaseActivity this dialog is just dismissed.
                                if (mAdapter.getItemCount() == 0) {
                                    dismiss();
                                    openSettingDialog();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                volleyError -> {

                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public class MyPerformanceAdapter extends RecyclerView.Adapter<MyPerformanceAdapter.ViewHolder> {

        /**
         * Row data owned by this adapter; starts empty and changes only through addAll, clear and
         * deleteItem.
         */
        private List<SkillList.SkillListBean> mDatas = new ArrayList<>();
        private Context mContext;
        private MyPerformanceDialog mDialog;


        public MyPerformanceAdapter(MyPerformanceDialog dialog, Context context) {
            this.mContext = context;
            this.mDialog = dialog;
        }

        public void addAll(List<SkillList.SkillListBean> datas) {
            // Appends after the existing rows and notifies from the old size: with 3 rows, adding
            // 2 notifies positions 3 and 4. An empty input makes addAll return false, so nothing
            // is notified.
            int position = mDatas.size();
            if (mDatas.addAll(datas)) {
                notifyItemRangeChanged(position, datas.size());
            }
        }

        public void clear() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_setting_my_performance, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mPerformanceName.setText(mDatas.get(position).getContent());
            holder.mGiftName.setText(mDatas.get(position).getGift_name());
            holder.mGiftImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getGift_filename()));
            holder.mPrice.setText(OtherUtils.format3Num(mDatas.get(position).getGift_price()));
            // The senior label shows only when getChecked_at is exactly the string 0.
            holder.mSenior.setVisibility("0".equals(mDatas.get(position).getChecked_at()) ? View.VISIBLE : View.GONE);
            SpannableString spannableString = new SpannableString(String.format(mContext.getResources().getString(R.string.setting_performance_count), mDatas.get(position).getCount()));
            // The pink span covers the count text and relies on it starting at index 2 of the
            // formatted string: a count of 15 colors indices 2 and 3.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_1)), 2, mDatas.get(position).getCount().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mGiftCount.setText(spannableString);
            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDialog != null) {
                                // Hands the bound position and that row's skill id to the owning
                                // dialog, which sends the request and then calls deleteItem.
                                mDialog.deletePerformance(position, mDatas.get(position).getSkill_id());
                            }
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public void deleteItem(int position) {
            // Out-of-range positions skip the removal, but the full refresh still runs.
            if (mDatas.size() > position) {
                mDatas.remove(position);
            }
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView mPerformanceName;
            private TextView mDelete;
            private TextView mGiftName;
            private SimpleDraweeView mGiftImage;
            private TextView mPrice;
            private TextView mSenior;
            private TextView mGiftCount;

            public ViewHolder(View itemView) {
                super(itemView);
                mPerformanceName = itemView.findViewById(R.id.item_name);
                mDelete = itemView.findViewById(R.id.item_delete);
                mGiftName = itemView.findViewById(R.id.item_gift_name);
                mGiftImage = itemView.findViewById(R.id.item_gift_image);
                mPrice = itemView.findViewById(R.id.item_gift_price);
                mSenior = itemView.findViewById(R.id.item_senior);
                mGiftCount = itemView.findViewById(R.id.gift_count);
            }
        }
    }
}
