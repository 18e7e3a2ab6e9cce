/*
 * Holds the single process-wide ActionHandler that carries out server shutdown; an implementation
 * registers itself and callers read instance.
 */
package ink.ptms.error_reporter

abstract class ActionHandler {

    abstract fun shutdown()

    companion object {

        /**
         * 经过实现后的行为
         */
        lateinit var instance: ActionHandler
            private set

        fun register(handler: ActionHandler) {
            ActionHandler.instance = handler
        }

        // Check this before reading instance, which throws while unset.
        fun isRegistered(): Boolean {
            return ::instance.isInitialized
        }
    }
}
