/*
 * Lists provinces by name in a RecyclerView, with a divider under every row except the last. It
 * uses the same row layout as the city list but leaves the arrow as inflated. setData replaces the
 * list reference without notifying, so the caller must notify the adapter afterwards.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.userinfo.model.Province;

import java.util.ArrayList;
import java.util.List;

public class EditInfomationProvinceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Province> data = new ArrayList<>();
    private Context activity;

    public EditInfomationProvinceListAdapter(Context activity){
        this.activity = activity;
    }

    public void setData(List<Province> provinces){
        // Keeps the caller's list as is. A null list is allowed because getItemCount reports it as
        // empty.
        this.data = provinces;
    }

    public Province getItem(int position) {
        // List.get throws for an out-of-range position, and a null element is returned as null.
        if (data.get(position) != null){
            return data.get(position);
        }else {
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.me_editinformation_locationlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        //省 市
        viewHolder.province_city.setText(getItem(position).getName());
        //分割线 下面一个item不需要有
        viewHolder.line.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give a count of 0.
        if(data != null && data.size() > 0){
            return data.size();
        }
        return 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        //省/市
        private TextView province_city;
        //分割线
        private View line;

        public ViewHolder(View inflate) {
            super(inflate);
            province_city = (TextView) inflate.findViewById(R.id.province_city);
            line = inflate.findViewById(R.id.line);
        }
    }
}
