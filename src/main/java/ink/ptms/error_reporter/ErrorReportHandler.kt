/*
 * Declares the error report contract: report returns a future of the sending result, and one
 * process-wide implementation is registered and read through instance, with isRegistered guarding
 * reads.
 */
package ink.ptms.error_reporter

import java.util.concurrent.CompletableFuture

abstract class ErrorReportHandler {

    abstract fun report(plugin: String, throwable: Throwable, action: ErrorAction = ErrorAction.IGNORE): CompletableFuture<String>

    companion object {

        /**
         * 实现方式
         */
        lateinit var instance: ErrorReportHandler
            private set

        fun register(handler: ErrorReportHandler) {
            ErrorReportHandler.instance = handler
        }

        fun isRegistered(): Boolean {
            return ::instance.isInitialized
        }
    }
}
