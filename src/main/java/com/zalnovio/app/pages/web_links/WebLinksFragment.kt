/*
 * Builds a LinkAdapter from the page JSON and places it in a RecyclerView created in code, so no
 * layout file is inflated for the list.
 */
package com.zalnovio.app.pages.web_links

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnovio.app.R
import com.zalnovio.app.core.Injector
import com.zalnovio.app.pages.ConduitFragment
import com.zalnovio.app.pages.IPageEnvironment
import com.zalnovio.app.pages.web_links.data.Link
import com.zalnovio.app.pages.web_page.WebPageFragment
import org.json.JSONObject

/** A web links page: {"roundedLinks": bool, "links": [{"title", "url", "openOutside"}]}; a link opens in the app's web page, or outside the app. */
class WebLinksFragment(private val page: JSONObject) : ConduitFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = LinkAdapter(R.layout.web_link_item, page.optBoolean("roundedLinks"))
        // External links go to whatever activity handles ACTION_VIEW; if none does, startActivity
        // throws ActivityNotFoundException.
        adapter.onClickListener = { url, openOutside ->
            if (openOutside)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            else
                Injector.getInstance().inject(IPageEnvironment::class.java).openScreen(WebPageFragment.createFragment(url))
        }
        val links = page.optJSONArray("links")
        // A missing links array gives a range of 0, so the !! below is reached only when links is
        // not null.
        adapter.items = (0 until (links?.length() ?: 0)).map {
            val link = links!!.getJSONObject(it)
            // A missing openOutside reads as false, so the link opens inside the app.
            Link(link.optString("title"), link.optString("url"), link.optBoolean("openOutside"))
        }
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}
