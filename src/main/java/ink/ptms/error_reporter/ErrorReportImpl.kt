/*
 * Sends error reports through the configured api, ding-talk being the only one handled. The
 * configured format is filled with the plugin, lifecycle stage, host path, chosen action and
 * mentions. report builds the text on the calling thread and posts it from an async task. The
 * returned future is then completed on the same kind of thread the caller used. Helper methods
 * take their wording from conf, so the config must be loaded before report runs.
 */
package ink.ptms.error_reporter

import com.github.username.taboolib.common.LifeCycle
import com.github.username.taboolib.common.TabooLibCommon
import com.github.username.taboolib.common.platform.Awake
import com.github.username.taboolib.common.platform.function.isPrimaryThread
import com.github.username.taboolib.common.platform.function.submit
import com.github.username.taboolib.common.platform.function.submitAsync
import com.github.username.taboolib.common.util.replaceWithOrder
import com.github.username.taboolib.module.configuration.Config
import com.github.username.taboolib.module.configuration.ConfigNode
import com.github.username.taboolib.module.configuration.Configuration

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress
import java.util.concurrent.CompletableFuture

@Awake
object ErrorReportImpl : ErrorReportHandler() {

    @Config
    lateinit var conf: Configuration
        private set

    @ConfigNode
    lateinit var api: String
        private set

    init {
        ErrorReportHandler.register(this)
    }

    override fun report(plugin: String, throwable: Throwable, action: ErrorAction): CompletableFuture<String> {
        val future = CompletableFuture<String>()
        if (api == "ding-talk") {
            val accessToken = conf.getString("ding-talk.access-token").toString()
            val secret = conf.getString("ding-talk.secret").toString()
            val at = conf.getStringList("ding-talk.at")
            // A TextException contributes its text as one line; any other throwable contributes
            // each line of its printed stack trace.
            val errorLines = if (throwable is TextException) listOf(throwable.text) else throwable.getStackTraceString().trimEnd().lines()
            val messages = conf.getString("ding-talk.format")!!.replaceWithOrder(
                plugin to "plugin",
                getTypeMessage() to "type",
                getPath() to "path",
                getActionMessage(action) to "action",
                at.joinToString(" ") { "@$it" } to "at"
            ).lines().flatMap {
                // 每行错误信息展开为一行
                if (it.contains("{throwable}")) {
                    // With error lines A and B, the format line "> {throwable}" becomes "> A" then
                    // "> B"; other lines stay single.
                    errorLines.map { t -> it.replace("{throwable}", t) }
                } else listOf(it)
            }.joinToString("\n")
            // Captured before going async, because inside the task the thread is never the primary
            // one.
            val isPrimary = isPrimaryThread()
            // The send runs off the main thread; completion is then scheduled synchronously if the
            // caller was on the primary thread, otherwise asynchronously.
            submitAsync {
                val result = try {
                    DingTalk.reportMessage(messages, at, accessToken, secret)
                } catch (ex: Throwable) {
                    // A failed send still completes the future, with the string "null", so callers
                    // are not left waiting.
                    ex.printStackTrace()
                    "null"
                }
                // 回到调用时所在的线程完成结果
                submit(async = isPrimary.not()) { future.complete(result) }
            }
            return future
        }
        // Any other api value fails here instead of returning a future.
        error("Unknown report api: $api")
    }

    /**
     * Gives hostname@working directory, for example "host@/srv/server"; any failure yields
     * "unknown".
     */
    fun getPath(): String {
        return try {
            "${InetAddress.getLocalHost().hostName}@${File("").canonicalPath}"
        } catch (t: Throwable) {
            "unknown"
        }
    }

    fun getTypeMessage(): String {
        // Stages other than enable, active and disable fall back to the lifecycle name plus a
        // trailing space; configured messages must exist, or !! throws.
        return when (TabooLibCommon.getLifeCycle()) {
            LifeCycle.ENABLE -> conf.getString("message.type-enable")!!
            LifeCycle.ACTIVE -> conf.getString("message.type-active")!!
            LifeCycle.DISABLE -> conf.getString("message.type-disable")!!
            else -> "${TabooLibCommon.getLifeCycle().name} "
        }
    }

    fun getActionMessage(action: ErrorAction): String {
        return when (action) {
            ErrorAction.SHUTDOWN -> conf.getString("message.action-shutdown")!!
            ErrorAction.IGNORE -> conf.getString("message.action-ignore")!!
            ErrorAction.REFUSE -> conf.getString("message.action-refuse")!!
        }
    }

    /**
     * Renders the whole printed trace, causes included, so report can split it into lines.
     */
    fun Throwable.getStackTraceString(): String {
        val sw = StringWriter()
        printStackTrace(PrintWriter(sw))
        return sw.toString()
    }
}
