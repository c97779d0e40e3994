/*
 * Holds one link's title, target URL and whether it opens outside.
 */
package com.zalnovio.app.pages.web_links.data

data class Link(val title: String, val url: String, val openOutside: Boolean)
