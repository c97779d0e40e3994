/*
 * Builds a bottom bar from the alert_snackbar layout with a fixed duration and writes its message
 * into the layout's text view when shown.
 */
package com.zalnovio.app.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnovio.app.R
import com.zalnovio.app.utils.inflateViewFromParent
import com.google.android.material.snackbar.BaseTransientBottomBar

class AlertSnackbar private constructor(parent: ViewGroup, content: View, private val text: String)
	: BaseTransientBottomBar<AlertSnackbar>(parent, content, ContentViewCallback)
{
	companion object
	{
		fun make(parent: ViewGroup, duration: Int, text: String): AlertSnackbar
		{
			val view = parent.inflateViewFromParent(R.layout.alert_snackbar)
			val snackbar = AlertSnackbar(parent, view, text)
			// Clearing the bar's background leaves only the inflated layout visible.
			snackbar.view.background = null
			snackbar.duration = duration
			return snackbar
		}
	}

	override fun show()
	{
		super.show()

		// The message is written after the base show call, and again on every call to show.
		view.findViewById<TextView>(R.id.snackbarMessageTextView).text = text
	}

	/**
	 * Both callbacks are empty, so the content gets no animation of its own.
	 */
	private object ContentViewCallback : com.google.android.material.snackbar.ContentViewCallback
	{
		override fun animateContentIn(delay: Int, duration: Int)
		{

		}

		override fun animateContentOut(delay: Int, duration: Int)
		{

		}
	}
}
