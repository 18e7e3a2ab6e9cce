/*
 * On enable, registers an admin-only error_report_test command that passes a test
 * IllegalStateException to error with the IGNORE action, then sends the sender OK plus the
 * future's result.
 */
package ink.ptms.error_reporter

import com.github.username.taboolib.common.LifeCycle
import com.github.username.taboolib.common.platform.Awake
import com.github.username.taboolib.common.platform.ProxyCommandSender
import com.github.username.taboolib.common.platform.command.command
import com.github.username.taboolib.common.platform.function.getPluginId

@Awake(LifeCycle.ENABLE)
private fun onEnable() {
    command("error_report_test", permission = "admin") {
        execute<ProxyCommandSender> { sender, _, _ ->
            error(getPluginId(), IllegalStateException("测试"), ErrorAction.IGNORE).thenAccept { sender.sendMessage("OK: $it") }
        }
    }
}
