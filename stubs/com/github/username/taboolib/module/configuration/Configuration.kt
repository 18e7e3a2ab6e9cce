/*
 * Stand-in for TabooLib's configuration module: YAML files in plugins/<plugin id>/, first copied
 * from the jar when missing, read with dotted paths and injected into @Config and @ConfigNode fields.
 */
package com.github.username.taboolib.module.configuration

import com.github.username.taboolib.common.platform.function.getPluginId
import org.yaml.snakeyaml.Yaml
import java.io.File

@Target(AnnotationTarget.FIELD)
annotation class Config(val value: String = "config.yml")

@Target(AnnotationTarget.FIELD)
annotation class ConfigNode

class Configuration(private val root: Map<*, *>) {

    operator fun get(path: String): Any? = path.split('.').fold<String, Any?>(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun getString(path: String) = get(path)?.toString()

    fun getStringList(path: String) = (get(path) as? List<*>)?.map { it.toString() } ?: emptyList()

    companion object {

        fun load(name: String): Configuration {
            val file = File("plugins/${getPluginId()}/$name")
            if (!file.exists()) {
                file.parentFile.mkdirs()
                Configuration::class.java.getResourceAsStream("/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            // Only YAML is parsed here, whatever the file's extension; TabooLib also reads other
            // formats.
            return Configuration(Yaml().load<Map<*, *>>(file.readText()) ?: emptyMap<Any, Any>())
        }

        fun inject(clazz: Class<*>) {
            val files = HashMap<String, Configuration>()
            fun file(name: String) = files.getOrPut(name) { load(name) }
            clazz.declaredFields.forEach { field ->
                val value = when {
                    field.isAnnotationPresent(Config::class.java) -> file(field.getAnnotation(Config::class.java).value)
                    // A node always comes from config.yml under the field's own name; TabooLib's
                    // @ConfigNode also takes a path and a file to bind.
                    field.isAnnotationPresent(ConfigNode::class.java) -> file("config.yml")[field.name]
                    else -> return@forEach
                }
                field.isAccessible = true
                field.set(null, value)
            }
        }
    }
}
