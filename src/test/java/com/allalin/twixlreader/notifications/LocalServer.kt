package com.allalin.twixlreader.notifications

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** A local HTTP server for the tests: answers every request with [status] and [body], and keeps what it was sent. */
class LocalServer(status: Int, body: ByteArray = ByteArray(0)) : AutoCloseable {

    val requests = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path + " " + String(exchange.requestBody.readBytes())
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}
