/*
 * Holds four nullable strings for one video menu entry and carries them across Android Parcels:
 * writeToParcel writes name, icon, type and action in that order, and the Parcel constructor,
 * reached through CREATOR, reads them back.
 */
package se.drarezo.pager.video

import android.os.Parcel
import android.os.Parcelable

class VideoMenuItem : Parcelable {
    var name: String? = null
    var icon: String? = null
    var type: String? = null
    var action: String? = null

    constructor() {}
    /**
     * The reads must follow writeToParcel's order exactly, since any reordering silently swaps
     * fields.
     */
    protected constructor(`in`: Parcel) {
        name = `in`.readString()
        icon = `in`.readString()
        type = `in`.readString()
        action = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeString(type)
        dest.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoMenuItem?> {
        override fun createFromParcel(parcel: Parcel): VideoMenuItem {
            return VideoMenuItem(parcel)
        }

        override fun newArray(size: Int) = arrayOfNulls<VideoMenuItem>(size)
    }
}
