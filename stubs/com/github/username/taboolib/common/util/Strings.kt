/*
 * Stand-in for TabooLib's string utility.
 */
package com.github.username.taboolib.common.util

fun String.replaceWithOrder(vararg args: Pair<Any, String>) = args.fold(this) { text, (value, key) -> text.replace("{$key}", value.toString()) }
