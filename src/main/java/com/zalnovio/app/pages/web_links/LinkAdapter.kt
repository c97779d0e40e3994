/*
 * Binds Link items into view holders inflated from the layout given at construction, passing each
 * holder the shared click callback and the rounded flag.
 */
package com.zalnovio.app.pages.web_links

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.zalnovio.app.pages.web_links.data.Link
import com.vnedomovnyi.randomusers.util.recycler_view.BaseAdapter

class LinkAdapter(
    @LayoutRes private val itemLayoutResId: Int,
    private val isRoundedLink: Boolean
) : BaseAdapter<Link, LinkViewHolder>() {

    /**
     * Handed to each holder when it is bound, so a value assigned later reaches only holders bound
     * afterwards.
     */
    var onClickListener: ((String, Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
        return LinkViewHolder.create(parent, itemLayoutResId)
    }

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        val link = getItem(position)

        holder.bind(link, onClickListener, isRoundedLink)
    }
}
