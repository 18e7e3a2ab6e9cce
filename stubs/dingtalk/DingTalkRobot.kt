/*
 * Stand-in for DingTalk's group robot webhook on 127.0.0.1: checks the access token and signature,
 * prints and keeps the message. Arguments: port, access token, secret.
 */
package dingtalk

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class DingTalkRobot(port: Int, accessToken: String, secret: String) {

    val messages = CopyOnWriteArrayList<String>()
    val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/robot/send") { exchange ->
            val query = exchange.requestURI.query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
            val sign = Base64.getEncoder().encodeToString(mac.doFinal("${query["timestamp"]}\n$secret".toByteArray()))
            val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
            // Unlike DingTalk's robot, which also refuses a timestamp more than an hour away from
            // its own clock, this stub checks only the access token and the signature.
            val answer = when {
                query["access_token"] != accessToken -> """{"errcode":300001,"errmsg":"token is not exist"}"""
                query["sign"] != sign -> """{"errcode":310000,"errmsg":"sign not match"}"""
                else -> {
                    val content = body["text"].asJsonObject["content"].asString
                    println("[DingTalk] at ${body["at"].asJsonObject["atMobiles"]}:\n$content")
                    messages += content
                    """{"errcode":0,"errmsg":"ok"}"""
                }
            }.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }
}

fun main(args: Array<String>) = println("DingTalk robot stand-in on ${DingTalkRobot(args[0].toInt(), args[1], args[2]).server.address}")
