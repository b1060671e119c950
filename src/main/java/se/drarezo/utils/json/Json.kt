package se.drarezo.utils.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a JSONObject from `"key" to value` or `to("key", value)` lines; a null value is written as JSON null.
 */
fun jsonObject(build: JsonObjectBuilder.() -> Unit): JSONObject = JsonObjectBuilder().apply(build).json

fun <T> Iterable<T>.toJsonArray(): JSONArray = JSONArray().also { array -> forEach { array.put(it) } }

class JsonObjectBuilder {
    val json = JSONObject()

    @JvmName("put")
    infix fun String.to(value: Any?) = to(this, value)

    fun to(key: String, value: Any?) {
        json.put(key, value ?: JSONObject.NULL)
    }
}
