/*
 * Watches the significant-motion and rotation-vector sensors while started. start registers with
 * whichever of the two sensors the device has and skips any that are absent. stop cancels both
 * registrations. Motion triggers are only logged, and rotation readings are received but ignored.
 */
package se.drarezo.pager.emb

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener
import android.util.Log

import javax.inject.Inject

import se.drarezo.pager.client.IStartable
import se.drarezo.utils.logging.IBxoLog

class MotionMonitoringService @Inject constructor(
    val sensorManager: SensorManager,
    val bxoLog: IBxoLog
) : IStartable {

    val significantMotionListener: TriggerEventListener = object : TriggerEventListener() {
        override fun onTrigger(event: TriggerEvent?) {
            bxoLog.log(Log.VERBOSE, TAG, event.toString())
            // A significant-motion trigger fires once and is then disabled, so it is requested
            // again here to keep receiving motion events.
            event?.let { sensorManager.requestTriggerSensor(this, it.sensor) }
        }
    }

    val rotationListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }
    val TAG = "EMB-MotionMonitor"

    override fun start() {
        sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)?.let { sensorManager.requestTriggerSensor(significantMotionListener, it) }
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let { sensorManager.registerListener(rotationListener, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    override fun stop() {
        sensorManager.cancelTriggerSensor(significantMotionListener, null)
        sensorManager.unregisterListener(rotationListener)
    }

}
