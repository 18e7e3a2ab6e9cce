/*
 * Sends a signed message to a DingTalk group robot (endpoint: property dingtalk.url) and returns its answer.
 */
package ink.ptms.error_reporter

import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object DingTalk {

    fun reportMessage(message: String, at: List<String>, accessToken: String, secret: String): String {
        val timestamp = System.currentTimeMillis()
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
        // Signs "timestamp\nsecret" with HMAC-SHA256 keyed by the secret, then Base64- and
        // URL-encodes it so '+', '/' and '=' survive in the query; the receiver recomputes the
        // signature from the same timestamp and secret.
        val sign = URLEncoder.encode(Base64.getEncoder().encodeToString(mac.doFinal("$timestamp\n$secret".toByteArray())), "UTF-8")
        val endpoint = System.getProperty("dingtalk.url", "https://oapi.dingtalk.com/robot/send")
        val connection = URL("$endpoint?access_token=$accessToken&timestamp=$timestamp&sign=$sign").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // Gson turns the maps into the robot's text-message JSON, mentioning the numbers in at
        // while leaving isAtAll off.
        val body = mapOf("msgtype" to "text", "text" to mapOf("content" to message), "at" to mapOf("atMobiles" to at, "isAtAll" to false))
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        // Rejections such as a bad signature arrive with status 200 and are returned as JSON text;
        // a non-2xx status makes inputStream throw.
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
