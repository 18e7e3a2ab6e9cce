/*
 * Registers itself as the ActionHandler when first loaded, and stops the server using whatever the
 * running platform supports.
 */
package ink.ptms.error_reporter

import com.github.username.taboolib.common.TabooLibCommon
import com.github.username.taboolib.common.platform.Awake
import com.github.username.taboolib.common.platform.Platform
import com.github.username.taboolib.common.platform.function.console

import net.md_5.bungee.BungeeCord

import org.bukkit.Bukkit

@Awake
object ActionImpl : ActionHandler() {

    init {
        ActionHandler.register(this)
    }

    override fun shutdown() {
        // Bukkit and BungeeCord have their own stop calls; any other platform gets a stop console
        // command.
        when (TabooLibCommon.getRunningPlatform()) {
            Platform.BUKKIT -> Bukkit.shutdown()
            Platform.BUNGEE -> BungeeCord.getInstance().stop()
            else -> console().performCommand("stop")
        }
    }
}
