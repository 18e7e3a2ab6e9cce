/*
 * Stand-in for BungeeCord's proxy, net.md_5.bungee.BungeeCord: stop() stops the server stand-in.
 */
package net.md_5.bungee

import server.Server

object BungeeCord {

    fun getInstance() = this

    fun stop() {
        println("[BungeeCord] stop")
        Server.stop()
    }
}
