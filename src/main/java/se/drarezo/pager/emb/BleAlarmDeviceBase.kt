/*
 * Wraps one bonded Bluetooth LE device as a GATT client and turns its events into calls on
 * subclass hooks. connect opens the link with the callback object below. When the link comes up,
 * the callback requests service discovery and calls connected. A successful discovery calls
 * servicesDiscovered, and each changed characteristic value calls characteristicChanged.
 * Subclasses decide what the device's data means and raise alarms through sendPanicAlarm or
 * sendAlarm, while the handle from connect is kept so close can release it.
 */
package se.drarezo.pager.emb

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.util.Log

import se.drarezo.pager.client.AlarmSendingService
import se.drarezo.pager.emb.ui.PanicAlarmActivity
import se.drarezo.utils.logging.IBxoLog

abstract class BleAlarmDeviceBase(
    val context: Context,
    val device: BluetoothDevice,
    val log: IBxoLog,
    val alarmSender: PanicAlarmSender
) {
    /**
     * Used as the alarm source both by the panic sender and in the AlarmSendingService intent.
     */
    val ALARM_SOURCE = "BluetoothDevice"
    val TAG = "EMB-BleAlarmDevice"
    /**
     * Set by connect and read only by close; the callbacks work on the gatt object they are handed
     * instead.
     */
    private var gatt: BluetoothGatt? = null

    /**
     * Each override returns early on a null gatt or characteristic, so the abstract hooks always
     * receive non-null arguments.
     */
    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            gatt ?: return
            when (newState) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    log.log(Log.VERBOSE, TAG, "Disconnected from ${gatt.device.address}")
                }
                BluetoothProfile.STATE_CONNECTING -> {
                    log.log(Log.VERBOSE, TAG, "Connecting to ${gatt.device.address}")
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    log.log(Log.VERBOSE, TAG, "Connected to ${gatt.device.address}")
                    // Discovery is only requested here and its result arrives later in
                    // onServicesDiscovered, so connected runs before any service is known.
                    gatt.discoverServices()
                    connected(gatt)
                }
                BluetoothProfile.STATE_DISCONNECTING -> {
                    log.log(Log.VERBOSE, TAG, "Disconnecting from ${gatt.device.address}")
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            gatt ?: return
            // On failure servicesDiscovered is not called, so the subclass gets no chance to set
            // up this connection.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                log.log(Log.INFO, TAG, "Failure discovering services on ${gatt.device.address}")
            } else {
                log.log(Log.VERBOSE, TAG, "Services discovered on ${gatt.device.address}")
                gatt.services.forEach { s ->
                    log.log(Log.VERBOSE, TAG, "${gatt.device.address} has service ${s.uuid}")
                    s.characteristics.forEach { c ->
                        log.log(Log.VERBOSE, TAG, "${s.uuid} has characteristic ${c.uuid}")
                    }
                }
                servicesDiscovered(gatt)
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            log.log(Log.VERBOSE, TAG, "onCharacteristicRead")
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            log.log(Log.VERBOSE, TAG, "onCharacteristicWrite")
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            log.log(Log.VERBOSE, TAG, "Characteristic changed")
            characteristic ?: return
            gatt ?: return
            characteristicChanged(gatt, characteristic)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            log.log(Log.VERBOSE, TAG, "onDescriptorWrite")
        }
    }

    abstract fun connected(gatt: BluetoothGatt)

    abstract fun servicesDiscovered(gatt: BluetoothGatt)

    abstract fun characteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic)

    fun connect() {
        // With autoConnect set to true, Android connects as soon as the device becomes available
        // instead of trying only once now.
        gatt = device.connectGatt(context, true, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun close() {
        gatt?.close()
    }

    /**
     * Reports the panic through the injected sender, then opens PanicAlarmActivity. NEW_TASK is
     * needed because the context need not be an Activity, and NO_HISTORY keeps that screen off the
     * back stack once it is left.
     */
    fun sendPanicAlarm() {
        alarmSender.sendAlarm(ALARM_SOURCE)
        val alarmIntent = Intent(context, PanicAlarmActivity::class.java)
        alarmIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NO_ANIMATION
        context.startActivity(alarmIntent)
    }

    /**
     * Unlike sendPanicAlarm, this shows no screen; it hands the alarm to AlarmSendingService as an
     * intent carrying the action string and the handling, source and type extras.
     */
    fun sendAlarm(alarmType: String) {
        Intent(
            "se.drarezo.pager.AlarmSendingService.ACTION_SEND_PANIC_ALARM",
            null,
            context,
            AlarmSendingService::class.java
        ).let { panicAlarm ->
            panicAlarm.putExtra("handling", "startService")
            panicAlarm.putExtra("alarmSource", ALARM_SOURCE)
            panicAlarm.putExtra("alarmType", alarmType)
            context.startService(panicAlarm)
        }
    }
}
