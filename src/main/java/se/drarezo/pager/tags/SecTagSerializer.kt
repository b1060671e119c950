package se.drarezo.pager.tags

import android.util.Base64

/**
 * Deserializes the accounts stored within the secure tag.
 */
fun deserializeTagData(data: ByteArray, serial: String): SecTagData {
    // Expects username, then Base64 secret, tab-separated; fewer than two fields throws.
    val fields: List<String> = String(data).split("\t").dropLastWhile { it.isEmpty() }
    return SecTagData(serial, fields[0], Base64.decode(fields[1], Base64.DEFAULT))
}

/**
 * Serializes account data to be stored in the secure tag.
 */
fun serializeTagData(data: SecTagData): ByteArray {
    // A tab inside the username would split it on deserialize.
    return "${data.username}\t${Base64.encodeToString(data.secret, Base64.DEFAULT)}".toByteArray()
}
