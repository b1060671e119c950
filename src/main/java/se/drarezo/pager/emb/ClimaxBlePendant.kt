/*
 * Drives one pendant over GATT. After service discovery it schedules two delayed steps on its
 * handler. At 1000 ms it writes one byte to the fff1 characteristic, and at 2000 ms it enables
 * indications for fff2 both locally and on the device. Those indications come back through the
 * base class into characteristicChanged, which reads the first byte as flags and raises alarms.
 */
package se.drarezo.pager.emb

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.util.Log

import java.util.UUID

import kotlin.experimental.and

import se.drarezo.pager.AlarmTypes
import se.drarezo.utils.bytesToHexString
import se.drarezo.utils.logging.IBxoLog

class ClimaxBlePendant(
    context: Context,
    device: BluetoothDevice,
    log: IBxoLog,
    alarmSender: PanicAlarmSender
) : BleAlarmDeviceBase(
    context, device, log, alarmSender
) {
    val SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")

    val CLIENT_CLIMAX_BRPD_INDICATIONS = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    val CLIENT_CLIMAX_BRPD_CONFIG = "0000fff0-0000-1000-8000-00805f9b34fb"
    val CLIENT_CLIMAX_BRPD_CONFIG1 = "0000fff1-0000-1000-8000-00805f9b34fb"

    /**
     * Bit masks tested against the first byte of each fff2 value.
     */
    val FLAG_PANIC = 0x01 // PANIC Button
    val FLAG_LOW_BATTERY = 0x02
    val FLAG_CLICK = 0x04

    val handler = Handler()

    override fun characteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        if (characteristic.uuid == CLIENT_CLIMAX_BRPD_INDICATIONS) {
            log.log(
                Log.VERBOSE,
                TAG,
                "New event from Climax BLE Pendant: ${characteristic.value.bytesToHexString()}"
            )

            // Only the first byte is read. Example: 0x03 sets 0x01 and 0x02, so both a panic alarm
            // and a battery alarm are sent. 0x05 sends only the panic, because the click test is
            // an else branch. 0x04 is only logged and sends nothing.
            val bits = characteristic.value[0]
            if (bits and FLAG_PANIC.toByte() != 0.toByte()) {
                log.log(Log.DEBUG, TAG, "PANIC alarm raised from Climax BLE Pendant.")
                sendPanicAlarm()
            } else if (bits and FLAG_CLICK.toByte() != 0.toByte()) {
                log.log(Log.DEBUG, TAG, "EMERGENCY alarm raised from Climax BLE Pendant.")
            }
            if (bits and FLAG_LOW_BATTERY.toByte() != 0.toByte()) {
                log.log(Log.DEBUG, TAG, "BATTERY_TRANSMITTER alarm raised from Climax BLE Pendant.")
                sendAlarm(AlarmTypes.battery)
            }
        }
    }

    /**
     * Nothing happens on connect; all setup waits for servicesDiscovered.
     */
    override fun connected(gatt: BluetoothGatt) {
    }

    override fun servicesDiscovered(gatt: BluetoothGatt) {
        val service = gatt.getService(SERVICE_UUID)
        if (service != null) {
            val characteristic = service.getCharacteristic(CLIENT_CLIMAX_BRPD_INDICATIONS)
            if (characteristic != null) {
                // Enabling takes two steps: setCharacteristicNotification makes Android deliver
                // changes to the callback, and writing ENABLE_INDICATION_VALUE to the 2902
                // descriptor asks the device to send them. The 2000 ms delay places this after the
                // 1000 ms write, so the two GATT requests are not issued together.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        gatt.setCharacteristicNotification(characteristic, true)
                        val config = characteristic.getDescriptor(
                            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                        )
                        config.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        log.log(Log.VERBOSE, TAG, "Enabling notifications for ${characteristic.uuid}")
                        gatt.writeDescriptor(config)
                    }
                }, 2000)
            }
            // Scheduled whenever the service exists, even when the fff2 characteristic is missing.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    val characteristic = service.getCharacteristic(UUID.fromString(CLIENT_CLIMAX_BRPD_CONFIG1))
                    if (characteristic != null) {
                        characteristic.value = byteArrayOf(0x12)
                        gatt.writeCharacteristic(characteristic)
                        log.log(Log.VERBOSE, TAG, "Twinkle twinkle little ${characteristic.uuid}")
                    }
                }
            }, 1000)
        }
    }
}
