/*
 * Shows one row per entry of InviteData.list, each with the nickname and a join and refuse button.
 * A tap sends the row's id to the listener with "1" for join or "2" for refuse. refresh must
 * supply data before the RecyclerView asks for the item count.
 */
package com.pelvonor.chat.modules.index.adpater

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.laolaiyue.dating.R
import com.pelvonor.chat.modules.index.model.InviteData

class AssociationListAdapter(context: Context) :
    RecyclerView.Adapter<AssociationListAdapter.ViewHolder>() {

    /**
     * Read by getItemCount and onBindViewHolder, so it must be set through refresh before the list
     * is laid out.
     */
    private lateinit var data: InviteData
    /**
     * While this is null, button taps do nothing.
     */
    private var listener: OnClickOperationListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_association_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data.list[position]
        holder.tvTitle.text = item.nickname

        // Click handlers are set again on every bind, so a recycled holder reports the item it now
        // shows.
        holder.tvJoin.setOnClickListener {
            listener?.onClickOperation(item.id, "1")
        }

        holder.tvRefuse.setOnClickListener {
            listener?.onClickOperation(item.id, "2")
        }
    }

    override fun getItemCount(): Int {
        return data.list.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(data: InviteData) {
        this.data = data
        // Redraws every row, because the whole list may have been replaced.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvJoin: TextView = itemView.findViewById(R.id.tv_join_btn)
        val tvRefuse: TextView = itemView.findViewById(R.id.tv_refuse_btn)
    }

    interface OnClickOperationListener {
        fun onClickOperation(id: String, status: String)
    }

    /**
     * Replaces any earlier listener.
     */
    fun setOnClickOperationListener(action: (id: String, status: String) -> Unit) {
        listener = object : OnClickOperationListener {
            override fun onClickOperation(id: String, status: String) {
                action(id, status)
            }

        }
    }
}
