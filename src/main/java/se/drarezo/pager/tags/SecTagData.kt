/*
 * Holds a serial number, a username and a secret byte array, and can be written to and rebuilt
 * from a Parcel so Android components can pass it along. The Parcel constructor reads the three
 * fields in the same order that writeToParcel writes them.
 */
package se.drarezo.pager.tags

import android.os.Parcel
import android.os.Parcelable

class SecTagData: Parcelable {
    var serialNumber: String
    var username: String
    var secret: ByteArray

    constructor(serialNumber: String, username: String, secret: ByteArray) {
        this.serialNumber = serialNumber
        this.username = username
        this.secret = secret
    }

    /**
     * Each !! throws if the parcel yields null, for example when the fields were not written in
     * the expected order.
     */
    constructor(parcel: Parcel) {
        serialNumber = parcel.readString()!!
        username = parcel.readString()!!
        secret = parcel.createByteArray()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(username)
        parcel.writeByteArray(secret)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SecTagData> {
        override fun createFromParcel(parcel: Parcel): SecTagData {
            return SecTagData(parcel)
        }

        override fun newArray(size: Int): Array<SecTagData?> {
            return arrayOfNulls(size)
        }
    }
}
