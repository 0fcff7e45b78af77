package com.example

import java.io.File
import java.net.Socket

/**
 * Test helper: the stand-ins of stubs/ (python3 stubs/standin.py) on the port the build points the
 * app at (SERVERS_URL); started once for the whole run unless one already listens there.
 */
object StandIn {
    val port: Int = System.getProperty("standin.port")?.toIntOrNull() ?: 18090
    val url = "http://127.0.0.1:$port"
    private var process: Process? = null

    @Synchronized
    fun ensureRunning(): String {
        if (listening()) return url
        val started = ProcessBuilder("python3", "stubs/standin.py", "--port", port.toString())
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .redirectOutput(File("target/standin.log"))
            .start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        repeat(100) {
            if (listening()) return url
            Thread.sleep(100)
        }
        error("stand-in did not start: see target/standin.log")
    }

    /** Stops the stand-ins this run started (the outside servers go down) until the next [ensureRunning]. */
    @Synchronized
    fun stop() {
        val running = checkNotNull(process) { "the stand-in on port $port was not started by this run" }
        running.destroy()
        running.waitFor()
        process = null
        while (listening()) Thread.sleep(50)
    }

    private fun listening(): Boolean =
        try {
            Socket("127.0.0.1", port).close()
            true
        } catch (e: Exception) {
            false
        }
}
