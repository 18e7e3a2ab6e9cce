/*
 * Stand-in for TabooLib's core (shaded into the plug-in): the life cycle, the running platform, and
 * @Awake, found by scanning the classes folder or jar that the plug-in was loaded from.
 */
package com.github.username.taboolib.common

import com.github.username.taboolib.common.platform.Awake
import com.github.username.taboolib.common.platform.Platform
import com.github.username.taboolib.module.configuration.Configuration
import java.io.File
import java.lang.reflect.Method
import java.util.jar.JarFile

enum class LifeCycle { CONST, INIT, LOAD, ENABLE, ACTIVE, DISABLE }

object TabooLibCommon {

    private var lifeCycle = LifeCycle.CONST
    private val awake = ArrayList<Method>()

    fun getLifeCycle() = lifeCycle

    fun getRunningPlatform() = Platform.valueOf(System.getProperty("platform", "BUKKIT"))

    /** Moves the plug-in to the stage; LOAD creates the @Awake objects and fills their config fields. */
    fun lifeCycle(stage: LifeCycle) {
        lifeCycle = stage
        if (stage == LifeCycle.LOAD) {
            awake.clear()
            classes().forEach { name ->
                val clazz = try { Class.forName(name, false, javaClass.classLoader) } catch (_: Throwable) { return@forEach }
                if (clazz.isAnnotationPresent(Awake::class.java)) clazz.getDeclaredField("INSTANCE").get(null)
                Configuration.inject(clazz)
                awake += clazz.declaredMethods.filter { it.isAnnotationPresent(Awake::class.java) }
            }
        }
        awake.filter { it.getAnnotation(Awake::class.java).value == stage }.forEach { it.isAccessible = true; it.invoke(null) }
    }

    private fun classes(): List<String> {
        val root = File(javaClass.protectionDomain.codeSource.location.toURI())
        val names = if (root.isDirectory) root.walk().map { it.relativeTo(root).invariantSeparatorsPath }.toList()
        else JarFile(root).use { jar -> jar.entries().toList().map { it.name } }
        return names.filter { it.endsWith(".class") }.map { it.removeSuffix(".class").replace('/', '.') }
    }
}
