/*
 * Carries a sensor reading as field 1 (id) and field 2 (value), either wrapping a received tag or
 * packing locally given values.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class SensorMessage : FlexMessage {
    private val tags: Tag
    override fun getTags() = tags
    override fun getType() = MessageFormatter.TagID.SENSOR
    private val TAG_SENSOR_ID: Byte = 1
    private val TAG_SENSOR_VALUE: Byte = 2

    constructor(tags: Tag) {
        this.tags = tags
    }

    constructor(sensorId: String, sensorValue: Int) {
        tags = packFields(arrayOf(
            FieldContainer(TAG_SENSOR_ID, sensorId),
            FieldContainer(TAG_SENSOR_VALUE, sensorValue)))
    }

    /**
     * Decoded on each read; if extractTag yields null, the String cast throws.
     */
    val sensorId: String
        get() = this.extractTag(tags, TAG_SENSOR_ID, null) as String


    /**
     * Kept as Any? because only locally built messages are known to hold an Int here.
     */
    val sensorValue: Any?
        get() = this.extractTag(tags, TAG_SENSOR_VALUE, null)


}
