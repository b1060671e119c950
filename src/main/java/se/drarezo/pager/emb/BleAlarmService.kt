/*
 * Finds bonded pendants and keeps a live connection object for each. start schedules a single
 * check 10000 ms later on the handler. That check walks the adapter's bonded devices and wraps
 * each bonded one whose name begins with BRPD- in a ClimaxBlePendant, then records it and starts
 * its connection. stop drops a check that has not yet run, then closes and forgets every recorded
 * device.
 */
package se.drarezo.pager.emb

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.os.Handler
import android.util.Log

import javax.inject.Inject

import se.drarezo.pager.client.IStartable
import se.drarezo.utils.logging.IBxoLog

class BleAlarmService @Inject constructor(
    val bluetoothManager: BluetoothManager,
    val bxoLog: IBxoLog,
    val context: Application,
    val alarmSender: PanicAlarmSender
) : IStartable {
    val TAG = "EMB-BleAlarm"
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this service.
     */
    val handler = Handler()
    val bluetoothDevices: ArrayList<BleAlarmDeviceBase> = ArrayList()

    override fun start() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                bxoLog.log(Log.VERBOSE, TAG, "Checking for BLE Alarm Devices...")

                val adapter = bluetoothManager.adapter

                val pairedDevices: MutableSet<BluetoothDevice> =
                    adapter.bondedDevices
                pairedDevices.forEach { device ->
                    val deviceName = device.name
                    bxoLog.log(Log.DEBUG, TAG, "Paired device: ${device.address}")

                    // Devices with a null or empty name are skipped before the prefix test.
                    if (deviceName != null && 0 < deviceName.length) {
                        if (deviceName.startsWith("BRPD-")) {
                            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                                val remoteDevice = adapter.getRemoteDevice(device.address)
                                val climaxBlePendant = ClimaxBlePendant(context, remoteDevice, bxoLog, alarmSender)
                                bluetoothDevices.add(climaxBlePendant)
                                climaxBlePendant.connect()

                                bxoLog.log(Log.DEBUG, TAG, "Pairing with BRPD found: ${device.address}")
                            }
                        }
                    }
                }

                bxoLog.log(Log.VERBOSE, TAG, "BLE check complete...")
            }
        }, 10000)
    }

    override fun stop() {
        // Passing null removes every pending runnable, so a check still waiting out its delay
        // never runs.
        handler.removeCallbacksAndMessages(null)
        bluetoothDevices.forEach { it.close() }
        bluetoothDevices.clear()
    }
}
