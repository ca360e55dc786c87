/*
 * A LinearLayout holding one button, labelled with the close string, whose clicks go to a listener
 * the owner sets.
 */
package ru.obterel.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import ru.obterel.android.R

/**
 * A dialog's header: a row with a close control.
 */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val closeButton = Button(context).apply { setText(R.string.close) }

    init {
        addView(closeButton)
    }

    /**
     * A view keeps only one click listener, so each call replaces the previous one.
     */
    fun setOnCloseListener(listener: (View) -> Unit) = closeButton.setOnClickListener(listener)
}
