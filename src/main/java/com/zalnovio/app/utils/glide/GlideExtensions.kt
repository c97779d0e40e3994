/*
 * Adds a Glide bitmap transform that center-crops the image and then rounds its corners, taking
 * the radius in dp and converting it to pixels.
 */
package com.zalnovio.app.utils.glide

import android.content.Context
import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zalnovio.app.Utils

fun <T> DrawableTypeRequest<T>.centerCropAndRoundCorners(radiusDp: Int, context: Context)
        : DrawableRequestBuilder<T> {
    // The crop runs first, so the corners are rounded on the cropped bitmap's edges.
    return bitmapTransform(
            MultiTransformation(
                    CenterCrop(context),
                    RoundedCornersTransformation(
                            context,
                            Utils.UI.convertDpToPx(radiusDp),
                            0
                    )
            )
    )
}
