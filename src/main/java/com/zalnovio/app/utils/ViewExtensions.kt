/*
 * Inflates a layout with this parent's layout params without attaching it to the parent.
 */
package com.zalnovio.app.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflateViewFromParent(@LayoutRes layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)
