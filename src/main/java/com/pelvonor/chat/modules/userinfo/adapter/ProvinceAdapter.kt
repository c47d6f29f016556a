/*
 * Shows provinces in a RecyclerView, one name per row, and reports the tapped row's code and name
 * to the listener. Callers replace the whole list through refresh. They either assign listener
 * directly or pass a lambda to setOnProvinceListener, which wraps it. A tap made while no listener
 * is set does nothing.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.dating.R
import com.pelvonor.chat.modules.userinfo.model.Province

class ProvinceAdapter : RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder>() {

    private val data = arrayListOf<Province>()
    var listener: OnProvinceClickListener? = null

    /**
     * Replaces any listener set earlier; the lambda gets the tapped province's code first and its
     * name second.
     */
    fun setOnProvinceListener(action: (Int, String) -> Unit) {
        listener = object : OnProvinceClickListener {
            override fun onProvinceClick(code: Int, name: String) {
                action(code, name)
            }
        }
    }

    /**
     * Copies the items into data, so later changes to provinces show only after the next refresh;
     * every row is redrawn.
     */
    fun refresh(provinces: List<Province>) {
        data.clear()
        data.addAll(provinces)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProvinceViewHolder {
        return ProvinceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_province, parent, false))
    }

    override fun onBindViewHolder(holder: ProvinceViewHolder, position: Int) {
        val province = data.get(position)
        holder.tvName.text = province.name
        // A fresh click handler is set on every bind, so a recycled row reports the province it
        // shows now, not the one it was first bound to.
        holder.itemView.setOnClickListener {
            listener?.onProvinceClick(province.code, province.name)
        }
    }

    override fun getItemCount() = data.size

    interface OnProvinceClickListener {
        fun onProvinceClick(code: Int, name: String)
    }

    inner class ProvinceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }
}
