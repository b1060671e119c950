/*
 * Resolves hostnames to addresses and keeps each success in a shared cache. A separately filled
 * table of preset addresses is used when resolution fails or has not finished yet. lookup always
 * resolves and caches, get waits for a result under a timeout, and tryGet never blocks. Each map
 * is guarded by locking on itself.
 */
package se.drarezo.utils

import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

object DnsResolver {

    private const val TAG = "DnsResolver"

    /**
     * Cache of resolved addresses, written on every successful lookup and only accessed while
     * holding its own lock.
     */
    private val hash = HashMap<String, InetAddress>()
    /**
     * Filled only through addFallbackEntry; resolution results never go here.
     */
    private val presetDefaults = HashMap<String, InetAddress>()

    fun lookup(hostname: String): InetAddress {
        Log.i(TAG, "Looking up: $hostname")
        // Blocking resolve; on UnknownHostException nothing is cached.
        val ip = InetAddress.getByName(hostname)
        add(hostname, ip)
        return ip
    }

    // Resolves through the cache first; on resolution failure falls back to the preset defaults.
    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun get(hostname: String, timeoutMillis: Long): InetAddress {
        // A cached hit returns without starting a lookup, and the lock is released before any
        // network call.
        synchronized(hash) {
            val hit = hash[hostname]
            if (hit != null) {
                return hit
            }
        }
        // Runs in GlobalScope, so a timeout in the caller does not cancel it and its result is
        // still cached.
        val deferred = GlobalScope.async {
            lookup(hostname)
        }
        // A timeout throws TimeoutCancellationException without consulting presets; only
        // UnknownHostException does.
        return withTimeout(timeoutMillis) {
            try {
                return@withTimeout deferred.await()
            } catch (e: UnknownHostException) {
                synchronized(presetDefaults) {
                    // Rethrows the original failure when the host has no preset.
                    return@withTimeout presetDefaults[hostname] ?: throw e
                }
            }
        }
    }

    // Returns a cached or preset address immediately and starts a background lookup on a cache miss.
    fun tryGet(hostname: String): InetAddress? {
        var hit : InetAddress? = null
        synchronized(hash) {
            hit = hash[hostname]
        }
        // On a miss the caller gets the preset or null now; a later call can hit the cache once
        // the background lookup finishes.
        if (hit == null) {
            GlobalScope.launch {
                try {
                    val resolved = lookup(hostname)
                    synchronized(hash) {
                        hash[hostname] = resolved
                    }
                } catch (e: UnknownHostException) {
                    Log.w(TAG, "Failed to resolve host $hostname")
                } catch (e: Exception) {
                    Log.w(TAG, "Unexpected error: ${e.message}")
                }
            }
            synchronized(presetDefaults) {
                hit = presetDefaults[hostname]
            }
        }
        return hit
    }

    private fun add(hostname: String, ip: InetAddress) {
        synchronized(hash) {
            hash[hostname] = ip
        }
    }

    fun addFallbackEntry(hostname: String, address: InetAddress) {
        synchronized(presetDefaults) {
            presetDefaults[hostname] = address
        }
    }

}
