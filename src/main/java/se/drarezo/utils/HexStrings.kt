@file:JvmName("HexStrings")

package se.drarezo.utils

// The extension form of bytesToHexString; beside it in StringsKt the two would clash on the JVM.
fun ByteArray.bytesToHexString(): String = bytesToHexString(this)
