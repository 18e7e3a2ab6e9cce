/*
 * Stand-in for TabooLib's commands: registers one, guarded by its permission, into the server stand-in.
 */
package com.github.username.taboolib.common.platform.command

import com.github.username.taboolib.common.platform.ProxyCommandSender
import server.Server

class CommandBuilder {

    var executor: (ProxyCommandSender, List<String>) -> Unit = { _, _ -> }

    @Suppress("UNCHECKED_CAST")
    fun <T> execute(function: (sender: T, context: List<String>, argument: String) -> Unit) {
        // The context here is the plain word list, not TabooLib's CommandContext, and the argument
        // joins every word.
        executor = { sender, args -> function(sender as T, args, args.joinToString(" ")) }
    }
}

fun command(name: String, permission: String = "", body: CommandBuilder.() -> Unit) {
    val builder = CommandBuilder().apply(body)
    Server.commands[name] = { sender, args ->
        if (sender.hasPermission(permission)) builder.executor(sender, args) else sender.sendMessage("No permission.")
    }
}
