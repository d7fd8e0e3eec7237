/*
 * Acts as the process-wide Application: onCreate starts analytics, logging and storage, registers
 * a power-state receiver and subscribes to ChannelManager. sendEvent queues channel events as
 * message 12 on a WeakHandler. dispatchMessage then starts, stops or refreshes the Svc
 * notification before it passes each event to every registered EventObserver. The companion holds
 * the observer list and the instance, which is set at construction, before onCreate runs.
 */
package com.draritra.ui

import analytics.Analytics
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.Debug
import android.os.Message
import android.os.PowerManager
import bus.DebugWaitStarter
import bus.EventObserver
import bus.MessageTarget
import bus.WeakHandler
import channels.ChannelManager
import com.draritra.ui.activities.ChannelsActivity
import com.draritra.ui.services.Svc
import com.seldezo.channel.sdk.platform.PowerManagerReceiver
import config.BuildConfigHelper
import diagnostics.DebugTree
import events.ChannelEvent
import events.EventListener
import events.EventType
import launch.ServiceStarter
import logging.Logger
import storage.Initializer
import tasks.Task
import tasks.TaskListener

class SeldezoApplication : Application(), EventListener, MessageTarget, TaskListener {
    fun createLaunchIntent(): Intent {
        val result = Intent(Intent.ACTION_MAIN, null)
        result.addCategory(Intent.CATEGORY_LAUNCHER)
        result.setClassName(
            packageName,
            ChannelsActivity::class.java.name
        )
        result.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        )
        return result
    }

    @Override
    override fun sendEvent(event: ChannelEvent) {
        // The handler stays null until onCreate creates it, and events sent before then are
        // dropped.
        val m = handler
        // Events are handed to the main thread as message 12
        m?.sendMessage(m.obtainMessage(12, 0, 0, event))
    }

    @Override
    override fun dispatchTask(task: Task?) {
        if (task == null) {
            return
        }
        postDelayed(task, 0L)
    }

    var handler: WeakHandler<SeldezoApplication>? = null
    @Override
    override fun postRunnable(runnable: Runnable) {
        // Forwarded runnables are intentionally ignored
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        val m = handler
        // Zero and negative delays both queue the runnable without waiting.
        if (delay > 0) {
            m?.postDelayed(runnable, delay)
        } else {
            m?.post(runnable)
        }
    }

    @Override
    override fun onCreate() {
        super.onCreate()
        Analytics.instance.start()
        // The no-argument Handler binds to the calling thread's looper, and onCreate runs on the
        // main thread, so messages are handled there. It is created before the ChannelManager
        // subscription, so events raised by fetchActiveChannel are not dropped.
        handler = WeakHandler(this)
        if (BuildConfigHelper.isDebug()) {
            Logger.plant(DebugTree())
        }
        Initializer.init(this)
        // The power-save and idle broadcasts reach only receivers registered in code.
        val powerFilter = IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        powerFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        registerReceiver(PowerManagerReceiver(), powerFilter)
        ChannelManager.getInstance().addListener(this)
        ChannelManager.getInstance().fetchActiveChannel()
        if (BuildConfigHelper.isDebug()) {
            // waitForDebugger blocks until a debugger attaches, so it runs on its own thread and
            // startup does not wait.
            DebugWaitThread().start()
        }
    }
    @Override
    override fun dispatchMessage(message: Message) {
        if (message.what != 12) {
            return
        }
        val event = message.obj as ChannelEvent
        when (event.type) {
            EventType.SelectedChannelChanged -> {
                val svc = Svc.instance
                if (svc != null) {
                    // With no selected channel, the notification and the service are stopped;
                    // otherwise the notification is rebuilt only if one is currently shown.
                    if (ChannelManager.getInstance().pendingChannels.selected == null) {
                        svc.stopNotification()
                    } else if (svc.currentNotificationId != null) {
                        svc.updateNotification()
                    }
                } else try {
                    // The service is started even when nothing is selected; its startNotification
                    // then finds no channel and stops it again.
                    ServiceStarter.start(this, Intent(this, Svc::class.java))
                } catch (e: Throwable) {
                    Logger.error("Failed to start service ${e}")
                }
            }
            EventType.MessageStateChanged -> {
                val svc = Svc.instance
                if (svc != null) {
                    svc.updateNotification()
                }
            }
            else -> {
            }
        }
        synchronized(listeners) {
            // Observers are called on a copy taken under the lock, so they can add or remove
            // observers during onEvent, and the lock is not held while they run.
            listenersSnapshot.clear()
            listenersSnapshot.addAll(listeners)
        }
        listenersSnapshot.forEach {
            it.onEvent(event)
        }
    }

    /**
     * Reused on each dispatch; only dispatchMessage touches it, on the handler's thread.
     */
    val listenersSnapshot = ArrayList<EventObserver>()

    companion object {
        lateinit var shared: SeldezoApplication

        val listeners = ArrayList<EventObserver>()

        fun addListener(listener: EventObserver?) {
            if (listener == null) {
                return
            }
            synchronized(listeners) {
                // Adding the same observer twice keeps one entry, so it receives each event once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener)
                }
            }
        }

        fun removeListener(listener: EventObserver?) {
            if (listener == null) {
                return
            }
            synchronized(listeners) {
                listeners.remove(listener)
            }
        }
    }

    init {
        shared = this
    }

    class DebugWaitThread : Thread() {
        @Override
        override fun run() {
            try {
                Debug.waitForDebugger()
                DebugWaitStarter.start()
            } catch (e: Throwable) {

            }
        }
    }
}
