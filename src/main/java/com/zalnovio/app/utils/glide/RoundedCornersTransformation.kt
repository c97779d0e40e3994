/*
 * A Glide transformation that redraws a bitmap as a rounded rectangle, inset by margin on every
 * side, with corners of radius pixels.
 */
package com.zalnovio.app.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class RoundedCornersTransformation(context: Context, private val radius: Int, private val margin: Int) :
    BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Same size as the source rather than outWidth and outHeight; a bitmap from the pool is
        // reused when it has one.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // With a 100 by 80 bitmap and margin 10, the rectangle spans 10 to 90 across and 10 to 70
        // down.
        val bounds = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        Canvas(result).drawRoundRect(bounds, radius.toFloat(), radius.toFloat(), paint)
        return result
    }

    /**
     * Glide keys its cache on this id, so each radius and margin pair is cached apart.
     */
    override fun getId() = "RoundedCornersTransformation(radius=$radius, margin=$margin)"
}
