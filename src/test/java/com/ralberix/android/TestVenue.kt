package com.ralberix.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.ralberix.android.impl.Utils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.RestServer
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Venue 31 as the REST stand-in serves it: one floor (5) with two beacons 16 m apart in one cell (100), a geofence
 * "Reception" (9) over the west half and a corridor trajectory; no map definition. Plus the calls the examples share.
 */
object TestVenue {
    const val ID = 31L
    const val MAC1 = "C0:FF:EE:00:00:01"
    const val MAC2 = "C0:FF:EE:00:00:02"
    const val UUID = "3f4fadf9-abe6-421b-a83d-beba57938ad8"
    private const val ANCHORS = """[{"deployment-id":1,"position":{"x":2,"y":5,"z":0}},{"deployment-id":2,"position":{"x":18,"y":5,"z":0}}]"""
    private const val FENCE = """{"id":9,"name":"Reception","boundaries":[{"x":0,"y":0},{"x":10,"y":0},{"x":10,"y":10},{"x":0,"y":10}]}"""
    private const val BOX = """[{"x":0,"y":0},{"x":20,"y":10}]"""

    fun zip(macs: List<String> = listOf(MAC1, MAC2), deployment: String = "Deployed"): ByteArray {
        val entries = mapOf(
            "beacons.json" to macs.mapIndexed { i, mac ->
                """{"id":${i + 1},"mac":"$mac","uuid":"$UUID 0001 000${i + 1}","cell-id":100,"deployment-id":${i + 1},"floor-id":5,"venue-id":31,"type":"Beacon"}"""
            }.joinToString(",", "[", "]"),
            "venues.json" to """{"id":31,"address":{"name":"Test hall"},"settings":["path-loss=20"],
                "lastModifiedDate":"Wed, 01 Jan 2020 00:00:00 GMT","global-transform":"[0.00001,0,0,0.00001,4.35,50.85]",
                "bbox":[{"x":0,"y":0,"z":0},{"x":20,"y":10,"z":0}],"annotations":{"deploymentState":"$deployment"},
                "floors":[{"id":5,"name":"Ground","beacons":$ANCHORS,"geofences":[$FENCE]}]}""",
            "index.json" to """{"cells":[{"id":100,"floor-id":5,"bbox":$BOX,"rssi-models":[7]}]}""",
            "cells/100.json" to """{"id":100,"floor-id":5,"bbox":$BOX,"beacons":$ANCHORS,"geofences":[$FENCE]}""",
            "rssi-models/7.json" to """{"zones-cell-id":100,"beacons-cell-id":100,"rssi-1m":-40,"path-loss":20}""",
            "model.json" to """{"rssi-1m":-40,"path-loss":20}""",
            "trajectories.json" to """[{"id":1,"name":"corridor","vertices":[{"x":2,"y":5,"z":0},{"x":18,"y":5,"z":0}]}]""")
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
        }
        return out.toByteArray()
    }

    /** Serves the venue search (found: venue 31) and the model of venue 31. */
    fun serve(rest: RestServer, zip: ByteArray = zip()): RestServer {
        rest.routes["GET /1.0/infrastructure/venues/search"] = { RestServer.Response(200, """{"id":31,"address":{"name":"Test hall"}}""") }
        rest.routes["GET /2.0/iloc/models/31"] = { RestServer.Response(200, zip) }
        return rest
    }

    fun config(rest: RestServer) = SimpleYooBeeConfiguration().apply { setApiURL(rest.url); setoAuthToken("t0ken") }

    /** A hub-style measurement: both beacons heard, with the given RSSI values (null: not heard). */
    fun measurement(rssi1: Int?, rssi2: Int?, seq: Int = 0) = Measurement().apply {
        sequenceNumber = seq.toByte()
        tagMeasurement = Measurement.TagMeasurement().apply { steps = 1 }
        listOf(MAC1 to rssi1, MAC2 to rssi2).forEachIndexed { i, (mac, rssi) ->
            if (rssi != null) beaconMeasurements.add(Measurement.BeaconMeasurement().apply {
                anchorMac = Utils.macStringToByteArray(mac)
                anchorUuid = com.ralberix.android.impl.IBeaconId.asByteArray(java.util.UUID.fromString(UUID))
                anchorMajor = byteArrayOf(0, 1)
                anchorMinor = byteArrayOf(0, (i + 1).toByte())
                this.rssi = rssi.toByte()
                count = 1
            })
        }
    }

    /** Runs the main looper while background threads work, until the condition holds (false after timeoutMs). */
    fun pumpUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return true
    }

    /** The device is online: its active network offers internet (Robolectric's has no capabilities). */
    fun online(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** A 62-byte iBeacon scan record (advert plus empty scan response) with the beacons' UUID (or another), major 1. */
    fun advert(minor: Int, uuid: java.util.UUID = java.util.UUID.fromString(UUID)): ByteArray {
        return java.nio.ByteBuffer.allocate(62).put(byteArrayOf(2, 1, 6, 0x1A, 0xFF.toByte(), 0x4C, 0, 2, 0x15))
            .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits)
            .putShort(1).putShort(minor.toShort()).put(0xC5.toByte()).array()
    }
}
