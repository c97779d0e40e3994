/*
 * Fills one album row with a title, a localized photo count and a cover image with rounded
 * corners. The count text comes from a translation whose number slot receives the locale-formatted
 * total.
 */
package com.zalnovio.app.pages.photo

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalnovio.app.ILocalization
import com.zalnovio.app.R
import com.zalnovio.app.Utils
import com.zalnovio.app.core.Injector
import com.zalnovio.app.data.AppSettings
import com.zalnovio.app.utils.glide.centerCropAndRoundCorners

class PhotoAlbumViewHolder(private val view: View) {

    private val titleView: TextView = view.findViewById(R.id.title)
    private val countView: TextView = view.findViewById(R.id.photoCountTextView)
    private val coverView: ImageView = view.findViewById(R.id.image)

    fun bind(title: String?, totalPhotos: Int, coverUri: String?) {
        titleView.text = title
        // A negative total hides the count but keeps its space, because INVISIBLE still takes up
        // layout room.
        if (totalPhotos < 0) {
            countView.visibility = View.INVISIBLE
        } else {
            // Example: 1200 is formatted as "1,200" in an English locale and then placed in the
            // {$number} slot of the translated text.
            val number = Injector.getInstance().inject(ILocalization::class.java).formatNumber(totalPhotos)
            countView.text = Injector.getInstance().inject(AppSettings::class.java)
                .translate(PHOTOS_COUNT_KEY, null, mapOf("number" to number))
            countView.visibility = View.VISIBLE
        }
        // Glide shows the placeholder until the cover loads, then crops it to fill the view.
        Glide.with(view.context).load(coverUri)
            .centerCropAndRoundCorners(COVER_CORNER_RADIUS_DP, view.context)
            .placeholder(Utils.UI.PHOTO_PLACEHOLDER_ICON_ID)
            .into(coverView)
    }

    companion object {
        /**
         * AppSettings.translate strips the {$...} wrapper before looking up the key.
         */
        private const val PHOTOS_COUNT_KEY = "{\$HtmlTextPhotosImagesCount}"
        private const val COVER_CORNER_RADIUS_DP = 8
    }
}
