// Stand-in for the app's CMS, run by the tests: answers from each request's input, refuses
// empty parameters; its sign-in lets any account in.
package cms

import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpServer

import java.net.*
import java.util.*

class CmsServer(port: Int, signUps: String) {
    val tokens = Hashtable<String, String>()
    val reports = Vector<List<String?>>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.rawQuery.split("&").map { it.split("=") }.associate { it[0] to URLDecoder.decode(it[1], "UTF-8") }
            val missing = query.filterValues { it.isEmpty() }.keys.firstOrNull()
            val reply = if (missing != null) mapOf("message" to "缺少 $missing") else mapOf("data" to when (exchange.requestURI.path) {
                "/gdy/token" -> UUID.randomUUID().toString().let {
                    tokens[it] = query["memberid"] + " " + query["url"]
                    mapOf("token" to mapOf("token" to it))
                }
                "/login" -> mapOf("memberid" to query["account"])
                "/learn/report" -> reports.add(listOf(query["taskid"], query["memberid"], query["seconds"]))
                else -> JSON.parseArray(signUps).filter { (it as Map<*, *>)["memberid"] == query["memberid"] && "${it["status"]}" == query["status"] }
            })
            val body = JSON.toJSONString(reply).toByteArray()
            exchange.sendResponseHeaders(if (missing == null) 200 else 400, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
