/*
 * Binds one web link row: its title, an optional rounded background and a click that reports the
 * link's URL and whether it opens outside.
 */
package com.zalnovio.app.pages.web_links

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.zalnovio.app.R
import com.zalnovio.app.pages.web_links.data.Link
import com.zalnovio.app.utils.inflateViewFromParent

class LinkViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.title)

    fun bind(link: Link, onClickListener: ((String, Boolean) -> Unit)?, isRoundedLink: Boolean) {
        titleView.text = link.title
        // The background is set in both branches because a recycled row may still have the rounded
        // one from its last bind.
        if (isRoundedLink) itemView.setBackgroundResource(R.drawable.bg_link_rounded) else itemView.background = null
        // With a null listener the row stays clickable but does nothing.
        itemView.setOnClickListener { onClickListener?.invoke(link.url, link.openOutside) }
    }

    companion object {
        /**
         * Inflates layoutRes into the parent, so callers choose the row layout.
         */
        fun create(parent: ViewGroup, @LayoutRes layoutRes: Int) = LinkViewHolder(parent.inflateViewFromParent(layoutRes))
    }
}
