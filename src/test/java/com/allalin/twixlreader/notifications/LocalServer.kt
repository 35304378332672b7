/*
 * Gives tests a throwaway HTTP server and a way to wait for log output. Registration finishes
 * asynchronously and reports only through TWXLogger, so tests must wait for its log entries.
 */
package com.allalin.twixlreader.notifications

import com.allalin.articlelibrary.kits.core.TWXLogger
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.robolectric.shadows.ShadowLog

/** A local HTTP server for the tests: answers every request with [status] and [body], and keeps what it was sent. */
class LocalServer(status: Int, body: ByteArray = ByteArray(0)) : AutoCloseable {

    val requests = mutableListOf<String>()

    /**
     * Port 0 lets the system pick a free port, and the server starts during construction, so url
     * is usable at once.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path + " " + String(exchange.requestBody.readBytes())
            // A length of -1 sends no body at all; otherwise the exact size is declared.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}

/** Waits until [TWXLogger] has logged [count] entries, as a request ends with one, and returns them. */
fun twxLogs(count: Int): List<ShadowLog.LogItem> {
    // Polls up to 500 times, 20 ms apart, which is about ten seconds, before failing.
    repeat(500) {
        val logs = ShadowLog.getLogsForTag(TWXLogger.TAG)
        if (logs.size >= count) return logs
        Thread.sleep(20)
    }
    throw AssertionError("Nothing logged")
}
