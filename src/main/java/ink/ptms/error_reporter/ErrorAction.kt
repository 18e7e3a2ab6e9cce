/*
 * Lists what should happen to the plugin or server after a reported error.
 */
package ink.ptms.error_reporter

enum class ErrorAction {

    /**
     * 关闭服务器
     */
    SHUTDOWN,

    /**
     * 忽略
     */
    IGNORE,

    /**
     * 拒绝加载插件
     */
    REFUSE
}
