/*
 * Keeps one handler, created on the first call with the application context. handleIntent logs
 * each power broadcast's action along with PowerManager's current power-save and device-idle
 * flags.
 */
package power;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import logging.Logger;

/**
 * Reads the power state that a power broadcast reports, one handler per application.
 */
public final class PowerEventHandler {
    private static PowerEventHandler instance;

    public final Context context;

    private PowerEventHandler(Context context) {
        this.context = context;
    }

    public static synchronized PowerEventHandler getInstance(Context context) {
        if (instance == null) {
            // It stores the application context rather than the caller's, so an activity passed in
            // is not held.
            instance = new PowerEventHandler(context.getApplicationContext());
        }
        return instance;
    }

    public void handleIntent(Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Logger.debug("Power event %s: power save %s, device idle %s", intent.getAction(),
                powerManager.isPowerSaveMode(), powerManager.isDeviceIdleMode());
    }
}
