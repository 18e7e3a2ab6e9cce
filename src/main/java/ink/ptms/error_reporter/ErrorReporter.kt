/*
 * Sends error reports to the registered ErrorReportHandler and, once the report's future
 * completes, applies the chosen ErrorAction: REFUSE disables the plugin, and SHUTDOWN calls
 * ActionHandler only if one is registered. String messages are wrapped in TextException first.
 */
package ink.ptms.error_reporter

import com.github.username.taboolib.common.platform.function.disablePlugin
import java.util.concurrent.CompletableFuture

/**
 * 上报异常
 * 拒绝：上报后关闭插件，不可忽略
 * 忽略：可忽略
 */
fun reportError(plugin: String, throwable: String, action: ErrorAction = ErrorAction.IGNORE) = error(plugin, TextException(throwable), action)

/**
 * 上报异常
 * 拒绝：上报后关闭插件，不可忽略
 * 忽略：可忽略
 */
fun reportError(plugin: String, throwable: Throwable, action: ErrorAction = ErrorAction.IGNORE) = error(plugin, throwable, action)

/**
 * 上报异常
 * 拒绝：上报后关闭插件，不可忽略
 * 忽略：可忽略
 */
fun error(plugin: String, throwable: Throwable, action: ErrorAction = ErrorAction.IGNORE): CompletableFuture<String> {
    if (ErrorReportHandler.isRegistered()) {
        // The action runs only after the report future completes, and the report's string result
        // passes through unchanged.
        return ErrorReportHandler.instance.report(plugin, throwable, action).thenApply {
            if (action == ErrorAction.REFUSE) {
                disablePlugin()
            } else if (action == ErrorAction.SHUTDOWN && ActionHandler.isRegistered()) {
                ActionHandler.instance.shutdown()
            }
            it
        }
    }
    // With no handler registered, nothing is reported and the caller gets this exception instead
    // of a future.
    throw IllegalStateException("ErrorReportHandler is not registered.")
}
