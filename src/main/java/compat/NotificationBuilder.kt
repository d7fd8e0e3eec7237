/*
 * A chainable wrapper around NotificationCompat.Builder for one notification channel. Each setter
 * forwards to the builder and returns this wrapper through apply, and build creates the
 * Notification from everything set so far.
 */
package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

class NotificationBuilder(context: Context, channelId: String) {
    private val builder = NotificationCompat.Builder(context, channelId)

    fun icon(icon: Int) = apply { builder.setSmallIcon(icon) }

    fun title(title: String) = apply { builder.setContentTitle(title) }

    fun text(text: String?) = apply { builder.setContentText(text) }

    fun ongoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }

    fun contentIntent(intent: PendingIntent) = apply { builder.setContentIntent(intent) }

    fun build(): Notification = builder.build()
}
