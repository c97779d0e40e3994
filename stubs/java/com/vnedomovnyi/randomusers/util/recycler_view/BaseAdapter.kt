// Stand-in for BaseAdapter of com.vnedomovnyi.randomusers, outside code that no registry serves:
// a RecyclerView adapter over a list of items.
package com.vnedomovnyi.randomusers.util.recycler_view

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount() = items.size
}
