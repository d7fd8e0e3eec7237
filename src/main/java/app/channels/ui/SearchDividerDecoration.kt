/*
 * Draws the same search divider drawable under every visible row of a RecyclerView, with no
 * view-type check, so the last visible row gets one too; an error stops the pass and is logged.
 */
package app.channels.ui

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.draritra.R
import logging.Logger

class SearchDividerDecoration : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        try {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val cc = parent.childCount
            run {
                var i = 0
                while (i < cc) {
                    val child = parent.getChildAt(i)
                    val divider = parent.resources.getDrawable(R.drawable.list_search_divider_inset)
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    // As in the inset decoration, the divider starts below the row's bottom margin
                    // and is as tall as the drawable's intrinsic height.
                    val top = child.bottom + params.bottomMargin
                    divider.setBounds(left, top, right, top + divider.intrinsicHeight)
                    divider.draw(c)
                    i++
                }
            }
        } catch (e: Throwable) {
            Logger.error("Failed to draw divider ${e}")
        }
    }
}
