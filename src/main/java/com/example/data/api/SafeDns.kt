package com.example.data.api

import java.net.Inet4Address
import java.net.InetAddress

import okhttp3.Dns

/**
 * Custom DNS resolver that sorts IPv4 addresses first.
 */
class SafeDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val lookup = Dns.SYSTEM.lookup(hostname)
        // sortedBy is stable and false sorts first, so IPv4 leads and system order is kept.
        return lookup.sortedBy { it !is Inet4Address }
    }
}
