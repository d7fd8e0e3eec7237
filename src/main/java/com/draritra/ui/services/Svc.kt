/*
 * Runs as a sticky foreground service whose notification names the channel currently selected in
 * ChannelManager. onStartCommand publishes the instance through the companion and shows the
 * notification, or stops the service if nothing is selected. SeldezoApplication calls
 * updateNotification and stopNotification through that instance, and onDestroy clears it.
 */
package com.draritra.ui.services

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import bus.NotificationChannelHelper
import channels.ChannelManager
import notification.NotificationHelper

class Svc: Service() {
    var currentNotificationId: Int? = null

    @Override
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    @Override
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        startNotification()
        return Service.START_STICKY
    }

    fun buildNotification(): Notification? {
        val channel = ChannelManager.getInstance().pendingChannels.selected
        if (channel == null) {
            return null
        }
        return NotificationHelper.build(
            this,
            channel.name,
            NotificationChannelHelper.channelId(channel)
        )
    }

    fun startNotification() {
        val notification = buildNotification()
        if (notification == null) {
            stopNotification()
            return
        }
        // The shared counter starts at 999 and is incremented first, so the first notification
        // gets id 1000 and each start uses a new id.
        currentNotificationId = ++notificationId
        startForeground(notificationId, notification)
    }

    fun stopNotification() {
        currentNotificationId = null
        // Passing true also removes the notification, and stopSelf then ends the service.
        stopForeground(true)
        stopSelf()
    }

    fun updateNotification() {
        val m = currentNotificationId
        if (m != null) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notification = buildNotification()
            if (notification == null) {
                // If the selection was cleared, the notification already shown stays as it is.
                return
            }
            notificationManager.notify(m, notification)
        }
    }

    companion object {
        var instance: Svc? = null
        var notificationId: Int = 999
    }
}
