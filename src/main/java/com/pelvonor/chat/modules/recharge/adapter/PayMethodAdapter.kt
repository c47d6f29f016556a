/*
 * Shows a single-choice list of payment types and tracks which one the user picked. refresh
 * replaces the list and picks the starting choice from each item's isSelected flag. Binding draws
 * the check mark from that same flag. A tap moves the flag and selectedPosition together, so
 * getSelectedType returns the tapped item.
 */
package com.pelvonor.chat.modules.recharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.dating.R
import com.pelvonor.chat.modules.recharge.model.PayInfoData

class PayMethodAdapter : RecyclerView.Adapter<PayMethodAdapter.PayMethodViewHolder>() {

    private val data = mutableListOf<PayInfoData.PayIndex.PayTypeItem>()

    private var selectedPosition = 0

    /**
     * Reads the item at selectedPosition. With an empty list that index is out of range, so call
     * this only after refresh has supplied at least one item.
     */
    fun getSelectedType(): PayInfoData.PayIndex.PayTypeItem = data[selectedPosition]

    fun refresh(paramsData: List<PayInfoData.PayIndex.PayTypeItem>) {
        data.clear()
        data.addAll(paramsData)
        selectedPosition = 0

        // The last entry flagged as selected wins
        val size = data.size
        if (size > 0)
            for (i in 0 until size) {
                if (data[i].isSelected == 1) {
                    selectedPosition = i
                }
            }

        // When no later item was flagged, the first item is flagged so its row shows checked. For
        // example, flags [0,0] keep position 0 and set item 0 to 1.
        if (selectedPosition == 0 && data.isNotEmpty())
            data[selectedPosition].isSelected = 1

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMethodViewHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_pay_method, parent, false)
        return PayMethodViewHolder(root)
    }

    override fun onBindViewHolder(holder: PayMethodViewHolder, position: Int) {
        val item = data[position]
        // Type 1 and type 2 each get their own icon; any other type falls back to the type-1 icon.
        holder.ivIcon.setImageResource(
            when (item.type) {
                1 -> R.drawable.ic_paym_wechat
                2 -> R.drawable.ic_paym_alipay
                else -> R.drawable.ic_paym_wechat
            }
        )
        holder.tvPayMethod.text = item.name
        if (item.isSelected == 1)
            holder.ivCheck.setImageResource(R.drawable.ic_common_checked)
        else
            holder.ivCheck.setImageResource(R.drawable.ic_common_check)
        // The tap clears the flag at the old position before setting it here, and the whole list
        // is redrawn so the old and new rows swap check marks.
        holder.itemView.setOnClickListener {
            if (item.isSelected != 1) {
                data[selectedPosition].isSelected = 0
                item.isSelected = 1
                notifyDataSetChanged()
            }
            selectedPosition = position
        }
    }

    override fun getItemCount() = data.size

    class PayMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivIcon: ImageView = itemView.findViewById(R.id.iv_pay_icon)
        val tvPayMethod: TextView = itemView.findViewById(R.id.tv_pay_method)
        val ivCheck: ImageView = itemView.findViewById(R.id.iv_check)
    }
}
