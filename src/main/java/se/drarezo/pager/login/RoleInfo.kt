/*
 * Carries one role's id, name and user count between components as a Parcelable.
 */
package se.drarezo.pager.login

import android.os.Parcel
import android.os.Parcelable

data class RoleInfo(val id: String, val name: String, val users: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, parcelableFlags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoleInfo> {
        /**
         * Fields must be read in the same order writeToParcel wrote them. The non-null asserts
         * hold because id and name are non-null Strings when written.
         */
        override fun createFromParcel(src: Parcel): RoleInfo {
            return RoleInfo(
                id = src.readString()!!,
                name = src.readString()!!,
                users = src.readInt()
            )
        }

        override fun newArray(size: Int): Array<RoleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
