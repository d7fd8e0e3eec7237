/*
 * Writes the fixed debug message "Debugger attached" through Logger.
 */
package bus

import logging.Logger

object DebugWaitStarter {
    fun start() {
        Logger.debug("Debugger attached")
    }
}
