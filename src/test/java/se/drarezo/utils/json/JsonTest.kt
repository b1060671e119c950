/*
 * Checks that the jsonObject builder takes both the infix key to value form and a to(key, value)
 * call. A Kotlin null is stored as JSONObject.NULL, so the key is present but isNull.
 */
package se.drarezo.utils.json

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonTest {
    @Test
    fun bothFormsPutValuesAndNullBecomesJsonNull() {
        val id: String? = null
        val json = jsonObject {
            "beaconId" to id
            to("time", 12L)
            "beacons" to listOf(jsonObject { "distance" to 1.5 }).toJsonArray()
        }
        assertTrue(json.isNull("beaconId"))
        assertTrue(json.has("beaconId"))
        assertEquals(12L, json.getLong("time"))
        assertEquals("{\"distance\":1.5}", json.getJSONArray("beacons").getJSONObject(0).toString())
        assertEquals(JSONObject.NULL, json.get("beaconId"))
    }
}
