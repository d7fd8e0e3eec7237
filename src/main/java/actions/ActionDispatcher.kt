package actions

import android.app.Activity
import androidx.core.app.NotificationManagerCompat

/**
 * Runs an action for the activity, telling it whether the app may show its notification.
 */
class ActionDispatcher(private val activity: Activity) {
    fun dispatch(action: (Boolean) -> Unit) {
        action(NotificationManagerCompat.from(activity).areNotificationsEnabled())
    }
}
