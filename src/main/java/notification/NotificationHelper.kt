/*
 * Builds the service's notification on the low-importance "listen" channel. It carries the given
 * title, the channel id as text and a tap action that opens ChannelsActivity. On Android O and
 * later it also registers that channel, with no lights or vibration, before building.
 */
package notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.draritra.R
import com.draritra.ui.SeldezoApplication
import compat.NotificationBuilder
import config.BuildConfigHelper

object NotificationHelper {
    @TargetApi(Build.VERSION_CODES.O)
    fun build(
        context: Context,
        title: String,
        channelId: String?
    ): Notification {
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT makes repeated calls reuse request code 0 with the latest launch
        // intent.
        val contentIntent   = PendingIntent.getActivity(context, 0, SeldezoApplication.shared.createLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationBuilder(context, "listen")
        builder.icon(R.drawable.ic_stat_notify_mic_none).title(title).text(channelId).ongoing(false).contentIntent(contentIntent)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if ( BuildConfigHelper.sdkVersion() >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("listen", "Listen", NotificationManager.IMPORTANCE_LOW)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            channel.enableLights(false)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        val result = builder.build()
        return result
    }
}
