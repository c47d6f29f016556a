/*
 * Lists cities by name in a RecyclerView, one row per City with the arrow hidden and a divider
 * under every row but the last. setData swaps in the caller's list without notifying, so the
 * caller must notify the adapter for the change to show. getItem is also what binding uses to read
 * each row.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.City;

import java.util.ArrayList;
import java.util.List;

public class EditInfomationCityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<City> data = new ArrayList<>();
    private Context activity;

    public EditInfomationCityListAdapter(Context activity){
        this.activity = activity;
    }

    public void setData(List<City> cities){
        // Stores the reference without copying it. A null list is allowed because getItemCount
        // treats it as empty.
        this.data = cities;
    }

    public City getItem(int position) {
        // An index outside the list throws from List.get, and a null element is returned as null.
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
        // The arrow is hidden on every row because this adapter shares
        // me_editinformation_locationlist_item with the province list, which leaves it as
        // inflated.
        viewHolder.arrow.setVisibility(View.GONE);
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
        //跳转省/市详细
        private ImageView arrow;
        //分割线
        private View line;

        public ViewHolder(View inflate) {
            super(inflate);
            province_city = (TextView) inflate.findViewById(R.id.province_city);
            arrow = (ImageView) inflate.findViewById(R.id.arrow);
            line = inflate.findViewById(R.id.line);
        }
    }
}
