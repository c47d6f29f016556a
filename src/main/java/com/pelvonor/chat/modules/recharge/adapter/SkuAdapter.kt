/*
 * Shows purchasable goods with amount, price and bonus text, and lets the user select one. The
 * selection lives both in each item's isSelected flag, which drives the row's selected view state,
 * and in currentSelectedPos, which getSelected reads. refresh and taps keep the two in step.
 */
package com.pelvonor.chat.modules.recharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.dating.R
import com.pelvonor.chat.modules.recharge.model.PayInfoData
import com.pelvonor.chat.utils.OtherUtils

class SkuAdapter : RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {
    private val data = mutableListOf<PayInfoData.PayIndex.GoodsItem>()
    private var currentSelectedPos = 0

    fun refresh(paramsData: List<PayInfoData.PayIndex.GoodsItem>) {
        data.clear()
        data.addAll(paramsData)

        currentSelectedPos = 0
        val size = data.size
        // The break means the first flagged item wins here, so flags [0,1,1] give position 1.
        if (size > 0)
            for (i in 0 until size) {
                if (data[i].isSelected == 1) {
                    currentSelectedPos = i
                    break
                }
            }

        // Position 0 also results when item 0 was already flagged, so setting the flag again
        // changes nothing.
        if (currentSelectedPos == 0 && size > 0)
            data[currentSelectedPos].isSelected = 1

        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    fun getSelected(): PayInfoData.PayIndex.GoodsItem = data[currentSelectedPos]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder =
        SkuViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.sku_item, parent, false)
        )

    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        val item = data[position]
        holder.tvSkuCount.text = OtherUtils.format3Num(item.money)
        holder.tvPrice.text = "￥${item.price}"
        holder.tvIntro.text = item.giveMoney
        // An empty giveMoney hides the bonus line with GONE, which removes its space from the
        // layout.
        holder.tvIntro.visibility = if (item.giveMoney == "") View.GONE else View.VISIBLE
        // The highlight comes from the root view's selected state rather than from a separate
        // image.
        holder.itemView.isSelected = item.isSelected == 1
        holder.itemView.setOnClickListener {
            // Tapping the item that is already selected only stores its position again; nothing is
            // redrawn.
            if (item.isSelected == 0) {
                data[currentSelectedPos].isSelected = 0
                item.isSelected = 1
                notifyDataSetChanged()
            }
            currentSelectedPos = position
        }
    }

    override fun getItemCount(): Int = data.size

    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvSkuCount: TextView = itemView.findViewById<TextView>(R.id.tv_count)
        val tvPrice: TextView = itemView.findViewById<TextView>(R.id.tv_price)
        val tvIntro: TextView = itemView.findViewById<TextView>(R.id.tv_intro)
        val viewRoot: View = itemView.findViewById<View>(R.id.cl_root)
    }
}
