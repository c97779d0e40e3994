/*
 * Pushes each CharSequence the LiveData emits into the TextView, only while the fragment's view
 * lifecycle is active.
 */
package com.zalnovio.app.utils

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun LiveData<CharSequence>.observeText(fragment: Fragment, textView: TextView) {
    observe(fragment.viewLifecycleOwner, Observer(textView::setText))
}
