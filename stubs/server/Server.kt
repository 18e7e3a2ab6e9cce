/*
 * Stand-in for the Minecraft server (Bukkit or BungeeCord) that hosts the plug-in: a main thread,
 * the plug-in loaded through TabooLib, console commands read from standard input, and stop.
 */
package server

import com.github.username.taboolib.common.LifeCycle
import com.github.username.taboolib.common.TabooLibCommon
import com.github.username.taboolib.common.platform.ProxyCommandSender
import java.util.concurrent.Executors
import kotlin.system.exitProcess

object Server {

    /** The main thread, started at once. */
    lateinit var thread: Thread
    val main = Executors.newSingleThreadExecutor { Thread(it, "Server thread").also { thread = it } }.apply { execute {} }
    val commands = HashMap<String, (ProxyCommandSender, List<String>) -> Unit>()

    /** The console, which has every permission. */
    val console = object : ProxyCommandSender {
        override fun sendMessage(message: String) = println(message)
        override fun performCommand(command: String) = true.also { main.execute { dispatch(this, command) } }
        override fun hasPermission(permission: String) = true
    }

    fun enable() = main.submit { listOf(LifeCycle.LOAD, LifeCycle.ENABLE, LifeCycle.ACTIVE).forEach(TabooLibCommon::lifeCycle) }.get()

    fun dispatch(sender: ProxyCommandSender, line: String) {
        val args = line.trim().split(" ")
        if (args[0] == "stop") stop()
        commands[args[0]]?.invoke(sender, args.drop(1)) ?: sender.sendMessage("Unknown command: ${args[0]}")
    }

    fun stop(): Nothing {
        TabooLibCommon.lifeCycle(LifeCycle.DISABLE)
        println("Server stopped")
        exitProcess(0)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        enable()
        println("Server started on ${TabooLibCommon.getRunningPlatform()}")
        generateSequence(::readlnOrNull).filter { it.isNotBlank() }.forEach { console.performCommand(it) }
        main.execute { stop() }
    }
}
