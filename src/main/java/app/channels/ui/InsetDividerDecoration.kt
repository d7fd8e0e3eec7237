/*
 * Draws a horizontal divider under each visible row of a RecyclerView. It picks an inset or a
 * full-width drawable from the view types of the row and its next visible neighbour. Any exception
 * ends the rest of the pass and is only logged, so a frame may show dividers under only some rows.
 */
package app.channels.ui

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.draritra.R
import logging.Logger

class InsetDividerDecoration : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        try {
            val left = parent.paddingLeft
            // Dividers span the list's content width, between its left and right padding.
            val right = parent.width - parent.paddingRight
            val cc = parent.childCount
            run {
                var i = 0
                while (i < cc) {
                    val child = parent.getChildAt(i)
                    val position = parent.getChildAdapterPosition(child)
                    val adapter = parent.adapter
                    // Without an adapter no view type can be read, so that row gets no divider at
                    // all.
                    if (adapter != null) {
                        val viewType = adapter.getItemViewType(position)
                        // Inset divider only between two adjacent rows whose view type is not -2
                        var draw = viewType != -2
                        if (draw) {
                            if (i + 1 < cc) {
                                val nextPos =
                                    parent.getChildAdapterPosition(parent.getChildAt(i + 1))
                                draw = parent.adapter?.getItemViewType(nextPos) != -2
                            } else {
                                // The last visible row has no neighbour on screen, so it always
                                // gets the full-width divider.
                                draw = false
                            }
                        }
                        val divider = parent.resources.getDrawable(
                            if (draw) R.drawable.list_divider_inset else R.drawable.list_divider
                        )
                        val params = child.layoutParams as RecyclerView.LayoutParams
                        // The divider sits just below the row's margin box: with bottom 200,
                        // bottomMargin 4 and an intrinsic height of 1, it covers y 204 to 205.
                        val top = child.bottom + params.bottomMargin
                        divider.setBounds(
                            left,
                            top,
                            right,
                            top + divider.intrinsicHeight
                        )
                        divider.draw(c)
                    }
                    i++
                }
            }
        } catch (e: Throwable) {
            Logger.error("Failed to draw divider ${e}")
        }
    }
}
