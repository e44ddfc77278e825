/*
 * Draws beneath the rows in onDraw, placing each divider just below a visible child's bottom
 * margin, across the list's width inside its padding and one intrinsic height tall.
 */
package org.melvimex.accatoolkit.ui.utils

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider as a line under each row but the last.
 */
class DividerItemDecorator(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Skips by adapter position: with three items, only the row at position 2 goes without
            // a line.
            if (parent.getChildAdapterPosition(child) == state.itemCount - 1) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
