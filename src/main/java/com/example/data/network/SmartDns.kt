package com.example.data.network

import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.TimeUnit

import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * Custom DNS resolver that sorts IPv4 addresses first, and the shared OkHttp client that uses it.
 */
object SmartDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        // sortedBy is stable and false sorts first, so IPv4 leads and system order is kept.
        return Dns.SYSTEM.lookup(hostname).sortedBy { it !is Inet4Address }
    }

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(this)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
