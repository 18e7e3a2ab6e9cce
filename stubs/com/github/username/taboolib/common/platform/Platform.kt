/*
 * Stand-in for TabooLib's platform types: @Awake, the platforms and the command sender.
 */
package com.github.username.taboolib.common.platform

import com.github.username.taboolib.common.LifeCycle

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class Awake(val value: LifeCycle = LifeCycle.CONST)

enum class Platform { BUKKIT, BUNGEE, VELOCITY }

interface ProxyCommandSender {

    fun sendMessage(message: String)

    fun performCommand(command: String): Boolean

    fun hasPermission(permission: String): Boolean
}
