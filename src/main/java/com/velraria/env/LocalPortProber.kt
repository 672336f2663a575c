package com.velraria.env

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * 本地端口扫描: looks on the loopback ports for a server that answers as Frida's does.
 */
object LocalPortProber : Runnable {

    /**
     * Must be set before any port matches; it is read only to write the "sf" file.
     */
    lateinit var applicationContext: Context
    /**
     * -1 until a port matches; after that it holds the first matching port.
     */
    var foundPort = -1
    var onServerFoundListener: OnServerFoundListener? = null
    lateinit var handlerThread: HandlerThread
    lateinit var handler: Handler

    interface OnServerFoundListener {
        fun onServerFound(port: Int)
    }

    /**
     * The whole port range, run on the prober's thread.
     */
    override fun run() {
        // 65535 ports, each allowed 100 ms to connect and 200 ms to read, so a full scan can take
        // hours (65535 × 300 ms ≈ 5.5 h); keep it off the main thread.
        probePorts((1..65535).toList())
    }

    /**
     * Stops at the first port that answers; the port is saved to the file "sf" and reported.
     */
    fun probePorts(ports: List<Int>) {
        for (port in ports) {
            if (answersAsFrida(port)) {
                foundPort = port
                var out: FileOutputStream? = null
                try {
                    out = FileOutputStream(File(applicationContext.filesDir, "sf"))
                    // A failed write is dropped, and the listener is still told about the port.
                    out.write(port.toString().toByteArray(Charsets.UTF_8))
                } catch (ioe: IOException) {
                } finally {
                    ResourceCloser.instance.close(out)
                }
                onServerFoundListener?.onServerFound(port)
                return
            }
        }
    }

    // Frida's server speaks D-Bus: a D-Bus AUTH line is answered with REJECTED
    private fun answersAsFrida(port: Int): Boolean {
        val socket = Socket()
        try {
            // A port that refuses or stays silent past 100 ms throws and counts as no match.
            socket.connect(InetSocketAddress("127.0.0.1", port), 100)
            socket.soTimeout = 200
            val out = socket.getOutputStream()
            // A D-Bus client opens with a single zero byte before its first AUTH line.
            out.write(0)
            out.write("AUTH\r\n".toByteArray(Charsets.US_ASCII))
            out.flush()
            val buffer = ByteArray(64)
            val n = socket.getInputStream().read(buffer)
            // End of stream (-1) gives false; a read timeout throws and also gives false.
            return n > 0 && String(buffer, 0, n, Charsets.US_ASCII).contains("REJECTED")
        } catch (e: IOException) {
            return false
        } finally {
            ResourceCloser.instance.close(socket)
        }
    }
}
