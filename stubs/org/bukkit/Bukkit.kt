/*
 * Stand-in for Bukkit's org.bukkit.Bukkit: shutdown() stops the server stand-in.
 */
package org.bukkit

import server.Server

object Bukkit {

    fun shutdown() {
        println("[Bukkit] shutdown")
        Server.stop()
    }
}
