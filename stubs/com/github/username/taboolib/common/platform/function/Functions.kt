/*
 * Stand-in for TabooLib's platform functions, carried out by the server stand-in.
 */
package com.github.username.taboolib.common.platform.function

import com.github.username.taboolib.common.LifeCycle
import com.github.username.taboolib.common.TabooLibCommon
import com.github.username.taboolib.common.platform.ProxyCommandSender
import server.Server
import java.util.concurrent.ForkJoinPool

fun console(): ProxyCommandSender = Server.console

/**
 * This stub always gives this fixed id, whereas TabooLib gives the id of the running plug-in.
 */
fun getPluginId() = "ErrorReporter"

fun isPrimaryThread() = Thread.currentThread() == Server.thread

fun submit(async: Boolean = false, task: () -> Unit) = (if (async) ForkJoinPool.commonPool() else Server.main).execute(task)

fun submitAsync(task: () -> Unit) = submit(true, task)

fun disablePlugin() {
    TabooLibCommon.lifeCycle(LifeCycle.DISABLE)
    Server.commands.clear()
    println("[${getPluginId()}] disabled")
}
