package ink.ptms.error_reporter

import com.github.username.taboolib.common.LifeCycle
import com.github.username.taboolib.common.TabooLibCommon
import com.github.username.taboolib.common.platform.ProxyCommandSender
import dingtalk.DingTalkRobot
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import server.Server
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS

class ErrorReporterTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own robot on a fresh free
     * port (port 0) with an empty message list.
     */
    val robot = DingTalkRobot(0, "token", "secret")
    val ok = """{"errcode":0,"errmsg":"ok"}"""
    val config = javaClass.getResource("/config.yml")!!.readText()

    fun sendTo(port: Int) = System.setProperty("dingtalk.url", "http://127.0.0.1:$port/robot/send")

    @BeforeEach
    fun enable() = enable("ding-talk")

    fun enable(api: String) {
        File("plugins/ErrorReporter").mkdirs()
        // Only "ding-talk" followed by a newline is swapped, so other uses of that text in the
        // config stay as they are.
        File("plugins/ErrorReporter/config.yml").writeText(config.replace("your-access-token", "token").replace("your-secret", "secret").replace("ding-talk\n", "$api\n"))
        sendTo(robot.server.address.port)
        Server.enable()
    }

    @Test
    fun loads() {
        // With no config on disk, loading copies the bundled resource, which is why the file must
        // then equal it exactly.
        File("plugins").deleteRecursively()
        Server.enable()
        assertSame(ErrorReportImpl, ErrorReportHandler.instance)
        assertSame(ActionImpl, ActionHandler.instance)
        assertEquals(config, File("plugins/ErrorReporter/config.yml").readText())
        assertEquals("ding-talk", ErrorReportImpl.api)
        assertTrue("error_report_test" in Server.commands)
        TabooLibCommon.lifeCycle(LifeCycle.INIT)
        assertEquals("INIT ", ErrorReportImpl.getTypeMessage())
    }

    @Test
    fun errorReportTest() {
        val answer = CompletableFuture<Pair<String, Thread>>()
        val sender = object : ProxyCommandSender {
            override fun sendMessage(message: String) { answer.complete(message to Thread.currentThread()) }
            override fun performCommand(command: String) = false
            override fun hasPermission(permission: String) = true
        }
        // Dispatching on Server.main runs the command on the main thread, so the reply is expected
        // from Server.thread.
        Server.main.execute { Server.dispatch(sender, "error_report_test") }
        assertEquals("OK: $ok" to Server.thread, answer.get(10, SECONDS))
        val lines = robot.messages.single().lines()
        assertEquals(listOf("@13800000000", "插件 ErrorReporter 在运行时出现异常", "服务器: ${ErrorReportImpl.getPath()}", "处理: 忽略", "> java.lang.IllegalStateException: 测试"), lines.take(5))
        // Every line after the exception line is a stack frame quoted as "> \tat ...".
        assertTrue(lines.drop(5).all { it.startsWith("> \tat ") })
    }

    @Test
    fun actions() {
        assertEquals(ok, reportError("ErrorReporter", "some text", ErrorAction.REFUSE).get(10, SECONDS))
        assertEquals("> some text", robot.messages.single().lines().last())
        // REFUSE ends in disablePlugin, which moves to DISABLE and clears the registered commands.
        assertEquals(LifeCycle.DISABLE, TabooLibCommon.getLifeCycle())
        assertTrue(Server.commands.isEmpty())
        val shutdown = CompletableFuture<String>()
        // A capturing handler replaces ActionImpl, because the real shutdown reaches Server.stop
        // and exitProcess would end the test JVM.
        ActionHandler.register(object : ActionHandler() {
            override fun shutdown() { shutdown.complete(robot.messages.last()) }
        })
        error("ErrorReporter", RuntimeException(), ErrorAction.SHUTDOWN).get(10, SECONDS)
        ActionHandler.register(ActionImpl)
        assertTrue(shutdown.getNow("").contains("处理: 关闭服务器"))
    }

    @Test
    fun errorPaths() {
        // A robot with another secret computes a different signature and answers errcode 310000
        // with status 200, so the text comes back as is.
        sendTo(DingTalkRobot(0, "token", "other").server.address.port)
        assertEquals("""{"errcode":310000,"errmsg":"sign not match"}""", reportError("ErrorReporter", "x").get(10, SECONDS))
        // The socket is closed before use, so nothing listens on that port and the connection
        // fails.
        sendTo(ServerSocket(0).use { it.localPort })
        assertEquals("null", reportError("ErrorReporter", "x").get(10, SECONDS))
        enable("other")
        assertEquals("Unknown report api: other", assertThrows(IllegalStateException::class.java) { reportError("ErrorReporter", "x") }.message)
    }
}
