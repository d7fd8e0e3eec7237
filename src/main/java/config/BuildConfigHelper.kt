/*
 * Reports the device's SDK level, and whether the application info's flags carry the debuggable
 * bit.
 */
package config

import android.content.pm.ApplicationInfo
import android.os.Build
import com.draritra.ui.SeldezoApplication

object BuildConfigHelper {
    /**
     * The app's debuggable flag.
     */
    fun isDebug(): Boolean = SeldezoApplication.shared.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun sdkVersion(): Int = Build.VERSION.SDK_INT
}
