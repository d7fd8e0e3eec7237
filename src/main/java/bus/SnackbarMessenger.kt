/*
 * Shows text in a long-duration Material Snackbar made from the given view.
 */
package bus

import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarMessenger {
    fun show(view: View, text: String) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
    }
}
